// Stand-in for com.example.shiftuilib.helpers_lib.CustomSpinnerULIB (the maker's UI library,
// served by no registry). Written from the app's calls; not the library's code.
package com.example.shiftuilib.helpers_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * A Spinner that tells its listener whether a selection was the user's pick.
 * Selections made through {@link #setAdapterProgrammatically} and
 * {@link #setSelectionProgrammatically} are reported with isUserAction false; any other
 * selection (the pick in the spinner's popup) is the user's. Like Spinner, selections are
 * reported later (after layout), never inside the call that made them, and each selection once.
 */
public class CustomSpinnerULIB extends Spinner {

    /** Selection callbacks with an extra flag that is true only for a user's pick. */
    public static interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id, boolean isUserAction);

        void onNothingSelected(AdapterView<?> parent);
    }

    private OnItemSelectedListener listener;
    // true while a selection made in code has not been reported yet
    private boolean programmaticPending;
    // the last reported selection
    private SpinnerAdapter reportedAdapter;
    private int reportedPosition = INVALID_POSITION;

    public CustomSpinnerULIB(Context context) {
        super(context);
        init();
    }

    public CustomSpinnerULIB(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Always registered, so that the framework reports selections (it posts them) even
        // before the app sets its listener.
        super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reported only once the spinner holds the selection (Robolectric's shadow also
                // reports setSelection(int) at once, before the spinner has taken it), and once.
                if (position != getSelectedItemPosition()) return;
                if (getAdapter() == reportedAdapter && position == reportedPosition) return;
                reportedAdapter = getAdapter();
                reportedPosition = position;
                final boolean isUserAction = !programmaticPending;
                programmaticPending = false;
                if (listener != null)
                    listener.onItemSelected(parent, view, position, id, isUserAction);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                reportedAdapter = getAdapter();
                reportedPosition = INVALID_POSITION;
                programmaticPending = false;
                if (listener != null)
                    listener.onNothingSelected(parent);
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Sets the adapter (selection back to 0); its first item is reported as not the user's. */
    public void setAdapterProgrammatically(SpinnerAdapter adapter) {
        if (adapter != null && adapter.getCount() > 0) programmaticPending = true;
        setAdapter(adapter);
    }

    /** Selects the position; it is reported later as not the user's. */
    public void setSelectionProgrammatically(int position, boolean animate) {
        // Only a change is reported, so only a change is marked.
        if (getAdapter() != reportedAdapter || position != reportedPosition) programmaticPending = true;
        setSelection(position, animate);
    }
}

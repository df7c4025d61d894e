// Stand-in for com.example.shiftuilib.custom_view_lib.CustomSpinnerTitleULIB (the maker's UI
// library, served by no registry). Written from the app's calls; not the library's code.
// Views are built in code (no resources). XML: android:text is the title.
package com.example.shiftuilib.custom_view_lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.Nullable;

import com.example.shiftuilib.helpers_lib.CustomSpinnerULIB;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A title above a {@link CustomSpinnerULIB}.
 * Selections are delivered the way Spinner delivers them: later, not inside the call that made
 * them. A new adapter reports its first item (not a user action) once it is laid out.
 */
public class CustomSpinnerTitleULIB<T> extends LinearLayout {

    // sorted by attribute id, as obtainStyledAttributes requires
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint};

    private TextView tvTitle;
    private CustomSpinnerULIB spinner;

    public CustomSpinnerTitleULIB(Context context) {
        super(context);
        init(context, null);
    }

    public CustomSpinnerTitleULIB(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        setOrientation(VERTICAL);

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        spinner = new CustomSpinnerULIB(context);
        addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            final CharSequence title = a.getText(0);
            if (title != null) tvTitle.setText(title);
        } finally {
            a.recycle();
        }
    }

    /** Loads the string array into the spinner; the selection goes back to position 0. */
    public void initBaseAdapter(Context context, @ArrayRes int arrayRes) {
        final String[] items = context.getResources().getStringArray(arrayRes);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, new ArrayList<>(Arrays.asList(items)));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapterProgrammatically(adapter);
    }

    public void setOnItemSelectedListener(CustomSpinnerULIB.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Selects the position without calling the listener now; the listener gets it later with
     * isUserAction false.
     */
    public void programmaticallySetPosition(int position, boolean animate) {
        spinner.setSelectionProgrammatically(position, animate);
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    @SuppressWarnings("unchecked")
    public T getSelectedItem() {
        return (T) spinner.getSelectedItem();
    }
}

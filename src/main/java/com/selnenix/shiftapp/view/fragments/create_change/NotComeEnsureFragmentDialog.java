package com.selnenix.shiftapp.view.fragments.create_change;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selnenix.shiftapp.R;

/**
 * Asks a passenger who reported not coming whether to keep the seat after all. "Yes" keeps the
 * ride (nothing is sent), "No" sends the not-coming change, the close icon leaves the screen.
 */
public class NotComeEnsureFragmentDialog extends DialogFragment {

    public interface iNotComeEnsureDialogClickActions {
        void onCloseClick();

        void onYesClick();

        void onNoClick();
    }

    @Nullable
    private iNotComeEnsureDialogClickActions clickActions;

    /**
     * Used by the framework when it restores the dialog; the restored dialog has no actions and
     * only closes itself.
     */
    public NotComeEnsureFragmentDialog() {
    }

    public NotComeEnsureFragmentDialog(iNotComeEnsureDialogClickActions clickActions) {
        this.clickActions = clickActions;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogMachWidthParent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_not_come_ensure, container, false);

        v.findViewById(R.id.iv_close_not_come_ensure).setOnClickListener(view -> {
            dismiss();
            if (clickActions != null)
                clickActions.onCloseClick();
        });
        v.findViewById(R.id.bt_yes_not_come_ensure).setOnClickListener(view -> {
            dismiss();
            if (clickActions != null)
                clickActions.onYesClick();
        });
        v.findViewById(R.id.bt_no_not_come_ensure).setOnClickListener(view -> {
            dismiss();
            if (clickActions != null)
                clickActions.onNoClick();
        });
        return v;
    }
}

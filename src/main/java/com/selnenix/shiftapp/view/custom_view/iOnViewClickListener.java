package com.selnenix.shiftapp.view.custom_view;

/**
 * Called when a dialog's button is tapped.
 */
public interface iOnViewClickListener {
    void onButtonsClick();
}

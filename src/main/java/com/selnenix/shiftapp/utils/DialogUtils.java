/*
 * Builds and styles the app's full-width and full-screen dialogs. Each create method either makes
 * a new untitled, non-cancelable dialog with a rounded-corner background, or dismisses a dialog
 * passed in and returns that same object. dialogErrorMessage uses the full-width variant to show a
 * message with a single OK button. setBlackNavigationBar works on a dialog that already exists and
 * paints black only what lies below the reported display height.
 */
package com.selnenix.shiftapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.view.custom_view.iOnViewClickListener;

import java.util.Objects;

import javax.annotation.Nullable;

public class DialogUtils {


    /**
     * Layer 0 is a default gradient with no color set. Layer 1 is black but inset from the top by
     * the full display height, so its black only shows past that height. A dialog without a window
     * is left untouched.
     */
    public static void setBlackNavigationBar(Dialog dialog) {
        LayerDrawable layerDrawable;

        Window window = dialog.getWindow();
        if (window != null) {

            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            GradientDrawable gradientDrawable = new GradientDrawable();

            GradientDrawable navBarDrawable = new GradientDrawable();
            navBarDrawable.setShape(GradientDrawable.RECTANGLE);
            navBarDrawable.setColor(Color.BLACK);

            final Drawable[] layers = {gradientDrawable, navBarDrawable};
            layerDrawable = new LayerDrawable(layers);
            layerDrawable.setLayerInsetTop(1, metrics.heightPixels);
            window.setBackgroundDrawable(layerDrawable);
        }
    }

    /**
     * Resolves the string resource on the caller's side, then defers to the String overload.
     */
    public static void dialogErrorMessage(Context context, int textMessageID, @Nullable iOnViewClickListener listener) {
        dialogErrorMessage(context, context.getString(textMessageID), listener);
    }

    public static void dialogErrorMessage(Context context, String message, @Nullable iOnViewClickListener listener) {
        // All view work runs inside the runnable handed to HandlerUtils.runOnUiThread, not
        // directly on the caller's stack.
        HandlerUtils.runOnUiThread(() -> {
            // Passing null makes createDialogMachWidth build a new dialog rather than recycle one.
            Dialog dialog = createDialogMachWidth(null, context);
            dialog.setContentView(R.layout.base_dialog);
            dialog.findViewById(R.id.title_text_base_dialog).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.subtitleText)).setText(message);
            // Back press cannot close it, so the OK button below is the way out.
            dialog.setCancelable(false);
            TextView buttonOk = dialog.findViewById(R.id.positive_button_single);
            buttonOk.setText(context.getString(R.string.ok));
            // Hides the two-button row and shows the single positive button in its place.
            dialog.findViewById(R.id.lay_buttons_base_dialog).setVisibility(View.GONE);
            buttonOk.setVisibility(View.VISIBLE);
            // Dismisses before notifying, so the listener sees the dialog already closed. A null
            // listener only closes it.
            buttonOk.setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null)
                    listener.onButtonsClick();
            });
            dialog.show();
        });
    }

    /**
     * A given dialog is only dismissed and set to cancel on outside touch, then returned as is.
     * Otherwise a new one is made with the DialogMachWidthParent style. requestWindowFeature comes
     * first because Android requires it before any content is set.
     */
    public static Dialog createDialogMachWidth(@Nullable Dialog dialog, Context context) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.dismiss();
        } else {
            dialog = new Dialog(context, R.style.DialogMachWidthParent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            try {
                // getWindow may return null. requireNonNull turns that into a caught and printed
                // NPE, which leaves the theme's default background.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.shape_round_corners);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        return dialog;
    }


    /**
     * Same flow as createDialogMachWidth, except that a new dialog uses the DialogMachParent
     * style.
     */
    public static Dialog createDialogMachParent(@Nullable Dialog dialog, Context context) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.dismiss();
        } else {
            dialog = new Dialog(context, R.style.DialogMachParent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            try {
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.shape_round_corners);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        return dialog;
    }
}

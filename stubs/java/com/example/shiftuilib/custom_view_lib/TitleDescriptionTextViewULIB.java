// Stand-in for com.example.shiftuilib.custom_view_lib.TitleDescriptionTextViewULIB (the maker's UI
// library, served by no registry). Written from the app's calls; not the library's code.
// Views are built in code (no resources). XML: android:text is the title, android:hint the
// initial description, android:drawableEnd the optional end icon.
package com.example.shiftuilib.custom_view_lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * A row with a title, a description below it and an optional icon at the end.
 */
public class TitleDescriptionTextViewULIB extends LinearLayout {

    // sorted by attribute id, as obtainStyledAttributes requires
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint, android.R.attr.drawableEnd};

    private LinearLayout llContent;
    private TextView tvTitle;
    private TextView tvDescription;
    private ImageView ivDrawableEnd;

    public TitleDescriptionTextViewULIB(Context context) {
        super(context);
        init(context, null);
    }

    public TitleDescriptionTextViewULIB(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final int pad = dp(8);

        llContent = new LinearLayout(context);
        llContent.setOrientation(VERTICAL);
        llContent.setPadding(pad, pad, pad, pad);
        addView(llContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        llContent.addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tvDescription = new TextView(context);
        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        llContent.addView(tvDescription, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ivDrawableEnd = new ImageView(context);
        ivDrawableEnd.setPadding(pad, pad, pad, pad);
        ivDrawableEnd.setVisibility(GONE);
        addView(ivDrawableEnd, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            final CharSequence title = a.getText(0);
            if (title != null) tvTitle.setText(title);
            final CharSequence description = a.getText(1);
            if (description != null) tvDescription.setText(description);
            final Drawable end = a.getDrawable(2);
            if (end != null) {
                ivDrawableEnd.setImageDrawable(end);
                ivDrawableEnd.setVisibility(VISIBLE);
            }
        } finally {
            a.recycle();
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public String getTitle() {
        return tvTitle.getText().toString();
    }

    public void setDescription(String description) {
        tvDescription.setText(description);
    }

    /**
     * Click on the whole row. The inner content keeps its own listener, so setClickable(false) on
     * this view does not disable it.
     */
    public void setOnClick(View.OnClickListener listener) {
        setOnClickListener(listener);
        llContent.setOnClickListener(listener);
    }

    /** Click on the end icon. */
    public void setOnClickListenerDrawableEnd(View.OnClickListener listener) {
        ivDrawableEnd.setOnClickListener(listener);
    }

    /** Shows the given drawable at the end; null hides the icon. */
    public void setDrawableEnd(@Nullable @DrawableRes Integer drawableRes) {
        if (drawableRes == null) {
            ivDrawableEnd.setImageDrawable(null);
            ivDrawableEnd.setVisibility(GONE);
        } else {
            ivDrawableEnd.setImageResource(drawableRes);
            ivDrawableEnd.setVisibility(VISIBLE);
        }
    }
}

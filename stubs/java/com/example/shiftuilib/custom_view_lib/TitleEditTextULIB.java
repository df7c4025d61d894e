// Stand-in for com.example.shiftuilib.custom_view_lib.TitleEditTextULIB (the maker's UI library,
// served by no registry). Written from the app's calls; not the library's code.
// Views are built in code (no resources). XML: android:text is the title, android:hint the
// EditText's hint.
package com.example.shiftuilib.custom_view_lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A title above an EditText.
 */
public class TitleEditTextULIB extends LinearLayout {

    // sorted by attribute id, as obtainStyledAttributes requires
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint};

    private TextView tvTitle;
    private EditText et;

    public TitleEditTextULIB(Context context) {
        super(context);
        init(context, null);
    }

    public TitleEditTextULIB(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        setOrientation(VERTICAL);

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        et = new EditText(context);
        addView(et, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            final CharSequence title = a.getText(0);
            if (title != null) tvTitle.setText(title);
            final CharSequence hint = a.getText(1);
            if (hint != null) et.setHint(hint);
        } finally {
            a.recycle();
        }
    }

    /** The text typed in the EditText. */
    public String getText() {
        return et.getText().toString();
    }

    /** Same as {@link #getText()}. */
    public String getTextEt() {
        return getText();
    }
}

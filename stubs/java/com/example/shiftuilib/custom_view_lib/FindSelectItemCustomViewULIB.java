// Stand-in for com.example.shiftuilib.custom_view_lib.FindSelectItemCustomViewULIB (the maker's
// UI library, served by no registry). Written from the app's calls; not the library's code.
// Views are built in code (no resources). XML: android:text is the title, android:hint the
// search field's hint.
package com.example.shiftuilib.custom_view_lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shiftuilib.adapters_lib.GeneralAdapterULIB;
import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A title, a search field and the list of items whose {@link iItemToBeFilteredULIB#nameToShow()}
 * contains the typed text (case-insensitive). A tap on a row calls the selected-item listener.
 */
public class FindSelectItemCustomViewULIB<T extends iItemToBeFilteredULIB> extends LinearLayout {

    /** A tap on an item: the item and its position in the shown (filtered) list. */
    public interface OnSelectedItemClickListener<T> {
        void onSelectedItemClick(T item, int position);
    }

    // sorted by attribute id, as obtainStyledAttributes requires
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint};

    private TextView tvTitle;
    private EditText etSearch;
    private GeneralAdapterULIB<T> adapter;

    private final List<T> allItems = new ArrayList<>();
    private OnSelectedItemClickListener<T> onSelectedItemClickListener;

    public FindSelectItemCustomViewULIB(Context context) {
        super(context);
        init(context, null);
    }

    public FindSelectItemCustomViewULIB(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        setOrientation(VERTICAL);

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        etSearch = new EditText(context);
        etSearch.setSingleLine(true);
        addView(etSearch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new GeneralAdapterULIB<>(new ArrayList<>(), (item, position) -> {
            if (onSelectedItemClickListener != null)
                onSelectedItemClickListener.onSelectedItemClick(item, position);
        });
        rv.setAdapter(adapter);
        addView(rv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            final CharSequence title = a.getText(0);
            if (title != null) tvTitle.setText(title);
            final CharSequence hint = a.getText(1);
            if (hint != null) etSearch.setHint(hint);
        } finally {
            a.recycle();
        }

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });
    }

    /** Sets the items and shows those matching the current search text. */
    public void setItemsToFilter(List<T> items) {
        allItems.clear();
        allItems.addAll(items);
        filter();
    }

    public void setOnSelectedItemClickListener(OnSelectedItemClickListener<T> listener) {
        this.onSelectedItemClickListener = listener;
    }

    public void setEtTitle(String title) {
        tvTitle.setText(title);
    }

    public void setHintEt(String hint) {
        etSearch.setHint(hint);
    }

    private void filter() {
        final String query = etSearch.getText().toString().toLowerCase(Locale.getDefault());
        final List<T> shown = new ArrayList<>();
        for (T item : allItems) {
            final String name = item.nameToShow();
            if (query.isEmpty() || (name != null && name.toLowerCase(Locale.getDefault()).contains(query)))
                shown.add(item);
        }
        adapter.setItems(shown);
    }
}

/*
 * Lets the user pick one entry from a list passed in the starting intent, and hands that entry
 * back as the activity result. onCreate splits the incoming items into operation rows and data
 * rows by matching each nameToShow against the operation names. filter then rebuilds the visible
 * list on every keystroke. The filtered list, and the count of operation rows at its head, go
 * together into ItemsAdapter, which colours exactly that many leading rows. A row tap ends in
 * onItemSelected, which puts the item in the result intent and finishes.
 */
package com.selnenix.shiftapp.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.model.entities.FindObjAttr;
import com.selnenix.shiftapp.presenter.EmptyPresenter;
import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search-and-pick list. The items may hold action entries (Remove, New ...) whose names are given
 * as "operations": those rows come first, in their own colour, and stay while the user types
 * unless filterOperations is true. A tap returns the tapped item itself (so an action comes back
 * as the entry the caller built for it, with its pseudo id) with RESULT_OK; read it with
 * getResult(Intent).
 */
public class FindSelectObjActivity extends BaseActivity<EmptyPresenter> implements iEmptyMvpView {

    /**
     * Keys of the intent extras; newIntent and onCreate must use the same ones, and SELECTED_ITEM
     * is read back by getResult.
     */
    public static final String ITEMS = "ITEMS";
    public static final String OPERATIONS = "OPERATIONS";
    public static final String ATTR = "ATTR";
    public static final String FILTER_OPERATIONS = "FILTER_OPERATIONS";
    public static final String SELECTED_ITEM = "SELECTED_ITEM";

    /**
     * Filled once in onCreate and not changed afterwards; filter only reads them, so the split
     * between operation and data rows holds for the life of the screen.
     */
    private final List<iItemToBeFilteredULIB> operationItems = new ArrayList<>();
    private final List<iItemToBeFilteredULIB> dataItems = new ArrayList<>();
    private boolean filterOperations;
    private ItemsAdapter adapter;

    public static Intent newIntent(Context context, List<? extends iItemToBeFilteredULIB> items,
                                   @Nullable List<String> operations, FindObjAttr attr, boolean filterOperations) {
        Intent intent = new Intent(context, FindSelectObjActivity.class);
        // The list is copied into an ArrayList so it can travel as a Serializable extra; each item
        // must itself be Serializable, both for this extra and for the cast in onItemSelected.
        intent.putExtra(ITEMS, new ArrayList<iItemToBeFilteredULIB>(items));
        // With no operations the extra is left out, onCreate reads null, and every item becomes a
        // data row.
        if (operations != null)
            intent.putExtra(OPERATIONS, new ArrayList<>(operations));
        intent.putExtra(ATTR, attr);
        intent.putExtra(FILTER_OPERATIONS, filterOperations);
        return intent;
    }

    public static Intent newIntent(Context context, List<? extends iItemToBeFilteredULIB> items,
                                   FindObjAttr attr, boolean filterOperations) {
        return newIntent(context, items, null, attr, filterOperations);
    }

    /**
     * The item the user tapped, or null when the intent carries none.
     */
    @Nullable
    public static iItemToBeFilteredULIB getResult(@Nullable Intent data) {
        if (data == null)
            return null;
        return (iItemToBeFilteredULIB) data.getSerializableExtra(SELECTED_ITEM);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_select_obj);

        Intent intent = getIntent();
        List<iItemToBeFilteredULIB> items = (List<iItemToBeFilteredULIB>) intent.getSerializableExtra(ITEMS);
        List<String> operations = (List<String>) intent.getSerializableExtra(OPERATIONS);
        FindObjAttr attr = (FindObjAttr) intent.getSerializableExtra(ATTR);
        filterOperations = intent.getBooleanExtra(FILTER_OPERATIONS, false);

        if (items != null)
            for (iItemToBeFilteredULIB item : items) {
                // Matching is by displayed name, so any item whose name equals an operation name
                // is treated as an operation. Operation rows keep their order in items, not their
                // order in operations.
                if (operations != null && operations.contains(item.nameToShow()))
                    operationItems.add(item);
                else
                    dataItems.add(item);
            }

        TextView tvTitle = findViewById(R.id.tv_title_find_select);
        EditText etSearch = findViewById(R.id.et_search_find_select);
        TextView tvSearchLabel = findViewById(R.id.tv_search_label_find_select);
        RecyclerView rv = findViewById(R.id.rv_find_select);

        if (attr != null) {
            tvTitle.setText(attr.getTitle());
            etSearch.setHint(attr.getSearchHint());
            tvSearchLabel.setText(attr.getSearchLabel());
        }

        findViewById(R.id.bt_back_find_select).setOnClickListener(v -> onBackPressed());

        adapter = new ItemsAdapter();
        rv.setAdapter(adapter);
        // Runs once with an empty query so the full list shows before the user types; it must come
        // after the adapter is created because filter writes into adapter.
        filter("");

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change refilters from the full operationItems and dataItems lists, so
                // deleting characters brings rows back.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Case-insensitive "contains" on nameToShow. The operations come first and are kept unless
     * filterOperations is set.
     */
    private void filter(String text) {
        // Trimming makes a query of only spaces behave like an empty one, which shows everything.
        String query = text.trim().toLowerCase(Locale.getDefault());
        List<iItemToBeFilteredULIB> shown = new ArrayList<>();
        // Counts only the operation rows that made it into shown. For example, with two
        // operations, filterOperations true and a query matching one of them, operationsShown is 1
        // and only position 0 is coloured as an operation.
        int operationsShown = 0;
        for (iItemToBeFilteredULIB item : operationItems)
            if (!filterOperations || matches(item, query)) {
                shown.add(item);
                operationsShown++;
            }
        for (iItemToBeFilteredULIB item : dataItems)
            if (matches(item, query))
                shown.add(item);
        adapter.setItems(shown, operationsShown);
    }

    private static boolean matches(iItemToBeFilteredULIB item, String query) {
        if (query.isEmpty())
            return true;
        String name = item.nameToShow();
        // A null name never matches a non-empty query; both sides are lower-cased with the default
        // locale, so the check ignores case.
        return name != null && name.toLowerCase(Locale.getDefault()).contains(query);
    }

    private void onItemSelected(iItemToBeFilteredULIB item) {
        Intent data = new Intent();
        // The cast relies on the item being Serializable; the caller gets back this tapped entry,
        // so an action entry returns with the fields the caller built it with.
        data.putExtra(SELECTED_ITEM, (Serializable) item);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public String analyticsScreenName() {
        return null;
    }

    private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.Holder> {

        private List<iItemToBeFilteredULIB> items = new ArrayList<>();
        private int operationsCount;

        void setItems(List<iItemToBeFilteredULIB> items, int operationsCount) {
            // filter builds a new list on each call, so keeping the reference here shares no list
            // with later calls; notifyDataSetChanged redraws all rows.
            this.items = items;
            this.operationsCount = operationsCount;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_select_obj, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            iItemToBeFilteredULIB item = items.get(position);
            holder.tvName.setText(item.nameToShow());
            // Positions below operationsCount are the operation rows, because filter adds them
            // before any data row.
            holder.tvName.setTextColor(ContextCompat.getColor(holder.tvName.getContext(),
                    position < operationsCount ? R.color.blue_mvp : R.color.black));
            // The listener is set on every bind because holders are recycled across positions and
            // must point at the item now shown.
            holder.itemView.setOnClickListener(v -> onItemSelected(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView tvName;

            Holder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name_find_select_item);
            }
        }
    }
}

// Stand-in for com.example.shiftuilib.adapters_lib.GeneralAdapterULIB (the maker's UI library,
// served by no registry). Written from the app's calls; not the library's code.
// Rows are built in code (no resources).
package com.example.shiftuilib.adapters_lib;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, each row showing {@link iItemToBeFilteredULIB#nameToShow()}.
 */
public class GeneralAdapterULIB<T extends iItemToBeFilteredULIB> extends RecyclerView.Adapter<GeneralAdapterULIB.ViewHolder> {

    /** A tap on a row: the item and its position in the shown list. */
    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    private final List<T> items = new ArrayList<>();
    private OnItemClickListener<T> listener;

    public GeneralAdapterULIB(List<T> items, OnItemClickListener<T> listener) {
        this.items.addAll(items);
        this.listener = listener;
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final TextView tv = new TextView(parent.getContext());
        final int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                parent.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(tv);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final T item = items.get(position);
        holder.tvName.setText(item.nameToShow());
        holder.itemView.setOnClickListener(v -> {
            final int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null)
                listener.onItemClick(items.get(pos), pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        ViewHolder(@NonNull TextView itemView) {
            super(itemView);
            tvName = itemView;
        }
    }
}

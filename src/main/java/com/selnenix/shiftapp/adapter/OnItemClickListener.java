package com.selnenix.shiftapp.adapter;

/**
 * Called when a list row is tapped.
 */
public interface OnItemClickListener<T> {
    void onItemClick(T item, int position);
}

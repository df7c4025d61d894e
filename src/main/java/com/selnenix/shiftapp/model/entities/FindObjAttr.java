/*
 * Bundles three string resource ids for the find-and-select picker. They are fixed at construction
 * and read back through getters, and being Serializable the whole set passes as one object.
 */
package com.selnenix.shiftapp.model.entities;

import androidx.annotation.StringRes;

import java.io.Serializable;

/**
 * Texts of the find-and-select picker: its title, the search field hint and the "search" label.
 */
public class FindObjAttr implements Serializable {

    /**
     * Each field holds a resource id, not the text itself; a reader turns it into text with
     * Context.getString.
     */
    @StringRes
    private final int title;
    @StringRes
    private final int searchHint;
    @StringRes
    private final int searchLabel;

    public FindObjAttr(@StringRes int title, @StringRes int searchHint, @StringRes int searchLabel) {
        this.title = title;
        this.searchHint = searchHint;
        this.searchLabel = searchLabel;
    }

    @StringRes
    public int getTitle() {
        return title;
    }

    @StringRes
    public int getSearchHint() {
        return searchHint;
    }

    @StringRes
    public int getSearchLabel() {
        return searchLabel;
    }
}

package com.selnenix.shiftapp.model.entities;

import androidx.annotation.StringRes;

import java.io.Serializable;

/**
 * Texts of the find-and-select picker: its title, the search field hint and the "search" label.
 */
public class FindObjAttr implements Serializable {

    @StringRes
    private final int title;
    @StringRes
    private final int searchHint;
    @StringRes
    private final int searchN;

    public FindObjAttr(@StringRes int title, @StringRes int searchHint, @StringRes int searchN) {
        this.title = title;
        this.searchHint = searchHint;
        this.searchN = searchN;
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
    public int getSearchN() {
        return searchN;
    }
}

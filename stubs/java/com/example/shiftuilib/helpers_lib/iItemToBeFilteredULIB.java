// Stand-in for com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB (the maker's UI library,
// served by no registry). Written from the app's calls; not the library's code.
package com.example.shiftuilib.helpers_lib;

import java.io.Serializable;

/**
 * An item that can be shown in, and filtered by, the library's lists.
 */
public interface iItemToBeFilteredULIB extends Serializable {

    /** The text shown for the item, also the text the filter matches. */
    String nameToShow();
}

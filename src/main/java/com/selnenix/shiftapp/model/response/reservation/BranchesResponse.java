/*
 * Holds two lists of Branch, the full list and the favorites list, readable only through getters;
 * either may be null when not filled.
 */
package com.selnenix.shiftapp.model.response.reservation;

import java.io.Serializable;
import java.util.List;

public class BranchesResponse implements Serializable {
    private List<Branch> branches;

    private List<Branch> favoritesBranches;


    public List<Branch> getBranches() {
        return branches;
    }

    public List<Branch> getFavoritesBranches() {
        return favoritesBranches;
    }


}

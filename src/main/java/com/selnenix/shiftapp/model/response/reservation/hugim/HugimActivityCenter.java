/*
 * Holds two Branch lists from a reply: all activity centres and the user's favourites. Neither
 * list has a default.
 */
package com.selnenix.shiftapp.model.response.reservation.hugim;

import com.selnenix.shiftapp.model.response.reservation.Branch;
import java.util.List;

/**
 * The municipality activity centres (branches).
 */
public class HugimActivityCenter {

    private List<Branch> branches;
    private List<Branch> favoritesBranches;
}

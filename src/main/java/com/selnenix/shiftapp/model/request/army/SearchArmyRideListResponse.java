/*
 * Wraps the list of rides that a closest-rides search returns.
 */
package com.selnenix.shiftapp.model.request.army;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of GetClosestRides.
 */
public class SearchArmyRideListResponse {

    private List<SearchRideArmy> rides;

    /**
     * Never null.
     */
    public List<SearchRideArmy> getRides() {
        // A reply without rides leaves the field null; filling it here lets callers loop without a
        // null check.
        if (rides == null)
            rides = new ArrayList<>();
        return rides;
    }
}

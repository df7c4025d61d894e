/*
 * Carries the car list of a reply.
 */
package com.selnenix.shiftapp.model.response.create_change;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of GET /api/Mobile/Cars/GetList.
 */
public class ResponseCarPersons {

    private List<CarPerson> items;

    /**
     * Never null.
     */
    public List<CarPerson> getItems() {
        // A missing list becomes an empty list stored in the field, so later calls return that
        // same instance.
        if (items == null)
            items = new ArrayList<>();
        return items;
    }
}

package com.selnenix.shiftapp.model.response.create_change;

import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the passenger, accompany and shuttle company pick lists.
 */
public class ResponseShortPersons {

    private List<ShortPerson> items;

    /**
     * Never null.
     */
    public List<ShortPerson> getItems() {
        if (items == null)
            items = new ArrayList<>();
        return items;
    }
}

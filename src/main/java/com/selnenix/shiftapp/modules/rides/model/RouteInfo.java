package com.selnenix.shiftapp.modules.rides.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import hirondelle.date4j.DateTime;

/**
 * The period of the ride's route: first and last day, and its week days (1 = Sunday .. 7).
 */
public class RouteInfo implements Serializable {

    private DateTime startDate;
    private DateTime endDate;
    private ArrayList<Integer> activeDays;

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    /**
     * Never null.
     */
    public List<Integer> getActiveDays() {
        if (activeDays == null)
            activeDays = new ArrayList<>();
        return activeDays;
    }
}

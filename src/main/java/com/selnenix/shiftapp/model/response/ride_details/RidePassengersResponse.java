package com.selnenix.shiftapp.model.response.ride_details;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of GET /api/Mobile/Passengers/OnRide: the ride's passengers.
 */
public class RidePassengersResponse {

    private List<ShortPerson> passengers;

    /**
     * Never null.
     */
    public List<ShortPerson> getPassengers() {
        if (passengers == null)
            passengers = new ArrayList<>();
        return passengers;
    }
}

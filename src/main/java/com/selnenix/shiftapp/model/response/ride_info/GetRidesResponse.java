package com.selnenix.shiftapp.model.response.ride_info;

import com.selnenix.shiftapp.modules.rides.model.Ride;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of GET /api/Mobile/Ride/GetRides: the rides of a day.
 */
public class GetRidesResponse {

    private List<Ride> rides;

    /**
     * Never null.
     */
    public List<Ride> getRides() {
        if (rides == null)
            rides = new ArrayList<>();
        return rides;
    }
}

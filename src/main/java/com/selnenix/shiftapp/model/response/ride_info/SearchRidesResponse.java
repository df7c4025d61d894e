package com.selnenix.shiftapp.model.response.ride_info;

import com.selnenix.shiftapp.modules.rides.model.Ride;

import java.util.List;

/**
 * Reply of GET /api/Mobile/Ride/SearchRides: the rides of a day that match the text.
 */
public class SearchRidesResponse {

    private List<Ride> rides;
}

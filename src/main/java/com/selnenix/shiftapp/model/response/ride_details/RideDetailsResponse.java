/*
 * Wraps the ride details of a reply; getRideDetails returns null when none were set.
 */
package com.selnenix.shiftapp.model.response.ride_details;

/**
 * Reply of GET /api/Mobile/Ride/GetRideDetails.
 */
public class RideDetailsResponse {

    private RideDetails rideDetails;

    public RideDetails getRideDetails() {
        return rideDetails;
    }
}

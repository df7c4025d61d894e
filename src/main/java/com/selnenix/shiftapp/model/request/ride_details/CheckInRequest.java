package com.selnenix.shiftapp.model.request.ride_details;

/**
 * A passenger checks in on a ride (for example by scanning the ride's QR code).
 */
public class CheckInRequest {

    private long rideId;
    private String code;

    public CheckInRequest(long rideId, String code) {
        this.rideId = rideId;
        this.code = code;
    }
}

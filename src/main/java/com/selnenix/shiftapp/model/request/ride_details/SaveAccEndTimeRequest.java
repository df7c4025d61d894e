package com.selnenix.shiftapp.model.request.ride_details;

/**
 * Ends the accompany's work timer of a ride (body of POST /api/Mobile/AccompanyTime/End).
 */
public class SaveAccEndTimeRequest {

    private long rideId;
    private String comment;

    public SaveAccEndTimeRequest(long rideId, String comment) {
        this.rideId = rideId;
        this.comment = comment;
    }
}

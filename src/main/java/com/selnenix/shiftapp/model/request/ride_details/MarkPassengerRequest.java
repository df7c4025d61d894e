package com.selnenix.shiftapp.model.request.ride_details;

/**
 * Marks a passenger of a ride as picked up or not (body of POST .../Monitoring/MarkPassenger).
 * The status is one of the STATUS_ constants, as kept in Participants.getPickedStatus().
 */
public class MarkPassengerRequest {

    public static final int STATUS_PICKED = 1;
    public static final int STATUS_NOT_PICKED = 2;

    private long rideId;
    private int passengerId;
    private int status;

    public MarkPassengerRequest(long rideId, int passengerId, int status) {
        this.rideId = rideId;
        this.passengerId = passengerId;
        this.status = status;
    }
}

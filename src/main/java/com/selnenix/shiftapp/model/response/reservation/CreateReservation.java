/*
 * Holds a new regular reservation, set once by the constructor: the shift, the directions, a date
 * range kept as text, the week days, and the pickup and drop-off address ids. Its first five
 * fields match ValidateTimeRequest.
 */
package com.selnenix.shiftapp.model.response.reservation;

import java.util.List;

/**
 * A new regular reservation: shift, directions, period and addresses.
 */
public class CreateReservation {

    private long shiftId;
    private List<Integer> directions;
    /**
     * The dates are plain strings; their format is left to the caller.
     */
    private String fromDate;
    private String toDate;
    private List<Integer> days;
    private int pickupAddressId;
    private int dropOffAddressId;

    public CreateReservation(long shiftId, List<Integer> directions, String fromDate, String toDate, List<Integer> days, int pickupAddressId, int dropOffAddressId) {
        this.shiftId = shiftId;
        this.directions = directions;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.days = days;
        this.pickupAddressId = pickupAddressId;
        this.dropOffAddressId = dropOffAddressId;
    }
}

/*
 * Carries the shift, directions, text date range and week days of a planned reservation. These are
 * CreateReservation's fields without the addresses.
 */
package com.selnenix.shiftapp.model.response.reservation;

import java.util.List;

/**
 * Asks whether a reservation time overlaps another reservation.
 */
public class ValidateTimeRequest {

    private long shiftId;
    private List<Integer> directions;
    private String fromDate;
    private String toDate;
    private List<Integer> days;

    public ValidateTimeRequest(long shiftId, List<Integer> directions, String fromDate, String toDate, List<Integer> days) {
        this.shiftId = shiftId;
        this.directions = directions;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.days = days;
    }
}

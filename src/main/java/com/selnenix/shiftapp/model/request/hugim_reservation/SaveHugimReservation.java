/*
 * Holds a new reservation's shift, station, directions and dates, all set once by the constructor.
 * Unlike EditHugimReservation it has no id.
 */
package com.selnenix.shiftapp.model.request.hugim_reservation;

import java.util.List;

/**
 * A new municipality (activity) reservation.
 */
public class SaveHugimReservation {

    private int shiftId;
    private int stationId;
    private List<Integer> directions;
    private List<String> dates;

    /**
     * Both lists are stored as the same instances the caller passes in, not as copies.
     */
    public SaveHugimReservation(int shiftId, int stationId, List<Integer> directions, List<String> dates) {
        this.shiftId = shiftId;
        this.stationId = stationId;
        this.directions = directions;
        this.dates = dates;
    }
}

/*
 * Plain holder for one army reservation's id, base id, date text, time id and direction number.
 * The full constructor sets every field, and no getters are shown.
 */
package com.selnenix.shiftapp.modules.reservation.model.army;

/**
 * An army reservation: base, date, time and direction.
 */
public class ReservationArmy {

    private int id;
    private int branchId;
    private String date;
    private int timeId;
    private int direction;

    /**
     * Leaves the ids and direction at 0 and the date at null.
     */
    public ReservationArmy() {
    }

    public ReservationArmy(int id, int branchId, String date, int timeId, int direction) {
        this.id = id;
        this.branchId = branchId;
        this.date = date;
        this.timeId = timeId;
        this.direction = direction;
    }
}

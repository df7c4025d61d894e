package com.selnenix.shiftapp.model.response.reservation;

/**
 * A shift of a branch that rides can be reserved for.
 */
public class Shift {

    private int shiftId;
    private String name;
    private String startTime;
    private String endTime;
    private boolean favorite;
}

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

    public int getShiftId() {
        return shiftId;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isFavorite() {
        return favorite;
    }
}

package com.selnenix.shiftapp.model.request.hugim_reservation;

import java.util.List;

/**
 * An existing municipality reservation, as read and as sent back edited.
 */
public class EditHugimReservation {

    private int id;
    private int shiftId;
    private int stationId;
    private List<Integer> directions;
    private List<String> dates;

    public int getId() {
        return id;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    public int getStationId() {
        return stationId;
    }

    public void setStationId(int stationId) {
        this.stationId = stationId;
    }

    public List<Integer> getDirections() {
        return directions;
    }

    public void setDirections(List<Integer> directions) {
        this.directions = directions;
    }

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }
}

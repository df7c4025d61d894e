package com.selnenix.shiftapp.model.response.reservation;

import java.util.List;

/**
 * One reservation as read and as sent back edited.
 */
public class ReservationInformation {

    private int id;
    private long shiftId;
    private String shiftName;
    private String branchName;
    private List<Integer> directions;
    private String fromDate;
    private String toDate;
    private List<Integer> days;
    private int pickupAddressId;
    private int dropOffAddressId;

    public int getId() {
        return id;
    }

    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    public String getShiftName() {
        return shiftName;
    }

    public String getBranchName() {
        return branchName;
    }

    public List<Integer> getDirections() {
        return directions;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public List<Integer> getDays() {
        return days;
    }

    public int getPickupAddressId() {
        return pickupAddressId;
    }

    public int getDropOffAddressId() {
        return dropOffAddressId;
    }
}

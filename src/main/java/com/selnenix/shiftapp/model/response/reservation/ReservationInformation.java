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
}

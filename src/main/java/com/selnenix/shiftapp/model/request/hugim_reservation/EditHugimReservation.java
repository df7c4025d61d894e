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
}

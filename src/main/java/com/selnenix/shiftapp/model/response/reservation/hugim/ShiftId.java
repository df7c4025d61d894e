package com.selnenix.shiftapp.model.response.reservation.hugim;

/**
 * Body of the favourite-shift call.
 */
public class ShiftId {

    private int shiftId;

    public ShiftId(int shiftId) {
        this.shiftId = shiftId;
    }
}

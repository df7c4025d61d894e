package com.selnenix.shiftapp.model.response.reservation.hugim;

/**
 * Body of the favourite-station call.
 */
public class StationId {

    private int stationId;

    public StationId(int stationId) {
        this.stationId = stationId;
    }
}

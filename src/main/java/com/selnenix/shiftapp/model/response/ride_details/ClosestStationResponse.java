package com.selnenix.shiftapp.model.response.ride_details;

/**
 * Reply of GET /api/Coordinates/GetClosestStation: the ride's station closest to a point.
 */
public class ClosestStationResponse {

    private int stationId;
    private String stationName;
    private double latitude;
    private double longitude;
    private int distance;

    public int getStationId() {
        return stationId;
    }
}

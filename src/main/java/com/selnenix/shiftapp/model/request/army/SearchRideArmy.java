package com.selnenix.shiftapp.model.request.army;

import android.content.Context;

import com.selnenix.shiftapp.model.entities.iBaseRide;
import com.selnenix.shiftapp.model.enums.RideStatusType;

import hirondelle.date4j.DateTime;

/**
 * One ride found by the army search, with the station closest to the searched point.
 */
public class SearchRideArmy implements iBaseRide {

    private long rideId;
    private long routeId;
    private String name;
    private String departmentName;
    private DateTime startTime;
    private DateTime endTime;
    private int status;
    private long stationId;
    private String stationName;
    private int distanceToStation;

    @Override
    public long getRideId() {
        return rideId;
    }

    public String getName() {
        return name;
    }

    @Override
    public DateTime getStartTime() {
        return startTime;
    }

    @Override
    public DateTime getEndTime() {
        return endTime;
    }

    @Override
    public String getStatus(Context context) {
        return RideStatusType.getStatusText(context, status);
    }

    /**
     * The closest station of the ride (the one to highlight).
     */
    public long getStationId() {
        return stationId;
    }

    /**
     * Metres from the searched point to the closest station.
     */
    public int getDistanceToStation() {
        return distanceToStation;
    }

    /**
     * The same distance in kilometres, to one decimal.
     */
    public double getDistance() {
        return Math.round(distanceToStation / 100.0) / 10.0;
    }
}

package com.selnenix.shiftapp.modules.rides.model;

import android.content.Context;

import com.selnenix.shiftapp.model.entities.iBaseRide;
import com.selnenix.shiftapp.model.enums.RideStatusType;

import hirondelle.date4j.DateTime;

/**
 * A ride of the rides list: one run of a route on a day, with its assignment (RideInfo) and the
 * route's period (RouteInfo). status is a RideStatusType value.
 */
public class Ride implements iBaseRide {

    private long rideId;
    private long routeId;
    private String name;
    private DateTime startTime;
    private DateTime endTime;
    private int status;
    private int numberOfPassengers;
    private boolean regularRide;
    private RideInfo rideInfo;
    private RouteInfo routeInfo;

    @Override
    public long getRideId() {
        return rideId;
    }

    public long getRouteId() {
        return routeId;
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

    public int getNumberOfPassengers() {
        return numberOfPassengers;
    }

    /**
     * A regular (fixed) ride; its passengers get no walking-distance lookup.
     */
    public boolean isRegularRide() {
        return regularRide;
    }

    /**
     * Never null.
     */
    public RideInfo getRideInfo() {
        if (rideInfo == null)
            rideInfo = new RideInfo();
        return rideInfo;
    }

    public RouteInfo getRouteInfo() {
        return routeInfo;
    }
}

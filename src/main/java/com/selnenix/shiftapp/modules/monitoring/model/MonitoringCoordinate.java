/*
 * Immutable value that MonitoringService builds once per location fix and hands to the backend's
 * sendMonitoringCoordinate. The ride and member ids come from the monitoring task, the latitude
 * and longitude from the Location, and locatedAt from the formatted fix time.
 */
package com.selnenix.shiftapp.modules.monitoring.model;

/**
 * One location of this device during a monitored ride (body of POST /SaveCoordinates). locatedAt
 * is the server date-time text of the fix.
 */
public class MonitoringCoordinate {

    private long rideId;
    private long memberId;
    private CoordinateSourceType sourceType;
    private double latitude;
    private double longitude;
    private String locatedAt;

    public MonitoringCoordinate(long rideId, long memberId, CoordinateSourceType sourceType, double latitude,
                                double longitude, String locatedAt) {
        this.rideId = rideId;
        this.memberId = memberId;
        this.sourceType = sourceType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locatedAt = locatedAt;
    }

    public long getRideId() {
        return rideId;
    }

    public long getMemberId() {
        return memberId;
    }

    public CoordinateSourceType getSourceType() {
        return sourceType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLocatedAt() {
        return locatedAt;
    }
}

/*
 * Holds one live coordinate of a ride together with its member, source number and located-at text.
 * Only the source, latitude, longitude and time have getters. The ride and member ids are stored
 * but no method here returns them.
 */
package com.selnenix.shiftapp.modules.monitoring.model;

/**
 * One live path point pushed for a ride. sourceType 1 = car, 2 = driver.
 */
public class SignalRMonitoredPaths {

    private long rideId;
    private int memberId;
    private int sourceType;
    private double latitude;
    private double longitude;
    private String locatedAt;

    /**
     * Leaves every field at 0 or null until it is set some other way.
     */
    public SignalRMonitoredPaths() {
    }

    public SignalRMonitoredPaths(long rideId, int memberId, int sourceType, double latitude, double longitude, String locatedAt) {
        this.rideId = rideId;
        this.memberId = memberId;
        this.sourceType = sourceType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locatedAt = locatedAt;
    }

    public int getSourceType() {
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

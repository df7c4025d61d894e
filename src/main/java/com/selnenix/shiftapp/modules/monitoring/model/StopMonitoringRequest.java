/*
 * Immutable body carrying only the ride id, with no getter, so only serialization reads it.
 */
package com.selnenix.shiftapp.modules.monitoring.model;

/**
 * Body of POST /StopMonitoring.
 */
public class StopMonitoringRequest {

    private long rideId;

    public StopMonitoringRequest(long rideId) {
        this.rideId = rideId;
    }
}

/*
 * Immutable body pairing the device id with whether GPS is on. It has no getters, so only
 * reflection-based serialization reads it.
 */
package com.selnenix.shiftapp.modules.monitoring.model;

/**
 * Body of POST /api/Mobile/Monitoring/GpsState.
 */
public class GpsStateRequest {

    private String deviceId;
    private boolean gpsEnabled;

    public GpsStateRequest(String deviceId, boolean gpsEnabled) {
        this.deviceId = deviceId;
        this.gpsEnabled = gpsEnabled;
    }
}

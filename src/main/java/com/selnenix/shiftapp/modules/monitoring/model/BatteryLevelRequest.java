/*
 * Immutable body pairing the device id with its battery percent. It has no getters, so only
 * reflection-based serialization reads its fields.
 */
package com.selnenix.shiftapp.modules.monitoring.model;

/**
 * Body of POST /api/Mobile/Monitoring/BatteryLevel (percent).
 */
public class BatteryLevelRequest {

    private String deviceId;
    private int batteryLevel;

    public BatteryLevelRequest(String deviceId, int batteryLevel) {
        this.deviceId = deviceId;
        this.batteryLevel = batteryLevel;
    }
}

package com.selnenix.shiftapp.modules.monitoring.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where a monitored coordinate comes from: the vehicle's GPS unit, or the phone of the driver or
 * of the accompany. Written to the server as its number.
 */
public enum CoordinateSourceType {
    @SerializedName("1")
    Car(1),
    @SerializedName("2")
    Driver(2),
    @SerializedName("3")
    Accompany(3);

    private final int value;

    CoordinateSourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

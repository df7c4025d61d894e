package com.selnenix.shiftapp.model.response.create_change;

import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;

import javax.annotation.Nullable;

/**
 * A driver of a shuttle company with the car bound to them (carId 0 = none). Two Drivers are
 * equal when their driver ids are.
 */
public class Driver implements iItemToBeFilteredULIB {

    private long driverId;
    private String name;
    private long carId;
    @Nullable
    private String carNumber;

    public Driver(long driverId, String name, @Nullable String carNumber) {
        this.driverId = driverId;
        this.name = name;
        this.carNumber = carNumber;
    }

    public long getDriverId() {
        return driverId;
    }

    public long getCarId() {
        return carId;
    }

    @Nullable
    public String getCarNumber() {
        return carNumber;
    }

    @Override
    public String nameToShow() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Driver)) return false;
        return driverId == ((Driver) o).driverId;
    }

    @Override
    public int hashCode() {
        return (int) (driverId ^ (driverId >>> 32));
    }
}

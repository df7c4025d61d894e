package com.selnenix.shiftapp.modules.rides.model;

import java.io.Serializable;

/**
 * Who serves a ride: the accompany, the shuttle company, the driver and the car. An id of 0 (or
 * less) means none.
 */
public class RideInfo implements Serializable {

    private long accompanyId;
    private String accompany;
    private boolean hasAccompany;
    private boolean needAccompany;
    private long shuttleCompanyId;
    private String shuttleCompany;
    private long driverId;
    private String driver;
    private long carId;
    private String carNumber;

    public long getAccompanyId() {
        return accompanyId;
    }

    /**
     * The accompany's name.
     */
    public String getAccompany() {
        return accompany;
    }

    /**
     * The ride has an accompany, maybe an anonymous one (accompanyId 0).
     */
    public boolean isHasAccompany() {
        return hasAccompany;
    }

    /**
     * The ride requires an accompany.
     */
    public boolean isNeedAccompany() {
        return needAccompany;
    }

    public long getShuttleCompanyId() {
        return shuttleCompanyId;
    }

    /**
     * The shuttle company's name.
     */
    public String getShuttleCompany() {
        return shuttleCompany;
    }

    public long getDriverId() {
        return driverId;
    }

    /**
     * The driver's name.
     */
    public String getDriver() {
        return driver;
    }

    public long getCarId() {
        return carId;
    }

    public String getCarNumber() {
        return carNumber;
    }
}

package com.selnenix.shiftapp.modules.monitoring.model;

import java.util.Date;

/**
 * A ride this device has to report its location for, between startTime and endTime, every
 * intervalSeconds. An inactive task means: stop monitoring that ride.
 */
public class MonitoringTask {

    private long rideId;
    private long memberId;
    private CoordinateSourceType sourceType;
    private boolean active;
    private Date startTime;
    private Date endTime;
    private int intervalSeconds;

    public long getRideId() {
        return rideId;
    }

    public long getMemberId() {
        return memberId;
    }

    public CoordinateSourceType getSourceType() {
        return sourceType;
    }

    public boolean isActive() {
        return active;
    }
}

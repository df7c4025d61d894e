package com.selnenix.shiftapp.modules.monitoring.model;

import com.selnenix.shiftapp.model.response.ride_details.Coordinates;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded points of one member of a ride. sourceType 1 = car, 2 = driver; member id 0 is the
 * vehicle's own GPS.
 */
public class MonitoredPaths {

    private int memberId;
    private int sourceType;
    private List<Coordinates> coordinates;

    public int getMemberId() {
        return memberId;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * Never null.
     */
    public List<Coordinates> getCoordinates() {
        if (coordinates == null)
            coordinates = new ArrayList<>();
        return coordinates;
    }
}

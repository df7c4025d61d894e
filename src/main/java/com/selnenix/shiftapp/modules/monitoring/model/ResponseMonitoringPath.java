package com.selnenix.shiftapp.modules.monitoring.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of GET /api/Mobile/Ride/GetRideMonitoredPaths: the recorded paths of a ride.
 */
public class ResponseMonitoringPath {

    private List<MonitoredPaths> monitoredPaths;

    /**
     * Never null.
     */
    public List<MonitoredPaths> getMonitoredPaths() {
        if (monitoredPaths == null)
            monitoredPaths = new ArrayList<>();
        return monitoredPaths;
    }
}

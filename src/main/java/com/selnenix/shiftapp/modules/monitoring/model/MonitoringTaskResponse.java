/*
 * Wraps the device's monitoring task list, which getTasks always returns as a list, never null.
 */
package com.selnenix.shiftapp.modules.monitoring.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of GET /api/Mobile/Monitoring/GetMonitoringTasks.
 */
public class MonitoringTaskResponse {

    private List<MonitoringTask> tasks;

    /**
     * Never null.
     */
    public List<MonitoringTask> getTasks() {
        // A missing list is replaced by an empty one stored in the field, so callers can iterate
        // the tasks without a null check.
        if (tasks == null)
            tasks = new ArrayList<>();
        return tasks;
    }
}

package com.selnenix.shiftapp.modules.monitoring.listeners;

import com.selnenix.shiftapp.modules.monitoring.model.MonitoringTask;

import java.util.List;

public interface IMonitoringTaskListener {

    /**
     * The device's monitoring tasks (may be empty). Called on a background thread.
     */
    void onGetMonitoringTasksSuccess(List<MonitoringTask> tasks);
}

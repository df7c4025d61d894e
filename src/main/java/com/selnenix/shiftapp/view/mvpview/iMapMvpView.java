package com.selnenix.shiftapp.view.mvpview;

import com.selnenix.shiftapp.modules.monitoring.model.MonitoredPaths;

import java.util.List;

/**
 * Map tab of the ride details.
 */
public interface iMapMvpView extends iMvpView {

    /**
     * The recorded car and driver paths of the ride.
     */
    void initMonitoredPathData(List<MonitoredPaths> data);

    /**
     * The latest positions of the ride's members.
     */
    void showWhoSeeWho(List<MonitoredPaths> data);
}

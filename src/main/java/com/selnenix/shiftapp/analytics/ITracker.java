package com.selnenix.shiftapp.analytics;

import com.selnenix.shiftapp.analytics.events.IAnalyticEvents;
import com.selnenix.shiftapp.model.response.user_info.UserInfo;

/**
 * An analytics back end registered with AnalyticsPortal.
 */
public interface ITracker extends IAnalyticEvents {

    void identifyUser(UserInfo userInfo);

    void flushEvents();

    /**
     * A disabled tracker gets no calls from AnalyticsPortal.
     */
    boolean isEnabled();
}

package com.selnenix.shiftapp.analytics.events;

import android.os.Bundle;

import com.selnenix.shiftapp.analytics.model.AnalyticEvent;

/**
 * Receives analytics events with their properties (params may be null).
 */
public interface IAnalyticEvents {
    void trackEvent(AnalyticEvent event, Bundle params);
}

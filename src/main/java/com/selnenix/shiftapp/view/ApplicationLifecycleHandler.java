package com.selnenix.shiftapp.view;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;

/**
 * Observes the process lifecycle (ProcessLifecycleOwner) and tracks when the app comes to the
 * foreground and goes to the background.
 */
public class ApplicationLifecycleHandler implements LifecycleObserver {

    public ApplicationLifecycleHandler(ShiftApplication application) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_APPLICATION_WILL_ENTER_FOREGROUND);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_APPLICATION_DID_ENTER_BACKGROUND);
    }
}

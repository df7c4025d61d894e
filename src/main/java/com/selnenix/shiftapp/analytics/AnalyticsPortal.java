package com.selnenix.shiftapp.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.response.user_info.MemberInfo;
import com.selnenix.shiftapp.model.response.user_info.UserInfo;
import com.selnenix.shiftapp.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entry point of analytics: passes every call on to each registered, enabled tracker.
 */
public class AnalyticsPortal {

    private static final String TAG = "AnalyticsPortal";

    private static AnalyticsPortal instance;

    private final List<ITracker> trackers = new ArrayList<>();
    /**
     * User properties added by extendCrashReporting; part of every default bundle.
     */
    private final Bundle userProperties = new Bundle();

    private AnalyticsPortal() {
    }

    public static synchronized AnalyticsPortal getInstance() {
        if (instance == null) {
            instance = new AnalyticsPortal();
        }
        return instance;
    }

    /**
     * Replaces the registered trackers.
     */
    public synchronized void registerTrackers(ITracker[] newTrackers) {
        trackers.clear();
        if (newTrackers != null) {
            trackers.addAll(Arrays.asList(newTrackers));
        }
    }

    public void trackEvent(AnalyticEvent event) {
        trackEvent(event, null);
    }

    public void trackEvent(AnalyticEvent event, Bundle params) {
        for (ITracker tracker : getEnabledTrackers()) {
            tracker.trackEvent(event, params);
        }
    }

    public void identifyUser(UserInfo userInfo) {
        for (ITracker tracker : getEnabledTrackers()) {
            tracker.identifyUser(userInfo);
        }
    }

    public void flushEvents() {
        for (ITracker tracker : getEnabledTrackers()) {
            tracker.flushEvents();
        }
    }

    /**
     * A new Bundle with the properties common to every event: app version, platform, OS version,
     * device id, active role and customer, plus the user properties of extendCrashReporting.
     */
    public Bundle provideDefaultBundle(Context context) {
        Bundle bundle = new Bundle();
        SPManager spManager = SPManager.getInstance(context);
        bundle.putString("app_version", CommonUtils.getVersionName(context));
        bundle.putString("platform", "Android");
        bundle.putString("os_version", Build.VERSION.RELEASE);
        bundle.putString("device_id", CommonUtils.getDeviceId(context));
        bundle.putInt("role_id", spManager.getActiveRoleId());
        bundle.putInt("customer_id", spManager.getActiveCustomerId());
        synchronized (userProperties) {
            bundle.putAll(userProperties);
        }
        return bundle;
    }

    /**
     * Adds the signed-in user (member id, person id, name, customer) to the properties sent with
     * every event, so reports of a failure can be traced to the user. Logs when no user is stored.
     */
    public void extendCrashReporting(Context context) {
        UserInfo userInfo = SPManager.getInstance(context).getUserInfo();
        MemberInfo memberInfo = userInfo != null ? userInfo.getMemberInfo() : null;
        if (memberInfo == null) {
            Log.w(TAG, "extendCrashReporting: no user info stored");
            return;
        }
        synchronized (userProperties) {
            userProperties.putString("member_id", String.valueOf(memberInfo.getMemberId()));
            userProperties.putString("person_id", String.valueOf(memberInfo.getPersonId()));
            userProperties.putString("user_name", SPManager.getInstance(context).getUserName());
            userProperties.putString("member_name", memberInfo.getFirstName() + " " + memberInfo.getLastName());
            userProperties.putString("customer_name", userInfo.getCustomerName());
        }
    }

    private synchronized List<ITracker> getEnabledTrackers() {
        List<ITracker> enabled = new ArrayList<>();
        for (ITracker tracker : trackers) {
            if (tracker.isEnabled()) {
                enabled.add(tracker);
            }
        }
        return enabled;
    }
}

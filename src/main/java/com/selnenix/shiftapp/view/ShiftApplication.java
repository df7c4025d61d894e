/*
 * Sets up process-wide services when the app starts: analytics trackers, push notification
 * handling, a font override, process and activity lifecycle observers, and several singleton
 * services that each receive this application. A static reference to the instance lets code
 * without a Context reach the application context. The instance registers itself for activity
 * lifecycle callbacks. It uses them to keep a list of live activities in creation order and a flag
 * saying whether the UI has been resumed since it was last hidden. The backend manager and the
 * second manager are built lazily on first request, and the restart methods can swap them for new
 * instances.
 */
package com.selnenix.shiftapp.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.ITracker;
import com.selnenix.shiftapp.analytics.impl.mixpanel.MixpanelAnalyticsTracker;
import com.selnenix.shiftapp.core.backend.IBackendManager;
import com.selnenix.shiftapp.core.notifications.ShiftNotificationsHandler;
import com.selnenix.shiftapp.fonts.TypefaceUtil;
import com.selnenix.shiftapp.modules.chat.ChatService;
import com.selnenix.shiftapp.modules.onesignal.OneSignalService;
import com.selnenix.shiftapp.modules.screensharing.ScreenSharingService;
import com.selnenix.shiftapp.planhat.connection.PlanhatConnector;
import com.selnenix.shiftapp.planhat.connection.iPlanhatManager;
import com.selnenix.shiftapp.utils.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

public class ShiftApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities in creation order, added in onActivityCreated and removed in onActivityDestroyed.
     * The last element is therefore the most recently created activity that is still alive. Each
     * activity stays referenced here until it is destroyed.
     */
    private List<Context> activityContexts = new ArrayList<>();
    /**
     * Assigned in onCreate, so getAppContext throws NullPointerException if it is called before
     * the application is created.
     */
    private static Application application;

    private IBackendManager backendManager;
    private iPlanhatManager planhatManager;

    /**
     * Set when any activity resumes and cleared only by onTrimMemory with TRIM_MEMORY_UI_HIDDEN,
     * which the system sends once none of the app's UI is visible.
     */
    private boolean appOpened;

    /**
     * The cast works only when the manifest declares this class as the application class;
     * otherwise it throws ClassCastException.
     */
    public static ShiftApplication get(Context context) {
        return (ShiftApplication) context.getApplicationContext();
    }

    public static Context getAppContext() {
        return application.getApplicationContext();
    }

    /**
     * Returns null when no activity is alive. The result is the newest activity still alive, which
     * is not necessarily the one in the foreground.
     */
    public Context getActivityContext() {
        Context context = null;
        if (!activityContexts.isEmpty()) {
            context = activityContexts.get(activityContexts.size() - 1);
        }
        return context;
    }

    public boolean isAppOpened() {
        return appOpened;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls below, so services configured there can already use
        // getAppContext.
        application = this;

        ITracker[] trackers = {
                new MixpanelAnalyticsTracker(this)
        };
        AnalyticsPortal.getInstance().registerTrackers(trackers);

        NotificationsManager.handleNotifications(this, "YOUR_FCM_SENDER_ID", ShiftNotificationsHandler.class);

        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "rubik_regular.ttf");

        // Observes foreground and background changes for the whole process rather than for single
        // activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationLifecycleHandler(this));

        registerActivityLifecycleCallbacks(this);

        ChatService.getInstance().setup(this);
        ScreenSharingService.getInstance().setup(this);
        PlanhatConnector.getInstance().setup(this);
        OneSignalService.getInstance().setup(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the saved locale before it is attached, so resources
        // resolve in the chosen language. A RuntimeException from MultiDex.install is printed and
        // startup goes on.
        super.attachBaseContext(LocaleHelper.onAttach(base));
        try {
            MultiDex.install(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved locale, since a configuration change can restore the system locale.
        LocaleHelper.onAttach(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityContexts.add(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (!appOpened) {
            appOpened = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        activityContexts.remove(activity);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden, the next onActivityResumed sets appOpened to true again.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            appOpened = false;
        }
    }

    /**
     * Synchronized, together with restartBackendManager, so that concurrent first calls share a
     * single instance and a restart cannot interleave with creation.
     */
    public synchronized IBackendManager getBackendManager() {
        if (backendManager == null) {
            backendManager = IBackendManager.Factory.create(this);
        }
        return backendManager;
    }

    public synchronized void restartBackendManager() {
        backendManager = IBackendManager.Factory.create(this);
    }

    public iPlanhatManager getPlanhatManager() {
        if (planhatManager == null) {
            planhatManager = iPlanhatManager.Factory.create(this);
        }
        return planhatManager;
    }

    /**
     * Replaces the manager without any check; callers holding the old instance keep using it.
     */
    public void restartPlanhatManager() {
        planhatManager = iPlanhatManager.Factory.create(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

}

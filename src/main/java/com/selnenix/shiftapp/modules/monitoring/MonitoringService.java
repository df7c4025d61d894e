package com.selnenix.shiftapp.modules.monitoring;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.selnenix.shiftapp.core.backend.IBackendManager;
import com.selnenix.shiftapp.core.listeners.ISendBatteryLevelListener;
import com.selnenix.shiftapp.core.listeners.ISendGpsStateListener;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.location.LocationServiceLastLocation;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.modules.monitoring.model.CoordinateSourceType;
import com.selnenix.shiftapp.modules.monitoring.model.MonitoringCoordinate;
import com.selnenix.shiftapp.modules.monitoring.model.MonitoringTask;
import com.selnenix.shiftapp.utils.DateTimeUtils;
import com.selnenix.shiftapp.utils.HandlerUtils;
import com.selnenix.shiftapp.utils.PermissionHelperUtils;
import com.selnenix.shiftapp.view.ShiftApplication;

import java.util.Date;
import java.util.List;

/**
 * Carries out the device's monitoring tasks: for each active task it reports the device's location
 * for the ride, plus the battery level and GPS state once; a finished task stops the ride's
 * monitoring.
 */
public class MonitoringService {

    private static final String TAG = "MonitoringService";

    /**
     * Fetches the tasks (GET /api/Mobile/Monitoring/GetMonitoringTasks) and handles them. May be
     * called on any thread; the results are handled on background threads. When an activity asks
     * and a task is active, the battery-optimisation flow starts so the monitoring keeps running.
     */
    public static void fetchMonitoringTasks(Context context) {
        final Context appContext = context.getApplicationContext();
        final IBackendManager backendManager = ShiftApplication.get(appContext).getBackendManager();
        backendManager.getMonitoringTasks(tasks -> {
            if (handleTasks(appContext, backendManager, tasks) && context instanceof Activity) {
                HandlerUtils.runOnUiThread(() -> PermissionHelperUtils.getInstance().checkBatteryOptimizations((Activity) context));
            }
        });
    }

    /**
     * Returns whether any task is active.
     */
    private static boolean handleTasks(Context context, IBackendManager backendManager, List<MonitoringTask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        boolean anyActive = false;
        for (MonitoringTask task : tasks) {
            if (task.isActive()) {
                anyActive = true;
                sendLocation(context, backendManager, task);
            } else {
                backendManager.stopMonitoring(task.getRideId());
            }
        }
        if (anyActive) {
            backendManager.sendBatteryLevel(new ISendBatteryLevelListener() {
                @Override
                public void onBatteryLevelSentSuccess() {
                    Log.d(TAG, "battery level sent");
                }

                @Override
                public void onBatteryLevelSentFailed() {
                    Log.w(TAG, "battery level not sent");
                }
            });
            backendManager.sendGpsState(new ISendGpsStateListener() {
                @Override
                public void onGpsStateSentSuccess() {
                    Log.d(TAG, "gps state sent");
                }

                @Override
                public void onGpsStateSentFailed() {
                    Log.w(TAG, "gps state not sent");
                }
            });
        }
        return anyActive;
    }

    /**
     * Sends the device's last known location for the task's ride and member; nothing when no
     * location is known.
     */
    private static void sendLocation(Context context, IBackendManager backendManager, MonitoringTask task) {
        LocationServiceLastLocation.getInstance().getUserLastLocationOnce(context, location -> {
            if (location == null) {
                Log.w(TAG, "no location to send for ride " + task.getRideId());
                return;
            }
            // The task names the source; without one the phone reports as its user's role (an
            // accompany's phone, else the driver's).
            CoordinateSourceType sourceType = task.getSourceType();
            if (sourceType == null) {
                sourceType = Common.getActiveRoleType(context) == RoleType.Accompany
                        ? CoordinateSourceType.Accompany : CoordinateSourceType.Driver;
            }
            backendManager.sendMonitoringCoordinate(new MonitoringCoordinate(task.getRideId(), task.getMemberId(),
                    sourceType, location.getLatitude(), location.getLongitude(), formatLocatedAt(location)));
        });
    }

    /**
     * The fix time as a server date-time in the device time zone, e.g. "2024-05-01T07:30:00".
     */
    private static String formatLocatedAt(Location location) {
        long time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        return DateTimeUtils.convertDateToFormat(new Date(time), Common.DateFormatKinds.ServerDateFormat);
    }
}

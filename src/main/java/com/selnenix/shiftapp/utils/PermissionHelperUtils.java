package com.selnenix.shiftapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnenix.shiftapp.general.Common;

import java.lang.ref.WeakReference;

/**
 * The battery-optimisation flow: asks the system to stop optimising the app's battery use, so the
 * background monitoring keeps running.
 */
public class PermissionHelperUtils {

    private static PermissionHelperUtils instance;

    /**
     * The activity of a flow waiting for the REQUEST_IGNORE_BATTERY_OPTIMIZATIONS answer.
     */
    private WeakReference<Activity> pendingActivity;

    private PermissionHelperUtils() {
    }

    public static synchronized PermissionHelperUtils getInstance() {
        if (instance == null) {
            instance = new PermissionHelperUtils();
        }
        return instance;
    }

    /**
     * Starts the flow when the app is still battery-optimised: requests the permission first when
     * it is not granted (the answer continues in onFinishCheckPermissions), else opens the system
     * prompt at once.
     */
    public void checkBatteryOptimizations(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || CommonUtils.isIgnoredBatteryOptimizations(activity)) {
            return;
        }
        pendingActivity = new WeakReference<>(activity);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS},
                    Common.PermissionsNames.MY_PERMISSIONS_BATTERY.getValue());
        } else {
            onFinishCheckPermissions();
        }
    }

    /**
     * The permission was granted: opens the system prompt to ignore battery optimisations.
     */
    public void onFinishCheckPermissions() {
        Activity activity = pendingActivity != null ? pendingActivity.get() : null;
        pendingActivity = null;
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Reads device and app facts from Android system services and settings, each as a standalone
 * static call with no shared state. Each method falls back to a neutral value when the system
 * cannot answer: a stored per-installation id, an empty version, zero battery, or false when a
 * power service or the roaming setting is missing.
 */
package com.selnenix.shiftapp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.selnenix.shiftapp.general.SPManager;

/**
 * Device and app facts used by the backend, analytics and chat.
 */
public class CommonUtils {

    /**
     * The device's ANDROID_ID; when the system gives none, an id made once for this installation.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can come back null or empty, and TextUtils.isEmpty covers both before falling
        // back to SPManager's id.
        if (TextUtils.isEmpty(androidId)) {
            return SPManager.getInstance(context).getDeviceUuid();
        }
        return androidId;
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Battery charge in percent (0-100).
     */
    public static int getBatteryPercentage(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                // Level is scaled by the reported scale rather than assumed to be out of 100:
                // level 45 with scale 50 gives round(4500 / 50) = 90.
                return Math.round(level * 100f / scale);
            }
        }
        // Reached when the sticky battery broadcast is missing or its extras are unusable; the
        // capacity property is the second source, and 0 is returned when neither exists.
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager != null) {
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return 0;
    }

    public static boolean isIgnoredBatteryOptimizations(Context context) {
        // Battery optimisation exemptions exist only from API 23 on, so older devices count as
        // already exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    public static boolean isDataRoamingEnabled(Context context) {
        // A missing setting reads as 0, so roaming counts as off unless the global value is
        // exactly 1.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1;
    }
}

package com.selnenix.shiftapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.location.LocationServiceLastLocation;

/**
 * Location permission and provider checks.
 */
public class GpsUtils {

    private static GpsUtils instance;

    private GpsUtils() {
    }

    public static synchronized GpsUtils getInstance() {
        if (instance == null) {
            instance = new GpsUtils();
        }
        return instance;
    }

    /**
     * Without a location permission, requests fine and coarse location (the answer comes back to
     * the activity's onRequestPermissionsResult under MY_PERMISSIONS_LOCATION). With one, checks
     * that a location provider is on (a toast asks to turn one on otherwise) and hands the last
     * known location (or null) to the listener, when one is given.
     */
    public void startCheckLocation(Activity activity, Context context, @Nullable iOnFinishGetLocationListener listener) {
        if (!hasLocationPermission(context)) {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.MONITORING_LOCATION_PERMISSION_REQUESTED);
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    Common.PermissionsNames.MY_PERMISSIONS_LOCATION.getValue());
            return;
        }
        if (!isLocationProviderEnabled(context)) {
            Toast.makeText(context, R.string.location_services_disabled, Toast.LENGTH_LONG).show();
            if (listener != null) {
                listener.onFinishGetLocation(null);
            }
            return;
        }
        if (listener != null) {
            LocationServiceLastLocation.getInstance().getUserLastLocationOnce(context, listener);
        }
    }

    /**
     * The user denied location: records the denial and explains what the app needs it for.
     */
    public void checkDenyPermissionLocation(Activity activity) {
        SPManager.getInstance(activity).saveShouldShowStatus(Manifest.permission.ACCESS_FINE_LOCATION);
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.MONITORING_PERMISSION_NOT_GRANTED_TO_START_MONITORING);
        Toast.makeText(activity, R.string.location_permission_denied, Toast.LENGTH_LONG).show();
    }

    /**
     * The user denied background location: records the denial and explains what it is for.
     */
    public void checkDenyPermissionBackgroundLocation(Activity activity) {
        SPManager.getInstance(activity).saveShouldShowStatus(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.MONITORING_PERMISSION_NOT_GRANTED_TO_START_MONITORING);
        Toast.makeText(activity, R.string.background_location_permission_denied, Toast.LENGTH_LONG).show();
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}

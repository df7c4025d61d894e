package com.selnenix.shiftapp.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.selnenix.shiftapp.utils.HandlerUtils;
import com.selnenix.shiftapp.utils.iOnFinishGetLocationListener;

/**
 * The device's last known location.
 */
public class LocationServiceLastLocation {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER
    };

    private static LocationServiceLastLocation instance;

    private LocationServiceLastLocation() {
    }

    public static synchronized LocationServiceLastLocation getInstance() {
        if (instance == null) {
            instance = new LocationServiceLastLocation();
        }
        return instance;
    }

    /**
     * Calls the listener exactly once, on the main thread, with the newest last known location of
     * the GPS, network and passive providers, or with null when there is none or the app may not
     * read the location.
     */
    public void getUserLastLocationOnce(Context context, iOnFinishGetLocationListener listener) {
        final Location location = getLastKnownLocation(context);
        HandlerUtils.runOnUiThread(() -> listener.onFinishGetLocation(location));
    }

    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation(Context context) {
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location;
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                // The provider needs the fine permission, or does not exist on this device.
                continue;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}

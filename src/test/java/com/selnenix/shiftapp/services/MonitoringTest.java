/*
 * Robolectric tests of HomeActivity against the server API started in setUp and shut down after
 * each test. The first seeds an extra finished monitoring task, signs in, and grants fine
 * location. It then sets the shadow LocationManager and sends a sticky battery broadcast. Next it
 * launches Home and waits until the store holds the points, the stopped ride, and the battery and
 * GPS state, then checks each value. The second signs in without granting location, launches Home,
 * and answers its location request with denials. It then checks the toast and the stored rationale
 * flag.
 */
package com.selnenix.shiftapp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapi.standin.StandInStore;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.modules.monitoring.model.CoordinateSourceType;
import com.selnenix.shiftapp.utils.CommonUtils;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's resume runs the device's monitoring tasks against the stand-in, and Home's location check
 * asks for the permission and handles a refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    /**
     * The handle returned by StandInSupport.start(), used for store seeding, assertions and
     * shutdown.
     */
    private ShiftApiStandIn api;

    @Before
    public void setUp() {
        // A fresh server API for each test, so tasks, points and device records do not carry over.
        api = StandInSupport.start();
    }

    @After
    public void tearDown() {
        // Shuts down the API after each test.
        api.shutdown();
    }

    @Test
    public void homeResumeReportsLocationBatteryAndGpsAndStopsAFinishedTask() {
        // The application object is needed for shadowing permissions, the location service and
        // broadcasts.
        ShiftApplication app = StandInSupport.app();
        // Besides the two seeded active tasks of ride 20012 (driver 103 and the car), a finished one.
        api.store().addMonitoringTask("*", 20013, 103, CoordinateSourceType.Driver.getValue(), false);
        StandInSupport.signIn("avi", "avi123");
        // Granted before Home is built; in the second test, without this grant, Home's last
        // request is for location instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS off with network on is what makes the reported gpsEnabled false in the assertion
        // below.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(32.0853);
        location.setLongitude(34.7818);
        location.setTime(System.currentTimeMillis());
        // This last known network location supplies the coordinates every reported point is
        // checked against.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // Sticky, so it is still available when Home reads it later: level 21 on scale 50 gives
        // 21*100/50 = 42, the battery level asserted below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));

        // setup() runs create, start and resume; resume runs the monitoring tasks.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.newIntent(app)).setup().get();

        // The device id keys the store's device record read by the assertions below.
        String deviceId = CommonUtils.getDeviceId(app);
        // Waits for all four results together, so the assertions below do not race the background
        // sends.
        StandInSupport.waitFor("two points, the stop, battery and GPS state", () -> api.store().points().size() == 2
                && api.store().device(deviceId) != null && api.store().device(deviceId).stoppedRides.contains(20013L)
                && api.store().device(deviceId).batteryLevel != null && api.store().device(deviceId).gpsEnabled != null);
        List<String> sent = new ArrayList<>();
        for (StandInStore.Point p : api.store().points()) {
            // Every point belongs to ride 20012; the finished task for ride 20013 produces none.
            assertEquals(20012, p.rideId);
            // A tolerance of 1e-6 allows for floating-point rounding of the sent coordinates.
            assertEquals(32.0853, p.latitude, 1e-6);
            assertEquals(34.7818, p.longitude, 1e-6);
            // Each point becomes "member/sourceType", so the two expected points can be matched as
            // strings.
            sent.add(p.memberId + "/" + p.sourceType);
        }
        // Expects one point per active task of ride 20012: member 103 with source 2 and member 0
        // with source 1. The list itself is the failure message.
        assertTrue(sent.toString(), sent.contains("103/2") && sent.contains("0/1"));
        // The 42 traced from the broadcast above: level 21 out of scale 50.
        assertEquals(Integer.valueOf(42), api.store().device(deviceId).batteryLevel);
        // GPS counts as on only with both the GPS and the network provider on.
        assertEquals(Boolean.FALSE, api.store().device(deviceId).gpsEnabled);
        // The ride still active is not stopped; only the finished task's ride 20013 is.
        assertFalse(api.store().device(deviceId).stoppedRides.contains(20012L));
        // Active monitoring starts the battery-optimisation flow.
        StandInSupport.waitFor("the battery permission asked", () -> shadowOf(home).getLastRequestedPermission() != null
                && shadowOf(home).getLastRequestedPermission().requestCode == Common.PermissionsNames.MY_PERMISSIONS_BATTERY.getValue());
    }

    @Test
    public void aDeniedLocationPermissionReachesTheDenyPath() {
        // No location grant here, so Home's setup requests the permission.
        StandInSupport.signIn("dana", "dana123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.newIntent(StandInSupport.app())).setup().get();

        // The request Home made during setup; its code identifies it as the location request.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Common.PermissionsNames.MY_PERMISSIONS_LOCATION.getValue(), request.requestCode);
        // Answers that request with denial for both grant results, as the system would after a
        // refusal.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        StandInSupport.waitFor("idle", () -> true);

        // The denial path shows this string as a toast.
        assertEquals(home.getString(R.string.location_permission_denied), ShadowToast.getTextOfLatestToast());
        // The denial also records in SPManager that the fine-location rationale was displayed.
        assertTrue(SPManager.getInstance(home).getRationaleDisplayStatus(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}

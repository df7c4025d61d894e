/*
 * Checks the map tab of RideDetailsActivity for one ride, signed in as moshe against a fresh
 * ShiftApiStandIn. Points are posted through the app's backend manager by send(), which waits
 * until the server's point count grows by one, so each point is stored before the next step. The
 * recorded-path test asks the tab's presenter for the monitored paths and reads them from
 * RideDetailsViewModel, then asks a separate MapPresenter with a stub view for the members' latest
 * positions. The live test opens the tab first, then sends points and advances the main looper in
 * five-second steps until the view model shows them.
 */
package com.selnenix.shiftapp.ridedetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.model.CompositeError;
import com.selnenix.shiftapp.model.response.ride_details.Coordinates;
import com.selnenix.shiftapp.modules.monitoring.model.CoordinateSourceType;
import com.selnenix.shiftapp.modules.monitoring.model.MonitoredPaths;
import com.selnenix.shiftapp.modules.monitoring.model.MonitoringCoordinate;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.modules.ride.details.fragment.common.MapDetailsFragment;
import com.selnenix.shiftapp.presenter.MapPresenter;
import com.selnenix.shiftapp.view.activities.view_model.RideDetailsViewModel;
import com.selnenix.shiftapp.view.mvpview.iMapMvpView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * Up to the map itself (Robolectric has no map): the recorded car and driver paths and the
 * members' latest positions come from the points the stand-in received, and a point the stand-in
 * receives while the map tab is open reaches the tab's live path.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

    /**
     * Every point and request in this class uses this one ride.
     */
    private static final long RIDE = RideScreen.RIDE_TODAY;

    private ShiftApiStandIn api;

    @Before
    public void setUp() {
        api = StandInSupport.start();
        StandInSupport.signIn("moshe", "moshe123");
    }

    @After
    public void tearDown() {
        api.shutdown();
    }

    /** Sends a point as MonitoringService does and waits until the stand-in has it. */
    private void send(long memberId, CoordinateSourceType source, double lat, String time) {
        // Counting first lets the wait know when this point has arrived; it relies on no other
        // point being stored in the meantime.
        int count = api.store().points().size();
        // Longitude is fixed at 35.0, and the time is today's ISO date, a T, then the given clock
        // time.
        StandInSupport.app().getBackendManager().sendMonitoringCoordinate(new MonitoringCoordinate(RIDE, memberId, source,
                lat, 35.0, LocalDate.now() + "T" + time));
        StandInSupport.waitFor("point stored", () -> api.store().points().size() == count + 1);
    }

    private static List<Double> lats(List<Coordinates> path) {
        // Keeps only the latitudes, since the sent points differ only in latitude.
        return path.stream().map(Coordinates::getLatitude).collect(Collectors.toList());
    }

    @Test
    public void pathsAndPositionsComeFromTheStandIn() {
        // Member 0 is used for Car points and member 103 for Driver points throughout.
        send(0, CoordinateSourceType.Car, 32.81, "07:01:00");
        send(0, CoordinateSourceType.Car, 32.82, "07:02:00");
        send(103, CoordinateSourceType.Driver, 32.83, "07:02:30");
        RideDetailsActivity activity = RideScreen.open(RideScreen.rideOfToday(RIDE));
        MapDetailsFragment map = (MapDetailsFragment) RideScreen.tab(activity, 0);
        RideDetailsViewModel vm = RideScreen.viewModel(activity);

        // The fetch runs in the background, so the wait polls until the car path holds both car
        // points; the driver path is then read as stored.
        map.mPresenter.getMonitoredPath(RIDE);
        StandInSupport.waitFor("recorded paths", () -> vm.getMonitoredPathsCar() != null && vm.getMonitoredPathsCar().size() == 2);
        assertEquals(Arrays.asList(32.81, 32.82), lats(vm.getMonitoredPathsCar()));
        assertEquals(Arrays.asList(32.83), lats(vm.getMonitoredPathsDriver()));
        assertEquals(View.VISIBLE, map.requireView().findViewById(R.id.map_key).getVisibility());

        AtomicReference<List<MonitoredPaths>> positions = new AtomicReference<>();
        // A separate presenter with a stub view captures what showWhoSeeWho receives; any error
        // callback fails the test by throwing.
        MapPresenter presenter = new MapPresenter();
        presenter.attachView(new iMapMvpView() {
            public void initMonitoredPathData(List<MonitoredPaths> data) { }
            public void showWhoSeeWho(List<MonitoredPaths> data) { positions.set(data); }
            public void setProgressVisibility(boolean active) { }
            public void showError(String text) { throw new AssertionError(text); }
            public void showErrorHttp(Throwable error) { throw new AssertionError(error); }
            public void showCompositeError(CompositeError compositeError) { throw new AssertionError(); }
            public Context getContext() { return activity; }
        });
        // Asked for members 0, 103 and 101, the reply has entries only for members with points,
        // each holding just its latest one: 32.82 for member 0, not 32.81.
        presenter.getCoordinates(RIDE, new HashSet<>(Arrays.asList(0, 103, 101)));
        StandInSupport.waitFor("positions", () -> positions.get() != null);
        // A TreeMap orders entries by member id, so the string comparison does not depend on reply
        // order.
        TreeMap<Integer, List<Double>> latest = new TreeMap<>();
        positions.get().forEach(p -> latest.put(p.getMemberId(), lats(p.getCoordinates())));
        assertEquals("{0=[32.82], 103=[32.83]}", latest.toString());
    }

    @Test
    public void livePointReachesTheOpenMap() {
        RideDetailsActivity activity = RideScreen.open(RideScreen.rideOfToday(RIDE));
        MapDetailsFragment map = (MapDetailsFragment) RideScreen.tab(activity, 0);
        RideDetailsViewModel vm = RideScreen.viewModel(activity);
        // With no points sent yet the map key is hidden.
        assertEquals(View.GONE, map.requireView().findViewById(R.id.map_key).getVisibility());

        send(0, CoordinateSourceType.Car, 32.84, "07:03:00");
        StandInSupport.waitFor("live point", () -> {
            // Each poll moves the main looper's clock five seconds, so work the tab schedules for
            // later gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return vm.getMonitoredPathsCar() != null;
        });
        assertEquals(Arrays.asList(32.84), lats(vm.getMonitoredPathsCar()));

        send(103, CoordinateSourceType.Driver, 32.85, "07:03:30");
        StandInSupport.waitFor("live driver point", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return vm.getMonitoredPathsDriver() != null;
        });
        assertEquals(Arrays.asList(32.85), lats(vm.getMonitoredPathsDriver()));
        // The driver point leaves the car path unchanged, and with both paths present the map key
        // becomes visible.
        assertEquals(Arrays.asList(32.84), lats(vm.getMonitoredPathsCar()));
        assertEquals(View.VISIBLE, map.requireView().findViewById(R.id.map_key).getVisibility());
    }
}

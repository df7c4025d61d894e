/*
 * Opens today's ride on the real ride details screen, once as a manager and once as a passenger,
 * and checks which fragment each of the three tabs holds, which action button is shown and what
 * the shuttle and participants lists read. The manager test edits the ShiftApiStandIn store under
 * the store's lock and pulls to refresh after each edit, so every pull must reflect the new state.
 * The passenger test then makes the route regular, sets a device location, opens a second screen
 * and checks the closest station's highlight and that pause and resume leave the observer count of
 * the details LiveData unchanged.
 */
package com.selnenix.shiftapp.ridedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapi.standin.StandInStore;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.modules.ride.details.fragment.common.MapDetailsFragment;
import com.selnenix.shiftapp.modules.ride.details.paticipantstab.ParticipantFragment;
import com.selnenix.shiftapp.modules.ride.details.paticipantstab.PassengersParticipantFragment;
import com.selnenix.shiftapp.modules.ride.details.shuttletab.ShuttleFragment;
import com.selnenix.shiftapp.modules.ride.details.shuttletab.ShuttlePassengerRoleFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The ride details screen opened with a ride of today shows the tabs of the
 * signed-in role; the shuttle card shows the ride's company, driver and car, pulling the list
 * down fetches the details again, and a regular ride marks the station closest to the device.
 */
@RunWith(RobolectricTestRunner.class)
public class RideDetailsTabsTest {

    /**
     * Each test signs in itself, because the two tests use different roles.
     */
    private ShiftApiStandIn api;

    @Before
    public void setUp() {
        api = StandInSupport.start();
    }

    @After
    public void tearDown() {
        // Shut down after every test, so the next one starts its own instance.
        api.shutdown();
    }

    /**
     * The block id picks the company, driver or car section of a shuttle card, and each section
     * holds its text in the same tv_name_participant view.
     */
    private static String block(View card, int blockId) {
        return ((TextView) card.findViewById(blockId).findViewById(R.id.tv_name_participant)).getText().toString();
    }

    /** The texts of the rows shown in the closest station's colour. */
    private static List<String> markedRows(Fragment list) {
        // Colours are compared as ints resolved from the app's green_light resource; a row whose
        // background is another colour, or not a plain ColorDrawable, is left out.
        int marked = ContextCompat.getColor(StandInSupport.app(), R.color.green_light);
        return RideScreen.rows(list).stream().filter(row -> row.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) row.getBackground()).getColor() == marked).map(RideScreen::text).collect(Collectors.toList());
    }

    @Test
    public void managerTabsAndShuttleCardFollowTheRide() throws Exception {
        StandInSupport.signIn("moshe", "moshe123");
        RideDetailsActivity activity = RideScreen.open(RideScreen.rideOfToday(RideScreen.RIDE_TODAY));

        assertTrue(RideScreen.tab(activity, 0) instanceof MapDetailsFragment);
        assertTrue(RideScreen.tab(activity, 1) instanceof ParticipantFragment);
        Fragment shuttle = RideScreen.tab(activity, 2);
        assertTrue(shuttle instanceof ShuttleFragment);
        // A manager gets the ride changes button and not the not-coming one; the passenger test
        // checks the reverse.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_ride_changes).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_not_coming).getVisibility());

        // The manager's shuttle tab holds one card with company, driver and car blocks.
        View card = RideScreen.rows(shuttle).get(0);
        assertEquals("Blue Line Shuttles", block(card, R.id.lay_participant_sc));
        assertEquals("Avi Mizrahi", block(card, R.id.lay_participant_driver));
        assertEquals("12-345-67", block(card, R.id.lay_participant_car));

        // A short car number is shown as it is.
        StandInStore.Ride ride = api.store().ride(RideScreen.RIDE_TODAY);
        // The store can be read by ShiftApiStandIn while a request is answered, so each edit holds
        // the store's lock.
        synchronized (api.store()) {
            api.store().car(ride.carId).carNumber = "1234";
        }
        // pullToRefresh waits for a new RideDetails object, so the card read next is built from
        // the edited store.
        RideScreen.pullToRefresh(activity, shuttle);
        assertEquals("1234", block(RideScreen.rows(shuttle).get(0), R.id.lay_participant_car));

        // The ride loses its car and driver, then its company: each pull shows the new state
        synchronized (api.store()) {
            // Zero ids leave the ride with no car and no driver; the company is still set, so its
            // block stays while the other two read Unassigned.
            ride.carId = 0;
            ride.driverId = 0;
        }
        RideScreen.pullToRefresh(activity, shuttle);
        card = RideScreen.rows(shuttle).get(0);
        assertEquals("Blue Line Shuttles", block(card, R.id.lay_participant_sc));
        assertEquals("Unassigned", block(card, R.id.lay_participant_driver));
        assertEquals("Unassigned", block(card, R.id.lay_participant_car));

        synchronized (api.store()) {
            ride.shuttleCompanyId = 0;
        }
        // With the company cleared as well, the card collapses into one single-line row reading
        // Unassigned instead of three blocks.
        RideScreen.pullToRefresh(activity, shuttle);
        List<View> rows = RideScreen.rows(shuttle);
        assertEquals(1, rows.size());
        assertEquals("Unassigned", RideScreen.text(rows.get(0)));
    }

    @Test
    public void passengerTabsShowOwnStationAndAccompanyFirst() throws Exception {
        StandInSupport.signIn("dana", "dana123");
        RideDetailsActivity activity = RideScreen.open(RideScreen.rideOfToday(RideScreen.RIDE_TODAY));

        assertTrue(RideScreen.tab(activity, 0) instanceof MapDetailsFragment);
        Fragment participants = RideScreen.tab(activity, 1);
        assertTrue(participants instanceof PassengersParticipantFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_not_coming).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_ride_changes).getVisibility());
        // The passenger's list fills after the tab is shown, so the test waits for rows before
        // reading them.
        StandInSupport.waitFor("passenger list", () -> !RideScreen.rows(participants).isEmpty());
        // Her own row first; the other passengers appear as their stations, the destination last
        List<String> texts = RideScreen.rows(participants).stream().map(RideScreen::text).collect(Collectors.toList());
        assertEquals("1 Dana Levi", texts.get(0));
        assertEquals("1 Harbor HQ", texts.get(texts.size() - 1));
        // Other passengers appear only by their station, so no other passenger's name may occur in
        // any row text; the texts are passed as the failure message to show the actual list.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("Kiryat Haim")));
        assertFalse(texts.toString(), texts.stream().anyMatch(t -> t.contains("Yossi") || t.contains("Noa")));

        Fragment shuttle = RideScreen.tab(activity, 2);
        assertTrue(shuttle instanceof ShuttlePassengerRoleFragment);
        // The passenger's shuttle tab has two rows: the accompany as a single row first, then the
        // card with the same driver and car the manager sees.
        List<View> rows = RideScreen.rows(shuttle);
        assertEquals(2, rows.size());
        assertEquals("Miri Golan", RideScreen.text(rows.get(0)));
        assertEquals("Avi Mizrahi", block(rows.get(1), R.id.lay_participant_driver));
        assertEquals("12-345-67", block(rows.get(1), R.id.lay_participant_car));

        // The back button finishes this screen; the regular-ride check below opens a fresh one
        // instead of reusing it.
        activity.findViewById(R.id.bt_back_ride_details).performClick();
        assertTrue(activity.isFinishing());

        // On a regular ride the station closest to the device is marked.
        api.store().ride(RideScreen.RIDE_TODAY).route.regularRide = true;
        // The regular flag, the location permission and a last known GPS fix are all put in place
        // before the new screen is built, since setup() starts it at once.
        shadowOf(StandInSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.785);
        here.setLongitude(35.014);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) StandInSupport.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // A controller is built here rather than using RideScreen.open, so the test keeps it to
        // pause and resume the screen later.
        ActivityController<RideDetailsActivity> screen = Robolectric.buildActivity(RideDetailsActivity.class,
                RideDetailsActivity.newIntent(StandInSupport.app(), RideScreen.rideOfToday(RideScreen.RIDE_TODAY))).setup();
        Fragment regular = RideScreen.tab(screen.get(), 1);
        // The highlight may appear after the rows are first laid out, so the test waits for any
        // marked row and then requires exactly one.
        StandInSupport.waitFor("the closest station marked", () -> !markedRows(regular).isEmpty());
        List<String> closest = markedRows(regular);
        assertEquals(1, closest.size());
        assertTrue(closest.get(0), closest.get(0).endsWith("Neve Shaanan"));

        // Resuming the screen again adds no further observer of the ride details.
        LiveData<?> details = RideScreen.viewModel(screen.get()).getRideDetailsObservable();
        // Counted before two pause and resume cycles; if each resume added an observer, the count
        // would rise by two.
        int observers = observerCount(details);
        screen.pause().resume();
        screen.pause().resume();
        assertEquals(observers, observerCount(details));
    }

    /**
     * LiveData's public API tells only whether any observer exists, so its private mObservers map
     * is read by reflection to get the number.
     */
    private static int observerCount(LiveData<?> liveData) throws Exception {
        Field observers = LiveData.class.getDeclaredField("mObservers");
        observers.setAccessible(true);
        return ((SafeIterableMap<?, ?>) observers.get(liveData)).size();
    }
}

/*
 * Drives the participants tab of the real ride details screen against one ShiftApiStandIn per
 * test, signed in before any screen opens. Each test opens today's ride through RideScreen,
 * switches to tab 1 and finds rows by their "number name" text. Mark clicks wait until the view
 * model holds a new RideDetails object, so the next assertions read the refetched list and not the
 * one the click began from. What the app sent is checked in api.store(), and call behaviour
 * through Robolectric's shadows of the activity, its permission requests and the latest dialog.
 */
package com.selnenix.shiftapp.ridedetails;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.request.ride_details.MarkPassengerRequest;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.modules.ride.details.adapter.utils.ParticipantCallUtils;
import com.selnenix.shiftapp.modules.rides.model.Ride;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

/**
 * For a manager: the participants list numbers the stations and lists the
 * passengers, a passenger marked on today's ride is stored by the stand-in and shown after the
 * refetch, and a passenger's call button calls one number once the call permission is granted
 * or offers several.
 */
@RunWith(RobolectricTestRunner.class)
public class ParticipantsTabTest {

    /**
     * One instance per test, created in setUp and shut down in tearDown; the tests read it only to
     * check what the app stored.
     */
    private ShiftApiStandIn api;

    @Before
    public void setUp() {
        api = StandInSupport.start();
        // Signing in happens before any screen is opened, so the ride details load with this
        // user's role.
        StandInSupport.signIn("moshe", "moshe123");
    }

    @After
    public void tearDown() {
        // Shut down after every test, so the next setUp starts its own instance.
        api.shutdown();
    }

    /**
     * The row is looked up by its text on every call, so the box belongs to the list as laid out
     * now; the test calls this again after each refetch instead of keeping an earlier box.
     */
    private static CheckBox markBox(Fragment list, String row) {
        return RideScreen.row(list, row).findViewById(R.id.cb_mark_passenger);
    }

    /**
     * Detection is by identity: the view model's details object is replaced when the refetch
     * lands, so waiting until it differs from the one read before the click means the mark went to
     * the store and back.
     */
    private static void clickAndAwaitRefetch(RideDetailsActivity activity, View view) {
        Object before = RideScreen.viewModel(activity).getRideDetails();
        view.performClick();
        StandInSupport.waitFor("refetch after the mark", () -> RideScreen.viewModel(activity).getRideDetails() != before);
    }

    @Test
    public void listNumbersStationsAndMarksPassengersOfToday() {
        // Only a ride of today shows the mark boxes, as the end of this test checks against
        // tomorrow's ride.
        RideDetailsActivity activity = RideScreen.open(RideScreen.rideOfToday(RideScreen.RIDE_TODAY));
        Fragment list = RideScreen.tab(activity, 1);

        List<String> texts = RideScreen.rows(list).stream().map(RideScreen::text).collect(Collectors.toList());
        // The first row carries no number, the three passengers are numbered 1 to 3, the next
        // station row carries 4, and the last row, the destination, starts again at 1.
        assertEquals(Arrays.asList("Miri Golan", "1 Dana Levi", "2 Yossi Peretz", "3 Noa Friedman", "4 Neve Shaanan", "1 Harbor HQ"), texts);

        CheckBox dana = markBox(list, "1 Dana Levi");
        assertEquals(View.VISIBLE, dana.getVisibility());
        assertFalse(dana.isChecked());
        // The first click stores STATUS_PICKED under key 101 in the ride's marks; the second
        // click, on the box fetched again, stores STATUS_NOT_PICKED, so the entry toggles between
        // the two statuses rather than being removed.
        clickAndAwaitRefetch(activity, dana);
        assertEquals(Integer.valueOf(MarkPassengerRequest.STATUS_PICKED), api.store().ride(RideScreen.RIDE_TODAY).marks.get(101L));
        assertTrue(markBox(list, "1 Dana Levi").isChecked());
        clickAndAwaitRefetch(activity, markBox(list, "1 Dana Levi"));
        assertEquals(Integer.valueOf(MarkPassengerRequest.STATUS_NOT_PICKED), api.store().ride(RideScreen.RIDE_TODAY).marks.get(101L));
        assertFalse(markBox(list, "1 Dana Levi").isChecked());

        // Tomorrow's ride can't be marked yet
        Calendar tomorrow = Calendar.getInstance();
        // Calendar rolls the month over when adding a day, so this gives tomorrow even at a
        // month's end.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The ride of route 2001 is taken from the backend's rides query for tomorrow's date;
        // get() throws if that route has no ride then.
        Ride next = StandInSupport.app().getBackendManager().getRides(tomorrow.getTime(), null).blockingFirst().getRides().stream()
                .filter(r -> r.getRouteId() == 2001).findFirst().get();
        RideDetailsActivity nextScreen = RideScreen.open(next);
        // On the future ride the box is hidden with GONE, not just disabled.
        assertEquals(View.GONE, markBox(RideScreen.tab(nextScreen, 1), "1 Dana Levi").getVisibility());
    }

    @Test
    public void callButtonCallsOneNumberAfterThePermissionOrOffersSeveral() {
        RideDetailsActivity activity = RideScreen.open(RideScreen.rideOfToday(RideScreen.RIDE_TODAY));
        Fragment list = RideScreen.tab(activity, 1);

        // Calling a passenger with a single number first asks for CALL_PHONE; Robolectric records
        // the request as a started REQUEST_PERMISSIONS activity carrying the app's
        // MY_PERMISSIONS_CALL code.
        RideScreen.row(list, "2 Yossi Peretz").findViewById(R.id.bt_call_participant).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Common.PermissionsNames.MY_PERMISSIONS_CALL.getValue(), request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        // Robolectric shows no system permission dialog, so the test grants CALL_PHONE on the
        // application shadow and delivers the result to the activity itself.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the call goes straight out as an ACTION_CALL intent for that number, with
        // no dialog opened.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+972-54-700-0105", call.getDataString());
        assertNull(ShadowDialog.getLatestDialog());

        // A passenger with two numbers gets a dialog titled with the name that lists both, and
        // nothing is dialed until one is picked.
        RideScreen.row(list, "3 Noa Friedman").findViewById(R.id.bt_call_participant).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Noa Friedman", ((TextView) dialog.findViewById(R.id.subtitleText)).getText().toString());
        RecyclerView numbers = dialog.findViewById(R.id.contactsList);
        assertEquals(2, numbers.getAdapter().getItemCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // No own contacts and no parents list: the dialog opens with nothing to call.
        ParticipantCallUtils.getInstance().callParticipantWithAdditionalContacts(activity, new ArrayList<>(), null,
                "Tamar Katz", Common.RideParticipantType.Passenger);
        Dialog empty = ShadowDialog.getLatestDialog();
        // assertNotSame shows that a new dialog became the latest rather than the earlier one
        // being reused, and its number list is GONE rather than shown empty.
        assertNotSame(dialog, empty);
        assertTrue(empty.isShowing());
        assertEquals(View.GONE, empty.findViewById(R.id.contactsList).getVisibility());
    }
}

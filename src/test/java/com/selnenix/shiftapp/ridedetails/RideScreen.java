/*
 * A test reaches a list by going from a ride in today's backend list, to a started
 * RideDetailsActivity whose view model already holds details, to a selected tab's visible
 * fragment, to the laid-out rows of that fragment's RecyclerView, matched by their "number name"
 * text. Each step that depends on background loading polls through StandInSupport.waitFor rather
 * than assuming the load is done. The view model is looked up through ViewModelProviders on each
 * call, so helpers and tests reach the activity's one instance. A refresh is triggered through the
 * same listener a swipe would use, and the details that replace the old ones are returned.
 */
package com.selnenix.shiftapp.ridedetails;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.view.activities.view_model.RideDetailsViewModel;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Opens the real ride details screen with a ride the stand-in lists for today, as the rides tab
 * does, and reads its tabs' rows.
 */
final class RideScreen {

    /**
     * The ride the tests open; rideOfToday fails if ShiftApiStandIn does not list it for the
     * current date.
     */
    static final long RIDE_TODAY = 20012;

    private RideScreen() {
    }

    static Ride rideOfToday(long rideId) {
        // The (Date) cast picks the Date overload of getRides for the null argument, used here for
        // today's list; blockingFirst waits for the first list emitted.
        for (Ride ride : StandInSupport.app().getBackendManager().getRides((Date) null, null).blockingFirst().getRides()) {
            if (ride.getRideId() == rideId) {
                return ride;
            }
        }
        // Fails the test with the id instead of returning null, so callers never receive a missing
        // ride.
        throw new AssertionError("ride " + rideId + " is not listed today");
    }

    static RideDetailsActivity open(Ride ride) {
        // setup() runs create, start, post-create, resume and visible, so the screen has begun
        // fetching before the wait below.
        RideDetailsActivity activity = Robolectric.buildActivity(RideDetailsActivity.class,
                RideDetailsActivity.newIntent(StandInSupport.app(), ride)).setup().get();
        // Every test therefore begins with the first fetch done and non-null details in the view
        // model.
        StandInSupport.waitFor("ride details", () -> viewModel(activity).getRideDetails() != null);
        return activity;
    }

    static RideDetailsViewModel viewModel(RideDetailsActivity activity) {
        // Scoped to the activity, so each call for the same activity returns the same instance.
        return ViewModelProviders.of(activity).get(RideDetailsViewModel.class);
    }

    /** Chooses tab 0 map, 1 participants or 2 shuttle, and returns its fragment once shown. */
    static Fragment tab(RideDetailsActivity activity, int index) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout_ride_details);
        tabs.getTabAt(index).select();
        // The tab index selects its fragment's tag by position in this array.
        String tag = new String[]{"TAB_MAP", "TAB_PARTICIPANTS", "TAB_SHUTTLE"}[index];
        StandInSupport.waitFor("tab " + tag, () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // Visible and not merely added, since the rows are read from the fragment's view.
            return f != null && f.isVisible();
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The list's rows, all laid out. */
    static List<View> rows(Fragment fragment) {
        RecyclerView list = fragment.requireView().findViewById(R.id.list_participants_details);
        // A RecyclerView only creates rows that fit its height, so measuring and laying it out by
        // hand at a tall 20000 px lets rows below a screen's height exist as children too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** "number name" of a participant row, or the single line. */
    static String text(View row) {
        TextView name = row.findViewById(R.id.tv_participant_name);
        // A row without a name view is a single-line row, such as the shuttle card's Unassigned
        // line.
        if (name == null) {
            return ((TextView) row.findViewById(R.id.tv_single_line)).getText().toString();
        }
        TextView number = row.findViewById(R.id.tv_station_number);
        // trim() drops the leading space when the station number is empty: "" and a name give "
        // name", which becomes "name".
        return (number.getText() + " " + name.getText()).trim();
    }

    static View row(Fragment fragment, String text) {
        for (View row : rows(fragment)) {
            // The first row with exactly this text wins; later duplicates are never returned.
            if (text(row).equals(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Pulls the tab's list down as a user does and waits until the spinner stops. */
    static RideDetails pullToRefresh(RideDetailsActivity activity, Fragment fragment) throws Exception {
        // Kept to detect its replacement by identity once the refetch arrives.
        RideDetails before = viewModel(activity).getRideDetails();
        SwipeRefreshLayout refresh = fragment.requireView().findViewById(R.id.sr_update_ride_details);
        // mListener is private in SwipeRefreshLayout, so reflection fetches the listener the
        // fragment set; setRefreshing(true) first puts the layout in the state a real swipe
        // leaves, so the test can see it cleared afterwards.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        assertNotNull("refresh listener", listener.get(refresh));
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        StandInSupport.waitFor("refetched details", () -> viewModel(activity).getRideDetails() != before);
        // After the refetch the spinner must be off again, which shows the fragment ends the
        // refresh when details arrive.
        assertFalse("spinner stops", refresh.isRefreshing());
        return viewModel(activity).getRideDetails();
    }
}

package com.selnenix.shiftapp.army;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.core.listeners.IUserInfoFetchListener;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.request.army.SearchRideArmy;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.utils.DateTimeUtils;
import com.selnenix.shiftapp.view.activities.HomeActivity;
import com.selnenix.shiftapp.view.activities.PickTimeAllDayActivity;
import com.selnenix.shiftapp.view.activities.SearchRideArmyResultActivity;
import com.selnenix.shiftapp.view.activities.SelectBaseActivity;
import com.selnenix.shiftapp.view.activities.view_model.HomeActivityViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The army ride search: the time picker, and the search screen of the army graph in
 * HomeActivity with its base picker, the Places stand-in, the results and a ride's details.
 */
@RunWith(RobolectricTestRunner.class)
public class ArmySearchTest {

    private ShiftApiStandIn api;

    @Before
    public void setUp() {
        api = StandInSupport.start();
    }

    @After
    public void tearDown() {
        api.shutdown();
    }

    /** Time mode returns today at the picked hour and minute; "all day" returns no time. */
    @Test
    public void pickTimeAndPickAllDay() {
        // Opened with a null time, so it starts in all-day mode and the picker is not visible
        // (gone or invisible, either passes).
        PickTimeAllDayActivity pick = Robolectric.buildActivity(PickTimeAllDayActivity.class,
                PickTimeAllDayActivity.newIntent(StandInSupport.app(), null, "Arrive at")).setup().get();
        TimePicker picker = pick.findViewById(R.id.time_picker_pick_time);
        assertNotEquals(View.VISIBLE, picker.getVisibility());
        pick.findViewById(R.id.rb_time_pick_time).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.setHour(8);
        picker.setMinute(30);
        // Confirming in time mode gives today at 08:30; getHourAndMinuteFromDate formats it as the
        // two-digit "08:30".
        pick.findViewById(R.id.button_pick_time).performClick();

        ShadowActivity result = shadowOf(pick);
        assertEquals(PickTimeAllDayActivity.RESULT_SET_DATA, result.getResultCode());
        Date time = PickTimeAllDayActivity.getDateFromResultIntent(result.getResultIntent());
        assertEquals("08:30", DateTimeUtils.getHourAndMinuteFromDate(time));
        assertTrue(DateTimeUtils.isToday(time));

        // Opened again with that time, it is in time mode; switching to all day returns no time.
        pick = Robolectric.buildActivity(PickTimeAllDayActivity.class,
                PickTimeAllDayActivity.newIntent(StandInSupport.app(), time, "Arrive at")).setup().get();
        // A passed time puts the screen in time mode with the picker preset, here to hour 8.
        assertEquals(8, ((TimePicker) pick.findViewById(R.id.time_picker_pick_time)).getHour());
        pick.findViewById(R.id.rb_all_day_pick_time).performClick();
        pick.findViewById(R.id.button_pick_time).performClick();
        assertEquals(PickTimeAllDayActivity.RESULT_SET_DATA, shadowOf(pick).getResultCode());
        // All day still answers with RESULT_SET_DATA, so a caller can tell it apart only by the
        // null date.
        assertNull(PickTimeAllDayActivity.getDateFromResultIntent(shadowOf(pick).getResultIntent()));
    }

    /**
     * The search screen of the army graph: Search is disabled until a base, searched by typing,
     * comes back through HomeActivity; with a place from the Places stand-in it opens the results,
     * which list the stand-in's ride near that place to that base today; a row opens its details.
     */
    @Test
    public void searchRidesToABaseFromThePickedPlace() {
        signInAsArmyManager();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.newIntent(StandInSupport.app())).setup().get();
        NavController nav = ((NavHostFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_home)).getNavController();
        // The army graph is set by hand, and the search destination is reached by the same id as
        // its menu item.
        nav.setGraph(R.navigation.navigation_home_army);
        nav.navigate(R.id.search_menu_item);
        StandInSupport.waitFor("the search screen", () -> home.findViewById(R.id.button_search_army) != null);
        ShadowActivity shadowHome = shadowOf(home);
        // Clears the starts queued while Home opened, so each later getNextStartedActivity sees
        // only what the search screen starts.
        shadowHome.clearNextStartedActivities();

        Button search = home.findViewById(R.id.button_search_army);
        assertFalse(search.isEnabled());

        // The base picker opens once the bases are loaded; typing filters them.
        View base = home.findViewById(R.id.tv_search_base_army);
        Intent[] started = new Intent[1];
        // Clicking inside the poll retries the tap until the bases have loaded and the picker
        // really starts; the one-slot array carries the intent out of the lambda.
        StandInSupport.waitFor("the base picker", () -> {
            base.performClick();
            return (started[0] = shadowHome.getNextStartedActivity()) != null;
        });
        assertEquals(SelectBaseActivity.class.getName(), started[0].getComponent().getClassName());
        SelectBaseActivity select = Robolectric.buildActivity(SelectBaseActivity.class, started[0]).setup().get();
        ViewGroup finder = select.findViewById(R.id.v_find_select_base);
        // The finder's children are read by position: index 1 is the query field and index 2 is
        // the list, so a layout change there breaks these casts.
        RecyclerView bases = (RecyclerView) finder.getChildAt(2);
        assertEquals(2, bases.getAdapter().getItemCount());
        ((EditText) finder.getChildAt(1)).setText("ramon");
        // Two bases before filtering and one after typing "ramon"; the wait covers filtering that
        // does not finish during setText.
        StandInSupport.waitFor("one base shown", () -> bases.getAdapter().getItemCount() == 1);
        firstRow(bases).performClick();
        assertTrue(select.isFinishing());
        // The picker's result is handed to Home as the answer to the intent Home started, which is
        // what enables Search.
        shadowHome.receiveResult(started[0], shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(search.isEnabled());

        // Source: the Places stand-in's Be'er Sheva station, near route 3003's only station.
        home.findViewById(R.id.tvd_location_pick_search_army).performClick();
        Intent placeIntent = shadowHome.getNextStartedActivity();
        Activity places = Robolectric.buildActivity(AutocompleteActivity.class, placeIntent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("Sheva Central");
        ListView list = (ListView) root.getChildAt(1);
        assertEquals(1, list.getAdapter().getCount());
        // "Sheva Central" narrows the list to a single place, which is then picked at position 0.
        list.performItemClick(null, 0, 0);
        shadowHome.receiveResult(placeIntent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());

        // The distance the user set on the seek bar goes into the search.
        ((SeekBar) home.findViewById(R.id.distance_limits_seekbar_search_army)).setProgress(40);
        search.performClick();
        Intent resultsIntent = shadowHome.getNextStartedActivity();
        assertEquals(SearchRideArmyResultActivity.class.getName(), resultsIntent.getComponent().getClassName());
        // The request travels as a serializable extra; converting it to JSON shows that seek bar
        // progress 40 became searchDistance 40.
        assertEquals(40, StandInSupport.json(resultsIntent.getSerializableExtra(SearchRideArmyResultActivity.SEARCH_REQUEST)).get("searchDistance").getAsInt());
        SearchRideArmyResultActivity results = Robolectric.buildActivity(SearchRideArmyResultActivity.class, resultsIntent).setup().get();
        RecyclerView rides = results.findViewById(R.id.rv_search_ride_army_result);
        TextView noRides = results.findViewById(R.id.tv_no_rides_search_ride_army_result);
        // The wait also ends when the no-rides text shows, so an empty result fails on the count
        // below instead of by timeout.
        StandInSupport.waitFor("the rides", () -> rides.getAdapter().getItemCount() > 0 || noRides.getVisibility() == View.VISIBLE);
        assertEquals(1, rides.getAdapter().getItemCount());
        View row = firstRow(rides);
        assertEquals("Beer Sheva - Base Ramon", ((TextView) row.findViewById(R.id.tv_name_item_ride_army)).getText().toString());

        row.performClick();
        Intent details = shadowOf(results).getNextStartedActivity();
        assertEquals(RideDetailsActivity.class.getName(), details.getComponent().getClassName());
        SearchRideArmy ride = (SearchRideArmy) details.getSerializableExtra(RideDetailsActivity.RIDE);
        assertEquals(30031, ride.getRideId());
        assertEquals(1201, ride.getStationId());
        // Measured from the picked place (about 50 m away), not from "anywhere" (0, 0).
        assertTrue(ride.getDistanceToStation() > 0 && ride.getDistanceToStation() < 1000);
        // The details screen must build from the intent the row sent.
        assertNotNull(Robolectric.buildActivity(RideDetailsActivity.class, details).setup().get());

        // Once the search screen is gone, none of its observers stay on Home's view model.
        nav.popBackStack();
        StandInSupport.waitFor("the search screen gone", () -> home.findViewById(R.id.button_search_army) == null);
        HomeActivityViewModel vm = ViewModelProviders.of(home).get(HomeActivityViewModel.class);
        // LiveData drops an observer when its lifecycle owner is destroyed, so these fail if the
        // screen observed with an owner that outlives it, such as the activity.
        assertFalse(vm.getPlaceArmySearch().hasObservers());
        assertFalse(vm.getTimeArmySearch().hasObservers());
        assertFalse(vm.getSelectedDepartmentArmySearch().hasObservers());
    }

    /** moshe acting as ArmyTransportationManager (10) of customer 12, switched as Settings does. */
    private static void signInAsArmyManager() {
        StandInSupport.signIn("moshe", "moshe123");
        AtomicBoolean done = new AtomicBoolean();
        Common.switchCustomerRole(StandInSupport.app(), 12, 10, new IUserInfoFetchListener() {
            @Override
            public void onUserInfoFetchSuccess() {
                done.set(true);
            }

            @Override
            public void onUserInfoFetchFailed(Throwable t) {
                throw new AssertionError(t);
            }
        });
        StandInSupport.waitFor("the army manager", done::get);
    }

    private static View firstRow(RecyclerView rv) {
        // A RecyclerView creates no rows until it is measured and laid out; an exact 1080 by 1920
        // pass makes the holder for position 0 exist, because findViewHolderForAdapterPosition
        // returns null otherwise.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }
}

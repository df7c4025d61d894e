/*
 * Drives HomeActivity and SplashActivity under Robolectric against a fresh ShiftApiStandIn per
 * test, each test signing in a seeded user first. Screens are built through open(), which runs
 * them to resumed, records their controllers and drains the main looper; tearDown destroys
 * whatever is still alive and restores the default Locale. Views are reached through small
 * helpers: nav() and tab() get the NavHostFragment's controller and the shown fragment, layout()
 * gives views a fixed size so lists create their rows, and StandInSupport.waitFor is used wherever
 * a result depends on a server reply. Expected rides are rebuilt from the server's store for the
 * current date, not written out.
 */
package com.selnenix.shiftapp.home;

import static com.selnenix.shiftapp.StandInSupport.app;
import static com.selnenix.shiftapp.StandInSupport.signIn;
import static com.selnenix.shiftapp.StandInSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapi.standin.StandInStore;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.core.notifications.Push;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.request.create_change.BaseCreateChange;
import com.selnenix.shiftapp.model.request.create_change.RequestCreateChange;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.modules.ride.details.activity.ScanQrActivity;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.view.activities.HomeActivity;
import com.selnenix.shiftapp.view.activities.SplashActivity;
import com.selnenix.shiftapp.view.activities.login.SelectLoginActivity;
import com.selnenix.shiftapp.view.fragments.RidesFragment;
import com.selnenix.shiftapp.view.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * Home: the bar by role, the rides of a day, Settings (role switch, language, log
 * out) and the pushes, against the Shift API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private ShiftApiStandIn api;
    /**
     * Every controller open() builds, so tearDown can destroy each screen a test left alive.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The default Locale when the test instance is made, restored in tearDown so no test leaves a
     * different default behind.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        api = StandInSupport.start();
    }

    @After
    public void tearDown() {
        // The finally block restores the Locale and shuts the server down even if destroying a
        // screen throws.
        try {
            for (ActivityController<?> c : opened) {
                // Stopped screens leave the language listeners, which are static.
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            }
        } finally {
            Locale.setDefault(locale);
            api.shutdown();
        }
    }

    @Test
    public void passengerHomeListsTheRidesOfTheChosenDayAndOpensARide() {
        signIn("dana", "dana123");
        // open() runs HomeActivity to resumed and drains pending main-thread work before the
        // activity is returned.
        HomeActivity home = open(HomeActivity.class, HomeActivity.newIntent(app())).get();

        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation_view_home);
        // For dana the bar uses the business graph with two items and starts on the home item,
        // showing RidesFragment.
        assertEquals(R.id.navigation_home_business, nav(home).getGraph().getId());
        assertEquals(2, bar.getMenu().size());
        assertEquals(R.id.home_menu_item, bar.getSelectedItemId());
        assertTrue(tab(home) instanceof RidesFragment);

        RecyclerView rides = tab(home).getView().findViewById(R.id.rv_rides);
        // Rides of member 101 today as the store has them; the next check makes sure the seed
        // gives at least one, so the wait cannot pass on two empty lists.
        List<String> today = expectedRides(101, api.store().today);
        assertFalse(today.isEmpty());
        // The list loads from the server, so the row names are polled until they match the
        // expected names in the same order.
        waitFor("today's rides", () -> names(rides).equals(today));

        // Tapping the first row starts RideDetailsActivity with the Ride as a serialized extra,
        // and that ride must be dated today in the store.
        rides.getChildAt(0).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(RideDetailsActivity.class.getName(), details.getComponent().getClassName());
        Ride ride = (Ride) details.getSerializableExtra(RideDetailsActivity.RIDE);
        assertEquals(api.store().today, api.store().ride(ride.getRideId()).date);

        // Yesterday, or tomorrow when today starts the week: both are in the strip and have rides.
        int todayPosition = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // todayPosition counts from Sunday as 0 to Saturday as 6; on Sunday the test picks
        // position 1, on any other day the day before, e.g. Wednesday at 3 picks 2.
        int offset = todayPosition == 0 ? 1 : -1;
        RecyclerView week = tab(home).getView().findViewById(R.id.rv_week_rides);
        // The week strip is measured and laid out so the view holder for the chosen position
        // exists before it is clicked.
        layout(week);
        week.findViewHolderForAdapterPosition(todayPosition + offset).itemView.performClick();
        List<String> other = expectedRides(101, api.store().today.plusDays(offset));
        assertFalse(other.isEmpty());
        // Names alone could match before the reload if both days list the same routes, so the
        // first row's ride date is checked too; rideIdAt does this by clicking the row and reading
        // the started intent.
        waitFor("the other day's rides", () -> names(rides).equals(other)
                && api.store().ride(rideIdAt(home, rides)).date.equals(api.store().today.plusDays(offset)));

        // Answering Home's location prompt goes on with the location check, not to the QR scanner.
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Permissions are granted in the shadow first, so the location check that follows the
        // result finds them held.
        shadowOf(app()).grantPermissions(location);
        home.onRequestPermissionsResult(Common.PermissionsNames.MY_PERMISSIONS_LOCATION.getValue(), location,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        Intent last = shadowOf(home).peekNextStartedActivity();
        // Only checks that the scanner is not the last activity started; peek leaves it queued,
        // and the queue is cleared before the camera results so they see only their own starts.
        assertFalse(last.getComponent() != null && last.getComponent().getClassName().equals(ScanQrActivity.class.getName()));
        // A refused permission does not open the scanner either; a granted one does.
        shadowOf(home).clearNextStartedActivities();
        String[] camera = {Manifest.permission.CAMERA};
        // Request code 7 carries the camera result: a denial must start nothing, and a grant with
        // the same code starts ScanQrActivity.
        home.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(ScanQrActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Back leaves Settings for the home tab, and from there closes Home.
        bar.setSelectedItemId(R.id.settings_menu_item);
        idle();
        // The first back press from Settings only returns to the home item and keeps Home open;
        // the second one finishes Home.
        home.onBackPressed();
        idle();
        assertEquals(R.id.home_menu_item, bar.getSelectedItemId());
        assertTrue(tab(home) instanceof RidesFragment);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void managerSwitchesCustomerAndRoleInSettings() {
        signIn("moshe", "moshe123");
        HomeActivity home = open(HomeActivity.class, HomeActivity.newIntent(app())).get();
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation_view_home);
        // For moshe the bar uses the kitchen manager graph, also with two items.
        assertEquals(R.id.navigation_home_army_kitchen_manager, nav(home).getGraph().getId());
        assertEquals(2, bar.getMenu().size());

        bar.setSelectedItemId(R.id.settings_menu_item);
        idle();
        View settings = tab(home).getView();
        // Settings shows the active customer 11 and role 9 by the names the store holds for them.
        assertEquals("Customer: " + api.store().customer(11).customerName, text(settings, R.id.tv_customer_settings));
        assertEquals("Role: " + api.store().roleName(9), text(settings, R.id.tv_role_settings));

        Spinner customer = settings.findViewById(R.id.sp_customer_settings);
        // Items are chosen by their shown names; position() fails the test if a name is not among
        // the spinner's items.
        customer.setSelection(position(customer, api.store().customer(12).customerName));
        layout(customer);
        Spinner role = settings.findViewById(R.id.sp_role_settings);
        role.setSelection(position(role, api.store().roleName(10)));
        // The current graph object is kept so the wait below can tell when the switch has
        // installed a new one.
        Object graph = nav(home).getGraph();
        settings.findViewById(R.id.bt_switch_role_settings).performClick();

        SPManager sp = SPManager.getInstance(app());
        // Once rebuilt, SPManager holds customer 12 and role 10, the stored user info has moved to
        // customer 12, and the bar stays on Settings showing the new role.
        waitFor("the bar rebuilt", () -> nav(home).getGraph() != graph);
        assertEquals(12, sp.getActiveCustomerId());
        assertEquals(10, sp.getActiveRoleId());
        assertEquals(12, sp.getUserInfo().getMemberInfo().getCustomerId());
        assertEquals(R.id.navigation_home_army_kitchen_manager, nav(home).getGraph().getId());
        assertEquals(R.id.settings_menu_item, bar.getSelectedItemId());
        assertEquals("Role: " + api.store().roleName(10), text(tab(home).getView(), R.id.tv_role_settings));
    }

    @Test
    public void languageChangeRecreatesTheScreenInItsTextsAndLogOutReachesLogin() {
        signIn("dana", "dana123");
        // The controller is kept because recreation replaces the activity it holds;
        // controller.get() then returns the new instance.
        ActivityController<HomeActivity> controller = open(HomeActivity.class, HomeActivity.newIntent(app()));
        HomeActivity home = controller.get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation_view_home)).setSelectedItemId(R.id.settings_menu_item);
        idle();

        // Choosing Hebrew both recreates Home and sends the language to the server; both are
        // awaited before the texts are read.
        tab(home).getView().findViewById(R.id.rb_hebrew_settings).performClick();
        waitFor("Home recreated", () -> controller.get() != home);
        waitFor("the language sent", () -> "he".equals(api.store().user("dana").language));
        HomeActivity hebrew = controller.get();
        // The recreated screen lays out right to left and, through texts(), shows the bar titles
        // and the log-out label in Hebrew.
        assertEquals(View.LAYOUT_DIRECTION_RTL, hebrew.getWindow().getDecorView().getLayoutDirection());
        assertEquals("[נסיעות, הגדרות, יציאה]", texts(hebrew));

        tab(hebrew).getView().findViewById(R.id.rb_english_settings).performClick();
        waitFor("Home recreated in English", () -> controller.get() != hebrew);
        HomeActivity recreated = controller.get();
        assertEquals("[Rides, Settings, Log out]", texts(recreated));
        Fragment settings = tab(recreated);
        assertTrue(settings instanceof SettingsFragment);
        // Log out starts SelectLoginActivity, finishes Home and leaves no authorization token in
        // SPManager.
        settings.getView().findViewById(R.id.bt_logout_settings).performClick();
        Intent next = shadowOf(recreated).getNextStartedActivity();
        assertEquals(SelectLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(recreated.isFinishing());
        assertTrue(TextUtils.isEmpty(SPManager.getInstance(app()).getTokenAuthorization()));
    }

    @Test
    public void pushWhileHomeIsOpenSelectsTheHomeTabAndATappedPushOpensHome() {
        signIn("moshe", "moshe123");
        ActivityController<HomeActivity> controller = open(HomeActivity.class, HomeActivity.newIntent(app()));
        HomeActivity home = controller.get();
        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation_view_home);
        // Home is moved to Settings first so the push can be seen to bring it back to the home
        // item.
        bar.setSelectedItemId(R.id.settings_menu_item);
        idle();

        // Saving a change makes the stand-in push it to the ride's members.
        DateTime tomorrow = DateTime.today(TimeZone.getDefault()).plusDays(1);
        // A temporary change from tomorrow to tomorrow with an empty list, for route 2001;
        // blockingFirst waits until the server has saved it.
        BaseCreateChange cancel = new BaseCreateChange(Common.ChangeType.Temporary, tomorrow, tomorrow, Collections.emptyList(), "push");
        app().getBackendManager().changeCancelRideCreateChange(new RequestCreateChange(2001, cancel)).blockingFirst();
        // The push reaching the open Home selects the home item and RidesFragment, and the store
        // must have recorded exactly one push.
        waitFor("the home tab", () -> bar.getSelectedItemId() == R.id.home_menu_item && tab(home) instanceof RidesFragment);
        assertEquals(1, api.store().pushes().size());

        // With no Home open the push is posted; its tap opens Home on the home tab.
        controller.pause().stop().destroy();
        // A bundle with only a customer id and a message; with Home destroyed, delivering it must
        // post exactly one notification.
        Bundle bundle = new Bundle();
        bundle.putString(Push.KEY_CUSTOMER_ID, "11");
        bundle.putString(Push.KEY_MESSAGE, "Ride changed");
        NotificationsManager.deliver(app(), bundle);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification's content intent carries the Push under the extra PUSH; Home opened
        // with that intent lands on the home item and no longer holds the extra afterwards.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(11, ((Push) tap.getSerializableExtra("PUSH")).getCustomerId());
        HomeActivity opened = open(HomeActivity.class, tap).get();
        assertEquals(R.id.home_menu_item, ((BottomNavigationView) opened.findViewById(R.id.bottom_navigation_view_home)).getSelectedItemId());
        assertNull(opened.getIntent().getSerializableExtra("PUSH"));
    }

    @Test
    public void pushOfAnotherCustomerGoesThroughSplashAndOpensItsPageAfterLogin() {
        signIn("moshe", "moshe123");
        // No role named: moshe's role 9 is not his on customer 12, so the switch takes its first one.
        Bundle bundle = new Bundle();
        // Customer 12 is not moshe's active customer 11, so Home is expected to hand this push on
        // rather than show it.
        bundle.putString(Push.KEY_CUSTOMER_ID, "12");
        // Finishing in onCreate, the screen goes no further.
        ActivityController<HomeActivity> redirect = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.newIntentNotification(app(), new Push(bundle))).create();
        // Only create() is run because Home finishes during onCreate and starts SplashActivity;
        // this controller is destroyed by hand since open() did not record it.
        HomeActivity home = redirect.get();
        assertTrue(home.isFinishing());
        Intent splash = shadowOf(home).getNextStartedActivity();
        redirect.destroy();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // Splash finishes after switching to customer 12 and starting Home with the push; the
        // pending push in SPManager is then cleared and role 10 is active.
        SplashActivity splashActivity = open(SplashActivity.class, splash).get();
        waitFor("the push's page", () -> splashActivity.isFinishing());
        Intent next = shadowOf(splashActivity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, ((Push) next.getSerializableExtra("PUSH")).getCustomerId());
        SPManager sp = SPManager.getInstance(app());
        assertNull(sp.getPushForProcess());
        assertEquals(12, sp.getActiveCustomerId());
        assertEquals(10, sp.getActiveRoleId());

        // Home opened with Splash's intent stays open and lands on the home item.
        HomeActivity pushed = open(HomeActivity.class, next).get();
        assertFalse(pushed.isFinishing());
        assertEquals(R.id.home_menu_item, ((BottomNavigationView) pushed.findViewById(R.id.bottom_navigation_view_home)).getSelectedItemId());
    }

    /**
     * setup() runs the activity through create, start and resume; the controller is recorded for
     * tearDown and the main looper is drained before returning.
     */
    private <T extends android.app.Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller;
    }

    /** The bar's titles and the Settings tab's log-out label. */
    private static String texts(HomeActivity home) {
        // Reads bar items 0 and 1, so it fails on a bar with fewer items, and finds the log-out
        // label only while the shown tab is Settings.
        android.view.Menu menu = ((BottomNavigationView) home.findViewById(R.id.bottom_navigation_view_home)).getMenu();
        return "[" + menu.getItem(0).getTitle() + ", " + menu.getItem(1).getTitle() + ", "
                + text(tab(home).getView(), R.id.bt_logout_settings) + "]";
    }

    private static NavController nav(HomeActivity home) {
        // The nav host is found by its container id in the activity's fragment manager; the cast
        // fails if another fragment holds that container.
        return ((NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_home)).getNavController();
    }

    private static Fragment tab(HomeActivity home) {
        // The shown tab is the nav host's primary navigation fragment, which the navigation
        // component sets to the current destination.
        return ((NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_home))
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Route names of the member's rides on the day, in start order, as the server lists them. */
    private List<String> expectedRides(long memberId, LocalDate day) {
        // Looks only at routes 2001 to 2003 and keeps rides on the given day with the member as a
        // passenger; two such rides of one route add that route's name twice.
        StandInStore store = api.store();
        List<StandInStore.Ride> rides = new ArrayList<>();
        for (long routeId = 2001; routeId <= 2003; routeId++) {
            for (StandInStore.Ride r : store.ridesOfRoute(routeId)) {
                if (r.date.equals(day) && r.passengerIds().contains(memberId)) rides.add(r);
            }
        }
        // Sorting by start time gives the order the screen is expected to show, as the test
        // compares the lists exactly.
        rides.sort(Comparator.comparing(StandInStore.Ride::startDateTime));
        List<String> names = new ArrayList<>();
        for (StandInStore.Ride r : rides) names.add(r.route.name);
        return names;
    }

    private static long rideIdAt(HomeActivity home, RecyclerView rides) {
        // Clicks the first row and consumes the started intent, so the queue of started activities
        // loses that entry.
        rides.getChildAt(0).performClick();
        Ride ride = (Ride) shadowOf(home).getNextStartedActivity().getSerializableExtra(RideDetailsActivity.RIDE);
        return ride.getRideId();
    }

    private static List<String> names(RecyclerView rides) {
        // Lays the list out first so its rows exist; only rows that fit the 1080 by 1920 area are
        // created and read.
        layout(rides);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rides.getChildCount(); i++) {
            names.add(text(rides.getChildAt(i), R.id.tv_name_item_ride));
        }
        return names;
    }

    private static int position(Spinner spinner, String item) {
        // Compares with equals against the adapter items, so the items must be the name strings
        // themselves.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) return i;
        }
        throw new AssertionError(item + " is not offered");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void layout(View view) {
        // Exact fixed size, so measuring and layout work without a window and a RecyclerView
        // creates the rows that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void idle() {
        // Runs every task posted to the main looper that is due now; Robolectric's paused looper
        // does not run them by itself.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

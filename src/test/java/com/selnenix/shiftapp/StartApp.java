/*
 * Each started activity is taken from Robolectric's start queue by open, built through its
 * lifecycle, and dumped by show, so the test follows the app's own navigation rather than naming
 * screens. Sign-in waits for the terms fragment before agreeing and continuing. The final check
 * demands that Home's ride list show exactly the routes the store says the user rides today.
 */
package com.selnenix.shiftapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.shiftapi.standin.Seed;
import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapi.standin.StandInStore;
import com.selnenix.shiftapp.config.EnvironmentsHelper;
import com.selnenix.shiftapp.view.activities.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The start command (mvn -B test -Dtest=StartApp): runs the app under Robolectric against the
 * Shift API stand-in. It launches the manifest's launcher with no stored token, signs dana in
 * through the login screen and the terms, and prints each screen it reaches with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final String USER = "dana";
    private static final String PASSWORD = "dana123";

    private static ShiftApiStandIn api;

    /** The stand-in starts and the setting points at it before the application is created. */
    @BeforeClass
    public static void startStandIn() {
        // No backend manager restart follows, unlike StandInSupport.start, because the application
        // that reads the property is created afterwards.
        api = ShiftApiStandIn.start();
        System.setProperty(EnvironmentsHelper.API_URL_PROPERTY, api.baseUrl());
        System.out.println("Shift API stand-in at " + api.baseUrl());
    }

    @AfterClass
    public static void stopStandIn() {
        // Clearing the property keeps later test classes in the same JVM from inheriting this
        // server's address.
        System.clearProperty(EnvironmentsHelper.API_URL_PROPERTY);
        api.shutdown();
    }

    @Test
    public void start() {
        Intent launcher = StandInSupport.app().getPackageManager()
                .getLaunchIntentForPackage(StandInSupport.app().getPackageName());
        assertNotNull("the manifest names a launcher", launcher);
        // setup runs create, start, resume and visible, so with no stored token the launcher
        // itself decides which screen starts next.
        show(Robolectric.buildActivity(activityClass(launcher), launcher).setup().get());

        Activity select = show(open());
        select.findViewById(R.id.bt_login_password_select_login).performClick();

        Activity login = open();
        ((TextView) login.findViewById(R.id.et_user_name_login)).setText(USER);
        ((TextView) login.findViewById(R.id.et_password_login)).setText(PASSWORD);
        show(login);
        login.findViewById(R.id.bt_login_login).performClick();
        // Login answers asynchronously; the agree box exists only once the terms fragment is
        // added, so findViewById returns null until then.
        StandInSupport.waitFor("the terms", () -> login.findViewById(R.id.su_agreeCB) != null);
        login.findViewById(R.id.su_agreeCB).performClick();
        show(login);
        login.findViewById(R.id.su_continueTxt).performClick();

        Activity home = open();
        RecyclerView rides = home.findViewById(R.id.rv_rides);
        // rides is looked up once, and the wait polls its child count while the looper delivers
        // the ride response; a null list just times out after 15 s.
        StandInSupport.waitFor("today's rides", () -> rides != null && rides.getChildCount() > 0);
        show(home);

        assertTrue(home instanceof HomeActivity);
        // A TreeSet sorts and drops duplicates, so two rides of one route count once and order
        // plays no part in the comparison.
        TreeSet<String> listed = new TreeSet<>();
        for (int i = 0; i < rides.getChildCount(); i++) {
            listed.add(((TextView) rides.getChildAt(i).findViewById(R.id.tv_name_item_ride)).getText().toString());
        }
        assertEquals(todaysRouteNames(api.store()), listed);
    }

    /** Names of the routes with a ride today that the user rides on. */
    private static TreeSet<String> todaysRouteNames(StandInStore store) {
        long memberId = store.user(USER).memberId;
        TreeSet<String> names = new TreeSet<>();
        for (Seed.RouteSeed route : store.seed.routes) {
            for (StandInStore.Ride ride : store.ridesOfRoute(route.routeId)) {
                // A route counts if any of its rides is dated today and lists the member as
                // passenger.
                if (ride.date.equals(store.today) && ride.passengerIds().contains(memberId)) names.add(route.name);
            }
        }
        return names;
    }

    /** Waits for the next activity the app starts, then creates and shows it. */
    private static Activity open() {
        // One-element array so the lambda can keep the intent it polled; getNextStartedActivity
        // removes what it returns, so each open consumes one start.
        Intent[] next = new Intent[1];
        StandInSupport.waitFor("the next screen",
                () -> (next[0] = shadowOf(StandInSupport.app()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity show(Activity activity) {
        // The condition is already true, so this only idles the main looper once, flushing pending
        // posts before the texts are read.
        StandInSupport.waitFor("idle", () -> true);
        List<String> lines = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), lines);
        System.out.println("\n== " + activity.getClass().getSimpleName());
        for (String line : lines) System.out.println("   " + line);
        return activity;
    }

    /** The text of each shown TextView (buttons, fields and check boxes are TextViews too). */
    private static void texts(View view, List<String> lines) {
        // isShown is false when this view or any ancestor is hidden, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            if (tv.getTransformationMethod() instanceof PasswordTransformationMethod) {
                // Masks each character, so a 7-character password prints as *******.
                text = text.replaceAll(".", "*");
            }
            if (text.isEmpty() && tv.getHint() != null) text = "(" + tv.getHint() + ")";
            // CompoundButton is tested before Button because check boxes extend Button and would
            // otherwise print as button.
            String kind = view instanceof EditText ? "field" : view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? "[x]" : "[ ]") : view instanceof Button ? "button" : "text";
            if (!text.trim().isEmpty()) lines.add(kind + ": " + text.trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), lines);
        }
    }
}

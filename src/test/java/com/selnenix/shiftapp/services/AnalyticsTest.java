/*
 * Robolectric tests that drive the app's analytics into the real Mixpanel library and read the
 * results back from the events Mixpanel queued in its local SQLite database. Each test starts the
 * server API in setUp and shuts it down in tearDown. queued() returns every row for TOKEN in
 * insertion order, and event(name) scans that list for the first match. Tests reach those events
 * through StandInSupport.waitFor instead of reading them straight away. One test logs in through
 * LoginActivity and checks the default and overridden properties; the other checks that no chat
 * event is queued for a signed-in user whose person record got a mail contact.
 */
package com.selnenix.shiftapp.services;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.EditText;

import com.mixpanel.android.mpmetrics.MPConfig;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.selnenix.shiftapi.standin.Seed;
import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.utils.CommonUtils;
import com.selnenix.shiftapp.view.activities.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the app's MixpanelAnalyticsTracker hands the real Mixpanel library, read back from
 * Mixpanel's own event queue (kept offline so nothing leaves the machine).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * The same token filters the queue query and names the MixpanelAPI instance used for the
     * marker, so rows queued under any other token are ignored.
     */
    private static final String TOKEN = "YOUR_MIXPANEL_TOKEN";

    private ShiftApiStandIn api;

    @Before
    public void setUp() {
        // The returned handle is kept for the store seeding in the tests and for shutdown in
        // tearDown.
        api = StandInSupport.start();
        // Set before any event is tracked in the test, so tracked events sit in Mixpanel's
        // database queue for queued() to read.
        MPConfig.getInstance(StandInSupport.app()).setOfflineMode(() -> true);
    }

    @After
    public void tearDown() {
        api.shutdown();
    }

    /** The events queued in Mixpanel's own database, oldest first. */
    private static List<JSONObject> queued() throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        // Before Mixpanel has written anything the file does not exist; returning an empty list
        // avoids a read-only open of a missing database, which throws.
        File file = StandInSupport.app().getDatabasePath("mixpanel");
        if (!file.exists()) {
            return events;
        }
        // Try-with-resources closes both the cursor and the database; ORDER BY _id yields
        // insertion order.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT data FROM events WHERE token = ? ORDER BY _id", new String[]{TOKEN})) {
            while (c.moveToNext()) {
                // Each data column holds one event as JSON text; unparseable text throws
                // JSONException to the caller.
                events.add(new JSONObject(c.getString(0)));
            }
        }
        return events;
    }

    /**
     * Re-reads the whole queue on every call and returns the oldest event with that name, or null.
     * JSONException, including a row without an "event" key, becomes an AssertionError so this can
     * run inside waitFor lambdas that cannot throw checked exceptions.
     */
    private static JSONObject event(String name) {
        try {
            for (JSONObject e : queued()) {
                if (name.equals(e.getString("event"))) {
                    return e;
                }
            }
            return null;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eventsReachMixpanelByNameWithTheDefaultProperties() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newIntent(StandInSupport.app())).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name_login)).setText("dana");
        ((EditText) login.findViewById(R.id.et_password_login)).setText("dana123");
        login.findViewById(R.id.bt_login_login).performClick();
        // The user info is stored first; the login event is awaited only after that.
        StandInSupport.waitFor("user info", () -> SPManager.getInstance(login).getUserInfo() != null);
        StandInSupport.waitFor("login event", () -> event("Mobile -> Login") != null);

        // The login went out with the common properties of AnalyticsPortal.
        JSONObject properties = event("Mobile -> Login").getJSONObject("properties");
        // The device_id property must equal the id the app derives for this context.
        assertEquals(CommonUtils.getDeviceId(login), properties.getString("device_id"));
        assertEquals("Android", properties.getString("platform"));

        // A caller's property wins over a default; a coordinates success is kept back while
        // extended tracking is off.
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.MONITORING_SAVE_COORDINATES_SUCCESS);
        // The caller's bundle uses the same "platform" key as a default property, so the assertion
        // on the chat event shows which value wins.
        Bundle params = new Bundle();
        params.putString("platform", "chat-screen");
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_CHAT, params);
        StandInSupport.waitFor("chat event", () -> event("Mobile -> Chat") != null);
        assertEquals("chat-screen", event("Mobile -> Chat").getJSONObject("properties").getString("platform"));
        // The coordinates event was tracked before the chat event, so with in-order queuing it
        // would already be present once the chat event is.
        assertEquals(null, event("Mobile -> Save coordinates success"));
    }

    @Test
    public void aBlockedUsersEventsDoNotReachMixpanel() {
        // Gives person 103 a Mail contact before sign-in; this seeded state is what the test's
        // name calls a blocked user.
        api.store().person(103).contacts.add(new Seed.Contact(Common.ContactMethodType.Mail.getValue(), "avi@ShiftLive.example.com"));
        StandInSupport.signIn("avi", "avi123");

        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_CHAT);
        // Mixpanel queues in order: once this marker is queued, the chat event would be too.
        MixpanelAPI.getInstance(StandInSupport.app(), TOKEN).track("marker", null);
        StandInSupport.waitFor("marker", () -> event("marker") != null);
        // Null means the chat event, tracked before the marker, never reached the queue.
        assertEquals(null, event("Mobile -> Chat"));
    }
}

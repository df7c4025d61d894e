/*
 * Runs ManagerCreateChangeActivity end to end against ShiftApiStandIn: each test opens a change
 * screen for a ride, fills the first step, saves, and then checks the store's rides, people and
 * recorded changes. The screen under test lives in the screen controller, and pickers run as
 * separate activities: the screen is paused, stopped and its state saved, the picker is built from
 * the intent the screen started, and its result comes back through restart, receiveResult and
 * resume in that order. Since lists load in the background, pick taps a row until the wanted name
 * is offered, and idle drains the main looper after each click.
 */
package com.selnenix.shiftapp.routechange;

import static com.selnenix.shiftapp.StandInSupport.app;
import static com.selnenix.shiftapp.StandInSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.shiftuilib.custom_view_lib.TitleEditTextULIB;
import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapi.standin.StandInStore;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.view.activities.FindSelectObjActivity;
import com.selnenix.shiftapp.view.activities.create_change.CreatePersonActivity;
import com.selnenix.shiftapp.view.activities.create_change.ManagerCreateChangeActivity;
import com.selnenix.shiftapp.view.fragments.create_change.CreateChangePeriodFragment;
import com.selnenix.shiftapp.view.fragments.create_change.ScDriverCarCreateChangeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A manager's route changes (moshe, a business transportation manager whose changes apply at
 * once) and a passenger's not coming, each through ManagerCreateChangeActivity with a ride of the
 * stand-in: the first step, the pickers and new people, then the period step ("the next ride" by
 * default, today's ride of the route) and what the stand-in stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerRouteChangeTest {

    /**
     * Ride ids in the store: one for today, one for tomorrow that each change must leave alone,
     * and one whose changes are refused as locked.
     */
    private static final long TODAY = 20012, TOMORROW = 20013, LOCKED_TODAY = 20031;

    private ShiftApiStandIn api;
    /**
     * Read after each save to check what the app stored.
     */
    private StandInStore store;
    /** The change screen on top, which the pickers pause and give their results to. */
    private ActivityController<ManagerCreateChangeActivity> screen;

    @Before
    public void setUp() {
        api = StandInSupport.start();
        store = api.store();
        // Signed in once here; tests that need another role or changed user data sign in again.
        StandInSupport.signIn("moshe", "moshe123");
    }

    @After
    public void tearDown() {
        api.shutdown();
    }

    @Test
    public void timeChangeMovesTheNextRideOnly() {
        ManagerCreateChangeActivity a = open(TODAY, Common.ManagerChangeType.TimeChange);
        TimePicker picker = a.findViewById(R.id.time_picker_hour_change);
        // Only the start is picked; the assertions below read the store after both Saves.
        picker.setHour(8);
        picker.setMinute(15);
        saveThroughPeriod(a);

        // Today's ride takes the new start and a 9:00 end, tomorrow's keeps 7:00, and the app's
        // own rides list already reports hour 8 for today's ride.
        assertEquals(LocalTime.of(8, 15), store.ride(TODAY).startTime);
        assertEquals(LocalTime.of(9, 0), store.ride(TODAY).endTime);
        assertEquals(LocalTime.of(7, 0), store.ride(TOMORROW).startTime);
        assertEquals(8, (int) ride(TODAY).getStartTime().getHour());
    }

    @Test
    public void passengerIsAddedAndAnotherRemoved() {
        ManagerCreateChangeActivity add = open(TODAY, Common.ManagerChangeType.PassengerChange);
        // Save starts disabled because nothing has been chosen yet.
        assertFalse(saveButton(add).isEnabled());
        // Position 1 of the action spinner switches the step to adding; the second screen below
        // keeps the default position, which removes.
        selectUserItem(add, R.id.sp_action_passenger_change, 1);
        List<String> offered = pick(R.id.tvd_select_passenger_change, "Eitan Shapiro");
        assertFalse("a ride's passenger is not offered to add", offered.contains("Yossi Peretz"));
        // Back from the period step, the step still adds the passenger picked.
        clickSave(add);
        // onBackPressed on the period step returns to the first step, and idle lets that
        // transaction finish before saveThroughPeriod clicks the first step's Save again.
        add.onBackPressed();
        idle();
        saveThroughPeriod(add);
        // The added passenger appears under key 108 among today's passenger ids.
        assertTrue(store.ride(TODAY).passengerIds().contains(108L));

        ManagerCreateChangeActivity remove = open(TODAY, Common.ManagerChangeType.PassengerChange);
        offered = pick(R.id.tvd_select_passenger_change, "Yossi Peretz");
        assertTrue(offered.contains("Eitan Shapiro"));
        assertFalse("only the ride's passengers can be removed", offered.contains("Tamar Katz"));
        saveThroughPeriod(remove);
        // Removal reaches today's ride only: key 105 leaves today's passengers but stays on
        // tomorrow's.
        assertFalse(store.ride(TODAY).passengerIds().contains(105L));
        assertTrue(store.ride(TOMORROW).passengerIds().contains(105L));
    }

    @Test
    public void accompanyIsChangedToANewlyCreatedOne() {
        ManagerCreateChangeActivity a = open(TODAY, Common.ManagerChangeType.AccompanyChange);
        pick(R.id.tvd_select_acc_change, "Gil Ben-David");
        // Choosing another accompany than the ride's own enables Save.
        assertTrue(saveButton(a).isEnabled());

        // Recreated (a rotation), the step keeps the choice and still offers the accompanies.
        screen.recreate();
        idle();
        // recreate() builds a new activity instance, so the old reference is stale and is taken
        // again from the controller.
        a = screen.get();
        // The new-accompany entry, named by a string resource, starts CreatePersonActivity, which
        // createPerson then fills.
        pick(R.id.tvd_select_acc_change, a.getString(R.string.new_accompany_small));
        createPerson("Rina", "Tal");
        saveThroughPeriod(a);

        // The new person's id is read back from today's ride, since the store chose it; tomorrow's
        // ride keeps accompany 109.
        long accompanyId = store.ride(TODAY).accompanyId;
        assertEquals("Rina Tal", store.person(accompanyId).fullName());
        assertEquals(109L, store.ride(TOMORROW).accompanyId);
    }

    @Test
    public void shuttleCompanyDriverAndCarAreChangedFromRideDetails() {
        // Opened from the ride details screen as a user would, so the change intent is the one
        // that screen builds.
        ActivityController<RideDetailsActivity> details = Robolectric.buildActivity(RideDetailsActivity.class,
                RideDetailsActivity.newIntent(app(), ride(TODAY))).setup();
        ((TabLayout) details.get().findViewById(R.id.tab_layout_ride_details)).getTabAt(2).select();
        // The current driver showing on the shuttle tab means the details have loaded.
        waitFor("the shuttle tab", () -> shuttleDriver(details.get()).equals("Avi Mizrahi"));
        details.get().findViewById(R.id.bt_ride_changes).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's item ids are ManagerChangeType ordinals, so the company change is found by
        // ShuttleCompanyChange.ordinal() and its listener is called as a tap would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(Common.ManagerChangeType.ShuttleCompanyChange.ordinal()));
        // The started intent is kept for returning the result, and the details screen is stopped
        // as Android stops it under a new activity.
        ShadowActivity.IntentForResult change = shadowOf(details.get()).getNextStartedActivityForResult();
        details.pause().stop();
        ManagerCreateChangeActivity a = open(change.intent);
        // Save is off until a different company is picked.
        assertFalse(saveButton(a).isEnabled());
        pick(R.id.tvd_select_sc_change, "Galil Transport");
        // Recreated (a rotation), the step loads the chosen company's drivers again.
        screen.recreate();
        idle();
        // Taken again from the controller, since recreate replaced the instance the old reference
        // points to.
        a = screen.get();
        List<String> drivers = pick(R.id.tvd_select_driver_change, "Shira Azulay");
        // No new-driver entry is offered here, because the picked company is not the manager's
        // own; the next test sets that case up.
        assertFalse("new drivers only for the manager's own company", drivers.contains(a.getString(R.string.new_driver_small)));
        saveThroughPeriod(a);

        // Company 302 and driver 111 are stored, and car 403 as well although no car was picked.
        StandInStore.Ride ride = store.ride(TODAY);
        assertEquals(302L, ride.shuttleCompanyId);
        assertEquals(111L, ride.driverId);
        assertEquals("the driver's car comes with the driver", 403L, ride.carId);

        // Back on ride details, the shuttle tab shows the new driver.
        details.restart();
        // Like returnToScreen: the result is delivered between restart and resume, so the details
        // screen has it before it resumes.
        shadowOf(details.get()).receiveResult(change.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        details.resume();
        waitFor("the new driver", () -> shuttleDriver(details.get()).equals("Shira Azulay"));

        // An answer that arrives after the screen has gone finds no screen to close, and no crash.
        ScDriverCarCreateChangeFragment step = (ScDriverCarCreateChangeFragment) a.getSupportFragmentManager().findFragmentByTag("FIRST_STEP");
        // The step is found under its FIRST_STEP tag before the screen is destroyed; the test
        // passes only if its finishActivity call and the idle after it throw nothing.
        screen.pause().stop().destroy();
        step.finishActivity();
        idle();
    }

    @Test
    public void newDriverOfTheManagersOwnCompanyIsCreatedAndSet() {
        // The user is given a company of its own in the store and signs in again after the change.
        store.user("moshe").selfShuttleCompanyId = 301;
        StandInSupport.signIn("moshe", "moshe123");
        ManagerCreateChangeActivity a = open(TODAY, Common.ManagerChangeType.ShuttleCompanyChange);
        // The new-driver entry is picked straight from the driver row, with no company chosen
        // first.
        pick(R.id.tvd_select_driver_change, a.getString(R.string.new_driver_small));
        createPerson("Ben", "Levy");
        saveThroughPeriod(a);

        StandInStore.Ride ride = store.ride(TODAY);
        // The created driver belongs to company 301, and the ride gets car 401 along with it.
        assertEquals("Ben Levy", store.person(ride.driverId).fullName());
        assertEquals(301L, store.person(ride.driverId).shuttleCompanyId);
        assertEquals(401L, ride.carId);
    }

    @Test
    public void laterChoicesHoldAfterAPause() {
        ManagerCreateChangeActivity a = open(TODAY, Common.ManagerChangeType.TimeChange);
        TimePicker picker = a.findViewById(R.id.time_picker_hour_change);
        picker.setHour(8);
        picker.setMinute(15);
        // A pause and resume comes between setting the start and switching the spinner to the end
        // time.
        screen.pause().resume();
        // The end time shows the ride's own end, with nothing to save yet.
        selectUserItem(a, R.id.sp_time_type_change_hour, 1);
        // The same picker now shows 7:45, the ride's end, though it held 8:15 for the start just
        // before.
        assertEquals(7, picker.getHour());
        assertEquals(45, picker.getMinute());
        assertFalse(saveButton(a).isEnabled());

        // Moving the end to hour 8 is a change, so Save can be clicked to reach the period step.
        picker.setHour(8);
        clickSave(a);
        screen.pause().resume();
        // On the period step the fixed change, picked as a tap in the list picks it (reported
        // after the spinner has taken it), stays chosen.
        Spinner type = (Spinner) ((ViewGroup) a.findViewById(R.id.sp_type_change_period)).getChildAt(1);
        // setSelection(1, false) sets the position without animation; idle then runs the spinner's
        // selection callback, after which the position must still be 1.
        type.setSelection(1, false);
        idle();
        assertEquals(1, type.getSelectedItemPosition());
    }

    @Test
    public void rideIsCancelledWithItsReason() {
        ManagerCreateChangeActivity a = open(TODAY, Common.ManagerChangeType.CancelTrackChange);
        typeIn(a.findViewById(R.id.et_reason_of_change_period_of_change), "Road closed");
        // A cancel needs only its reason; a single Save sends it, with no period step between.
        clickSave(a);
        waitForSaved(a);

        assertTrue(store.ride(TODAY).cancelled);
        assertFalse(store.ride(TOMORROW).cancelled);
        // The newest entry in the store's change log is the one just sent, and its change object
        // carries the reason as comment.
        JsonObject change = store.changes().get(store.changes().size() - 1).body.getAsJsonObject("change");
        assertEquals("Road closed", change.get("comment").getAsString());
    }

    @Test
    public void passengerConfirmsNotComingInTheDialog() {
        StandInSupport.signIn("dana", "dana123");
        RideDetailsActivity details = Robolectric.buildActivity(RideDetailsActivity.class,
                RideDetailsActivity.newIntent(app(), ride(TODAY))).setup().get();
        details.findViewById(R.id.bt_not_coming).performClick();
        // The not-coming button starts the change screen; the same intent then opens two separate
        // screens below.
        Intent notComing = shadowOf(details).getNextStartedActivity();
        // Counted before either attempt, to show the first one sends nothing.
        int changesBefore = store.changes().size();

        // "Yes, keep my seat" leaves without sending
        ManagerCreateChangeActivity keep = open(notComing);
        // Save on this step only opens a confirmation dialog; its yes button finishes the screen.
        clickSave(keep);
        dialogButton(R.id.bt_yes_not_come_ensure).performClick();
        idle();
        assertTrue(keep.isFinishing());
        assertEquals(changesBefore, store.changes().size());

        ManagerCreateChangeActivity a = open(notComing);
        clickSave(a);
        // The no button goes on to send, and the screen finishes with the saved toast.
        dialogButton(R.id.bt_no_not_come_ensure).performClick();
        waitForSaved(a);
        // The passenger is marked not coming on today's ride only and stays among its passengers.
        assertTrue(store.ride(TODAY).notComing.contains(101L));
        assertTrue("still on the route", store.ride(TODAY).passengerIds().contains(101L));
        assertFalse(store.ride(TOMORROW).notComing.contains(101L));
    }

    @Test
    public void lockedRoutesRefusalIsShownAsAnError() {
        ManagerCreateChangeActivity a = open(LOCKED_TODAY, Common.ManagerChangeType.TimeChange);
        ((TimePicker) a.findViewById(R.id.time_picker_hour_change)).setHour(9);
        // The first Save moves to the period step once idle; the second sends the change, which
        // the store refuses for this ride.
        clickSave(a);
        idle();
        clickSave(a);

        TextView error = a.findViewById(R.id.tv_error_create_change);
        // The error view is shown after the reply arrives, so the test waits for it.
        waitFor("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.route_locked_error), error.getText().toString());
        // The screen stays open and the stored start stays at 8:00.
        assertFalse(a.isFinishing());
        assertEquals(LocalTime.of(8, 0), store.ride(LOCKED_TODAY).startTime);
    }

    @Test
    public void saveStaysDisabledUntilSomethingChanged() {
        ManagerCreateChangeActivity time = open(TODAY, Common.ManagerChangeType.TimeChange);
        TimePicker picker = time.findViewById(R.id.time_picker_hour_change);
        assertFalse(saveButton(time).isEnabled());
        // Save is on only while the picked time differs from the ride's own: hour 8 enables it,
        // going back to 7 disables it again.
        picker.setHour(8);
        assertTrue(saveButton(time).isEnabled());
        picker.setHour(7);
        assertFalse("back at the ride's own time", saveButton(time).isEnabled());

        ManagerCreateChangeActivity acc = open(TODAY, Common.ManagerChangeType.AccompanyChange);
        // Picking the ride's current accompany or company counts as no change.
        pick(R.id.tvd_select_acc_change, "Miri Golan");
        assertFalse("the ride's own accompany", saveButton(acc).isEnabled());

        ManagerCreateChangeActivity sc = open(TODAY, Common.ManagerChangeType.ShuttleCompanyChange);
        pick(R.id.tvd_select_sc_change, "Blue Line Shuttles");
        assertFalse("the ride's own company", saveButton(sc).isEnabled());
    }

    // ---- the path the screens share

    /** The driver on ride details' shuttle tab, or "" before the tab shows. */
    private static String shuttleDriver(RideDetailsActivity details) {
        Fragment tab = details.getSupportFragmentManager().findFragmentByTag("TAB_SHUTTLE");
        // Returns "" instead of failing while the tab is missing, has no view yet or its list is
        // empty, so waitFor can keep polling it.
        if (tab == null || tab.getView() == null) return "";
        RecyclerView rows = tab.getView().findViewById(R.id.list_participants_details);
        // A 1080 by 1920 layout suffices because only the first card is read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        if (rows.getChildCount() == 0) return "";
        return ((TextView) rows.getChildAt(0).findViewById(R.id.lay_participant_driver).findViewById(R.id.tv_name_participant)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted fragment transactions and
        // callbacks from clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ride as the rides list gets it from the stand-in (today's rides). */
    private static Ride ride(long rideId) {
        // The (Date) cast picks the overload for a null date; blockingFirst takes the first list
        // emitted.
        for (Ride r : app().getBackendManager().getRides((Date) null, null).blockingFirst().getRides())
            if (r.getRideId() == rideId)
                return r;
        throw new AssertionError("no ride " + rideId);
    }

    /** Opens the change as RideDetailsActivity does for a manager. */
    private ManagerCreateChangeActivity open(long rideId, Common.ManagerChangeType type) {
        return open(ManagerCreateChangeActivity.newIntent(app(), ride(rideId), type, null));
    }

    private ManagerCreateChangeActivity open(Intent intent) {
        // Each open replaces screen, so the helpers act on the most recently opened change screen.
        screen = Robolectric.buildActivity(ManagerCreateChangeActivity.class, intent).setup();
        idle();
        return screen.get();
    }

    private static View saveButton(ManagerCreateChangeActivity a) {
        return a.findViewById(R.id.bt_save_create_change);
    }

    private static void clickSave(ManagerCreateChangeActivity a) {
        // Checking enabled first means a test never clicks Save while the screen still counts
        // nothing as changed.
        assertTrue("Save is enabled", saveButton(a).isEnabled());
        saveButton(a).performClick();
        idle();
    }

    private static void waitForSaved(ManagerCreateChangeActivity a) {
        // Finishing alone could be another exit, so the latest toast must also be the success
        // text.
        waitFor("the change saved", a::isFinishing);
        assertEquals(a.getString(R.string.change_saved_successfully), ShadowToast.getTextOfLatestToast());
    }

    /** Save on the first step, then Save on the period step with its default (the next ride). */
    private static void saveThroughPeriod(ManagerCreateChangeActivity a) {
        clickSave(a);
        // The period step must have replaced the first step in the container before its own Save
        // is clicked.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fl_container_create_change)
                instanceof CreateChangePeriodFragment);
        clickSave(a);
        waitForSaved(a);
    }

    /**
     * Child 1 of the titled field is its EditText, and the text is set directly into it.
     */
    private static void typeIn(TitleEditTextULIB field, String text) {
        ((EditText) field.getChildAt(1)).setText(text);
    }

    /** A pick in a CustomSpinnerTitleULIB's spinner, as the user makes it. */
    private static void selectUserItem(ManagerCreateChangeActivity a, int spinnerId, int position) {
        // Child 1 of the titled spinner is the Spinner; its selection listener runs once idle
        // drains the looper.
        ViewGroup titled = a.findViewById(spinnerId);
        ((Spinner) titled.getChildAt(1)).setSelection(position);
        idle();
    }

    /**
     * Taps the step's row until its FindSelectObjActivity offers name (the lists load in the
     * background), taps that entry there and hands the result back. Returns the names offered.
     */
    private List<String> pick(int rowId, String name) {
        ManagerCreateChangeActivity host = screen.get();
        List<String> offered = new ArrayList<>();
        // A one-element array lets the lambda keep the last started intent, since captured locals
        // must be effectively final.
        Intent[] request = new Intent[1];
        waitFor(name + " offered", () -> {
            // Each poll taps the row again and takes the newest started intent; offered is cleared
            // so it holds only the latest list.
            host.findViewById(rowId).performClick();
            request[0] = shadowOf(host).getNextStartedActivity();
            offered.clear();
            if (request[0] != null)
                for (Object item : (List<?>) request[0].getSerializableExtra(FindSelectObjActivity.ITEMS))
                    offered.add(((iItemToBeFilteredULIB) item).nameToShow());
            return offered.contains(name);
        });
        // The change screen goes to the background before the picker is built, as on a device.
        leaveScreen();
        FindSelectObjActivity finder = Robolectric.buildActivity(FindSelectObjActivity.class, request[0]).setup().get();
        ((EditText) finder.findViewById(R.id.et_search_find_select)).setText(name);
        // Typing the name filters the list, and the RecyclerView is laid out by hand so the match
        // is among its children.
        RecyclerView rv = finder.findViewById(R.id.rv_find_select);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        View row = null;
        // If several rows show the name, the last one is kept.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (name.equals(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name_find_select_item)).getText().toString()))
                row = rv.getChildAt(i);
        assertNotNull(name + " shown", row);
        row.performClick();
        // A tap on a row finishes the picker with its result set, which is then handed back.
        assertTrue(finder.isFinishing());
        returnToScreen(request[0], shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());
        return offered;
    }

    /** Fills in CreatePersonActivity, which the step has just started, and hands its result back. */
    private void createPerson(String firstName, String lastName) {
        // The class check fails the test if the step started any other activity last.
        Intent request = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(CreatePersonActivity.class.getName(), request.getComponent().getClassName());
        leaveScreen();
        CreatePersonActivity create = Robolectric.buildActivity(CreatePersonActivity.class, request).setup().get();
        ((EditText) create.findViewById(R.id.et_first_name_create_person)).setText(firstName);
        ((EditText) create.findViewById(R.id.et_last_name_create_person)).setText(lastName);
        create.findViewById(R.id.bt_save_create_person).performClick();
        // The created person reaches the step only through the result handed back next.
        waitFor(firstName + " created", create::isFinishing);
        returnToScreen(request, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
    }

    /** The change screen goes to the background while a picker is on top. */
    private void leaveScreen() {
        // Saving instance state here checks that the steps keep their choices through a state
        // save, as a real backgrounding does.
        screen.pause().stop().saveInstanceState(new Bundle());
    }

    /** As Android returns: restarted, the result, then resumed. */
    private void returnToScreen(Intent request, int resultCode, Intent result) {
        // The result must arrive between restart and resume, since Android delivers
        // onActivityResult before onResume.
        screen.restart();
        shadowOf(screen.get()).receiveResult(request, resultCode, result);
        screen.resume();
        idle();
    }

    private static View dialogButton(int id) {
        // Idles first, so a dialog shown after the click is already the latest one recorded.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the not-coming dialog", dialog);
        return dialog.findViewById(id);
    }
}

/*
 * Exercises IBackendManager calls end to end against a ShiftApiStandIn started fresh for each
 * test. Each test signs in a seeded user, makes calls through the app's backend manager, and
 * blocks on the first emission of each observable. It then checks either the parsed reply or the
 * server's store directly through api.store(). Many replies are read as Gson JsonObjects through
 * StandInSupport.json, so fields are asserted by their wire names. State written by one call, such
 * as an approval or a favourite route, is read back through a later call or the store, so the
 * tests depend on the server's seed data and on each call finishing before the next.
 */
package com.selnenix.shiftapp.backend;

import static com.selnenix.shiftapp.StandInSupport.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.selnenix.shiftapi.standin.Seed;
import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.core.backend.IBackendManager;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.request.create_person.PersonAccompany;
import com.selnenix.shiftapp.model.request.create_person.PersonDriver;
import com.selnenix.shiftapp.model.request.ride_details.ApprovalParams;
import com.selnenix.shiftapp.model.request.ride_details.CheckInRequest;
import com.selnenix.shiftapp.model.request.ride_details.SaveAccEndTimeRequest;
import com.selnenix.shiftapp.model.response.find_person.ResponseCreateAcc;
import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;
import com.selnenix.shiftapp.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Approvals, audit and comments, people, ride calls, favourite routes and the account calls of
 * IBackendManager against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RideAndAccountCallsTest {

    /**
     * Started anew in setUp and shut down in tearDown, so no change to the store carries over from
     * one test to the next.
     */
    private ShiftApiStandIn api;
    private IBackendManager backend;

    @Before
    public void setUp() {
        api = StandInSupport.start();
        // Taken from the app StandInSupport provides, after start(), so every call in a test goes
        // through the app's own IBackendManager.
        backend = StandInSupport.app().getBackendManager();
    }

    @After
    public void tearDown() {
        api.shutdown();
    }

    /**
     * Returns now shifted by the given number of calendar days in the default time zone, keeping
     * the time of day; inDays(1) at 10:00 on a Monday gives 10:00 on Tuesday, and Calendar.add
     * rolls over month and year ends.
     */
    private static Date inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTime();
    }

    @Test
    public void managerApprovesAWaitingChangeSeenInTheAuditAndComments() {
        StandInSupport.signIn("moshe", "moshe123");
        ArrayList<Long> rides = new ArrayList<>(Arrays.asList(20012L, 20013L));
        // Asks for the audit of rides 20012 and 20013 as of tomorrow; the first entry of the
        // audits array is the seeded change 9001 on ride 20013, still waiting for approval.
        JsonObject audit = json(backend.getRoutesAudit(rides, inDays(1)).blockingFirst()).getAsJsonArray("audits").get(0).getAsJsonObject();
        assertEquals(9001, audit.get("id").getAsLong());
        assertEquals(20013, audit.get("rideId").getAsLong());
        assertEquals("Time", audit.get("changeType").getAsString());
        assertEquals("yoav (section commander)", audit.get("createdBy").getAsString());
        assertEquals(Common.ApprovalType.WaitingForApproval.getValue(), audit.get("approvalStatus").getAsInt());

        // Approving change 9001 with a comment must succeed, and a second audit read must then
        // report the same entry as Approved.
        assertTrue(backend.approveChange(new ApprovalParams(9001, true, "fine")).blockingFirst().isSuccessful());
        assertEquals(Common.ApprovalType.Approved.getValue(), json(backend.getRoutesAudit(rides, inDays(1)).blockingFirst()).getAsJsonArray("audits")
                .get(0).getAsJsonObject().get("approvalStatus").getAsInt());

        // Temporary comments for route 2001 as of now; only the first is read, as JSON, to check
        // its text, author and route id.
        JsonObject comment = json(backend.getTempComments(2001, new Date()).blockingFirst().get(0));
        assertEquals("Gate 3 is closed today, pick-up at gate 5", comment.get("comment").getAsString());
        assertEquals("Moshe Cohen", comment.get("createdBy").getAsString());
        assertEquals(2001, comment.get("routeId").getAsLong());
    }

    @Test
    public void peopleAreFoundByContactOrIdentityAndCreated() {
        StandInSupport.signIn("moshe", "moshe123");

        // Lookup by phone with an empty identity number; the whole reply is compared as its JSON
        // string, so a change in field order or an extra field fails this check.
        assertEquals("{\"found\":true,\"personId\":5101,\"firstName\":\"Dana\",\"lastName\":\"Levi\"}",
                json(backend.findPerson("+972-50-123-0101", "").blockingFirst()).toString());
        // Lookup by identity number with an empty phone, as an Accompany; findMemberWithCustomerId
        // makes the same kind of search for a Passenger on customer 12.
        assertEquals(109, json(backend.findMember("", "300000109", RoleType.Accompany).blockingFirst()).get("memberId").getAsLong());
        assertEquals(201, json(backend.findMemberWithCustomerId("", "300000201", RoleType.Passenger, 12).blockingFirst())
                .get("memberId").getAsLong());

        // Creating an accompany returns its new id and full name; the store then holds a person
        // under that id whose full name is the first and last name joined by a space.
        ResponseCreateAcc accompany = backend.createAccompany(new PersonAccompany("Rina", "Tal", "300000999", "050-7000999"))
                .blockingFirst();
        assertEquals("Rina Tal", accompany.getName());
        assertEquals("Rina Tal", api.store().person(accompany.getAccompanyId()).fullName());
        // The driver is created under shuttle company 302, and the store keeps that company id on
        // the new person.
        PersonDriver driver = backend.createDriver(new PersonDriver(302, "Ido", "Bar", "300000998", "052-7000998")).blockingFirst();
        assertEquals("Ido Bar", api.store().person(driver.getDriverId()).fullName());
        assertEquals(302, api.store().person(driver.getDriverId()).shuttleCompanyId);
    }

    @Test
    public void rideCallsAnswerFromTheRide() {
        StandInSupport.signIn("dana", "dana123");

        // Passengers of ride 20012 in the order returned; the first is member 101, Dana Levi, the
        // user signed in above.
        List<ShortPerson> passengers = backend.getPassengersOnRide(20012).blockingFirst().getPassengers();
        assertEquals(101, passengers.get(0).getId());
        assertEquals("Dana Levi", passengers.get(0).getName());

        // Closest station on ride 20012 to the given latitude and longitude, read by its id and
        // name.
        JsonObject closest = json(backend.getClosestStation(20012, 32.83, 35.06).blockingFirst());
        assertEquals(1002, closest.get("stationId").getAsInt());
        assertEquals("Kiryat Haim", closest.get("stationName").getAsString());

        // Checking in with the code QR-2001 while dana is signed in adds her member id 101 to the
        // ride's checkedIn set in the store.
        assertTrue(json(backend.checkInPassenger(new CheckInRequest(20012, "QR-2001")).blockingFirst()).get("success").getAsBoolean());
        assertTrue(api.store().ride(20012).checkedIn.contains(101L));
        // Start and end times are saved on the same ride; the start is only checked as set, while
        // the end comment must be stored exactly as sent.
        assertTrue(backend.saveAccompanyStartTime(20012).blockingFirst().isSuccessful());
        assertNotNull(api.store().ride(20012).accompanyStart);
        assertTrue(backend.saveAccompanyEndTime(new SaveAccEndTimeRequest(20012, "done")).blockingFirst().isSuccessful());
        assertEquals("done", api.store().ride(20012).accompanyEndComment);
    }

    @Test
    public void favouriteRoutesLanguageHealthStatementAndPushToken() {
        StandInSupport.signIn("dana", "dana123");
        // The seeded user record itself; the asserts below read its fields after each call, so
        // each call must write to this same object in the store.
        Seed.User dana = api.store().user("dana");

        assertTrue(backend.saveFavoriteRoute(2001).blockingFirst().isSuccessful());
        // Saving route 2001 leaves it as the only favourite; removing it afterwards leaves the
        // list empty.
        assertEquals(Collections.singletonList(2001L), dana.favoriteRoutes);
        assertTrue(backend.removeFavoriteRoute(2001).blockingFirst().isSuccessful());
        assertTrue(dana.favoriteRoutes.isEmpty());

        assertTrue(backend.sendUserLanguage("he").blockingFirst().isSuccessful());
        assertEquals("he", dana.language);
        assertTrue(backend.saveHealthStatement().blockingFirst().isSuccessful());
        assertTrue(dana.healthStatementSaved);

        // Resetting the push token stores the given subscription id together with this device's id
        // as CommonUtils.getDeviceId gives it.
        assertTrue(backend.resetPushToken("subscription-1").blockingFirst().isSuccessful());
        assertEquals("subscription-1", dana.pushSubscriptionId);
        assertEquals(CommonUtils.getDeviceId(StandInSupport.app()), dana.pushDeviceId);
    }
}

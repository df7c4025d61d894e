package com.selnenix.shiftapp.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnenix.shiftapi.standin.Seed;
import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapi.standin.StandInStore;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.core.backend.IBackendManager;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.request.create_person.PersonAccompany;
import com.selnenix.shiftapp.model.request.create_person.PersonDriver;
import com.selnenix.shiftapp.model.request.ride_details.ApprovalParams;
import com.selnenix.shiftapp.model.request.ride_details.CheckInRequest;
import com.selnenix.shiftapp.model.request.ride_details.SaveAccEndTimeRequest;
import com.selnenix.shiftapp.model.response.GenericResponse;
import com.selnenix.shiftapp.model.response.find_person.FindMemberResponse;
import com.selnenix.shiftapp.model.response.find_person.FindPersonResponse;
import com.selnenix.shiftapp.model.response.find_person.ResponseCreateAcc;
import com.selnenix.shiftapp.model.response.ride_details.ClosestStationResponse;
import com.selnenix.shiftapp.model.response.ride_details.RouteAuditResponse;
import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;
import com.selnenix.shiftapp.modules.rides.model.RideComment;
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

import retrofit2.HttpException;

/**
 * Approvals, audit and comments, people, ride calls, favourite routes and the account calls of
 * IBackendManager against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RideAndAccountCallsTest {

    private ShiftApiStandIn api;
    private IBackendManager backend;

    @Before
    public void setUp() {
        api = StandInSupport.start();
        backend = StandInSupport.app().getBackendManager();
    }

    @After
    public void tearDown() {
        api.shutdown();
    }

    private static Date inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTime();
    }

    @Test
    public void managerApprovesAWaitingChangeSeenInTheAuditAndComments() {
        // A passenger may not approve.
        StandInSupport.signIn("dana", "dana123");
        assertEquals(403, backend.approveChange(new ApprovalParams(9001, true, "fine")).blockingFirst().code());

        StandInSupport.signIn("moshe", "moshe123");
        ArrayList<Long> rides = new ArrayList<>(Arrays.asList(20012L, 20013L));
        RouteAuditResponse.RouteAudit audit = backend.getRoutesAudit(rides, inDays(1)).blockingFirst().getAudits().get(0);
        assertEquals(9001, audit.getId());
        assertEquals(20013, audit.getRideId());
        assertEquals("Time", audit.getChangeType());
        assertTrue(audit.getDescription().endsWith("Road works on Route 4"));
        assertEquals("yoav (section commander)", audit.getCreatedBy());
        assertNotNull(audit.getCreatedAt());
        assertEquals(1, audit.getApprovalStatus());
        assertTrue(backend.getRoutesAudit(rides, new Date()).blockingFirst().getAudits().isEmpty());

        assertTrue(backend.approveChange(new ApprovalParams(9001, true, "fine")).blockingFirst().isSuccessful());
        assertEquals(2, backend.getRoutesAudit(rides, inDays(1)).blockingFirst().getAudits().get(0).getApprovalStatus());
        assertEquals(400, backend.approveChange(new ApprovalParams(9001, false, "late")).blockingFirst().code());
        assertEquals(404, backend.approveChange(new ApprovalParams(1, true, "")).blockingFirst().code());

        List<RideComment> today = backend.getTempComments(2001, new Date()).blockingFirst();
        assertEquals(1, today.size());
        assertEquals("Gate 3 is closed today, pick-up at gate 5", today.get(0).getComment());
        assertEquals("Moshe Cohen", today.get(0).getCreatedBy());
        assertEquals(2001, today.get(0).getRouteId());
        RideComment tomorrow = backend.getTempComments(2001, inDays(1)).blockingFirst().get(0);
        assertEquals("Road works on Route 4", tomorrow.getComment());
        assertEquals(9001, tomorrow.getId());
        assertTrue(backend.getTempComments(2002, new Date()).blockingFirst().isEmpty());
    }

    @Test
    public void peopleAreFoundByContactOrIdentityAndCreated() {
        StandInSupport.signIn("moshe", "moshe123");

        FindPersonResponse dana = backend.findPerson("+972-50-123-0101", "").blockingFirst();
        assertTrue(dana.isFound());
        assertEquals(5101, dana.getPersonId());
        assertEquals("Levi", dana.getLastName());
        assertEquals("Miri", backend.findPerson("", "300000109").blockingFirst().getFirstName());
        assertFalse(backend.findPerson("000", "1").blockingFirst().isFound());

        FindMemberResponse miri = backend.findMember("", "300000109", RoleType.Accompany).blockingFirst();
        assertEquals(109, miri.getMemberId());
        assertFalse(backend.findMember("", "300000109", RoleType.Passenger).blockingFirst().isFound());
        assertFalse(backend.findMemberWithCustomerId("", "300000101", RoleType.Passenger, 12).blockingFirst().isFound());
        assertEquals(201, backend.findMemberWithCustomerId("", "300000201", RoleType.Passenger, 12).blockingFirst().getMemberId());

        ResponseCreateAcc accompany = backend.createAccompany(new PersonAccompany("Rina", "Tal", "300000999", "050-7000999"))
                .blockingFirst();
        assertEquals("Rina Tal", accompany.getName());
        assertEquals(accompany.getAccompanyId(), backend.findMember("0507000999", "", RoleType.Accompany).blockingFirst().getMemberId());

        PersonDriver driver = backend.createDriver(new PersonDriver(302, "Ido", "Bar", "300000998", "052-7000998")).blockingFirst();
        assertTrue(driver.getDriverId() > 0);
        assertEquals(302, driver.getShuttleCompanyId());
        assertEquals("Ido", driver.getFirstName());
        assertEquals(driver.getDriverId(), backend.findMember("", "300000998", RoleType.Driver).blockingFirst().getMemberId());
        try {
            backend.createDriver(new PersonDriver(999, "No", "Company", "1", "")).blockingFirst();
            throw new AssertionError("a driver of an unknown company was created");
        } catch (HttpException e) {
            assertEquals(400, e.code());
        }
    }

    @Test
    public void rideCallsAnswerFromTheRide() {
        StandInSupport.signIn("dana", "dana123");

        List<ShortPerson> passengers = backend.getPassengersOnRide(20012).blockingFirst().getPassengers();
        assertEquals(3, passengers.size());
        assertEquals(101, passengers.get(0).getId());
        assertEquals("Dana Levi", passengers.get(0).getName());

        // The query key is rideId, whatever the parameter is called.
        ClosestStationResponse closest = backend.getClosestStation(20012, 32.83, 35.06).blockingFirst();
        assertEquals(1002, closest.getStationId());
        assertEquals("Kiryat Haim", closest.getStationName());
        assertEquals(35.064, closest.getLongitude(), 1e-6);
        assertTrue(closest.getDistance() > 0 && closest.getDistance() < 1000);

        GenericResponse wrong = backend.checkInPassenger(new CheckInRequest(20012, "QR-2003")).blockingFirst();
        assertFalse(wrong.isSuccess());
        assertEquals("The code does not belong to this ride", wrong.getMessage());
        assertTrue(backend.checkInPassenger(new CheckInRequest(20012, "QR-2001")).blockingFirst().isSuccess());
        assertTrue(api.store().ride(20012).checkedIn.contains(101L));

        assertEquals(400, backend.saveAccompanyEndTime(new SaveAccEndTimeRequest(20012, "early")).blockingFirst().code());
        assertTrue(backend.saveAccompanyStartTime(20012).blockingFirst().isSuccessful());
        assertNotNull(api.store().ride(20012).accompanyStart);
        assertTrue(backend.saveAccompanyEndTime(new SaveAccEndTimeRequest(20012, "done")).blockingFirst().isSuccessful());
        StandInStore.Ride ride = api.store().ride(20012);
        assertNotNull(ride.accompanyEnd);
        assertEquals("done", ride.accompanyEndComment);
    }

    @Test
    public void favouriteRoutesLanguageHealthStatementAndPushToken() {
        StandInSupport.signIn("dana", "dana123");
        Seed.User dana = api.store().user("dana");

        assertTrue(backend.saveFavoriteRoute(2001).blockingFirst().isSuccessful());
        assertEquals(Collections.singletonList(2001L), dana.favoriteRoutes);
        assertEquals(404, backend.saveFavoriteRoute(999).blockingFirst().code());
        assertTrue(backend.removeFavoriteRoute(2001).blockingFirst().isSuccessful());
        assertTrue(dana.favoriteRoutes.isEmpty());
        assertEquals(404, backend.removeFavoriteRoute(2001).blockingFirst().code());

        assertTrue(backend.sendUserLanguage("he").blockingFirst().isSuccessful());
        assertEquals("he", dana.language);
        assertTrue(backend.saveHealthStatement().blockingFirst().isSuccessful());
        assertTrue(dana.healthStatementSaved);

        // A successful reset reaches onNext.
        assertTrue(backend.resetPushToken("subscription-1").blockingFirst().isSuccessful());
        assertEquals("subscription-1", dana.pushSubscriptionId);
        assertEquals(CommonUtils.getDeviceId(StandInSupport.app()), dana.pushDeviceId);
    }
}

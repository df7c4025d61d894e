package com.selnenix.shiftapp.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapi.standin.StandInStore;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.core.backend.IBackendManager;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.entities.Address;
import com.selnenix.shiftapp.model.request.hugim_reservation.EditHugimReservation;
import com.selnenix.shiftapp.model.request.hugim_reservation.SaveHugimReservation;
import com.selnenix.shiftapp.model.response.reservation.Branch;
import com.selnenix.shiftapp.model.response.reservation.BranchId;
import com.selnenix.shiftapp.model.response.reservation.BranchesResponse;
import com.selnenix.shiftapp.model.response.reservation.CreateReservation;
import com.selnenix.shiftapp.model.response.reservation.ReservationInformation;
import com.selnenix.shiftapp.model.response.reservation.ReservationUserInformation;
import com.selnenix.shiftapp.model.response.reservation.Shift;
import com.selnenix.shiftapp.model.response.reservation.TimeOverlappingResponse;
import com.selnenix.shiftapp.model.response.reservation.ValidateTimeRequest;
import com.selnenix.shiftapp.model.response.reservation.army.ReservationArmyListResponse;
import com.selnenix.shiftapp.model.response.reservation.hugim.HugimMunicipalityInitialData;
import com.selnenix.shiftapp.model.response.reservation.hugim.HugimStations;
import com.selnenix.shiftapp.model.response.reservation.hugim.ShiftId;
import com.selnenix.shiftapp.model.response.reservation.hugim.Station;
import com.selnenix.shiftapp.model.response.reservation.hugim.StationId;
import com.selnenix.shiftapp.model.response.login.TokenResponse;
import com.selnenix.shiftapp.modules.reservation.model.army.ArmyReservationTime;
import com.selnenix.shiftapp.modules.reservation.model.army.ReservationArmy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.HttpException;

/**
 * The reservation calls of IBackendManager (regular, army, municipality, business) against the
 * stand-in: what the app sends is stored and comes back parsed into the app's models.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationCallsTest {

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

    private static String day(int offset) {
        return LocalDate.now().plusDays(offset) + "T00:00:00";
    }

    private static ReservationInformation find(List<ReservationInformation> list, long shiftId) {
        for (ReservationInformation r : list) if (r.getShiftId() == shiftId) return r;
        return null;
    }

    private static Shift shift(List<Shift> list, int shiftId) {
        for (Shift s : list) if (s.getShiftId() == shiftId) return s;
        return null;
    }

    @Test
    public void regularReservationsAreSavedListedEditedAndDeletedAndFavouritesKept() {
        StandInSupport.signIn("dana", "dana123");

        // Favourite address, branch and shift come back with the user's information.
        ReservationUserInformation info = backend.getReservationUserInformation().blockingFirst();
        assertEquals(2, info.getAddresses().size());
        assertEquals("Home", info.getFavoriteAddresses().get(0).getName());
        assertTrue(backend.saveFavouriteAddress(new Address(2, "Gym", "5 Moriah Blvd, Haifa", 32.795, 34.987))
                .blockingFirst().isSuccessful());
        info = backend.getReservationUserInformation().blockingFirst();
        assertEquals(2, info.getFavoriteAddresses().size());
        assertEquals("5 Moriah Blvd, Haifa", info.getFavoriteAddresses().get(1).getAddress());
        assertTrue(backend.deleteFavouriteAddress(2).blockingFirst().isSuccessful());

        assertTrue(backend.saveFavouriteBranch(new BranchId(802)).blockingFirst().isSuccessful());
        BranchesResponse branches = backend.getAllBranches().blockingFirst();
        assertEquals(2, branches.getBranches().size());
        Branch favourite = branches.getFavoritesBranches().get(0);
        assertEquals(802, favourite.getId());
        assertEquals("Tel Aviv Office", favourite.getName());
        assertEquals(32.0636, favourite.getLatitude(), 1e-6);
        assertTrue(backend.deleteFavouriteBranch(802).blockingFirst().isSuccessful());
        assertEquals(404, backend.deleteFavouriteBranch(802).blockingFirst().code());

        assertTrue(backend.saveFavoriteShift(new ShiftId(502)).blockingFirst().isSuccessful());
        List<Shift> shifts = backend.getShifts(2, null, 801).blockingFirst();
        assertEquals(2, shifts.size());
        Shift evening = shift(shifts, 502);
        assertEquals("Evening shift", evening.getName());
        assertEquals("15:00", evening.getStartTime());
        assertEquals("23:00", evening.getEndTime());
        assertTrue(evening.isFavorite());
        assertFalse(shift(shifts, 501).isFavorite());
        assertTrue(backend.deleteFavoriteShift(502).blockingFirst().isSuccessful());

        // The available dates are the shift's week days (Sunday to Thursday).
        List<Date> dates = backend.getAvailableDatesForShift(501, 1, null).blockingFirst();
        assertFalse(dates.isEmpty());
        Calendar calendar = Calendar.getInstance();
        for (Date d : dates) {
            calendar.setTime(d);
            assertTrue(calendar.get(Calendar.DAY_OF_WEEK) <= Calendar.THURSDAY);
        }

        // The evening shift coming back does not meet the stored morning and activity reservations.
        ValidateTimeRequest evenings = new ValidateTimeRequest(502, Collections.singletonList(2), day(1), day(7), new ArrayList<>());
        assertFalse(backend.createReservationValidateTime(evenings).blockingFirst().isOverlapping());
        assertTrue(backend.createReservation(new CreateReservation(502, Collections.singletonList(2), day(1), day(7),
                new ArrayList<>(), 1, 2)).blockingFirst().isSuccessful());
        TimeOverlappingResponse overlap = backend.createReservationValidateTime(evenings).blockingFirst();
        assertTrue(overlap.isOverlapping());
        assertTrue(overlap.getMessage().contains("Evening shift"));
        // A morning shift overlaps the seeded reservation.
        assertTrue(backend.createReservationValidateTime(new ValidateTimeRequest(501, Collections.singletonList(1), day(1),
                day(7), new ArrayList<>())).blockingFirst().isOverlapping());

        ReservationInformation listed = find(backend.getReservationList().blockingFirst().getReservations(), 502);
        assertNotNull(listed);
        assertEquals("Harbor HQ", listed.getBranchName());
        ReservationInformation read = backend.getReservationInformation(String.valueOf(listed.getId())).blockingFirst();
        assertEquals("Evening shift", read.getShiftName());
        assertEquals(Collections.singletonList(2), read.getDirections());
        assertEquals(day(7), read.getToDate());
        assertEquals(2, read.getDropOffAddressId());

        read.setShiftId(503);
        assertTrue(backend.editReservation(read).blockingFirst().isSuccessful());
        read = backend.getReservationInformation(String.valueOf(listed.getId())).blockingFirst();
        assertEquals("Office hours", read.getShiftName());
        assertEquals("Tel Aviv Office", read.getBranchName());

        assertTrue(backend.deleteReservation(String.valueOf(read.getId())).blockingFirst().isSuccessful());
        assertNull(find(backend.getReservationList().blockingFirst().getReservations(), 503));
        assertEquals(404, backend.deleteReservation(String.valueOf(read.getId())).blockingFirst().code());
        try {
            backend.getReservationInformation(String.valueOf(read.getId())).blockingFirst();
            throw new AssertionError("a deleted reservation was read");
        } catch (HttpException e) {
            assertEquals(404, e.code());
        }
    }

    @Test
    public void armyReservationsAreMadeForTheBasesTimes() {
        StandInSupport.signIn("moshe", "moshe123");
        TokenResponse army = backend.switchCustomerRole("12", "10").blockingFirst();
        SPManager.getInstance(StandInSupport.app()).setTokenAuthorization(army.getAccessToken());

        List<Branch> bases = backend.getArmyReservationInitialData().blockingFirst().getBranches();
        assertEquals(Arrays.asList("Base Tavor", "Base Ramon"), Arrays.asList(bases.get(0).getName(), bases.get(1).getName()));
        List<Date> dates = backend.getArmyReservationDates(852).blockingFirst().getDates();
        assertFalse(dates.isEmpty());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dates.get(0));
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        assertTrue(weekDay == Calendar.SUNDAY || weekDay == Calendar.THURSDAY);

        String date = LocalDate.now().plusDays(3) + "T00:00:00";
        List<ArmyReservationTime> going = backend.getArmyReservationTimes(date, 1, 851).blockingFirst();
        assertEquals(601, going.get(0).getId());
        assertEquals("08:00", going.get(0).getTime());
        assertEquals("17:00", backend.getArmyReservationTimes(date, 2, 851).blockingFirst().get(0).getTime());

        assertTrue(backend.createReservationArmy(new ReservationArmy(0, 851, date, 601, 2)).blockingFirst().isSuccessful());
        assertEquals(400, backend.createReservationArmy(new ReservationArmy(0, 999, date, 601, 2)).blockingFirst().code());
        ReservationArmyListResponse list = backend.getReservationListArmy().blockingFirst();
        assertEquals(2, list.getReservations().size());
        ReservationArmy seeded = list.getReservations().get(0);
        assertEquals(7002, seeded.getId());
        assertEquals(601, seeded.getTimeId());
        assertNotNull(seeded.getDate());
        ReservationArmy made = list.getReservations().get(1);
        assertEquals(851, made.getBranchId());
        assertEquals(2, made.getDirection());

        assertTrue(backend.editReservationArmy(new ReservationArmy(made.getId(), 851, date, 601, 1)).blockingFirst().isSuccessful());
        ReservationArmy read = backend.getReservationArmy(String.valueOf(made.getId())).blockingFirst();
        assertEquals(1, read.getDirection());
        assertEquals(date, read.getDate());
    }

    @Test
    public void municipalityReservationsAndStations() {
        StandInSupport.signIn("dana", "dana123");

        HugimMunicipalityInitialData initial = backend.getInitialDataAboutMunicipality().blockingFirst();
        assertEquals("Harbor Logistics", initial.getMunicipalityName());
        assertEquals(Arrays.asList(1, 2), initial.getDirections());
        assertEquals(14, initial.getMaxDaysAhead());
        assertEquals("Home", backend.getInitialDataAboutAddress().blockingFirst().getFavoriteAddresses().get(0).getName());
        assertEquals(2, backend.getActivityCenters().blockingFirst().getBranches().size());
        Shift activity = backend.getHugimActivities(802).blockingFirst().getActivities().get(0);
        assertEquals(701, activity.getShiftId());
        assertEquals("Youth football", activity.getName());
        assertEquals(14, backend.getHugimAvailableDate(701, Collections.singletonList(1)).blockingFirst().getDates().size());
        assertTrue(backend.getHugimAvailableDate(701, Collections.singletonList(3)).blockingFirst().getDates().isEmpty());

        assertTrue(backend.saveFavoriteStation(new StationId(1002)).blockingFirst().isSuccessful());
        HugimStations stations = backend.getHugimStations().blockingFirst();
        assertTrue(stations.getStations().size() >= 5);
        Station favourite = stations.getFavoriteStations().get(0);
        assertEquals(1002, favourite.getStationId());
        assertEquals("Kiryat Haim", favourite.getName());
        assertEquals(32.829, favourite.getLatitude(), 1e-6);
        assertTrue(backend.deleteFavoriteStation(1002).blockingFirst().isSuccessful());

        // The seeded activity reservation (in three days, going) answers the validation.
        TimeOverlappingResponse overlap = backend.createHugimReservationValidateTime(new ValidateTimeRequest(701,
                Collections.singletonList(1), day(3), day(3), new ArrayList<>())).blockingFirst();
        assertTrue(overlap.isOverlapping());
        assertTrue(overlap.getMessage().contains("7003"));
        assertFalse(backend.createHugimReservationValidateTime(new ValidateTimeRequest(701,
                Collections.singletonList(2), day(3), day(3), new ArrayList<>())).blockingFirst().isOverlapping());

        assertTrue(backend.saveHugimReservation(new SaveHugimReservation(701, 1002, Collections.singletonList(2),
                Arrays.asList(day(4), day(5)))).blockingFirst().isSuccessful());
        long id = 0;
        for (StandInStore.Reservation r : api.store().reservations()) if (r.id != 7003 && r.kind.equals("municipality")) id = r.id;
        EditHugimReservation saved = backend.getReservationById(String.valueOf(id)).blockingFirst();
        assertEquals(1002, saved.getStationId());
        assertEquals(Arrays.asList(day(4), day(5)), saved.getDates());
        saved.setStationId(1003);
        assertTrue(backend.editHugimReservation(saved).blockingFirst().isSuccessful());
        assertEquals(1003, backend.getReservationById(String.valueOf(id)).blockingFirst().getStationId());
        assertEquals(day(3), backend.getReservationById("7003").blockingFirst().getDates().get(0));
    }

    @Test
    public void businessReservationDataComesFromTheCustomer() {
        StandInSupport.signIn("moshe", "moshe123");

        JsonObject initial = backend.initialBusinessReservation().blockingFirst().body();
        assertEquals(2, initial.getAsJsonArray("branches").size());
        assertEquals(3, initial.getAsJsonArray("shifts").size());
        assertEquals(14, initial.get("maxDaysAhead").getAsInt());
        HugimStations stations = backend.getBusinessReservationStations().blockingFirst();
        assertEquals(1001, stations.getStations().get(0).getStationId());
        assertEquals("Carmel Center", stations.getStations().get(0).getName());
        assertTrue(stations.getFavoriteStations().isEmpty());
    }
}

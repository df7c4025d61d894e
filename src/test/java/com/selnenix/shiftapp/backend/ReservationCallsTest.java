package com.selnenix.shiftapp.backend;

import static com.selnenix.shiftapp.StandInSupport.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapi.standin.StandInStore;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.core.backend.IBackendManager;
import com.selnenix.shiftapp.model.entities.Address;
import com.selnenix.shiftapp.model.request.hugim_reservation.EditHugimReservation;
import com.selnenix.shiftapp.model.request.hugim_reservation.SaveHugimReservation;
import com.selnenix.shiftapp.model.response.login.TokenResponse;
import com.selnenix.shiftapp.model.response.reservation.BranchId;
import com.selnenix.shiftapp.model.response.reservation.CreateReservation;
import com.selnenix.shiftapp.model.response.reservation.ReservationInformation;
import com.selnenix.shiftapp.model.response.reservation.ValidateTimeRequest;
import com.selnenix.shiftapp.model.response.reservation.hugim.ShiftId;
import com.selnenix.shiftapp.model.response.reservation.hugim.StationId;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.services.iShiftApiService;
import com.selnenix.shiftapp.modules.reservation.model.army.ReservationArmy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The reservation calls of IBackendManager (regular, army, municipality, business) against the
 * stand-in: what the app sends is stored, and the answers are parsed into the app's models.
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
        // ISO date plus midnight; for example, day(7) is the date a week from today followed by
        // T00:00:00.
        return LocalDate.now().plusDays(offset) + "T00:00:00";
    }

    /** The body the app sent for the newest stored reservation of the kind. */
    private JsonObject lastSent(String kind) {
        StandInStore.Reservation last = null;
        // Keeps the last match in the order the store lists them; at least one reservation of the
        // kind must exist.
        for (StandInStore.Reservation r : api.store().reservations()) if (r.kind.equals(kind)) last = r;
        return last.data;
    }

    @Test
    public void regularReservationsAndFavourites() {
        StandInSupport.signIn("dana", "dana123");

        assertTrue(backend.saveFavouriteAddress(new Address(2, "Gym", "5 Moriah Blvd, Haifa", 32.795, 34.987))
                .blockingFirst().isSuccessful());
        // The saved gym is expected second, after the address dana already has.
        JsonObject gym = json(backend.getReservationUserInformation().blockingFirst()).getAsJsonArray("favoriteAddresses")
                .get(1).getAsJsonObject();
        assertEquals("5 Moriah Blvd, Haifa", gym.get("address").getAsString());
        assertEquals(32.795, gym.get("latitude").getAsDouble(), 1e-6);
        assertTrue(backend.deleteFavouriteAddress(2).blockingFirst().isSuccessful());

        assertTrue(backend.saveFavouriteBranch(new BranchId(802)).blockingFirst().isSuccessful());
        JsonObject branch = json(backend.getAllBranches().blockingFirst().getFavoritesBranches().get(0));
        assertEquals(802, branch.get("id").getAsInt());
        assertEquals("Tel Aviv Office", branch.get("name").getAsString());
        assertTrue(backend.deleteFavouriteBranch(802).blockingFirst().isSuccessful());

        assertTrue(backend.saveFavoriteShift(new ShiftId(502)).blockingFirst().isSuccessful());
        JsonObject evening = json(backend.getShifts(2, null, 801).blockingFirst().get(1));
        // Compared as a whole string, so the field order, the times and favorite true all have to
        // match what the app received.
        assertEquals("{\"shiftId\":502,\"name\":\"Evening shift\",\"startTime\":\"15:00\",\"endTime\":\"23:00\",\"favorite\":true}",
                evening.toString());
        assertTrue(backend.deleteFavoriteShift(502).blockingFirst().isSuccessful());
        assertTrue(!backend.getAvailableDatesForShift(501, 1, null).blockingFirst().isEmpty());

        // The stored body is then checked by its JSON names: the shift, the end date and the
        // drop-off address id 2.
        assertTrue(backend.createReservation(new CreateReservation(502, Collections.singletonList(2), day(1), day(7),
                new ArrayList<>(), 1, 2)).blockingFirst().isSuccessful());
        JsonObject sent = lastSent("regular");
        assertEquals(502, sent.get("shiftId").getAsInt());
        assertEquals(day(7), sent.get("toDate").getAsString());
        assertEquals(2, sent.get("dropOffAddressId").getAsInt());
        // The same shift and days as the reservation just made must be reported as overlapping,
        // with a message naming that shift.
        JsonObject overlap = json(backend.createReservationValidateTime(new ValidateTimeRequest(502,
                Collections.singletonList(2), day(1), day(7), new ArrayList<>())).blockingFirst());
        assertTrue(overlap.get("overlapping").getAsBoolean());
        assertTrue(overlap.get("message").getAsString().contains("Evening shift"));

        // The new reservation is expected second in the list; its id is read as a string because
        // the detail and delete calls take one.
        String id = json(backend.getReservationList().blockingFirst()).getAsJsonArray("reservations").get(1)
                .getAsJsonObject().get("id").getAsString();
        JsonObject read = json(backend.getReservationInformation(id).blockingFirst());
        assertEquals("Evening shift", read.get("shiftName").getAsString());
        assertEquals("[2]", read.get("directions").toString());
        read.addProperty("shiftId", 503);
        // The edited JSON is turned back into ReservationInformation, so only fields that model
        // carries reach the edit; the store must then hold shift 503.
        assertTrue(backend.editReservation(iShiftApiService.Factory.getGson().fromJson(read, ReservationInformation.class))
                .blockingFirst().isSuccessful());
        assertEquals(503, lastSent("regular").get("shiftId").getAsInt());
        assertTrue(backend.deleteReservation(id).blockingFirst().isSuccessful());
        // The list had at least two entries before the delete, so one left means exactly the new
        // one was removed.
        assertEquals(1, json(backend.getReservationList().blockingFirst()).getAsJsonArray("reservations").size());
    }

    @Test
    public void armyReservationsAreMadeForTheBasesTimes() {
        StandInSupport.signIn("moshe", "moshe123");
        // The role switch only returns a token; storing it in preferences is what makes the
        // following calls act as customer 12 with role 10.
        TokenResponse army = backend.switchCustomerRole("12", "10").blockingFirst();
        SPManager.getInstance(StandInSupport.app()).setTokenAuthorization(army.getAccessToken());

        assertEquals("Base Tavor", json(backend.getArmyReservationInitialData().blockingFirst()).getAsJsonArray("branches")
                .get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(json(backend.getArmyReservationDates(852).blockingFirst()).getAsJsonArray("dates").size() > 0);
        String date = day(3);
        // The first time for that date, direction and branch, compared as an exact JSON string.
        assertEquals("{\"id\":601,\"time\":\"08:00\"}", json(backend.getArmyReservationTimes(date, 1, 851).blockingFirst().get(0)).toString());

        assertTrue(backend.createReservationArmy(new ReservationArmy(0, 851, date, 601, 2)).blockingFirst().isSuccessful());
        JsonObject sent = lastSent("army");
        assertEquals(851, sent.get("branchId").getAsInt());
        assertEquals(2, sent.get("direction").getAsInt());
        // As with regular reservations, the one just made is expected second in the list.
        JsonObject made = json(backend.getReservationListArmy().blockingFirst()).getAsJsonArray("reservations").get(1).getAsJsonObject();
        assertEquals(date, made.get("date").getAsString());

        assertTrue(backend.editReservationArmy(new ReservationArmy(made.get("id").getAsInt(), 851, date, 601, 1)).blockingFirst().isSuccessful());
        // Edited from direction 2 to 1, and a fresh read must show 1.
        assertEquals(1, json(backend.getReservationArmy(made.get("id").getAsString()).blockingFirst()).get("direction").getAsInt());
    }

    @Test
    public void municipalityReservationsAndStations() {
        StandInSupport.signIn("dana", "dana123");

        assertEquals("{\"municipalityName\":\"Harbor Logistics\",\"directions\":[1,2],\"maxDaysAhead\":14}",
                json(backend.getInitialDataAboutMunicipality().blockingFirst()).toString());
        assertEquals("Home", json(backend.getInitialDataAboutAddress().blockingFirst()).getAsJsonArray("favoriteAddresses")
                .get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(2, json(backend.getActivityCenters().blockingFirst()).getAsJsonArray("branches").size());
        assertEquals("Youth football", json(backend.getHugimActivities(802).blockingFirst()).getAsJsonArray("activities")
                .get(0).getAsJsonObject().get("name").getAsString());
        // Fourteen dates, the same number as maxDaysAhead above.
        assertEquals(14, json(backend.getHugimAvailableDate(701, Collections.singletonList(1)).blockingFirst()).getAsJsonArray("dates").size());

        assertTrue(backend.saveFavoriteStation(new StationId(1002)).blockingFirst().isSuccessful());
        JsonObject station = json(backend.getHugimStations().blockingFirst()).getAsJsonArray("favoriteStations").get(0).getAsJsonObject();
        assertEquals("Kiryat Haim", station.get("name").getAsString());
        assertTrue(backend.deleteFavoriteStation(1002).blockingFirst().isSuccessful());
        assertTrue(json(backend.createHugimReservationValidateTime(new ValidateTimeRequest(701,
                Collections.singletonList(1), day(3), day(3), new ArrayList<>())).blockingFirst()).get("overlapping").getAsBoolean());

        assertTrue(backend.saveHugimReservation(new SaveHugimReservation(701, 1002, Collections.singletonList(2),
                Arrays.asList(day(4), day(5)))).blockingFirst().isSuccessful());
        JsonObject saved = lastSent("municipality");
        assertEquals(1002, saved.get("stationId").getAsInt());
        String id = null;
        // Matches by identity with the body lastSent returned, which gives the store id of that
        // reservation; id stays null if nothing matches.
        for (StandInStore.Reservation r : api.store().reservations()) if (r.data == saved) id = String.valueOf(r.id);
        JsonObject read = json(backend.getReservationById(id).blockingFirst());
        // Compared as parsed JSON arrays, so the order of the two dates matters but spacing does
        // not.
        assertEquals(JsonParser.parseString("[\"" + day(4) + "\",\"" + day(5) + "\"]"), read.get("dates"));
        read.addProperty("stationId", 1003);
        assertTrue(backend.editHugimReservation(iShiftApiService.Factory.getGson().fromJson(read, EditHugimReservation.class))
                .blockingFirst().isSuccessful());
        // After the edit, a fresh read must show the new station 1003.
        assertEquals(1003, json(backend.getReservationById(id).blockingFirst()).get("stationId").getAsInt());
    }

    @Test
    public void businessReservationDataComesFromTheCustomer() {
        StandInSupport.signIn("moshe", "moshe123");

        // This call answers with a Response whose body is already a JsonObject, so it is read
        // without json().
        JsonObject initial = backend.initialBusinessReservation().blockingFirst().body();
        assertEquals(3, initial.getAsJsonArray("shifts").size());
        JsonObject station = json(backend.getBusinessReservationStations().blockingFirst()).getAsJsonArray("stations").get(0).getAsJsonObject();
        assertEquals(1001, station.get("stationId").getAsInt());
        assertEquals("Carmel Center", station.get("name").getAsString());
    }
}

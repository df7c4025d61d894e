/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

/**
 * Reservations and favourites: regular (/api/Mobile/Reservation...), army (.../Army...),
 * municipality "Hugim" (.../Municipality...) and business (.../Initial, .../Stations).
 * Reservations belong to the acting member and are kept with the JSON the app sent.
 */
final class Reservations {

    static final String REGULAR = "regular";
    static final String ARMY = "army";
    static final String MUNICIPALITY = "municipality";
    /** How many days ahead dates are offered. */
    static final int DAYS_AHEAD = 14;

    private final StandInStore store;

    private Reservations(StandInStore store) {
        this.store = store;
    }

    static void register(Router r, StandInStore store) {
        Reservations h = new Reservations(store);
        String base = "/api/Mobile/Reservation";
        r.auth("GET", base, h::getRegular);
        r.auth("POST", base, h::createRegular);
        r.auth("PUT", base, h::editRegular);
        r.auth("DELETE", base, h::delete);
        r.auth("GET", base + "/List", h::listRegular);
        r.auth("POST", base + "/ValidateTime", h::validateTime);
        r.auth("GET", base + "/Addresses", h::addresses);
        r.auth("POST", base + "/FavoriteAddress", h::saveFavoriteAddress);
        r.auth("DELETE", base + "/FavoriteAddress", h::deleteFavoriteAddress);
        r.auth("GET", base + "/Shifts", h::shifts);
        r.auth("POST", base + "/FavoriteShifts", h::saveFavoriteShift);
        r.auth("DELETE", base + "/FavoriteShifts", h::deleteFavoriteShift);
        r.auth("GET", base + "/AvailableDates", h::availableDates);
        r.auth("GET", base + "/Branches", h::branches);
        r.auth("POST", base + "/FavoriteBranch", h::saveFavoriteBranch);
        r.auth("DELETE", base + "/FavoriteBranch", h::deleteFavoriteBranch);
        r.auth("POST", base + "/FavoriteStations", h::saveFavoriteStation);
        r.auth("DELETE", base + "/FavoriteStations", h::deleteFavoriteStation);
        r.auth("GET", base + "/Initial", h::businessInitial);
        r.auth("GET", base + "/Stations", h::stations);

        r.auth("GET", base + "/Army", h::getArmy);
        r.auth("POST", base + "/Army", h::createArmy);
        r.auth("PUT", base + "/Army", h::editArmy);
        r.auth("GET", base + "/Army/List", h::listArmy);
        r.auth("GET", base + "/Army/Initial", h::armyInitial);
        r.auth("GET", base + "/Army/Dates", h::armyDates);
        r.auth("GET", base + "/Army/Times", h::armyTimes);

        r.auth("GET", base + "/Municipality", h::getMunicipality);
        r.auth("POST", base + "/Municipality", h::createMunicipality);
        r.auth("PUT", base + "/Municipality", h::editMunicipality);
        r.auth("GET", base + "/Municipality/Initial", h::municipalityInitial);
        r.auth("GET", base + "/Municipality/Shifts", h::municipalityShifts);
        r.auth("GET", base + "/Municipality/AvailableDates", h::municipalityDates);
        r.auth("GET", base + "/Municipality/Stations", h::stations);
    }

    /** Puts real dates into a seeded reservation. */
    static void materialiseDates(String kind, JsonObject data, LocalDate from, LocalDate to) {
        if (ARMY.equals(kind)) {
            data.addProperty("date", Dates.midnight(from));
        } else if (MUNICIPALITY.equals(kind)) {
            JsonArray dates = new JsonArray();
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) dates.add(Dates.midnight(d));
            data.add("dates", dates);
        } else {
            data.addProperty("fromDate", Dates.midnight(from));
            data.addProperty("toDate", Dates.midnight(to));
        }
    }

    private static long memberOf(Req req) {
        return req.session().member.memberId;
    }

    private StandInStore.Reservation own(Req req, String kind) {
        Long id = req.qLong("id");
        if (id == null) return null;
        StandInStore.Reservation r = store.reservations.get(id);
        return r != null && r.kind.equals(kind) && r.memberId == memberOf(req) ? r : null;
    }

    private StandInStore.Reservation add(Req req, String kind, JsonObject data) {
        long id = store.newId();
        data.addProperty("id", id);
        StandInStore.Reservation r = new StandInStore.Reservation(id, kind, memberOf(req), data);
        store.reservations.put(id, r);
        return r;
    }

    private MockResponse edit(Req req, String kind) {
        JsonObject body = req.jsonObject();
        Long id = Json.lng(body, "id");
        StandInStore.Reservation r = id == null ? null : store.reservations.get(id);
        if (r == null || !r.kind.equals(kind) || r.memberId != memberOf(req)) return Http.notFound("Reservation " + id);
        r.data = body;
        return Http.ok();
    }

    private Seed.ShiftSeed shift(long shiftId) {
        for (Seed.ShiftSeed s : store.seed.shifts) if (s.shiftId == shiftId) return s;
        return null;
    }

    // ---- regular

    /** ReservationInformation: the stored fields plus the shift's and branch's names. */
    private JsonObject regularView(StandInStore.Reservation r) {
        JsonObject o = r.data.deepCopy();
        o.addProperty("id", r.id);
        Seed.ShiftSeed shift = shift(Json.lng(o, "shiftId", 0));
        o.addProperty("shiftName", shift == null ? null : shift.name);
        Seed.Branch branch = shift == null ? null : store.branch(shift.branchId);
        o.addProperty("branchName", branch == null ? null : branch.name);
        return o;
    }

    private MockResponse getRegular(Req req) {
        StandInStore.Reservation r = own(req, REGULAR);
        return r == null ? Http.notFound("Reservation " + req.q("id")) : Http.ok(regularView(r));
    }

    private MockResponse createRegular(Req req) {
        JsonObject body = req.jsonObject();
        if (shift(Json.lng(body, "shiftId", 0)) == null) return Http.badRequest("Unknown shift " + Json.str(body, "shiftId"));
        add(req, REGULAR, body);
        return Http.ok();
    }

    private MockResponse editRegular(Req req) {
        return edit(req, REGULAR);
    }

    private MockResponse delete(Req req) {
        Long id = req.qLong("id");
        StandInStore.Reservation r = id == null ? null : store.reservations.get(id);
        if (r == null || r.memberId != memberOf(req)) return Http.notFound("Reservation " + id);
        store.reservations.remove(id);
        return Http.ok();
    }

    private MockResponse listRegular(Req req) {
        JsonArray list = new JsonArray();
        for (StandInStore.Reservation r : store.reservations.values()) {
            if (r.kind.equals(REGULAR) && r.memberId == memberOf(req)) list.add(regularView(r));
        }
        return Http.ok(Json.of("reservations", list));
    }

    /** TimeOverlappingResponse {overlapping, message} from the member's stored reservations. */
    private MockResponse validateTime(Req req) {
        StandInStore.Reservation other = overlapping(memberOf(req), req.jsonObject(), -1);
        JsonObject o = new JsonObject();
        o.addProperty("overlapping", other != null);
        if (other != null) {
            Seed.ShiftSeed s = shift(Json.lng(other.data, "shiftId", 0));
            o.addProperty("message", "Overlaps reservation " + other.id + (s == null ? "" : " (" + s.name + ")"));
        }
        return Http.ok(o);
    }

    /**
     * A stored regular or municipality reservation of the member that shares a date, a week day
     * and a direction with the request and whose shift hours meet the requested shift's.
     */
    private StandInStore.Reservation overlapping(long memberId, JsonObject request, long exceptId) {
        Seed.ShiftSeed shift = shift(Json.lng(request, "shiftId", 0));
        Set<LocalDate> dates = datesOf(request);
        List<Integer> directions = Json.ints(request, "directions");
        for (StandInStore.Reservation r : store.reservations.values()) {
            if (r.memberId != memberId || r.id == exceptId || r.kind.equals(ARMY)) continue;
            Set<LocalDate> theirs = datesOf(r.data);
            theirs.retainAll(dates);
            if (theirs.isEmpty()) continue;
            List<Integer> theirDirections = Json.ints(r.data, "directions");
            if (!directions.isEmpty() && !theirDirections.isEmpty() && directions.stream().noneMatch(theirDirections::contains)) continue;
            Seed.ShiftSeed theirShift = shift(Json.lng(r.data, "shiftId", 0));
            if (shift != null && theirShift != null && !hoursMeet(shift, theirShift)) continue;
            return r;
        }
        return null;
    }

    /** The days a request or reservation covers: its dates list, or fromDate..toDate on its days. */
    private static Set<LocalDate> datesOf(JsonObject o) {
        Set<LocalDate> set = new HashSet<>();
        for (String d : Json.strings(o, "dates")) {
            LocalDate date = Dates.parseDate(d);
            if (date != null) set.add(date);
        }
        LocalDate from = Dates.parseDate(Json.str(o, "fromDate"));
        LocalDate to = Dates.parseDate(Json.str(o, "toDate"));
        if (from != null) {
            if (to == null) to = from;
            List<Integer> days = Json.ints(o, "days");
            for (LocalDate d = from; !d.isAfter(to) && set.size() < 1000; d = d.plusDays(1)) {
                if (days.isEmpty() || days.contains(Dates.weekDay(d))) set.add(d);
            }
        }
        return set;
    }

    private static boolean hoursMeet(Seed.ShiftSeed a, Seed.ShiftSeed b) {
        LocalTime aStart = LocalTime.parse(a.startTime);
        LocalTime aEnd = LocalTime.parse(a.endTime);
        LocalTime bStart = LocalTime.parse(b.startTime);
        LocalTime bEnd = LocalTime.parse(b.endTime);
        return aEnd.isAfter(bStart) && bEnd.isAfter(aStart);
    }

    // ---- addresses, branches, shifts, stations and their favourites

    private static JsonObject address(Seed.AddressSeed a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("address", a.address);
        o.addProperty("latitude", a.latitude);
        o.addProperty("longitude", a.longitude);
        return o;
    }

    /** ReservationUserInformation / HugimAddressInitialData: {addresses, favoriteAddresses}. */
    private MockResponse addresses(Req req) {
        JsonArray all = new JsonArray();
        JsonArray favorites = new JsonArray();
        for (Seed.AddressSeed a : store.addresses) {
            if (a.memberId != memberOf(req)) continue;
            all.add(address(a));
            if (a.favorite) favorites.add(address(a));
        }
        JsonObject o = new JsonObject();
        o.add("addresses", all);
        o.add("favoriteAddresses", favorites);
        return Http.ok(o);
    }

    /** Saves an Address as a favourite: an own address by id, or a new one. */
    private MockResponse saveFavoriteAddress(Req req) {
        JsonObject body = req.jsonObject();
        int id = Json.lng(body, "id", 0) == 0 ? 0 : Json.integer(body, "id");
        for (Seed.AddressSeed a : store.addresses) {
            if (id != 0 && a.id == id && a.memberId == memberOf(req)) {
                a.favorite = true;
                return Http.ok();
            }
        }
        Seed.AddressSeed a = new Seed.AddressSeed();
        a.id = (int) store.newId();
        a.memberId = memberOf(req);
        a.name = Json.str(body, "name");
        a.address = Json.str(body, "address");
        a.latitude = Json.dbl(body, "latitude") == null ? 0 : Json.dbl(body, "latitude");
        a.longitude = Json.dbl(body, "longitude") == null ? 0 : Json.dbl(body, "longitude");
        a.favorite = true;
        store.addresses.add(a);
        return Http.ok();
    }

    private MockResponse deleteFavoriteAddress(Req req) {
        Long id = req.qLong("id");
        for (Seed.AddressSeed a : store.addresses) {
            if (id != null && a.id == id && a.memberId == memberOf(req) && a.favorite) {
                a.favorite = false;
                return Http.ok();
            }
        }
        return Http.notFound("Favourite address " + id);
    }

    private static JsonObject branch(Seed.Branch b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("name", b.name);
        o.addProperty("address", b.address);
        o.addProperty("latitude", b.lat);
        o.addProperty("longitude", b.lng);
        return o;
    }

    private List<Seed.Branch> customerBranches(Req req) {
        List<Seed.Branch> list = new ArrayList<>();
        for (Seed.Branch b : store.seed.branches) if (b.customerId == req.session().customerId) list.add(b);
        return list;
    }

    /** BranchesResponse / HugimActivityCenter: {branches, favoritesBranches}. */
    private MockResponse branches(Req req) {
        Set<Long> favorites = store.favoriteBranches.getOrDefault(memberOf(req), new HashSet<>());
        JsonArray all = new JsonArray();
        JsonArray fav = new JsonArray();
        for (Seed.Branch b : customerBranches(req)) {
            all.add(branch(b));
            if (favorites.contains(b.id)) fav.add(branch(b));
        }
        JsonObject o = new JsonObject();
        o.add("branches", all);
        o.add("favoritesBranches", fav);
        return Http.ok(o);
    }

    private MockResponse saveFavoriteBranch(Req req) {
        long id = Json.lng(req.jsonObject(), "branchId", 0);
        if (store.branch(id) == null) return Http.notFound("Branch " + id);
        store.favoriteBranches.computeIfAbsent(memberOf(req), k -> new HashSet<>()).add(id);
        return Http.ok();
    }

    private MockResponse deleteFavoriteBranch(Req req) {
        Long id = req.qLong("branchId");
        Set<Long> set = store.favoriteBranches.get(memberOf(req));
        if (id == null || set == null || !set.remove(id)) return Http.notFound("Favourite branch " + id);
        return Http.ok();
    }

    private JsonObject shiftView(Seed.ShiftSeed s, long memberId) {
        JsonObject o = new JsonObject();
        o.addProperty("shiftId", s.shiftId);
        o.addProperty("name", s.name);
        o.addProperty("startTime", s.startTime);
        o.addProperty("endTime", s.endTime);
        o.addProperty("favorite", store.favoriteShifts.getOrDefault(memberId, new HashSet<>()).contains(s.shiftId));
        return o;
    }

    /** List of Shift for a branch, served in any of the given directions. */
    private MockResponse shifts(Req req) {
        Long branchId = req.qLong("branchId");
        List<Integer> directions = new ArrayList<>();
        for (String d : req.qAll("directions")) directions.add(Integer.parseInt(d.trim()));
        JsonArray list = new JsonArray();
        for (Seed.ShiftSeed s : store.seed.shifts) {
            if (!REGULAR.equals(s.kind) || branchId == null || s.branchId != branchId) continue;
            if (!directions.isEmpty() && directions.stream().noneMatch(s.directions::contains)) continue;
            list.add(shiftView(s, memberOf(req)));
        }
        return Http.ok(list);
    }

    private MockResponse saveFavoriteShift(Req req) {
        int id = Json.lng(req.jsonObject(), "shiftId", 0) == 0 ? 0 : Json.integer(req.jsonObject(), "shiftId");
        if (shift(id) == null) return Http.notFound("Shift " + id);
        store.favoriteShifts.computeIfAbsent(memberOf(req), k -> new HashSet<>()).add(id);
        return Http.ok();
    }

    private MockResponse deleteFavoriteShift(Req req) {
        Long id = req.qLong("shiftId");
        Set<Integer> set = store.favoriteShifts.get(memberOf(req));
        if (id == null || set == null || !set.remove(id.intValue())) return Http.notFound("Favourite shift " + id);
        return Http.ok();
    }

    /** The next DAYS_AHEAD days on which the shift runs, as server date-times. */
    private JsonArray shiftDates(Seed.ShiftSeed s) {
        JsonArray dates = new JsonArray();
        for (int i = 0; i < DAYS_AHEAD; i++) {
            LocalDate d = store.today.plusDays(i);
            if (s.days.isEmpty() || s.days.contains(Dates.weekDay(d))) dates.add(Dates.midnight(d));
        }
        return dates;
    }

    private MockResponse availableDates(Req req) {
        Seed.ShiftSeed s = shift(req.qLong("shiftId") == null ? 0 : req.qLong("shiftId"));
        return s == null ? Http.notFound("Shift " + req.q("shiftId")) : Http.ok(shiftDates(s));
    }

    private JsonObject stationView(Seed.StationSeed s) {
        JsonObject o = new JsonObject();
        o.addProperty("stationId", s.stationId);
        o.addProperty("name", s.name);
        o.addProperty("latitude", s.lat);
        o.addProperty("longitude", s.lng);
        return o;
    }

    /** HugimStations {stations, favoriteStations}: the stations of the customer's routes. */
    private MockResponse stations(Req req) {
        Set<Integer> favorites = store.favoriteStations.getOrDefault(memberOf(req), new HashSet<>());
        Set<Long> seen = new HashSet<>();
        JsonArray all = new JsonArray();
        JsonArray fav = new JsonArray();
        for (Seed.RouteSeed route : store.seed.routes) {
            if (route.customerId != req.session().customerId) continue;
            for (Seed.StationSeed s : route.stations) {
                if (!seen.add(s.stationId)) continue;
                all.add(stationView(s));
                if (favorites.contains((int) s.stationId)) fav.add(stationView(s));
            }
        }
        JsonObject o = new JsonObject();
        o.add("stations", all);
        o.add("favoriteStations", fav);
        return Http.ok(o);
    }

    private boolean stationExists(long stationId) {
        for (Seed.RouteSeed route : store.seed.routes) {
            for (Seed.StationSeed s : route.stations) if (s.stationId == stationId) return true;
        }
        return false;
    }

    private MockResponse saveFavoriteStation(Req req) {
        long id = Json.lng(req.jsonObject(), "stationId", 0);
        if (!stationExists(id)) return Http.notFound("Station " + id);
        store.favoriteStations.computeIfAbsent(memberOf(req), k -> new HashSet<>()).add((int) id);
        return Http.ok();
    }

    private MockResponse deleteFavoriteStation(Req req) {
        Long id = req.qLong("stationId");
        Set<Integer> set = store.favoriteStations.get(memberOf(req));
        if (id == null || set == null || !set.remove(id.intValue())) return Http.notFound("Favourite station " + id);
        return Http.ok();
    }

    /** Business reservation start data (read by the app as raw JSON). */
    private MockResponse businessInitial(Req req) {
        JsonObject o = new JsonObject();
        JsonArray branches = new JsonArray();
        for (Seed.Branch b : customerBranches(req)) branches.add(branch(b));
        o.add("branches", branches);
        JsonArray shifts = new JsonArray();
        for (Seed.ShiftSeed s : store.seed.shifts) {
            if (REGULAR.equals(s.kind) && store.branch(s.branchId) != null
                    && store.branch(s.branchId).customerId == req.session().customerId) {
                shifts.add(shiftView(s, memberOf(req)));
            }
        }
        o.add("shifts", shifts);
        JsonArray directions = new JsonArray();
        directions.add(1);
        directions.add(2);
        o.add("directions", directions);
        o.addProperty("maxDaysAhead", DAYS_AHEAD);
        return Http.ok(o);
    }

    // ---- army

    private MockResponse getArmy(Req req) {
        StandInStore.Reservation r = own(req, ARMY);
        return r == null ? Http.notFound("Reservation " + req.q("id")) : Http.ok(r.data);
    }

    private MockResponse createArmy(Req req) {
        JsonObject body = req.jsonObject();
        if (store.branch(Json.lng(body, "branchId", 0)) == null) return Http.badRequest("Unknown branch " + Json.str(body, "branchId"));
        add(req, ARMY, body);
        return Http.ok();
    }

    private MockResponse editArmy(Req req) {
        return edit(req, ARMY);
    }

    private MockResponse listArmy(Req req) {
        JsonArray list = new JsonArray();
        for (StandInStore.Reservation r : store.reservations.values()) {
            if (r.kind.equals(ARMY) && r.memberId == memberOf(req)) list.add(r.data);
        }
        return Http.ok(Json.of("reservations", list));
    }

    private MockResponse armyInitial(Req req) {
        JsonArray branches = new JsonArray();
        for (Seed.Branch b : customerBranches(req)) branches.add(branch(b));
        return Http.ok(Json.of("branches", branches));
    }

    /** ArmyReservationDates: the days ahead on which an army shift of the branch runs. */
    private MockResponse armyDates(Req req) {
        Long branchId = req.qLong("branchId");
        Set<String> seen = new HashSet<>();
        List<String> dates = new ArrayList<>();
        for (Seed.ShiftSeed s : store.seed.shifts) {
            if (!ARMY.equals(s.kind) || branchId == null || s.branchId != branchId) continue;
            for (JsonElement d : shiftDates(s)) if (seen.add(d.getAsString())) dates.add(d.getAsString());
        }
        dates.sort(String::compareTo);
        return Http.ok(Json.of("dates", Json.stringArray(dates)));
    }

    /** ArmyReservationTime list {id, time}: start times going, end times coming back. */
    private MockResponse armyTimes(Req req) {
        Long branchId = req.qLong("branchId");
        Long direction = req.qLong("direction");
        LocalDate date = Dates.parseDate(req.q("date"));
        JsonArray list = new JsonArray();
        for (Seed.ShiftSeed s : store.seed.shifts) {
            if (!ARMY.equals(s.kind) || branchId == null || s.branchId != branchId) continue;
            if (direction != null && !s.directions.isEmpty() && !s.directions.contains(direction.intValue())) continue;
            if (date != null && !s.days.isEmpty() && !s.days.contains(Dates.weekDay(date))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", s.shiftId);
            o.addProperty("time", direction != null && direction == 2 ? s.endTime : s.startTime);
            list.add(o);
        }
        return Http.ok(list);
    }

    // ---- municipality

    private MockResponse getMunicipality(Req req) {
        StandInStore.Reservation r = own(req, MUNICIPALITY);
        return r == null ? Http.notFound("Reservation " + req.q("id")) : Http.ok(r.data);
    }

    private MockResponse createMunicipality(Req req) {
        JsonObject body = req.jsonObject();
        if (shift(Json.lng(body, "shiftId", 0)) == null) return Http.badRequest("Unknown activity " + Json.str(body, "shiftId"));
        add(req, MUNICIPALITY, body);
        return Http.ok();
    }

    private MockResponse editMunicipality(Req req) {
        return edit(req, MUNICIPALITY);
    }

    private MockResponse municipalityInitial(Req req) {
        Seed.Customer c = store.customer(req.session().customerId);
        JsonObject o = new JsonObject();
        o.addProperty("municipalityName", c == null ? null : c.customerName);
        JsonArray directions = new JsonArray();
        directions.add(1);
        directions.add(2);
        o.add("directions", directions);
        o.addProperty("maxDaysAhead", DAYS_AHEAD);
        return Http.ok(o);
    }

    private MockResponse municipalityShifts(Req req) {
        Long branchId = req.qLong("branchId");
        JsonArray list = new JsonArray();
        for (Seed.ShiftSeed s : store.seed.shifts) {
            if (MUNICIPALITY.equals(s.kind) && branchId != null && s.branchId == branchId) list.add(shiftView(s, memberOf(req)));
        }
        return Http.ok(Json.of("activities", list));
    }

    private MockResponse municipalityDates(Req req) {
        Seed.ShiftSeed s = shift(req.qLong("shiftId") == null ? 0 : req.qLong("shiftId"));
        if (s == null) return Http.notFound("Activity " + req.q("shiftId"));
        List<Integer> directions = new ArrayList<>();
        for (String d : req.qAll("directions")) directions.add(Integer.parseInt(d.trim()));
        if (!directions.isEmpty() && directions.stream().noneMatch(s.directions::contains)) {
            return Http.ok(Json.of("dates", new JsonArray()));
        }
        return Http.ok(Json.of("dates", shiftDates(s)));
    }
}

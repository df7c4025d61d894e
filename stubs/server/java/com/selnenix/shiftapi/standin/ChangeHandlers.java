/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

/**
 * Route changes (PUT /api/Mobile/Route/Change/...), the pick lists of the change screens,
 * finding and creating people, and favourite routes.
 *
 * A change body is RequestCreateChange {routeId, change}, where change has the BaseCreateChange
 * fields (type 1 temporary / 2 fixed, dateFrom, dateTo, days 1 = Sunday ... 7 = Saturday,
 * comment) plus those of its subclass. It applies to the route's rides from dateFrom to dateTo
 * (dateFrom alone: that day for a temporary change, from then on for a fixed one) on the given
 * days. A locked route answers {success: false, errors: [{code: "1300"}]}.
 */
final class ChangeHandlers {

    static final String TIME = "Time";
    static final String ADD_PASSENGER = "AddPassenger";
    static final String REMOVE_PASSENGER = "RemovePassenger";
    static final String ACCOMPANY = "Accompany";
    static final String ACCOMPANY_RESET = "AccompanyReset";
    static final String ACCOMPANY_REQUIRED = "SetRequired";
    static final String SHUTTLE_SETTINGS = "ShuttleSettings";
    static final String REMOVE_SHUTTLE_COMPANY = "RemoveShuttleCompany";
    static final String CANCEL_RIDE = "CancelRide";

    static final String ROUTE_LOCKED = "1300";

    private final StandInStore store;
    private final Push.Sender pushes;

    private ChangeHandlers(StandInStore store, Push.Sender pushes) {
        this.store = store;
        this.pushes = pushes;
    }

    static void register(Router r, StandInStore store, Push.Sender pushes) {
        ChangeHandlers h = new ChangeHandlers(store, pushes);
        String base = "/api/Mobile/Route/Change/";
        for (String kind : new String[]{TIME, ADD_PASSENGER, REMOVE_PASSENGER, ACCOMPANY, ACCOMPANY_RESET,
                SHUTTLE_SETTINGS, REMOVE_SHUTTLE_COMPANY, CANCEL_RIDE}) {
            r.auth("PUT", base + kind, req -> h.change(req, kind));
        }
        r.auth("PUT", base + "Accompany/SetRequired", req -> h.change(req, ACCOMPANY_REQUIRED));

        r.auth("GET", "/api/Mobile/Passengers/List", h::passengers);
        r.auth("GET", "/api/Mobile/Accompany/GetList", h::accompanies);
        r.auth("GET", "/api/Mobile/ShuttleCompany/GetList", h::shuttleCompanies);
        r.auth("GET", "/api/Mobile/Driver/GetList", h::drivers);
        r.auth("GET", "/api/Mobile/Cars/GetList", h::cars);
        r.auth("GET", "/api/Mobile/Branch/GetList", h::departments);
        r.auth("GET", "/api/Mobile/Persons/FindPerson", h::findPerson);
        r.auth("GET", "/api/Mobile/Persons/FindMember", h::findMember);
        r.auth("POST", "/api/Mobile/Accompany/Save", h::createAccompany);
        r.auth("POST", "/api/Mobile/Driver/CreateDriver", h::createDriver);
        r.auth("POST", "/api/Mobile/Route/Favorite/{}", h::saveFavoriteRoute);
        r.auth("DELETE", "/api/Mobile/Route/Favorite/{}", h::removeFavoriteRoute);
    }

    // ---- route changes

    private static MockResponse result(boolean success, String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.add("errors", success ? new JsonArray() : Views.errors(code, description));
        return Http.ok(o);
    }

    private MockResponse change(Req req, String kind) {
        Session s = req.session();
        JsonObject body = req.jsonObject();
        Seed.RouteSeed route = store.route(Json.lng(body, "routeId", 0));
        JsonObject change = Json.obj(body, "change");
        if (route == null) return result(false, "404", "Route " + Json.str(body, "routeId") + " not found");
        if (change == null) return result(false, "400", "The change is missing");
        if (route.locked) return result(false, ROUTE_LOCKED, "The route is locked for changes");

        boolean selfNotComing = REMOVE_PASSENGER.equals(kind) && isSelfOrChild(s, Json.lng(change, "passengerId", 0));
        if (!selfNotComing && (!Roles.isManager(s.roleId) || route.customerId != s.customerId)) {
            return result(false, "403", "This role may not change the route");
        }
        String invalid = validate(kind, change, route);
        if (invalid != null) return result(false, "400", invalid);

        StandInStore.Change c = new StandInStore.Change(store.newId(), route.routeId, kind, body, s.user.userName, s.roleId);
        for (StandInStore.Ride r : affectedRides(route, change, kind)) c.rideIds.add(r.rideId);
        store.changes.add(c);
        if (selfNotComing || Roles.changesApproved(s.roleId)) {
            c.approvalStatus = 2;
            apply(store, c, selfNotComing, pushes);
        } else {
            c.approvalStatus = 1;
            for (Long id : c.rideIds) store.rides.get(id).approvalStatus = 1;
        }
        return result(true, null, null);
    }

    private boolean isSelfOrChild(Session s, long passengerId) {
        return passengerId != 0 && (passengerId == s.member.memberId || s.user.children.contains(passengerId));
    }

    private String validate(String kind, JsonObject change, Seed.RouteSeed route) {
        switch (kind) {
            case TIME:
                if (Json.integer(change, "hour") == null || Json.integer(change, "minute") == null) return "hour and minute are required";
                return null;
            case ADD_PASSENGER: {
                Seed.Person p = store.person(Json.lng(change, "passengerId", 0));
                return p == null || !p.hasRole(Roles.PASSENGER) ? "Unknown passenger " + Json.str(change, "passengerId") : null;
            }
            case REMOVE_PASSENGER:
                return store.person(Json.lng(change, "passengerId", 0)) == null ? "Unknown passenger " + Json.str(change, "passengerId") : null;
            case ACCOMPANY: {
                Long id = Json.lng(change, "accompanyId");
                if (id == null) return null;
                Seed.Person p = store.person(id);
                return p == null || !p.hasRole(Roles.ACCOMPANY) ? "Unknown accompany " + id : null;
            }
            case SHUTTLE_SETTINGS: {
                if (Boolean.TRUE.equals(Json.bool(change, "updateShuttleCompany"))) {
                    Long id = Json.lng(change, "shuttleCompanyId");
                    if (id != null && store.shuttleCompany(id) == null) return "Unknown shuttle company " + id;
                }
                if (Boolean.TRUE.equals(Json.bool(change, "updateDriver"))) {
                    Long id = Json.lng(change, "driverId");
                    if (id != null && (store.person(id) == null || !store.person(id).hasRole(Roles.DRIVER))) return "Unknown driver " + id;
                }
                if (Boolean.TRUE.equals(Json.bool(change, "updateCar"))) {
                    Long id = Json.lng(change, "carId");
                    if (id != null && store.car(id) == null) return "Unknown car " + id;
                }
                return null;
            }
            default:
                return null;
        }
    }

    /** The route's rides inside the change's period and days. */
    private List<StandInStore.Ride> affectedRides(Seed.RouteSeed route, JsonObject change, String kind) {
        LocalDate from = Dates.parseDate(Json.str(change, "dateFrom"));
        LocalDate to = Dates.parseDate(Json.str(change, "dateTo"));
        boolean fixed = Json.lng(change, "type", 1) == 2 || "Fixed".equalsIgnoreCase(Json.str(change, "type"));
        if (from == null) from = store.today;
        if (to == null) to = fixed ? LocalDate.MAX : from;
        List<Integer> days = Json.ints(change, "days");
        List<Seed.RouteSeed> routes = new ArrayList<>();
        routes.add(route);
        if (REMOVE_PASSENGER.equals(kind)) {
            // includeForward / includeBack also reach the other direction's route to the same branch.
            boolean forward = !Boolean.FALSE.equals(Json.bool(change, "includeForward"));
            boolean back = !Boolean.FALSE.equals(Json.bool(change, "includeBack"));
            for (Seed.RouteSeed other : store.seed.routes) {
                if (other == route || other.customerId != route.customerId || other.branchId != route.branchId) continue;
                if ((other.direction == 1 && forward) || (other.direction == 2 && back)) routes.add(other);
            }
        }
        List<StandInStore.Ride> list = new ArrayList<>();
        for (StandInStore.Ride r : store.rides.values()) {
            if (!routes.contains(r.route)) continue;
            if (r.date.isBefore(from) || r.date.isAfter(to)) continue;
            if (!days.isEmpty() && !days.contains(Dates.weekDay(r.date))) continue;
            list.add(r);
        }
        return list;
    }

    /** Applies a saved change to its rides and pushes it to the rides' members. */
    static void apply(StandInStore store, StandInStore.Change c, boolean notComingReport, Push.Sender pushes) {
        JsonObject change = Json.obj(c.body, "change");
        Set<String> recipients = new LinkedHashSet<>();
        StandInStore.Ride first = null;
        for (Long rideId : c.rideIds) {
            StandInStore.Ride r = store.rides.get(rideId);
            if (r == null) continue;
            if (first == null) first = r;
            recipients.addAll(members(store, r));
            applyToRide(store, r, c.kind, change, notComingReport);
            r.approvalStatus = c.approvalStatus;
            recipients.addAll(members(store, r));
        }
        if (first == null) return;
        Seed.RouteSeed route = first.route;
        String message = describe(c.kind, change) + " (" + route.name + ", " + c.rideIds.size() + " ride(s))";
        pushes.send(Push.TYPE_ROUTE_CHANGE, first.rideId, route.customerId, 0, "Ride changed", message,
                String.join(",", recipients));
    }

    private static void applyToRide(StandInStore store, StandInStore.Ride r, String kind, JsonObject change, boolean notComingReport) {
        switch (kind) {
            case TIME: {
                LocalTime t = LocalTime.of(Json.integer(change, "hour"), Json.integer(change, "minute"));
                long minutes = java.time.Duration.between(r.startTime, r.endTime).toMinutes();
                boolean byEnd = Json.lng(change, "calculationTimeType", 1) == 2
                        || "EndTime".equalsIgnoreCase(Json.str(change, "calculationTimeType"));
                if (byEnd) {
                    r.endTime = t;
                    r.startTime = t.minusMinutes(minutes);
                } else {
                    r.startTime = t;
                    r.endTime = t.plusMinutes(minutes);
                }
                break;
            }
            case ADD_PASSENGER: {
                long id = Json.lng(change, "passengerId", 0);
                r.notComing.remove(id);
                if (r.passengerIds().contains(id)) break;
                Seed.Person p = store.person(id);
                Seed.StationSeed station = r.stations.isEmpty() ? null : r.stations.get(0);
                for (Seed.StationSeed st : r.stations) if (p != null && st.stationId == p.stationId) station = st;
                if (station != null) station.passengerIds.add(id);
                break;
            }
            case REMOVE_PASSENGER: {
                long id = Json.lng(change, "passengerId", 0);
                if (notComingReport) {
                    if (r.passengerIds().contains(id)) r.notComing.add(id);
                } else {
                    for (Seed.StationSeed st : r.stations) st.passengerIds.remove(id);
                    r.marks.remove(id);
                    r.notComing.remove(id);
                }
                break;
            }
            case ACCOMPANY: {
                Long id = Json.lng(change, "accompanyId");
                r.accompanyId = id == null ? 0 : id;
                r.anonymousAccompany = id == null;
                break;
            }
            case ACCOMPANY_RESET:
                // value false: remove the accompany; true: the ride goes without one.
                r.accompanyId = 0;
                r.anonymousAccompany = false;
                if (Boolean.TRUE.equals(Json.bool(change, "value"))) r.needAccompany = false;
                break;
            case ACCOMPANY_REQUIRED:
                r.needAccompany = !Boolean.FALSE.equals(Json.bool(change, "value"));
                break;
            case SHUTTLE_SETTINGS: {
                if (Boolean.TRUE.equals(Json.bool(change, "updateShuttleCompany"))) {
                    long company = Json.lng(change, "shuttleCompanyId", 0);
                    if (company != r.shuttleCompanyId) {
                        r.driverId = 0;
                        r.carId = 0;
                    }
                    r.shuttleCompanyId = company;
                }
                if (Boolean.TRUE.equals(Json.bool(change, "updateDriver"))) r.driverId = Json.lng(change, "driverId", 0);
                if (Boolean.TRUE.equals(Json.bool(change, "updateCar"))) r.carId = Json.lng(change, "carId", 0);
                break;
            }
            case REMOVE_SHUTTLE_COMPANY:
                if (r.shuttleCompanyId == Json.lng(change, "shuttleCompanyId", 0)) {
                    r.shuttleCompanyId = 0;
                    r.driverId = 0;
                    r.carId = 0;
                }
                break;
            case CANCEL_RIDE:
                r.cancelled = true;
                break;
            default:
                break;
        }
    }

    /** User names of the ride's passengers (and their parents), driver and accompany. */
    private static Set<String> members(StandInStore store, StandInStore.Ride r) {
        Set<Long> ids = new LinkedHashSet<>(r.passengerIds());
        ids.add(r.driverId);
        ids.add(r.accompanyId);
        Set<String> names = new LinkedHashSet<>();
        for (Seed.User u : store.seed.users) {
            if (ids.contains(u.memberId)) names.add(u.userName);
            for (Long child : u.children) if (ids.contains(child)) names.add(u.userName);
        }
        return names;
    }

    static String describe(String kind, JsonObject change) {
        switch (kind) {
            case TIME:
                return String.format(Locale.ROOT, "Time changed to %02d:%02d", Json.lng(change, "hour", 0), Json.lng(change, "minute", 0));
            case ADD_PASSENGER:
                return "Passenger " + Json.str(change, "passengerId") + " added";
            case REMOVE_PASSENGER:
                return "Passenger " + Json.str(change, "passengerId") + " removed";
            case ACCOMPANY:
                return Json.lng(change, "accompanyId") == null ? "Anonymous accompany set" : "Accompany " + Json.str(change, "accompanyId") + " set";
            case ACCOMPANY_RESET:
                return Boolean.TRUE.equals(Json.bool(change, "value")) ? "Ride goes without accompany" : "Accompany removed";
            case ACCOMPANY_REQUIRED:
                return "Accompany required";
            case SHUTTLE_SETTINGS:
                return "Shuttle settings changed";
            case REMOVE_SHUTTLE_COMPANY:
                return "Shuttle company removed";
            case CANCEL_RIDE:
                return "Ride cancelled";
            default:
                return kind;
        }
    }

    // ---- pick lists

    private MockResponse items(JsonArray items) {
        return Http.ok(Json.of("items", items));
    }

    private JsonArray personsWithRole(Session s, int role) {
        JsonArray items = new JsonArray();
        for (Seed.Person p : store.seed.persons) {
            if (p.customerId == s.customerId && p.hasRole(role)) items.add(Views.shortPerson(p.id, p.fullName()));
        }
        return items;
    }

    private MockResponse passengers(Req req) {
        return items(personsWithRole(req.session(), Roles.PASSENGER));
    }

    private MockResponse accompanies(Req req) {
        return items(personsWithRole(req.session(), Roles.ACCOMPANY));
    }

    private MockResponse shuttleCompanies(Req req) {
        JsonArray items = new JsonArray();
        for (Seed.ShuttleCompany c : store.seed.shuttleCompanies) {
            if (c.customerIds.contains(req.session().customerId)) items.add(Views.shortPerson(c.id, c.name));
        }
        return items(items);
    }

    /** List of Driver {driverId, name, carId, carNumber} of the company. */
    private MockResponse drivers(Req req) {
        Long company = req.qLong("shuttleCompanyId");
        JsonArray list = new JsonArray();
        for (Seed.Person p : store.seed.persons) {
            if (!p.hasRole(Roles.DRIVER) || company == null || p.shuttleCompanyId != company) continue;
            JsonObject o = new JsonObject();
            o.addProperty("driverId", p.id);
            o.addProperty("name", p.fullName());
            Seed.Car car = store.car(p.carId);
            o.addProperty("carId", car == null ? 0 : car.carId);
            o.addProperty("carNumber", car == null ? null : car.carNumber);
            list.add(o);
        }
        return Http.ok(list);
    }

    /** ResponseCarPersons {items: [{carId, carNumber}]} of the company. */
    private MockResponse cars(Req req) {
        Long company = req.qLong("shuttleCompanyId");
        JsonArray items = new JsonArray();
        for (Seed.Car c : store.seed.cars) {
            if (company == null || c.shuttleCompanyId != company) continue;
            JsonObject o = new JsonObject();
            o.addProperty("carId", c.carId);
            o.addProperty("carNumber", c.carNumber);
            items.add(o);
        }
        return items(items);
    }

    /** List of Department {departmentId, name}: the customer's branches (bases). */
    private MockResponse departments(Req req) {
        JsonArray list = new JsonArray();
        for (Seed.Branch b : store.seed.branches) {
            if (b.customerId != req.session().customerId) continue;
            JsonObject o = new JsonObject();
            o.addProperty("departmentId", b.id);
            o.addProperty("name", b.name);
            list.add(o);
        }
        return Http.ok(list);
    }

    // ---- people

    private static String normalizeContact(String s) {
        return s == null ? "" : s.replaceAll("[^0-9A-Za-z@.]", "").toLowerCase(Locale.ROOT);
    }

    /** A person whose identity equals identity, or one of whose contacts equals contact. */
    private Seed.Person find(String contact, String identity, int role, Integer customerId) {
        String c = normalizeContact(contact);
        String id = identity == null ? "" : identity.trim();
        for (Seed.Person p : store.seed.persons) {
            if (role != 0 && !p.hasRole(role)) continue;
            if (customerId != null && p.customerId != customerId) continue;
            boolean byIdentity = !id.isEmpty() && id.equals(p.identity);
            boolean byContact = false;
            if (!c.isEmpty()) for (Seed.Contact pc : p.contacts) if (c.equals(normalizeContact(pc.value))) byContact = true;
            if (byIdentity || byContact) return p;
        }
        return null;
    }

    private MockResponse findPerson(Req req) {
        Seed.Person p = find(req.q("contact"), req.q("identity"), 0, null);
        JsonObject o = new JsonObject();
        o.addProperty("found", p != null);
        if (p != null) {
            o.addProperty("personId", p.personId);
            o.addProperty("firstName", p.firstName);
            o.addProperty("lastName", p.lastName);
        }
        return Http.ok(o);
    }

    private MockResponse findMember(Req req) {
        Long role = req.qLong("role");
        Long customerId = req.qLong("customerId");
        Seed.Person p = find(req.q("contact"), req.q("identity"), role == null ? 0 : role.intValue(),
                customerId == null ? null : customerId.intValue());
        JsonObject o = new JsonObject();
        o.addProperty("found", p != null);
        if (p != null) {
            o.addProperty("memberId", p.id);
            o.addProperty("firstName", p.firstName);
            o.addProperty("lastName", p.lastName);
        }
        return Http.ok(o);
    }

    /** Adds (or gives the accompany role to the person with that identity) and answers {accompanyId, name}. */
    private MockResponse createAccompany(Req req) {
        JsonObject body = req.jsonObject();
        if (Json.str(body, "firstName") == null || Json.str(body, "lastName") == null) {
            return Http.badRequest("firstName and lastName are required");
        }
        Seed.Person p = find(Json.str(body, "phone"), Json.str(body, "identity"), 0, req.session().customerId);
        if (p == null) p = newPerson(req, body);
        if (!p.hasRole(Roles.ACCOMPANY)) p.roles.add(Roles.ACCOMPANY);
        JsonObject o = new JsonObject();
        o.addProperty("accompanyId", p.id);
        o.addProperty("name", p.fullName());
        return Http.ok(o);
    }

    /** Adds a driver to the shuttle company and answers the PersonDriver with its driverId. */
    private MockResponse createDriver(Req req) {
        JsonObject body = req.jsonObject();
        long company = Json.lng(body, "shuttleCompanyId", 0);
        if (store.shuttleCompany(company) == null) return Http.badRequest("Unknown shuttle company " + company);
        if (Json.str(body, "firstName") == null || Json.str(body, "lastName") == null) {
            return Http.badRequest("firstName and lastName are required");
        }
        Seed.Person p = newPerson(req, body);
        p.roles.add(Roles.DRIVER);
        p.shuttleCompanyId = company;
        JsonObject o = body.deepCopy();
        o.addProperty("driverId", p.id);
        return Http.ok(o);
    }

    private Seed.Person newPerson(Req req, JsonObject body) {
        Seed.Person p = new Seed.Person();
        p.id = store.newId();
        p.personId = (int) store.newId();
        p.firstName = Json.str(body, "firstName");
        p.lastName = Json.str(body, "lastName");
        p.identity = Json.str(body, "identity");
        p.customerId = req.session().customerId;
        String phone = Json.str(body, "phone");
        if (phone != null && !phone.trim().isEmpty()) p.contacts.add(new Seed.Contact(Roles.CONTACT_MOBILE, phone.trim()));
        store.seed.persons.add(p);
        return p;
    }

    // ---- favourite routes

    private MockResponse saveFavoriteRoute(Req req) {
        long routeId = Long.parseLong(req.pathParam());
        if (store.route(routeId) == null) return Http.notFound("Route " + routeId);
        List<Long> favorites = req.session().user.favoriteRoutes;
        if (!favorites.contains(routeId)) favorites.add(routeId);
        return Http.ok();
    }

    private MockResponse removeFavoriteRoute(Req req) {
        long routeId = Long.parseLong(req.pathParam());
        if (!req.session().user.favoriteRoutes.remove(routeId)) return Http.notFound("Favourite route " + routeId);
        return Http.ok();
    }
}

/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Rides, ride details, coordinates, monitoring and the passenger marks: GetRides, SearchRides,
 * GetClosestRides, GetRideDetails, Passengers/OnRide, Coordinates/Get, GetClosestStation,
 * GetRideMonitoredPaths, MarkPassenger, CheckInPassenger, AccompanyTime, GetMonitoringTasks,
 * SaveCoordinates, StopMonitoring, BatteryLevel and GpsState.
 */
final class RideHandlers {

    private final StandInStore store;

    private RideHandlers(StandInStore store) {
        this.store = store;
    }

    static void register(Router r, StandInStore store) {
        RideHandlers h = new RideHandlers(store);
        r.auth("GET", "/api/Mobile/Ride/GetRides", h::getRides);
        r.auth("GET", "/api/Mobile/Ride/SearchRides", h::searchRides);
        r.auth("POST", "/api/Mobile/Ride/GetClosestRides", h::closestRides);
        r.auth("GET", "/api/Mobile/Ride/GetRideDetails", h::rideDetails);
        r.auth("GET", "/api/Mobile/Passengers/OnRide", h::passengersOnRide);
        r.auth("GET", "/api/Coordinates/Get", h::coordinates);
        r.auth("GET", "/api/Coordinates/GetClosestStation", h::closestStation);
        r.auth("GET", "/api/Mobile/Ride/GetRideMonitoredPaths", h::monitoredPaths);
        r.auth("POST", "/api/Mobile/Monitoring/MarkPassenger", h::markPassenger);
        r.auth("POST", "/api/Mobile/Monitoring/CheckInPassenger", h::checkIn);
        r.auth("POST", "/api/Mobile/AccompanyTime/Start/{}", h::accompanyStart);
        r.auth("POST", "/api/Mobile/AccompanyTime/End", h::accompanyEnd);
        r.auth("GET", "/api/Mobile/Monitoring/GetMonitoringTasks", h::monitoringTasks);
        r.auth("POST", "/SaveCoordinates", h::saveCoordinates);
        r.auth("POST", "/StopMonitoring", h::stopMonitoring);
        r.auth("POST", "/api/Mobile/Monitoring/BatteryLevel", h::batteryLevel);
        r.auth("POST", "/api/Mobile/Monitoring/GpsState", h::gpsState);
    }

    // ---- which rides a session sees

    /** Passengers, drivers and accompanies see their own rides, parents their children's, managers their customer's. */
    static boolean visible(Session s, StandInStore.Ride r) {
        long me = s.member.memberId;
        switch (s.roleId) {
            case Roles.PASSENGER:
                return r.passengerIds().contains(me);
            case Roles.DRIVER:
                return r.driverId == me;
            case Roles.ACCOMPANY:
                return r.accompanyId == me;
            case Roles.PARENT:
                for (Long child : s.user.children) if (r.passengerIds().contains(child)) return true;
                return false;
            default:
                return r.route.customerId == s.customerId;
        }
    }

    private List<StandInStore.Ride> ridesOf(Session s, LocalDate date, Integer approvalStatus) {
        List<StandInStore.Ride> list = new ArrayList<>();
        for (StandInStore.Ride r : store.rides.values()) {
            if (date != null && !r.date.equals(date)) continue;
            if (approvalStatus != null && r.approvalStatus != approvalStatus) continue;
            if (visible(s, r)) list.add(r);
        }
        list.sort(Comparator.comparing(StandInStore.Ride::startDateTime));
        return list;
    }

    // ---- views

    static int status(StandInStore.Ride r) {
        if (r.cancelled) return Roles.STATUS_CANCELLED;
        LocalDateTime now = LocalDateTime.now();
        if (now.isAfter(r.endDateTime())) return Roles.STATUS_FINISHED;
        if (!now.isBefore(r.startDateTime())) return Roles.STATUS_ACTIVE;
        return Roles.STATUS_SCHEDULED;
    }

    /** modules.rides.model.Ride with its RideInfo and RouteInfo. */
    static JsonObject rideView(StandInStore store, StandInStore.Ride r) {
        JsonObject o = new JsonObject();
        o.addProperty("rideId", r.rideId);
        o.addProperty("routeId", r.route.routeId);
        o.addProperty("name", r.route.name);
        o.addProperty("startTime", Dates.dateTime(r.startDateTime()));
        o.addProperty("endTime", Dates.dateTime(r.endDateTime()));
        o.addProperty("status", status(r));
        int passengers = 0;
        for (Long id : r.passengerIds()) if (!r.notComing.contains(id)) passengers++;
        o.addProperty("numberOfPassengers", passengers);
        o.addProperty("regularRide", r.route.regularRide);

        JsonObject info = new JsonObject();
        Seed.Person accompany = r.accompanyId > 0 ? store.person(r.accompanyId) : null;
        info.addProperty("accompanyId", accompany == null ? 0 : accompany.id);
        info.addProperty("accompany", accompany != null ? accompany.fullName() : r.anonymousAccompany ? "Anonymous accompany" : null);
        info.addProperty("hasAccompany", accompany != null || r.anonymousAccompany);
        info.addProperty("needAccompany", r.needAccompany);
        Seed.ShuttleCompany company = store.shuttleCompany(r.shuttleCompanyId);
        info.addProperty("shuttleCompanyId", company == null ? 0 : company.id);
        info.addProperty("shuttleCompany", company == null ? null : company.name);
        Seed.Person driver = r.driverId > 0 ? store.person(r.driverId) : null;
        info.addProperty("driverId", driver == null ? 0 : driver.id);
        info.addProperty("driver", driver == null ? null : driver.fullName());
        Seed.Car car = store.car(r.carId);
        info.addProperty("carId", car == null ? 0 : car.carId);
        info.addProperty("carNumber", car == null ? null : car.carNumber);
        o.add("rideInfo", info);

        JsonObject route = new JsonObject();
        route.addProperty("startDate", Dates.midnight(store.today.plusDays(r.route.startDayOffset)));
        route.addProperty("endDate", Dates.midnight(store.today.plusDays(r.route.endDayOffset)));
        route.add("activeDays", Json.intArray(r.route.activeDays));
        o.add("routeInfo", route);
        return o;
    }

    private static JsonObject participant(int type, long itemId, String name, String address, double lat, double lng, int order) {
        JsonObject p = new JsonObject();
        p.addProperty("type", type);
        p.addProperty("itemId", itemId);
        p.addProperty("name", name);
        p.addProperty("address", address);
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        p.addProperty("active", true);
        p.addProperty("order", order);
        return p;
    }

    /** The stops in driving order: the stations, and the branch at the end (going) or start (back). */
    static List<double[]> path(StandInStore store, StandInStore.Ride r) {
        List<double[]> points = new ArrayList<>();
        for (Seed.StationSeed s : r.stations) points.add(new double[]{s.lat, s.lng});
        Seed.Branch branch = store.branch(r.route.branchId);
        if (branch != null) {
            if (r.route.direction == 2) points.add(0, new double[]{branch.lat, branch.lng});
            else points.add(new double[]{branch.lat, branch.lng});
        }
        return points;
    }

    /**
     * ride_details.RideDetails: the participants in route order (a station's passengers stand for
     * it; a station without passengers is listed itself; the branch is the destination; the driver
     * and accompany come first), the company, the car, an encoded polyline through the stops and
     * the waypoints.
     */
    static JsonObject rideDetailsView(StandInStore store, StandInStore.Ride r) {
        JsonArray participants = new JsonArray();
        Seed.Person driver = r.driverId > 0 ? store.person(r.driverId) : null;
        if (driver != null) {
            JsonObject p = participant(Roles.P_DRIVER, driver.id, driver.fullName(), null, 0, 0, 1);
            p.add("contacts", Views.rideContacts(driver.contacts));
            participants.add(p);
        }
        Seed.Person accompany = r.accompanyId > 0 ? store.person(r.accompanyId) : null;
        if (accompany != null || r.anonymousAccompany) {
            JsonObject p = participant(Roles.P_ACCOMPANY, accompany == null ? 0 : accompany.id,
                    accompany == null ? "Anonymous accompany" : accompany.fullName(), null, 0, 0, 2);
            p.add("contacts", Views.rideContacts(accompany == null ? null : accompany.contacts));
            participants.add(p);
        }
        Seed.Branch branch = store.branch(r.route.branchId);
        int base = r.route.direction == 2 ? 200 : 100;
        if (branch != null) {
            JsonObject p = participant(Roles.P_DESTINATION, branch.id, branch.name, branch.address, branch.lat, branch.lng,
                    r.route.direction == 2 ? 100 : 100000);
            participants.add(p);
        }
        for (int i = 0; i < r.stations.size(); i++) {
            Seed.StationSeed s = r.stations.get(i);
            int order = base + i * 100;
            if (s.passengerIds.isEmpty()) {
                JsonObject p = participant(Roles.P_STATION, s.stationId, s.name, s.address, s.lat, s.lng, order);
                p.addProperty("stationId", s.stationId);
                p.addProperty("stationName", s.name);
                participants.add(p);
                continue;
            }
            for (int k = 0; k < s.passengerIds.size(); k++) {
                long id = s.passengerIds.get(k);
                Seed.Person person = store.person(id);
                JsonObject p = participant(Roles.P_PASSENGER, id, person == null ? String.valueOf(id) : person.fullName(),
                        s.address, s.lat, s.lng, order + k + 1);
                boolean notComing = r.notComing.contains(id);
                p.addProperty("active", !notComing);
                p.addProperty("notComing", notComing);
                p.addProperty("stationId", s.stationId);
                p.addProperty("stationName", s.name);
                p.addProperty("pickedStatus", r.marks.getOrDefault(id, 0));
                p.add("contacts", Views.rideContacts(person == null ? null : person.contacts));
                p.add("parents", Views.parents(person == null ? null : person.parents));
                participants.add(p);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("rideId", r.rideId);
        d.add("participants", participants);
        Seed.ShuttleCompany company = store.shuttleCompany(r.shuttleCompanyId);
        d.addProperty("shuttleCompanyName", company == null ? null : company.name);
        d.add("shuttleCompanyContacts", Views.rideContacts(company == null ? null : company.contacts));
        Seed.Car car = store.car(r.carId);
        d.addProperty("carNumber", car == null ? null : car.carNumber);
        List<double[]> path = path(store, r);
        JsonArray polylines = new JsonArray();
        if (path.size() >= 2) polylines.add(Geo.encodePolyline(path));
        d.addProperty("encodedPolyline", polylines.toString());
        JsonArray waypoints = new JsonArray();
        for (Seed.StationSeed s : r.stations) {
            JsonObject w = new JsonObject();
            w.addProperty("Address", s.address);
            w.addProperty("Latitude", s.lat);
            w.addProperty("Longitude", s.lng);
            w.addProperty("Stopover", true);
            waypoints.add(w);
        }
        d.addProperty("waypoints", waypoints.toString());
        return d;
    }

    // ---- rides

    private static Integer approvalOf(Req req) {
        Long v = req.qLong("approvalStatus");
        return v == null ? null : v.intValue();
    }

    private MockResponse getRides(Req req) {
        LocalDate date = Dates.parseDate(req.q("date"));
        if (date == null) return Http.badRequest("date is missing or not a date");
        JsonArray rides = new JsonArray();
        for (StandInStore.Ride r : ridesOf(req.session(), date, approvalOf(req))) rides.add(rideView(store, r));
        return Http.ok(Json.of("rides", rides));
    }

    /** Rides of the day whose route, stations, passengers, driver or company name holds q. */
    private MockResponse searchRides(Req req) {
        LocalDate date = Dates.parseDate(req.q("date"));
        String q = req.q("q") == null ? "" : req.q("q").trim().toLowerCase(Locale.ROOT);
        JsonArray rides = new JsonArray();
        for (StandInStore.Ride r : ridesOf(req.session(), date, approvalOf(req))) {
            if (q.isEmpty() || searchText(r).contains(q)) rides.add(rideView(store, r));
        }
        return Http.ok(Json.of("rides", rides));
    }

    private String searchText(StandInStore.Ride r) {
        StringBuilder sb = new StringBuilder(r.route.name).append(' ').append(r.rideId).append(' ');
        for (Seed.StationSeed s : r.stations) {
            sb.append(s.name).append(' ').append(s.address).append(' ');
            for (Long id : s.passengerIds) {
                Seed.Person p = store.person(id);
                if (p != null) sb.append(p.fullName()).append(' ');
            }
        }
        Seed.Person driver = store.person(r.driverId);
        if (driver != null && r.driverId > 0) sb.append(driver.fullName()).append(' ');
        Seed.ShuttleCompany company = store.shuttleCompany(r.shuttleCompanyId);
        if (company != null) sb.append(company.name).append(' ');
        Seed.Branch branch = store.branch(r.route.branchId);
        if (branch != null) sb.append(branch.name);
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Army search (RequestSearchRideListArmy): rides of the customer on leavingDate to (direction
     * 1) or from (2) the base departmentId, arriving by leavingTime (going) or leaving from it
     * (back), with a station within searchDistance km of sourceStationCoords; each with its
     * closest station and the distance in metres, nearest first. Coordinates 0,0 mean "anywhere".
     */
    private MockResponse closestRides(Req req) {
        JsonObject body = req.jsonObject();
        LocalDate date = Dates.parseDate(Json.str(body, "leavingDate"));
        if (date == null) return Http.badRequest("leavingDate is missing");
        LocalTime time = Dates.parseTime(Json.str(body, "leavingTime"));
        long departmentId = Json.lng(body, "departmentId", 0);
        int direction = direction(Json.str(body, "direction"));
        double maxMeters = Json.lng(body, "searchDistance", 0) * 1000.0;
        JsonObject coords = Json.obj(body, "sourceStationCoords");
        double lat = coords == null || Json.dbl(coords, "lat") == null ? 0 : Json.dbl(coords, "lat");
        double lng = coords == null || Json.dbl(coords, "lng") == null ? 0 : Json.dbl(coords, "lng");
        boolean anywhere = lat == 0 && lng == 0;

        List<Object[]> found = new ArrayList<>();
        for (StandInStore.Ride r : store.rides.values()) {
            if (!r.date.equals(date) || r.cancelled || r.route.customerId != req.session().customerId) continue;
            if (departmentId != 0 && r.route.branchId != departmentId) continue;
            if (direction != 0 && r.route.direction != direction) continue;
            if (time != null) {
                if (r.route.direction == 2 ? r.startTime.isBefore(time) : r.endTime.isAfter(time)) continue;
            }
            Seed.StationSeed best = null;
            double bestMeters = Double.MAX_VALUE;
            for (Seed.StationSeed s : r.stations) {
                double m = anywhere ? 0 : Geo.distanceMeters(lat, lng, s.lat, s.lng);
                if (m < bestMeters) {
                    bestMeters = m;
                    best = s;
                }
            }
            if (best == null || (!anywhere && bestMeters > maxMeters)) continue;
            found.add(new Object[]{r, best, bestMeters});
        }
        found.sort(Comparator.comparingDouble(a -> (Double) a[2]));
        JsonArray rides = new JsonArray();
        for (Object[] f : found) {
            StandInStore.Ride r = (StandInStore.Ride) f[0];
            Seed.StationSeed s = (Seed.StationSeed) f[1];
            Seed.Branch branch = store.branch(r.route.branchId);
            JsonObject o = new JsonObject();
            o.addProperty("rideId", r.rideId);
            o.addProperty("routeId", r.route.routeId);
            o.addProperty("name", r.route.name);
            o.addProperty("departmentName", branch == null ? null : branch.name);
            o.addProperty("startTime", Dates.dateTime(r.startDateTime()));
            o.addProperty("endTime", Dates.dateTime(r.endDateTime()));
            o.addProperty("status", status(r));
            o.addProperty("stationId", s.stationId);
            o.addProperty("stationName", s.name);
            o.addProperty("distanceToStation", (int) Math.round((Double) f[2]));
            rides.add(o);
        }
        return Http.ok(Json.of("rides", rides));
    }

    /** Common.RideDirection as sent: 1/2 or Forward/Back. */
    static int direction(String value) {
        if (value == null) return 0;
        if ("forward".equalsIgnoreCase(value)) return 1;
        if ("back".equalsIgnoreCase(value)) return 2;
        try {
            return (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private StandInStore.Ride rideParam(Req req) {
        Long id = req.qLong("rideId");
        return id == null ? null : store.rides.get(id);
    }

    private MockResponse rideDetails(Req req) {
        StandInStore.Ride r = rideParam(req);
        if (r == null) return Http.notFound("Ride " + req.q("rideId"));
        return Http.ok(Json.of("rideDetails", rideDetailsView(store, r)));
    }

    private MockResponse passengersOnRide(Req req) {
        StandInStore.Ride r = rideParam(req);
        if (r == null) return Http.notFound("Ride " + req.q("rideId"));
        JsonArray list = new JsonArray();
        for (Long id : r.passengerIds()) {
            Seed.Person p = store.person(id);
            list.add(Views.shortPerson(id, p == null ? String.valueOf(id) : p.fullName()));
        }
        return Http.ok(Json.of("passengers", list));
    }

    // ---- coordinates

    private static JsonObject coordinate(StandInStore.Point p) {
        JsonObject c = new JsonObject();
        c.addProperty("latitude", p.latitude);
        c.addProperty("longitude", p.longitude);
        c.addProperty("locatedAt", p.locatedAt);
        return c;
    }

    /** MonitoredPaths of each requested member (p) holding only that member's latest point. */
    private MockResponse coordinates(Req req) {
        Long rideId = req.qLong("rideId");
        JsonArray result = new JsonArray();
        for (String p : req.qAll("p")) {
            long memberId = Long.parseLong(p.trim());
            StandInStore.Point latest = null;
            for (StandInStore.Point point : store.points) {
                if (rideId != null && point.rideId == rideId && point.memberId == memberId) latest = point;
            }
            if (latest == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("memberId", memberId);
            o.addProperty("sourceType", latest.sourceType);
            JsonArray coordinates = new JsonArray();
            coordinates.add(coordinate(latest));
            o.add("coordinates", coordinates);
            result.add(o);
        }
        return Http.ok(result);
    }

    /** ResponseMonitoringPath: the ride's stored points grouped by source (1 car, 2 driver) and member. */
    private MockResponse monitoredPaths(Req req) {
        Long rideId = req.qLong("rideId");
        Map<String, JsonObject> paths = new LinkedHashMap<>();
        for (StandInStore.Point p : store.points) {
            if (rideId == null || p.rideId != rideId) continue;
            JsonObject path = paths.computeIfAbsent(p.sourceType + ":" + p.memberId, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("memberId", p.memberId);
                o.addProperty("sourceType", p.sourceType);
                o.add("coordinates", new JsonArray());
                return o;
            });
            path.getAsJsonArray("coordinates").add(coordinate(p));
        }
        return Http.ok(Json.of("monitoredPaths", Json.array(paths.values())));
    }

    /** ClosestStationResponse: the ride's station nearest to lat/lng, distance in metres. */
    private MockResponse closestStation(Req req) {
        StandInStore.Ride r = rideParam(req);
        Double lat = req.qDouble("lat");
        Double lng = req.qDouble("lng");
        if (r == null || lat == null || lng == null) return Http.notFound("Ride " + req.q("rideId"));
        Seed.StationSeed best = null;
        double bestMeters = Double.MAX_VALUE;
        for (Seed.StationSeed s : r.stations) {
            double m = Geo.distanceMeters(lat, lng, s.lat, s.lng);
            if (m < bestMeters) {
                bestMeters = m;
                best = s;
            }
        }
        if (best == null) return Http.notFound("Station of ride " + r.rideId);
        JsonObject o = new JsonObject();
        o.addProperty("stationId", best.stationId);
        o.addProperty("stationName", best.name);
        o.addProperty("latitude", best.lat);
        o.addProperty("longitude", best.lng);
        o.addProperty("distance", (int) Math.round(bestMeters));
        return Http.ok(o);
    }

    // ---- marks, check-in, accompany time

    private MockResponse markPassenger(Req req) {
        JsonObject body = req.jsonObject();
        StandInStore.Ride r = store.rides.get(Json.lng(body, "rideId", 0));
        long passengerId = Json.lng(body, "passengerId", 0);
        if (r == null || !r.passengerIds().contains(passengerId)) return Http.notFound("Passenger " + passengerId + " on the ride");
        int status = (int) Json.lng(body, "status", 0);
        if (status == 0) r.marks.remove(passengerId);
        else r.marks.put(passengerId, status);
        return Http.ok();
    }

    /** GenericResponse: the code must be the ride's QR code and the member one of its passengers. */
    private MockResponse checkIn(Req req) {
        JsonObject body = req.jsonObject();
        StandInStore.Ride r = store.rides.get(Json.lng(body, "rideId", 0));
        long me = req.session().member.memberId;
        JsonObject o = new JsonObject();
        String code = Json.str(body, "code");
        String expected = r == null ? null : r.route.checkInCode != null ? r.route.checkInCode : "RIDE-" + r.rideId;
        if (r == null) {
            o.addProperty("success", false);
            o.addProperty("message", "Unknown ride");
        } else if (!r.passengerIds().contains(me)) {
            o.addProperty("success", false);
            o.addProperty("message", "You are not a passenger of this ride");
        } else if (code == null || !code.trim().equals(expected)) {
            o.addProperty("success", false);
            o.addProperty("message", "The code does not belong to this ride");
        } else {
            r.checkedIn.add(me);
            r.marks.put(me, 1);
            o.addProperty("success", true);
            o.addProperty("message", "Checked in");
        }
        return Http.ok(o);
    }

    private MockResponse accompanyStart(Req req) {
        StandInStore.Ride r = store.rides.get(Long.parseLong(req.pathParam()));
        if (r == null) return Http.notFound("Ride " + req.pathParam());
        r.accompanyStart = LocalDateTime.now().withNano(0);
        r.accompanyEnd = null;
        return Http.ok();
    }

    private MockResponse accompanyEnd(Req req) {
        JsonObject body = req.jsonObject();
        StandInStore.Ride r = store.rides.get(Json.lng(body, "rideId", 0));
        if (r == null) return Http.notFound("Ride " + Json.str(body, "rideId"));
        if (r.accompanyStart == null) return Http.badRequest("The accompany time of ride " + r.rideId + " was not started");
        r.accompanyEnd = LocalDateTime.now().withNano(0);
        r.accompanyEndComment = Json.str(body, "comment");
        return Http.ok();
    }

    // ---- monitoring

    /**
     * MonitoringTaskResponse for the device: the device's own tasks (copied from the seed's
     * any-device tasks the first time the device asks) that belong to the signed-in member, or to
     * the car (member 0) of a ride the member drives.
     */
    private MockResponse monitoringTasks(Req req) {
        String deviceId = req.q("deviceId") == null ? "" : req.q("deviceId");
        List<Seed.MonitoringTaskSeed> tasks = store.monitoringTasks.get(deviceId);
        if (tasks == null) {
            tasks = new ArrayList<>();
            for (Seed.MonitoringTaskSeed t : store.monitoringTasks.getOrDefault("*", new ArrayList<>())) {
                Seed.MonitoringTaskSeed copy = Seed.GSON.fromJson(Seed.GSON.toJson(t), Seed.MonitoringTaskSeed.class);
                copy.deviceId = deviceId;
                tasks.add(copy);
            }
            store.monitoringTasks.put(deviceId, tasks);
        }
        long me = req.session().member.memberId;
        JsonArray list = new JsonArray();
        for (Seed.MonitoringTaskSeed t : tasks) {
            StandInStore.Ride r = store.rides.get(t.rideId);
            if (r == null) continue;
            if (t.memberId != me && !(t.memberId == 0 && r.driverId == me)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("rideId", t.rideId);
            o.addProperty("memberId", t.memberId);
            o.addProperty("sourceType", t.sourceType);
            o.addProperty("active", t.active && !r.cancelled);
            o.addProperty("startTime", Dates.dateTime(r.startDateTime()));
            o.addProperty("endTime", Dates.dateTime(r.endDateTime()));
            o.addProperty("intervalSeconds", t.interval > 0 ? t.interval : 60);
            list.add(o);
        }
        return Http.ok(Json.of("tasks", list));
    }

    private MockResponse saveCoordinates(Req req) {
        JsonObject body = req.jsonObject();
        long rideId = Json.lng(body, "rideId", 0);
        if (!store.rides.containsKey(rideId)) return Http.notFound("Ride " + rideId);
        Double lat = Json.dbl(body, "latitude");
        Double lng = Json.dbl(body, "longitude");
        if (lat == null || lng == null) return Http.badRequest("latitude and longitude are required");
        String locatedAt = Json.str(body, "locatedAt");
        if (locatedAt == null) locatedAt = Dates.dateTime(LocalDateTime.now());
        store.points.add(new StandInStore.Point(rideId, Json.lng(body, "memberId", 0), sourceType(Json.str(body, "sourceType")),
                lat, lng, locatedAt));
        return Http.ok();
    }

    /** CoordinateSourceType as sent: its number, or its name. */
    private static int sourceType(String value) {
        if (value == null) return 0;
        switch (value.toLowerCase(Locale.ROOT)) {
            case "car":
                return 1;
            case "driver":
                return 2;
            case "accompany":
                return 3;
            default:
                try {
                    return (int) Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    return 0;
                }
        }
    }

    /** Marks the ride's tasks of the caller's device inactive and records the stop. */
    private MockResponse stopMonitoring(Req req) {
        long rideId = Json.lng(req.jsonObject(), "rideId", 0);
        String deviceId = req.session().deviceId;
        store.deviceState(deviceId).stoppedRides.add(rideId);
        List<Seed.MonitoringTaskSeed> tasks = store.monitoringTasks.get(deviceId == null ? "" : deviceId);
        if (tasks != null) {
            for (Seed.MonitoringTaskSeed t : tasks) if (t.rideId == rideId) t.active = false;
        }
        return Http.ok();
    }

    private MockResponse batteryLevel(Req req) {
        JsonObject body = req.jsonObject();
        Integer level = Json.integer(body, "batteryLevel");
        JsonObject o = new JsonObject();
        if (level == null || level < 0 || level > 100) {
            o.addProperty("success", false);
            o.addProperty("errorMessage", "batteryLevel must be 0-100");
        } else {
            store.deviceState(Json.str(body, "deviceId")).batteryLevel = level;
            o.addProperty("success", true);
        }
        return Http.ok(o);
    }

    private MockResponse gpsState(Req req) {
        JsonObject body = req.jsonObject();
        Boolean enabled = Json.bool(body, "gpsEnabled");
        JsonObject o = new JsonObject();
        if (enabled == null) {
            o.addProperty("success", false);
            o.addProperty("errorMessage", "gpsEnabled is missing");
        } else {
            store.deviceState(Json.str(body, "deviceId")).gpsEnabled = enabled;
            o.addProperty("success", true);
        }
        return Http.ok(o);
    }
}

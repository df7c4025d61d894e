/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything the stand-in server knows, seeded from /shift_api_seed.json with dates made real from
 * today, and changed by the app's writes. Handlers run one at a time under this object's lock;
 * tests read it through the synchronized accessors (or synchronize on it themselves).
 */
public final class StandInStore {

    /** One ride of a route on one day, with the changes made to it. */
    public static final class Ride {
        public final long rideId;
        public final Seed.RouteSeed route;
        public final LocalDate date;
        public LocalTime startTime;
        public LocalTime endTime;
        public long shuttleCompanyId;
        public long driverId;
        public long carId;
        public long accompanyId;
        public boolean needAccompany;
        /** An accompany with no name (AccompanyCreateChange with a null id). */
        public boolean anonymousAccompany;
        public boolean cancelled;
        /**
         * Common.ApprovalType of the ride's latest change: 1 waiting, 2 approved (also a ride never
         * changed), 3 rejected.
         */
        public int approvalStatus = 2;
        public final List<Seed.StationSeed> stations = new ArrayList<>();
        /** Passenger id -> MarkPassengerRequest status (1 picked, 2 not picked). */
        public final Map<Long, Integer> marks = new HashMap<>();
        public final Set<Long> checkedIn = new HashSet<>();
        public final Set<Long> notComing = new HashSet<>();
        public LocalDateTime accompanyStart;
        public LocalDateTime accompanyEnd;
        public String accompanyEndComment;

        Ride(long rideId, Seed.RouteSeed route, LocalDate date) {
            this.rideId = rideId;
            this.route = route;
            this.date = date;
        }

        public LocalDateTime startDateTime() {
            return date.atTime(startTime);
        }

        public LocalDateTime endDateTime() {
            return date.atTime(endTime);
        }

        public List<Long> passengerIds() {
            List<Long> ids = new ArrayList<>();
            for (Seed.StationSeed s : stations) ids.addAll(s.passengerIds);
            return ids;
        }

        public Seed.StationSeed stationOf(long passengerId) {
            for (Seed.StationSeed s : stations) if (s.passengerIds.contains(passengerId)) return s;
            return null;
        }
    }

    /** A point sent to /SaveCoordinates. */
    public static final class Point {
        public final long rideId;
        public final long memberId;
        public final int sourceType;
        public final double latitude;
        public final double longitude;
        public final String locatedAt;

        Point(long rideId, long memberId, int sourceType, double latitude, double longitude, String locatedAt) {
            this.rideId = rideId;
            this.memberId = memberId;
            this.sourceType = sourceType;
            this.latitude = latitude;
            this.longitude = longitude;
            this.locatedAt = locatedAt;
        }
    }

    /** A line sent to /WriteLog. */
    public static final class LogLine {
        public final int level;
        public final String message;

        LogLine(int level, String message) {
            this.level = level;
            this.message = message;
        }
    }

    /** A route change as the server recorded it. */
    public static final class Change {
        public final long changeId;
        public final long routeId;
        public final String kind;
        public final JsonObject body;
        public final String userName;
        public final int roleId;
        public final LocalDateTime createdAt;
        public final List<Long> rideIds = new ArrayList<>();
        /** 1 waiting, 2 approved, 3 rejected. */
        public int approvalStatus = 2;
        public String approvalComment;

        Change(long changeId, long routeId, String kind, JsonObject body, String userName, int roleId) {
            this.changeId = changeId;
            this.routeId = routeId;
            this.kind = kind;
            this.body = body;
            this.userName = userName;
            this.roleId = roleId;
            this.createdAt = LocalDateTime.now().withNano(0);
        }
    }

    /** A reservation: kind "regular", "army" or "municipality", with its JSON as the app sent it. */
    public static final class Reservation {
        public final long id;
        public final String kind;
        public final long memberId;
        public JsonObject data;

        Reservation(long id, String kind, long memberId, JsonObject data) {
            this.id = id;
            this.kind = kind;
            this.memberId = memberId;
            this.data = data;
        }
    }

    /** A device's state as last reported. */
    public static final class DeviceState {
        public Integer batteryLevel;
        public Boolean gpsEnabled;
        public final List<Long> stoppedRides = new ArrayList<>();
    }

    public final Seed seed;
    public final LocalDate today;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(900000);

    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();

    final Map<Long, Ride> rides = new LinkedHashMap<>();
    final List<Point> points = new ArrayList<>();
    final List<LogLine> logs = new ArrayList<>();
    final List<Change> changes = new ArrayList<>();
    final Map<Integer, JsonObject> sections = new LinkedHashMap<>();
    final Map<Integer, Integer> sectionBranch = new HashMap<>();
    final Map<Long, Reservation> reservations = new LinkedHashMap<>();
    final List<Seed.AddressSeed> addresses = new ArrayList<>();
    final Map<Long, Set<Long>> favoriteBranches = new HashMap<>();
    final Map<Long, Set<Integer>> favoriteShifts = new HashMap<>();
    final Map<Long, Set<Integer>> favoriteStations = new HashMap<>();
    /** Monitoring tasks by device id ("*" = any device). */
    final Map<String, List<Seed.MonitoringTaskSeed>> monitoringTasks = new LinkedHashMap<>();
    final Map<String, DeviceState> devices = new HashMap<>();
    final List<JsonObject> approvals = new ArrayList<>();
    final List<Map<String, String>> pushes = new ArrayList<>();
    final List<JsonObject> planhatEndUsers = new ArrayList<>();
    final Set<String> failingPaths = new HashSet<>();

    StandInStore(Seed seed, LocalDate today) {
        this.seed = seed;
        this.today = today;
        materialise();
    }

    /** A store filled from /shift_api_seed.json, with today's date. */
    public static StandInStore fromSeed() {
        return new StandInStore(Seed.load(), LocalDate.now());
    }

    private void materialise() {
        for (Seed.RouteSeed route : seed.routes) {
            for (Seed.RideSeed rs : route.rides) {
                Ride ride = new Ride(rs.rideId, route, today.plusDays(rs.dayOffset));
                ride.startTime = LocalTime.parse(route.startTime);
                ride.endTime = LocalTime.parse(route.endTime);
                ride.shuttleCompanyId = route.shuttleCompanyId;
                ride.driverId = route.driverId;
                ride.carId = route.carId;
                ride.accompanyId = route.accompanyId;
                ride.needAccompany = route.needAccompany;
                for (Seed.StationSeed s : route.stations) {
                    Seed.StationSeed copy = Seed.GSON.fromJson(Seed.GSON.toJson(s), Seed.StationSeed.class);
                    ride.stations.add(copy);
                }
                rides.put(ride.rideId, ride);
            }
        }
        int nextSectionId = 1;
        for (Seed.SectionSeed ss : seed.sections) {
            JsonObject section = ss.section.deepCopy();
            int id = section.has("id") ? section.get("id").getAsInt() : nextSectionId;
            nextSectionId = Math.max(nextSectionId, id) + 1;
            section.addProperty("id", id);
            LocalDate weekStart = Dates.weekStart(today).plusWeeks(ss.weekOffset);
            section.addProperty("weekStartDate", Dates.date(weekStart));
            // Schedules and comments are seeded with "dayOfWeek" (0 = the week's Sunday).
            for (String key : new String[]{"schedules", "comments"}) {
                if (!section.has(key)) continue;
                for (com.google.gson.JsonElement e : section.getAsJsonArray(key)) {
                    JsonObject item = e.getAsJsonObject();
                    if (item.has("dayOfWeek")) {
                        int dow = item.remove("dayOfWeek").getAsInt();
                        item.addProperty("date", Dates.date(weekStart.plusDays(dow)));
                    }
                }
            }
            sections.put(id, section);
            sectionBranch.put(id, ss.branchId);
        }
        for (Seed.ReservationSeed rs : seed.reservations) {
            JsonObject data = rs.data.deepCopy();
            long id = data.get("id").getAsLong();
            Reservations.materialiseDates(rs.kind, data, today.plusDays(rs.fromDayOffset), today.plusDays(rs.toDayOffset));
            reservations.put(id, new Reservation(id, rs.kind, rs.memberId, data));
        }
        addresses.addAll(seed.addresses);
        for (Seed.PendingChangeSeed pc : seed.pendingChanges) {
            JsonObject change = pc.change.deepCopy();
            LocalDate day = today.plusDays(pc.dayOffset);
            change.addProperty("dateFrom", Dates.midnight(day));
            change.addProperty("dateTo", Dates.midnight(day));
            JsonObject body = new JsonObject();
            body.addProperty("routeId", pc.routeId);
            body.add("change", change);
            Change c = new Change(pc.changeId, pc.routeId, pc.kind, body, pc.userName, pc.roleId);
            c.approvalStatus = 1;
            for (Ride r : rides.values()) {
                if (r.route.routeId == pc.routeId && r.date.equals(day)) {
                    c.rideIds.add(r.rideId);
                    r.approvalStatus = 1;
                }
            }
            changes.add(c);
        }
        for (Seed.MonitoringTaskSeed t : seed.monitoringTasks) {
            monitoringTasks.computeIfAbsent(t.deviceId == null ? "*" : t.deviceId, k -> new ArrayList<>()).add(t);
        }
    }

    long newId() {
        return ids.incrementAndGet();
    }

    String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    // ---- sessions

    synchronized Session issue(Seed.User user, Seed.User member, int customerId, int roleId, String deviceId) {
        Session s = new Session(newToken(), newToken(), user, member, customerId, roleId, deviceId);
        byAccess.put(s.accessToken, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    synchronized Session sessionForAuthorization(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Session s = byAccess.get(authorization.substring("Bearer ".length()).trim());
        return s == null || s.accessExpired ? null : s;
    }

    /** Takes a refresh token: a refresh token is good for one refresh. */
    synchronized Session redeemRefreshToken(String refreshToken) {
        if (refreshToken == null) return null;
        Session s = byRefresh.remove(refreshToken);
        if (s != null) byAccess.remove(s.accessToken);
        return s;
    }

    /** Makes every access token issued so far invalid (401); refresh tokens keep working. */
    public synchronized void expireAccessTokens() {
        for (Session s : byAccess.values()) s.accessExpired = true;
    }

    /** Makes the stand-in answer every request to this path with HTTP 500, as a failing server does. */
    public synchronized void failPath(String path) {
        failingPaths.add(path.toLowerCase());
    }

    /** Makes every token invalid, access and refresh, as after a server-side sign-out. */
    public synchronized void revokeAllTokens() {
        expireAccessTokens();
        byRefresh.clear();
    }

    public synchronized Session sessionOf(String accessToken) {
        return byAccess.get(accessToken);
    }

    // ---- look-ups

    public synchronized Seed.User user(String userName) {
        if (userName == null) return null;
        for (Seed.User u : seed.users) if (u.userName.equalsIgnoreCase(userName.trim())) return u;
        return null;
    }

    public synchronized Seed.User userByMember(long memberId) {
        for (Seed.User u : seed.users) if (u.memberId == memberId) return u;
        return null;
    }

    public synchronized Seed.Person person(long id) {
        for (Seed.Person p : seed.persons) if (p.id == id) return p;
        return null;
    }

    public synchronized Seed.Customer customer(int customerId) {
        for (Seed.Customer c : seed.customers) if (c.customerId == customerId) return c;
        return null;
    }

    public synchronized String roleName(int roleId) {
        for (Seed.RoleName r : seed.roles) if (r.roleId == roleId) return r.roleName;
        return String.valueOf(roleId);
    }

    public synchronized Seed.ShuttleCompany shuttleCompany(long id) {
        for (Seed.ShuttleCompany c : seed.shuttleCompanies) if (c.id == id) return c;
        return null;
    }

    public synchronized Seed.Car car(long carId) {
        for (Seed.Car c : seed.cars) if (c.carId == carId) return c;
        return null;
    }

    public synchronized Seed.Branch branch(long id) {
        for (Seed.Branch b : seed.branches) if (b.id == id) return b;
        return null;
    }

    public synchronized Ride ride(long rideId) {
        return rides.get(rideId);
    }

    public synchronized List<Ride> ridesOfRoute(long routeId) {
        List<Ride> list = new ArrayList<>();
        for (Ride r : rides.values()) if (r.route.routeId == routeId) list.add(r);
        return list;
    }

    public synchronized Seed.RouteSeed route(long routeId) {
        for (Seed.RouteSeed r : seed.routes) if (r.routeId == routeId) return r;
        return null;
    }

    // ---- what tests read

    public synchronized List<LogLine> logs() {
        return new ArrayList<>(logs);
    }

    public synchronized List<Point> points() {
        return new ArrayList<>(points);
    }

    public synchronized List<Change> changes() {
        return new ArrayList<>(changes);
    }

    public synchronized List<Reservation> reservations() {
        return new ArrayList<>(reservations.values());
    }

    public synchronized List<Seed.AddressSeed> addresses() {
        return new ArrayList<>(addresses);
    }

    public synchronized Map<Integer, JsonObject> sections() {
        return new LinkedHashMap<>(sections);
    }

    public synchronized DeviceState device(String deviceId) {
        return devices.get(deviceId);
    }

    synchronized DeviceState deviceState(String deviceId) {
        return devices.computeIfAbsent(deviceId == null ? "" : deviceId, k -> new DeviceState());
    }

    public synchronized List<JsonObject> approvals() {
        return new ArrayList<>(approvals);
    }

    /** The pushes the stand-in sent, each as its Bundle's key/value pairs. */
    public synchronized List<Map<String, String>> pushes() {
        return new ArrayList<>(pushes);
    }

    public synchronized List<JsonObject> planhatEndUsers() {
        return new ArrayList<>(planhatEndUsers);
    }

    /** The reset code last "sent" to this user by ForgotPassword, or null. */
    public synchronized String resetCode(String userName) {
        Seed.User u = user(userName);
        return u == null ? null : u.resetCode;
    }

    /** Adds a monitoring task for a device ("*" = any device). */
    public synchronized void addMonitoringTask(String deviceId, long rideId, long memberId, int sourceType, boolean active) {
        Seed.MonitoringTaskSeed t = new Seed.MonitoringTaskSeed();
        t.deviceId = deviceId;
        t.rideId = rideId;
        t.memberId = memberId;
        t.sourceType = sourceType;
        t.active = active;
        monitoringTasks.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(t);
    }
}

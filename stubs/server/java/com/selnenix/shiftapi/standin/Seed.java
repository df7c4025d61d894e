/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's own data types, read from /shift_api_seed.json. These are the server's records,
 * not the app's DTOs: the handlers turn them into the JSON the app's model classes read.
 */
public final class Seed {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public List<RoleName> roles = new ArrayList<>();
    public List<Customer> customers = new ArrayList<>();
    public List<Person> persons = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<ShuttleCompany> shuttleCompanies = new ArrayList<>();
    public List<Car> cars = new ArrayList<>();
    public List<Branch> branches = new ArrayList<>();
    public List<RouteSeed> routes = new ArrayList<>();
    public List<KmBranch> kitchenBranches = new ArrayList<>();
    public List<SectionSeed> sections = new ArrayList<>();
    public List<ShiftSeed> shifts = new ArrayList<>();
    public List<AddressSeed> addresses = new ArrayList<>();
    public List<ReservationSeed> reservations = new ArrayList<>();
    public List<MonitoringTaskSeed> monitoringTasks = new ArrayList<>();
    public List<CommentSeed> comments = new ArrayList<>();
    public List<PendingChangeSeed> pendingChanges = new ArrayList<>();

    public static final class RoleName {
        public int roleId;
        public String roleName;
    }

    public static final class Customer {
        public int customerId;
        public String customerName;
        public String customerGuid;
        public int customerType;
    }

    public static final class Contact {
        public int type;
        public String value;

        public Contact() {
        }

        public Contact(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    public static final class ParentSeed {
        public String firstName;
        public String lastName;
        public int relativeType;
        public List<Contact> contacts = new ArrayList<>();
    }

    /** Anyone the server knows: passengers, drivers, accompanies and the users' own members. */
    public static final class Person {
        public long id;
        public int personId;
        public String firstName;
        public String lastName;
        public String identity;
        public int customerId;
        /** Role ids (RoleType values) this person has on the customer. */
        public List<Integer> roles = new ArrayList<>();
        public List<Contact> contacts = new ArrayList<>();
        public List<ParentSeed> parents = new ArrayList<>();
        /** Passengers: the station they are added at by default (the route's first when unset). */
        public long stationId;
        /** Drivers only. */
        public long shuttleCompanyId;
        public long carId;

        public String fullName() {
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }

        public String firstContact(int type) {
            for (Contact c : contacts) if (c.type == type) return c.value;
            return null;
        }

        public boolean hasRole(int roleId) {
            return roles.contains(roleId);
        }
    }

    public static final class CustomerRoles {
        public int customerId;
        public List<Integer> roles = new ArrayList<>();
    }

    public static final class User {
        public String userName;
        public String password;
        /** The Person that is this user's member. */
        public long memberId;
        public List<CustomerRoles> customers = new ArrayList<>();
        /** Member ids of the children a parent may switch to. */
        public List<Long> children = new ArrayList<>();
        public List<String> tags = new ArrayList<>();
        public Boolean enableReservation;
        public Boolean accompanyHoursByMobile;
        public int selfShuttleCompanyId;
        public int disabilityCodeType;
        /** Runtime: what the app last sent. */
        public String language;
        public String pushSubscriptionId;
        public String pushDeviceId;
        public String resetCode;
        public String resetToken;
        public boolean healthStatementSaved;
        public List<Long> favoriteRoutes = new ArrayList<>();

        public CustomerRoles customer(int customerId) {
            for (CustomerRoles c : customers) if (c.customerId == customerId) return c;
            return null;
        }
    }

    public static final class ShuttleCompany {
        public long id;
        public String name;
        public List<Integer> customerIds = new ArrayList<>();
        public List<Contact> contacts = new ArrayList<>();
    }

    public static final class Car {
        public long carId;
        public String carNumber;
        public long shuttleCompanyId;
    }

    /** A customer's department (base) with its place. */
    public static final class Branch {
        public long id;
        public int customerId;
        public String name;
        public String address;
        public double lat;
        public double lng;
    }

    public static final class StationSeed {
        public long stationId;
        public String name;
        public String address;
        public double lat;
        public double lng;
        public List<Long> passengerIds = new ArrayList<>();
    }

    public static final class RideSeed {
        public long rideId;
        public int dayOffset;
    }

    public static final class RouteSeed {
        public long routeId;
        public int customerId;
        public String name;
        public boolean locked;
        /** 1 = to the branch (Forward), 2 = from it (Back). */
        public int direction = 1;
        public long branchId;
        public List<Integer> activeDays = new ArrayList<>();
        public int startDayOffset;
        public int endDayOffset;
        public String startTime;
        public String endTime;
        public long shuttleCompanyId;
        public long driverId;
        public long carId;
        public long accompanyId;
        public boolean needAccompany;
        /** Ride.regularRide as the app reads it. */
        public boolean regularRide;
        /** What the ride's QR code holds, for CheckInPassenger. */
        public String checkInCode;
        public List<StationSeed> stations = new ArrayList<>();
        public List<RideSeed> rides = new ArrayList<>();
    }

    public static final class KmBranch {
        public int id;
        public String name;
    }

    /** A kitchen-manager section; weekOffset 0 is the week of today (weeks start on Sunday). */
    public static final class SectionSeed {
        public int weekOffset;
        public int branchId;
        public JsonObject section;
    }

    public static final class ShiftSeed {
        public int shiftId;
        public int branchId;
        public String name;
        /** "HH:mm" */
        public String startTime;
        public String endTime;
        /** Directions the shift serves (1 forward, 2 back). */
        public List<Integer> directions = new ArrayList<>();
        /** Week days it runs (1 = Sunday ... 7 = Saturday). */
        public List<Integer> days = new ArrayList<>();
        /** "regular", "army" or "municipality". */
        public String kind = "regular";
    }

    public static final class AddressSeed {
        public int id;
        public long memberId;
        public String name;
        public String address;
        public double latitude;
        public double longitude;
        public boolean favorite;
    }

    /** A reservation as the server keeps it; "kind" is regular, army or municipality. */
    public static final class ReservationSeed {
        public String kind;
        public long memberId;
        public int fromDayOffset;
        public int toDayOffset;
        public JsonObject data;
    }

    public static final class MonitoringTaskSeed {
        /** "*" = any device. */
        public String deviceId;
        public long memberId;
        public long rideId;
        public int sourceType;
        public boolean active = true;
        public int interval;
    }

    public static final class CommentSeed {
        public long routeId;
        public int dayOffset;
        public String author;
        public String text;
    }

    /** A route change waiting for an approval; it reaches the route's ride dayOffset days from today. */
    public static final class PendingChangeSeed {
        public long changeId;
        public long routeId;
        public String kind;
        public int dayOffset;
        public String userName;
        public int roleId;
        /** The change without its dates (dateFrom/dateTo are set from dayOffset). */
        public JsonObject change;
    }

    static Seed load() {
        InputStream in = Seed.class.getResourceAsStream("/shift_api_seed.json");
        if (in == null) throw new IllegalStateException("/shift_api_seed.json is not on the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, Seed.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

/** Role ids as the app's model.enums.RoleType numbers them, and the other shared numbers. */
final class Roles {

    static final int PASSENGER = 1;
    static final int DRIVER = 2;
    static final int ACCOMPANY = 3;
    static final int PARENT = 4;
    static final int SECTION_COMMANDER = 5;
    static final int BOUNCER = 6;
    static final int TRAVEL_DIRECTOR = 7;
    static final int TRAVEL_DIRECTOR_2 = 8;
    static final int BUSINESS_TRANSPORTATION_MANAGER = 9;
    static final int ARMY_TRANSPORTATION_MANAGER = 10;
    static final int KITCHEN_MANAGER = 11;

    /** Common.RideParticipantType keys. */
    static final int P_STATION = 0;
    static final int P_DESTINATION = 1;
    static final int P_DRIVER = 2;
    static final int P_PASSENGER = 3;
    static final int P_ACCOMPANY = 4;

    /** RideStatusType values. */
    static final int STATUS_SCHEDULED = 0;
    static final int STATUS_ACTIVE = 1;
    static final int STATUS_FINISHED = 2;
    static final int STATUS_CANCELLED = 3;

    /** Common.ContactMethodType values. */
    static final int CONTACT_MOBILE = 1;

    private Roles() {
    }

    /** Roles that see every ride of their customer. */
    static boolean isManager(int roleId) {
        return roleId >= SECTION_COMMANDER && roleId <= ARMY_TRANSPORTATION_MANAGER;
    }

    /** Roles whose route changes apply at once; the others wait for an approval. */
    static boolean changesApproved(int roleId) {
        return roleId >= TRAVEL_DIRECTOR && roleId <= ARMY_TRANSPORTATION_MANAGER;
    }
}

package com.selnenix.shiftapp.model.enums;

import android.content.Context;

import androidx.annotation.StringRes;

import com.selnenix.shiftapp.R;

/**
 * User roles with their server role ids. Car is not a server role: it stands for the vehicle's
 * own GPS (member id 0) on the map.
 */
public enum RoleType {
    Passenger(1, R.string.role_passenger),
    Driver(2, R.string.role_driver),
    Accompany(3, R.string.role_accompany),
    Parent(4, R.string.role_parent),
    SectionCommander(5, R.string.role_section_commander),
    Bouncer(6, R.string.role_bouncer),
    TravelDirector(7, R.string.role_travel_director),
    TravelDirector2(8, R.string.role_travel_director_2),
    BusinessTransportationManager(9, R.string.role_business_transportation_manager),
    ArmyTransportationManager(10, R.string.role_army_transportation_manager),
    KitchenManager(11, R.string.role_kitchen_manager),
    Car(-1, R.string.role_car);

    private final int value;
    @StringRes
    private final int nameRes;

    RoleType(int value, @StringRes int nameRes) {
        this.value = value;
        this.nameRes = nameRes;
    }

    public int getValue() {
        return value;
    }

    public String getRoleName(Context context) {
        return context.getString(nameRes);
    }

    /**
     * The role with this id, or null when no role has it.
     */
    public static RoleType getByValue(int value) {
        for (RoleType roleType : values()) {
            if (roleType.value == value)
                return roleType;
        }
        return null;
    }
}

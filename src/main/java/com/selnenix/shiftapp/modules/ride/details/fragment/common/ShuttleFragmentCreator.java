/*
 * Chooses the shuttle-tab fragment: the passenger-role version when the stored active role id
 * equals the passenger value, otherwise the general one.
 */
package com.selnenix.shiftapp.modules.ride.details.fragment.common;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.entities.iBaseRide;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.modules.ride.details.shuttletab.ShuttleFragment;
import com.selnenix.shiftapp.modules.ride.details.shuttletab.ShuttlePassengerRoleFragment;

public class ShuttleFragmentCreator {

    public static Fragment newInstance(Context context, iBaseRide ride) {
        Fragment fragment;
        // The role id is read from stored preferences through the given context each call, so the
        // choice follows the role active at that moment.
        if (SPManager.getInstance(context).getActiveRoleId() == RoleType.Passenger.getValue()) {
            fragment = ShuttlePassengerRoleFragment.newInstance(ride);
        } else {
            fragment = ShuttleFragment.newInstance(ride);
        }
        return fragment;
    }
}

/*
 * Chooses the participants-tab fragment for a ride from the active role and the ride's type.
 */
package com.selnenix.shiftapp.modules.ride.details.fragment.common;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.entities.iBaseRide;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.request.army.SearchRideArmy;
import com.selnenix.shiftapp.modules.core.model.enums.Configuration;
import com.selnenix.shiftapp.modules.ride.details.paticipantstab.ParticipantFragment;
import com.selnenix.shiftapp.modules.ride.details.paticipantstab.PassengerIDFParticipantsFragment;
import com.selnenix.shiftapp.modules.ride.details.paticipantstab.PassengersParticipantFragment;
import com.selnenix.shiftapp.modules.rides.model.Ride;

public class ParticipantsFragmentCreator {

    public static Fragment newInstance(Context context, iBaseRide ride) {
        boolean isPassenger = Common.getActiveRoleType(context) == RoleType.Passenger;
        // The army passenger fragment needs the configuration string to match this text, the
        // passenger role and a SearchRideArmy ride; other passengers get the passenger list and
        // any other role the general list, and both of those casts require a Ride.
        if ("KitchenManager".equals(Configuration.Army.toString()) && isPassenger && ride instanceof SearchRideArmy) {
            return PassengerIDFParticipantsFragment.newInstance((SearchRideArmy) ride);
        } else if (isPassenger) {
            return PassengersParticipantFragment.newInstance((Ride) ride);
        }else {
            return ParticipantFragment.newInstance((Ride) ride);
        }
    }
}

package com.selnenix.shiftapp.model.response.reservation;

import com.selnenix.shiftapp.model.entities.Address;
import java.util.List;

/**
 * The user's addresses for reservations: all and favourites.
 */
public class ReservationUserInformation {

    private List<Address> addresses;
    private List<Address> favoriteAddresses;
}

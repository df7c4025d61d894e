package com.selnenix.shiftapp.model.response.reservation.hugim;

import com.selnenix.shiftapp.model.entities.Address;
import java.util.List;

/**
 * The user's addresses for a municipality reservation.
 */
public class HugimAddressInitialData {

    private List<Address> addresses;
    private List<Address> favoriteAddresses;
}

package com.selnenix.shiftapp.model.response.ride_details;

import java.io.Serializable;

/**
 * One contact of a participant: its address (a phone number) and kind
 * (Common.ContactMethodType value).
 */
public class Contacts implements Serializable {

    private String address;
    private int type;

    public Contacts(String address, int type) {
        this.address = address;
        this.type = type;
    }

    public String getAddress() {
        return address;
    }
}

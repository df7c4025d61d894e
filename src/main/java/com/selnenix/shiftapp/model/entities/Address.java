/*
 * Holds one address of the user: an id, a display name, the address text and its latitude and
 * longitude, all set once through the constructor.
 */
package com.selnenix.shiftapp.model.entities;

import java.io.Serializable;

/**
 * A (favourite) address of the user.
 */
public class Address implements Serializable {

    private int id;
    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public Address(int id, String name, String address, double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

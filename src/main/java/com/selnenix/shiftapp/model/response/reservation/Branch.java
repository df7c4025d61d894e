package com.selnenix.shiftapp.model.response.reservation;

import java.io.Serializable;

/**
 * A branch (site) a reservation can go to.
 */
public class Branch implements Serializable {

    private int id;
    private String name;
    private String address;
    private double latitude;
    private double longitude;
}

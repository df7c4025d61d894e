/*
 * Holds a pick-up station's id, name and map coordinates.
 */
package com.selnenix.shiftapp.model.response.reservation.hugim;

/**
 * A pick-up station.
 */
public class Station {

    private int stationId;
    private String name;
    private double latitude;
    private double longitude;
}

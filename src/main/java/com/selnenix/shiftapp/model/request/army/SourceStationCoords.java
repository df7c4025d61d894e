package com.selnenix.shiftapp.model.request.army;

import java.io.Serializable;

/**
 * The point the army passenger searches from.
 */
public class SourceStationCoords implements Serializable {

    private double lat;
    private double lng;

    public SourceStationCoords(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}

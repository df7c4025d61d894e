/*
 * A mutable path point with latitude, longitude and its recorded time as text, filled through
 * setters after the empty constructor.
 */
package com.selnenix.shiftapp.model.response.ride_details;

/**
 * One recorded point of a path; locatedAt is the server date-time text.
 */
public class Coordinates {

    private double latitude;
    private double longitude;
    /**
     * Kept as the raw text the server sends; nothing here parses it.
     */
    private String locatedAt;

    /**
     * Leaves both coordinates at 0.0 and locatedAt null until the setters run.
     */
    public Coordinates() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocatedAt() {
        return locatedAt;
    }

    public void setLocatedAt(String locatedAt) {
        this.locatedAt = locatedAt;
    }
}

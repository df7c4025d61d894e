/*
 * Mutable point on a ride route holding an address, latitude, longitude and a stopover flag, each
 * with a plain getter and setter. Until set, fields read as null, 0.0 and false.
 */
package com.selnenix.shiftapp.model.response.ride_details;

public class Waypoint {

    private String Address;
    //  The latitude of the waypoint
    private double Latitude;
    //  The longitude of the waypoint
    private double Longitude;
    private boolean Stopover;

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public double getLatitude() {
        return this.Latitude;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }

    public double getLongitude() {
        return this.Longitude;
    }


    public void setStopover(boolean Stopover) {
        this.Stopover = Stopover;
    }

    /**
     * Returns the primitive flag, so it reads false until setStopover is called.
     */
    public boolean getStopover() {
        return this.Stopover;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getAddress() {
        return this.Address;
    }

}

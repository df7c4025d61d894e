package com.selnenix.shiftapp.model.response.ride_details;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything the ride-details tabs show: the participants, the shuttle company, driver and car,
 * and the route (encoded polylines or waypoints, each a JSON array in a string).
 */
public class RideDetails {

    private long rideId;
    private List<Participants> participants;
    private String shuttleCompanyName;
    private List<Contacts> shuttleCompanyContacts;
    private String carNumber;
    private String encodedPolyline;
    private String waypoints;

    /**
     * Never null.
     */
    public List<Participants> getParticipants() {
        if (participants == null)
            participants = new ArrayList<>();
        return participants;
    }

    public String getShuttleCompanyName() {
        return shuttleCompanyName;
    }

    public void setShuttleCompanyName(String shuttleCompanyName) {
        this.shuttleCompanyName = shuttleCompanyName;
    }

    public List<Contacts> getShuttleCompanyContacts() {
        return shuttleCompanyContacts;
    }

    public void setShuttleCompanyContacts(List<Contacts> shuttleCompanyContacts) {
        this.shuttleCompanyContacts = shuttleCompanyContacts;
    }

    public String getCarNumber() {
        return carNumber;
    }

    /**
     * A JSON array of encoded polyline strings; "" when the route has none.
     */
    public String getEncodedPolyline() {
        return encodedPolyline == null ? "" : encodedPolyline;
    }

    /**
     * A JSON array of Waypoint objects.
     */
    public String getWaypoints() {
        return waypoints;
    }
}

package com.selnenix.shiftapp.model.response.ride_details;

import androidx.annotation.NonNull;

import com.selnenix.shiftapp.general.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a ride: a station, the destination, the driver, a passenger or an accompany. The
 * type is a Common.RideParticipantType key. Passengers carry the station they are picked up at
 * (stationId, stationName, and lat/lng of that pickup point). Rows sort by their route order.
 */
public class Participants implements Comparable<Participants> {

    private int type;
    private int itemId;
    private String name;
    private String address;
    private double lat;
    private double lng;
    private boolean active = true;
    private boolean notComing;
    private int stationId;
    private String stationName;
    private int order;
    private int pickedStatus;
    private List<Contacts> contacts;
    private List<Parents> parents;

    /**
     * RecyclerView view type: 1 station/destination/accompany row (default), 2 passenger row,
     * 3 single line, 4 driver card, 5 the user's own station. Not sent by the server.
     */
    private int itemType = 1;
    private int stationNumber;

    public Participants() {
    }

    /**
     * A synthetic row (for example "Unassigned" or the driver card) of the given type.
     */
    public Participants(Common.RideParticipantType type, String name) {
        this.type = type.getKey();
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The type as an enum, or null for an unknown key.
     */
    public Common.RideParticipantType getParticipantType() {
        for (Common.RideParticipantType participantType : Common.RideParticipantType.values()) {
            if (participantType.getKey() == type)
                return participantType;
        }
        return null;
    }

    /**
     * The member id (person rows) or the station id (station rows).
     */
    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Clears the address text only; lat/lng stay for the map.
     */
    public void removeAddress() {
        this.address = null;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isNotComing() {
        return notComing;
    }

    public int getStationId() {
        return stationId;
    }

    /**
     * A MarkPassengerRequest.STATUS_ value.
     */
    public int getPickedStatus() {
        return pickedStatus;
    }

    /**
     * Never null unless set to null.
     */
    public List<Contacts> getContacts() {
        if (contacts == null)
            contacts = new ArrayList<>();
        return contacts;
    }

    public void setContacts(List<Contacts> contacts) {
        this.contacts = contacts;
    }

    /**
     * Never null.
     */
    public List<Parents> getParents() {
        if (parents == null)
            parents = new ArrayList<>();
        return parents;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getStationNumber() {
        return stationNumber;
    }

    public void setStationNumber(int stationNumber) {
        this.stationNumber = stationNumber;
    }

    /**
     * Turns a passenger row into the row of its pickup station, in place: the type becomes
     * Station, the view type 1, the id and name those of the station. Lat/lng (the pickup point)
     * and the route order are kept.
     */
    public void transformPassToStation() {
        type = Common.RideParticipantType.Station.getKey();
        itemType = 1;
        itemId = stationId;
        if (stationName != null && !stationName.isEmpty())
            name = stationName;
    }

    @Override
    public int compareTo(@NonNull Participants o) {
        return Integer.compare(order, o.order);
    }
}

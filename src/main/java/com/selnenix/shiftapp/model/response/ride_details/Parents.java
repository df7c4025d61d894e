package com.selnenix.shiftapp.model.response.ride_details;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A parent (or other relative) of a passenger, with their contacts.
 */
public class Parents implements Serializable {

    private String firstName;
    private String lastName;
    private RelativeType relativeType;
    private List<Contacts> contacts;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Never null: an unknown or missing relation is Other.
     */
    public RelativeType getRelativeType() {
        return relativeType == null ? RelativeType.Other : relativeType;
    }

    /**
     * Never null.
     */
    public List<Contacts> getContacts() {
        if (contacts == null)
            contacts = new ArrayList<>();
        return contacts;
    }
}

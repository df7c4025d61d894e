package com.selnenix.shiftapp.model.response.user_info;

import java.util.List;

/**
 * The parent signed in for their children: name, contacts, person id and the customers of the
 * children. Empty (all null or 0) for a user who is not a parent.
 */
public class ParentInfo {

    private int parentPersonId;
    private String firstName;
    private String lastName;
    private List<Contact> parentContacts;
    private List<Customer> parentCustomers;

    public ParentInfo() {
    }

    public int getParentPersonId() {
        return parentPersonId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public List<Contact> getParentContacts() {
        return parentContacts;
    }

    public List<Customer> getParentCustomers() {
        return parentCustomers;
    }
}

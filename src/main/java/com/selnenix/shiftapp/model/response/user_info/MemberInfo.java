/*
 * Read-only holder for the signed-in member's ids, active role number, name, customer id and guid,
 * and contacts. Every field is exposed through a getter and no setter or constructor is shown, and
 * only the contact list gets a null default.
 */
package com.selnenix.shiftapp.model.response.user_info;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in member: ids, active role (a RoleType value), name and contacts.
 */
public class MemberInfo {

    private int memberId;
    private int personId;
    private int role;
    private String firstName;
    private String lastName;
    private int customerId;
    private String customerGuid;
    private List<Contact> contacts;

    public int getMemberId() {
        return memberId;
    }

    public int getPersonId() {
        return personId;
    }

    public int getRole() {
        return role;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerGuid() {
        return customerGuid;
    }

    /**
     * Never null.
     */
    public List<Contact> getContacts() {
        // A missing list is replaced by an empty one stored in the field. Later calls therefore
        // return that same list, and items added to it are kept.
        if (contacts == null)
            contacts = new ArrayList<>();
        return contacts;
    }
}

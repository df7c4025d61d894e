/*
 * Holds the four text fields of a new accompany person, each set once by the constructor. There
 * are no getters and no id; ResponseCreateAcc carries the new id.
 */
package com.selnenix.shiftapp.model.request.create_person;

/**
 * A new accompany person (body of POST /api/Mobile/Accompany/Save).
 */
public class PersonAccompany {

    private String firstName;
    private String lastName;
    private String identity;
    private String phone;

    public PersonAccompany(String firstName, String lastName, String identity, String phone) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.identity = identity;
        this.phone = phone;
    }
}

package com.selnenix.shiftapp.model.response.find_person;

/**
 * Reply of GET /api/Mobile/Persons/FindPerson: the person with that contact and identity, if any.
 */
public class FindPersonResponse {

    private boolean found;
    private long personId;
    private String firstName;
    private String lastName;
}

package com.selnenix.shiftapp.model.response.find_person;

/**
 * Reply of GET /api/Mobile/Persons/FindPerson: the person with that contact and identity, if any.
 */
public class FindPersonResponse {

    private boolean found;
    private long personId;
    private String firstName;
    private String lastName;

    public boolean isFound() {
        return found;
    }

    public long getPersonId() {
        return personId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}

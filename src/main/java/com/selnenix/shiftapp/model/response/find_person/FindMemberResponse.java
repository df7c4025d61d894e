package com.selnenix.shiftapp.model.response.find_person;

/**
 * Reply of GET /api/Mobile/Persons/FindMember: the member with that contact, identity and role.
 */
public class FindMemberResponse {

    private boolean found;
    private long memberId;
    private String firstName;
    private String lastName;
}

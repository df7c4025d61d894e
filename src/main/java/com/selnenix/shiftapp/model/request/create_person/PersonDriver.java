package com.selnenix.shiftapp.model.request.create_person;

/**
 * A new driver of a shuttle company (body and reply of POST /api/Mobile/Driver/CreateDriver; the
 * reply carries the new driver id).
 */
public class PersonDriver {

    private long driverId;
    private long shuttleCompanyId;
    private String firstName;
    private String lastName;
    private String identity;
    private String phone;

    public PersonDriver(long shuttleCompanyId, String firstName, String lastName, String identity, String phone) {
        this.shuttleCompanyId = shuttleCompanyId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.identity = identity;
        this.phone = phone;
    }

    public long getDriverId() {
        return driverId;
    }
}

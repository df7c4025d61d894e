/*
 * Holds a department's id and name, both fixed at construction, and exposes the name both as a
 * plain getter and as the filterable item's shown text.
 */
package com.selnenix.shiftapp.model.response.ride_info;

import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;

/**
 * A base (department) army rides go to or come from.
 */
public class Department implements iItemToBeFilteredULIB {

    private long departmentId;
    private String name;

    public Department(long departmentId, String name) {
        this.departmentId = departmentId;
        this.name = name;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public String getName() {
        return name;
    }

    /**
     * The shown text is the raw name, so it is null if the department was built with a null name.
     */
    @Override
    public String nameToShow() {
        return name;
    }
}

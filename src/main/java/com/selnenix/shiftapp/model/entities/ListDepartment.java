package com.selnenix.shiftapp.model.entities;

import com.selnenix.shiftapp.model.response.ride_info.Department;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a department list so it travels as one Serializable intent extra.
 */
public class ListDepartment implements Serializable {

    private final ArrayList<Department> departmentList;

    public ListDepartment(List<Department> departmentList) {
        this.departmentList = departmentList == null ? new ArrayList<>() : new ArrayList<>(departmentList);
    }

    public List<Department> getDepartmentList() {
        return departmentList;
    }
}

package com.selnenix.shiftapp.model.response.user_info;

/**
 * A role the user has at a customer (roleId is a RoleType value).
 */
public class Role {

    private int roleId;
    private String roleName;

    public int getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}

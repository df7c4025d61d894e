package com.selnenix.shiftapp.model.response.user_info;

/**
 * A tag set on the user.
 */
public class UserTag {

    private int id;
    private String name;

    public String getName() {
        return name;
    }
}

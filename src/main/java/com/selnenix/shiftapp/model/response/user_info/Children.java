package com.selnenix.shiftapp.model.response.user_info;

/**
 * A child of the signed-in parent.
 */
public class Children {

    private int childId;
    private String firstName;
    private String lastName;
}

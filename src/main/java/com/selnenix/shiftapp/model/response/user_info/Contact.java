package com.selnenix.shiftapp.model.response.user_info;

/**
 * A contact of the user: the value (number or mail) and its kind (Common.ContactMethodType value).
 */
public class Contact {

    private String value;
    private int type;

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}

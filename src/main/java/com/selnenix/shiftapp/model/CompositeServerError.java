/*
 * Carries a server error's code and description as strings, exposed through getters only.
 */
package com.selnenix.shiftapp.model;

public class CompositeServerError {

    private String code;
    private String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}

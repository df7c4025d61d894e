/*
 * Error kinds for creating a change, each constant carrying a numeric code, with Unknown using -1.
 */
package com.selnenix.shiftapp.modules.change.create.model;

public enum CreateChangeError {

    Unknown(-1),
    RouteLocked(1300);

    private int value;

    CreateChangeError(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

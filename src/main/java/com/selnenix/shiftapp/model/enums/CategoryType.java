/*
 * Maps each customer category to the int id the server uses; getValue gives the number to compare.
 */
package com.selnenix.shiftapp.model.enums;

/**
 * Customer categories, matched against UserInfo.getCustomerType().
 */
public enum CategoryType {
    Business(1),
    TransportCompany(2),
    Army(3),
    Municipality(4);

    private final int value;

    CategoryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

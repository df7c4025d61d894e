package com.selnenix.shiftapp.model.enums;

/**
 * OAuth grant types of the /token endpoint; toString() gives the grant_type form value.
 */
public enum AuthGrantType {
    REFRESH_TOKEN("refresh_token"),
    RASSWORD("password"),
    SWITCH_CUSTOMER_ROLE("switch_customer_role"),
    SWITCH_CHILD("switch_child");

    private final String grantType;

    AuthGrantType(String grantType) {
        this.grantType = grantType;
    }

    @Override
    public String toString() {
        return grantType;
    }
}

package com.selnenix.shiftapp.model;

/**
 * Server error codes the app reacts to.
 */
public enum ServerErrorCode {
    PasswordExpired(109),
    OTPQuotaUserLimitReached(3006),
    OTPQuotaCustomerLimitReached(3007);

    private final int value;

    ServerErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

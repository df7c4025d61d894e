/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

/**
 * What one issued token pair stands for: the signed-in user, the member acting (the user or, after
 * switch_child, one of the user's children), the active customer and the active role.
 */
public final class Session {

    public final String accessToken;
    public final String refreshToken;
    public final Seed.User user;
    public final Seed.User member;
    public final int customerId;
    public final int roleId;
    public final String deviceId;
    /** Set when the stand-in is told to expire access tokens; a refresh still works. */
    boolean accessExpired;

    Session(String accessToken, String refreshToken, Seed.User user, Seed.User member,
            int customerId, int roleId, String deviceId) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.user = user;
        this.member = member;
        this.customerId = customerId;
        this.roleId = roleId;
        this.deviceId = deviceId;
    }

    /** True when the acting member is a child chosen by a parent. */
    public boolean isChild() {
        return member != user;
    }
}

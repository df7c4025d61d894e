/*
 * Wraps one UserInfo value and returns it as stored, with no null default.
 */
package com.selnenix.shiftapp.model.response.user_info;

/**
 * Reply of POST /api/Mobile/Manage/UserInfo.
 */
public class UserInfoResponse {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}

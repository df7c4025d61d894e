package com.selnenix.shiftapp.model.request;

/**
 * Body of POST /api/Mobile/Manage/UserInfo. The device id is optional (left out when null).
 */
public class UserInfoRequest {

    private String deviceId;

    public UserInfoRequest(String deviceId) {
        this.deviceId = deviceId;
    }
}

/*
 * Request body pairing the device id with the push subscription id, both set once by the
 * constructor.
 */
package com.selnenix.shiftapp.model.request;

/**
 * Body of POST /api/Mobile/Manage/ResetPushToken.
 */
public class ResetPushTokenRequest {

    private String deviceId;
    private String subscriptionId;

    public ResetPushTokenRequest(String deviceId, String subscriptionId) {
        this.deviceId = deviceId;
        this.subscriptionId = subscriptionId;
    }
}

package com.selnenix.shiftapp.modules.onesignal;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.selnenix.shiftapp.model.response.user_info.UserInfo;
import com.selnenix.shiftapp.utils.CommonUtils;
import com.selnenix.shiftapp.view.ShiftApplication;

import io.reactivex.schedulers.Schedulers;

/**
 * Push subscription of the device: remembers the signed-in user and registers the device's push
 * subscription id with the server (ResetPushToken).
 */
public class OneSignalService {

    private static final String TAG = "OneSignalService";

    private static OneSignalService instance;

    private Application application;
    private UserInfo userInfo;
    private String subscriptionId;

    private OneSignalService() {
    }

    public static synchronized OneSignalService getInstance() {
        if (instance == null) {
            instance = new OneSignalService();
        }
        return instance;
    }

    /**
     * Keeps the application; the device's subscription id is its device id.
     */
    public void setup(Application application) {
        this.application = application;
        this.subscriptionId = CommonUtils.getDeviceId(application);
    }

    /**
     * Remembers the user and sends the subscription id to the server (fire and forget).
     */
    public void identifyUser(Context context, UserInfo userInfo) {
        this.userInfo = userInfo;
        if (subscriptionId == null) {
            subscriptionId = CommonUtils.getDeviceId(context);
        }
        ShiftApplication.get(context).getBackendManager().resetPushToken(subscriptionId)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> Log.d(TAG, "push token reset"),
                        error -> Log.w(TAG, "push token reset failed: " + error.getMessage()));
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }
}

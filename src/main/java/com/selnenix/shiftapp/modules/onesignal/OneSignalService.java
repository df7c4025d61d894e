package com.selnenix.shiftapp.modules.onesignal;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.selnenix.shiftapp.model.response.user_info.UserInfo;
import com.selnenix.shiftapp.utils.CommonUtils;
import com.selnenix.shiftapp.view.ShiftApplication;

import io.reactivex.schedulers.Schedulers;

/**
 * Push subscription of the device: registers the device's push subscription id with the server
 * (ResetPushToken) for the signed-in user.
 */
public class OneSignalService {

    private static final String TAG = "OneSignalService";

    private static OneSignalService instance;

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
     * The device's subscription id is its device id.
     */
    public void setup(Application application) {
        this.subscriptionId = CommonUtils.getDeviceId(application);
    }

    /**
     * Sends the subscription id to the server (fire and forget).
     */
    public void identifyUser(Context context, UserInfo userInfo) {
        if (subscriptionId == null) {
            subscriptionId = CommonUtils.getDeviceId(context);
        }
        ShiftApplication.get(context).getBackendManager().resetPushToken(subscriptionId)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> Log.d(TAG, "push token reset"),
                        error -> Log.w(TAG, "push token reset failed: " + error.getMessage()));
    }
}

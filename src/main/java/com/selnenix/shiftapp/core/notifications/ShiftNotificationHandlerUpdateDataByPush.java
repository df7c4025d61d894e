package com.selnenix.shiftapp.core.notifications;

import android.content.Context;
import android.content.Intent;

import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.view.activities.HomeActivity;

/**
 * Decides where a push leads: straight to Home, or first through the splash screen when the push
 * belongs to another customer or role than the active one.
 */
public class ShiftNotificationHandlerUpdateDataByPush {

    private static ShiftNotificationHandlerUpdateDataByPush instance;

    private ShiftNotificationHandlerUpdateDataByPush() {
    }

    public static ShiftNotificationHandlerUpdateDataByPush getInstance() {
        if (instance == null) {
            instance = new ShiftNotificationHandlerUpdateDataByPush();
        }
        return instance;
    }

    /**
     * The page a push opens after login.
     */
    public Intent getNextPageIntentAfterLoginFromPush(Push push, Context context) {
        return HomeActivity.newIntentNotification(context, push);
    }

    /**
     * True when the push names a customer or role (non-zero) other than the active one, so the
     * splash screen has to switch to it first.
     */
    public boolean isNeedToOpenSplashActivityByPush(Context context, Push push) {
        if (push == null) return false;
        SPManager spManager = SPManager.getInstance(context);
        boolean otherCustomer = push.getCustomerId() != 0 && push.getCustomerId() != spManager.getActiveCustomerId();
        boolean otherRole = push.getRoleId() != 0 && push.getRoleId() != spManager.getActiveRoleId();
        return otherCustomer || otherRole;
    }
}

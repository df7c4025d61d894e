package com.selnenix.shiftapp.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the phone dialer with a number. The dialer needs no runtime permission; the number of a
 * call that waited for a permission answer is kept until onFinishCheckPermissions.
 */
public class CallHelperUtils {

    private static CallHelperUtils instance;

    private Context pendingContext;
    private String pendingPhone;

    private CallHelperUtils() {
    }

    public static CallHelperUtils getInstance() {
        if (instance == null) {
            instance = new CallHelperUtils();
        }
        return instance;
    }

    /**
     * Opens the dialer with the given number ("tel:" uri).
     */
    public static void Call(Context context, String phone) {
        CallHelperUtils helper = getInstance();
        helper.pendingContext = context;
        helper.pendingPhone = phone;
        helper.dialPending();
    }

    /**
     * Continues the pending call after the call permission was granted.
     */
    public void onFinishCheckPermissions() {
        dialPending();
    }

    private void dialPending() {
        if (pendingContext == null || pendingPhone == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + pendingPhone.trim()));
        if (!(pendingContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            pendingContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        pendingContext = null;
        pendingPhone = null;
    }
}

package com.selnenix.shiftapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnenix.shiftapp.general.Common;

/**
 * Calls a number. Without the CALL_PHONE permission it asks for it (MY_PERMISSIONS_CALL) and keeps
 * the number until BaseActivity continues with onFinishCheckPermissions on the grant.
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
     * Calls the given number ("tel:" uri) when the permission is granted, else asks the activity
     * for it.
     */
    public static void call(Context context, String phone) {
        CallHelperUtils helper = getInstance();
        helper.pendingContext = context;
        helper.pendingPhone = phone;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            helper.callPending();
        } else if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE},
                    Common.PermissionsNames.MY_PERMISSIONS_CALL.getValue());
        }
    }

    /**
     * Continues the pending call after the call permission was granted.
     */
    public void onFinishCheckPermissions() {
        callPending();
    }

    private void callPending() {
        if (pendingContext == null || pendingPhone == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + pendingPhone.trim()));
        if (!(pendingContext instanceof Activity)) {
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

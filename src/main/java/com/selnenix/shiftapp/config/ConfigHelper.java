package com.selnenix.shiftapp.config;

import android.content.Context;

import java.util.List;

/**
 * App configuration other than the environments, from the same asset (environments.json).
 */
public class ConfigHelper {

    private static ConfigHelper instance;

    private final Context context;

    private ConfigHelper(Context context) {
        this.context = context;
    }

    public static synchronized ConfigHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new ConfigHelper(appContext);
        }
        return instance;
    }

    /**
     * Contact addresses whose users send no analytics events; never null.
     */
    public List<String> getAnalyticBlockedUsers() {
        return EnvironmentsHelper.getInstance(context).getAnalyticBlockedUsers();
    }
}

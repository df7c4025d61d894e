package com.selnenix.shiftapp.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The server environments, read from assets/environments.json. The active environment's API URL
 * can be replaced at run time with setApiUrlOverride (kept in SharedPreferences across restarts),
 * or with the system property "shiftapp.apiUrl" when no override is stored.
 */
public class EnvironmentsHelper {

    static final String ASSET_NAME = "environments.json";
    public static final String API_URL_PROPERTY = "shiftapp.apiUrl";
    private static final String PREFS_NAME = "shift_environment_prefs";
    private static final String KEY_API_URL_OVERRIDE = "api_url_override";

    private static EnvironmentsHelper instance;

    private final Context context;
    private final EnvironmentsConfig config;

    /**
     * The JSON layout of assets/environments.json.
     */
    static class EnvironmentsConfig {
        String activeEnvironment;
        List<Environment> environments;
        List<String> analyticBlockedUsers;
    }

    private EnvironmentsHelper(Context context) {
        this.context = context;
        this.config = readConfig(context);
    }

    /**
     * One instance per application context.
     */
    public static synchronized EnvironmentsHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new EnvironmentsHelper(appContext);
        }
        return instance;
    }

    static EnvironmentsConfig readConfig(Context context) {
        try (InputStream inputStream = context.getAssets().open(ASSET_NAME);
             Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            EnvironmentsConfig environmentsConfig = new Gson().fromJson(reader, EnvironmentsConfig.class);
            if (environmentsConfig == null) {
                throw new IllegalStateException(ASSET_NAME + " is empty");
            }
            return environmentsConfig;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read assets/" + ASSET_NAME, e);
        }
    }

    public List<Environment> getEnvironments() {
        return config.environments != null ? config.environments : new ArrayList<>();
    }

    /**
     * The environment named by "activeEnvironment" (the first one when no name matches), with the
     * API URL override applied.
     */
    public Environment getActiveEnvironment() {
        Environment active = null;
        for (Environment environment : getEnvironments()) {
            if (environment.getName() != null && environment.getName().equals(config.activeEnvironment)) {
                active = environment;
                break;
            }
        }
        if (active == null) {
            active = getEnvironments().get(0);
        }
        String override = getApiUrlOverride();
        return override != null ? active.withApiUrl(override) : active;
    }

    /**
     * Points the app at another API base URL, e.g. "http://localhost:8123/". null or "" removes
     * the override. Takes effect for API services created afterwards (see
     * ShiftApplication.restartBackendManager).
     */
    public void setApiUrlOverride(String url) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (url == null || url.isEmpty()) {
            editor.remove(KEY_API_URL_OVERRIDE);
        } else {
            editor.putString(KEY_API_URL_OVERRIDE, url);
        }
        editor.commit();
    }

    /**
     * The stored override, else the system property, else null.
     */
    public String getApiUrlOverride() {
        String override = getPreferences().getString(KEY_API_URL_OVERRIDE, null);
        if (override == null) {
            String property = System.getProperty(API_URL_PROPERTY);
            if (property != null && !property.isEmpty()) {
                override = property;
            }
        }
        return override;
    }

    List<String> getAnalyticBlockedUsers() {
        return config.analyticBlockedUsers != null ? config.analyticBlockedUsers : new ArrayList<>();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

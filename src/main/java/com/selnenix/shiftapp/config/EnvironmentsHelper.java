package com.selnenix.shiftapp.config;

import android.content.Context;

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
 * can be replaced at run time with the system property "shiftapp.apiUrl", e.g.
 * "http://localhost:8123/"; it takes effect for API services created afterwards (see
 * ShiftApplication.restartBackendManager).
 */
public class EnvironmentsHelper {

    static final String ASSET_NAME = "environments.json";
    public static final String API_URL_PROPERTY = "shiftapp.apiUrl";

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
     * API URL of the system property when it is set.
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
        String override = System.getProperty(API_URL_PROPERTY);
        return override != null && !override.isEmpty() ? active.withApiUrl(override) : active;
    }

    List<String> getAnalyticBlockedUsers() {
        return config.analyticBlockedUsers != null ? config.analyticBlockedUsers : new ArrayList<>();
    }
}

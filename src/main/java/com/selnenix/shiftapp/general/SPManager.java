package com.selnenix.shiftapp.general;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.selnenix.shiftapp.core.notifications.Push;
import com.selnenix.shiftapp.model.response.login.TokenResponse;
import com.selnenix.shiftapp.model.response.user_info.Customer;
import com.selnenix.shiftapp.model.response.user_info.UserInfo;
import com.selnenix.shiftapp.model.services.iShiftApiService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app's SharedPreferences: tokens, credentials, the signed-in user's profile, the active role
 * and customer, and the small state flags of the login and permission flows. Objects are stored as
 * JSON written with the API's Gson.
 */
public class SPManager {

    private static final String PREFS_NAME = "shift_app_prefs";

    private static final String KEY_TOKEN_AUTHORIZATION = "token_authorization";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_ACTIVE_ROLE_ID = "active_role_id";
    private static final String KEY_ACTIVE_CUSTOMER_ID = "active_customer_id";
    private static final String KEY_PUSH_FOR_PROCESS = "push_for_process";
    private static final String KEY_PREV_USER_CUSTOMERS = "prev_user_customers";
    private static final String KEY_PREV_APP_VERSION = "prev_app_version";
    private static final String KEY_COUNTER_SELECT_UNIT = "counter_show_select_unit_screen";
    private static final String KEY_RATIONALE_PREFIX = "rationale_status_";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    private static SPManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private SPManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context; a new application (as in each test) gets a new one.
     */
    public static synchronized SPManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new SPManager(appContext);
        }
        return instance;
    }

    /*Tokens*/

    /**
     * The access token without the "Bearer " prefix, or null.
     */
    public String getTokenAuthorization() {
        return preferences.getString(KEY_TOKEN_AUTHORIZATION, null);
    }

    public void setTokenAuthorization(String token) {
        preferences.edit().putString(KEY_TOKEN_AUTHORIZATION, token).apply();
    }

    public String getRefreshToken() {
        return preferences.getString(KEY_REFRESH_TOKEN, null);
    }

    public void setRefreshToken(String refreshToken) {
        preferences.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply();
    }

    public void clearRefreshToken() {
        preferences.edit().remove(KEY_REFRESH_TOKEN).apply();
    }

    /**
     * Forgets the access token, so the next start goes to the login choice.
     */
    public void clearTokenAuthorization() {
        preferences.edit().remove(KEY_TOKEN_AUTHORIZATION).apply();
    }

    /*Credentials*/

    /**
     * "" when no user name is stored.
     */
    public String getUserName() {
        return preferences.getString(KEY_USER_NAME, "");
    }

    /**
     * "" when no password is stored.
     */
    public String getUserPassword() {
        return preferences.getString(KEY_USER_PASSWORD, "");
    }

    /**
     * After a password login: the tokens, and the credentials that refresh and auto login need.
     */
    public void saveSignIn(String userName, String password, TokenResponse token) {
        preferences.edit()
                .putString(KEY_USER_NAME, userName)
                .putString(KEY_USER_PASSWORD, password)
                .apply();
        setTokenAuthorization(token.getAccessToken());
        setRefreshToken(token.getRefreshToken());
    }

    /*User info*/

    /**
     * The stored profile, or null when none is stored.
     */
    public UserInfo getUserInfo() {
        String json = preferences.getString(KEY_USER_INFO, null);
        if (json == null) {
            return null;
        }
        return iShiftApiService.Factory.getGson().fromJson(json, UserInfo.class);
    }

    /**
     * Stores the profile. The member's customer becomes the active customer, since the server
     * answers for the customer the current token was issued for.
     */
    public void saveUserInfo(UserInfo userInfo) {
        SharedPreferences.Editor editor = preferences.edit();
        if (userInfo == null) {
            editor.remove(KEY_USER_INFO);
        } else {
            editor.putString(KEY_USER_INFO, iShiftApiService.Factory.getGson().toJson(userInfo));
            if (userInfo.getMemberInfo() != null) {
                editor.putInt(KEY_ACTIVE_CUSTOMER_ID, userInfo.getMemberInfo().getCustomerId());
            }
        }
        editor.apply();
    }

    /*Active role and customer*/

    public int getActiveRoleId() {
        return preferences.getInt(KEY_ACTIVE_ROLE_ID, 0);
    }

    public void setActiveRoleId(int roleId) {
        preferences.edit().putInt(KEY_ACTIVE_ROLE_ID, roleId).apply();
    }

    public int getActiveCustomerId() {
        return preferences.getInt(KEY_ACTIVE_CUSTOMER_ID, 0);
    }

    /*Push waiting for the after-login routing*/

    public Push getPushForProcess() {
        String json = preferences.getString(KEY_PUSH_FOR_PROCESS, null);
        if (json == null) {
            return null;
        }
        return iShiftApiService.Factory.getGson().fromJson(json, Push.class);
    }

    /**
     * null clears the stored push.
     */
    public void savePushForProcess(Push push) {
        if (push == null) {
            preferences.edit().remove(KEY_PUSH_FOR_PROCESS).apply();
        } else {
            preferences.edit().putString(KEY_PUSH_FOR_PROCESS, iShiftApiService.Factory.getGson().toJson(push)).apply();
        }
    }

    /*Select-unit screen state*/

    /**
     * The customers of the previous login; an empty list when none are stored.
     */
    public List<Customer> getPrevUserCustomers() {
        String json = preferences.getString(KEY_PREV_USER_CUSTOMERS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        List<Customer> customers = iShiftApiService.Factory.getGson().fromJson(json, new TypeToken<List<Customer>>() {
        }.getType());
        return customers != null ? customers : new ArrayList<>();
    }

    public void savePrevUserCustomers(List<Customer> customers) {
        preferences.edit().putString(KEY_PREV_USER_CUSTOMERS, iShiftApiService.Factory.getGson().toJson(customers)).apply();
    }

    /**
     * null on the first run.
     */
    public String getPrevAppVersion() {
        return preferences.getString(KEY_PREV_APP_VERSION, null);
    }

    public void setPrevAppVersion(String version) {
        preferences.edit().putString(KEY_PREV_APP_VERSION, version).apply();
    }

    public int getCounterToShowSelectUnitScreen() {
        return preferences.getInt(KEY_COUNTER_SELECT_UNIT, 0);
    }

    public void setCounterToShowSelectUnitScreen(int counter) {
        preferences.edit().putInt(KEY_COUNTER_SELECT_UNIT, counter).apply();
    }

    /*Permission rationale*/

    /**
     * Records that the permission was denied, so a rationale was due.
     */
    public void saveShouldShowStatus(String permission) {
        preferences.edit().putBoolean(KEY_RATIONALE_PREFIX + permission, true).apply();
    }

    public boolean getRationaleDisplayStatus(String permission) {
        return preferences.getBoolean(KEY_RATIONALE_PREFIX + permission, false);
    }

    /*Device*/

    /**
     * A random id made on first use and kept for the installation.
     */
    public String getDeviceUuid() {
        String uuid = preferences.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }
}

package com.selnenix.shiftapp.core.notifications;

import android.os.Bundle;

import java.io.Serializable;

/**
 * One received push, read from the notification Bundle. Serializable only, so it travels as the
 * "PUSH" extra and is stored by SPManager until it is processed after login.
 */
public class Push implements Serializable {

    public static final String KEY_CUSTOMER_ID = "customerId";
    public static final String KEY_ROLE_ID = "roleId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";

    private int customerId;
    private int roleId;
    private String title;
    private String message;

    public Push() {
    }

    /**
     * Values missing from the bundle stay null or 0. Numbers may arrive as strings.
     */
    public Push(Bundle bundle) {
        if (bundle == null) return;
        customerId = (int) getLong(bundle, KEY_CUSTOMER_ID);
        roleId = (int) getLong(bundle, KEY_ROLE_ID);
        title = getString(bundle, KEY_TITLE);
        message = getString(bundle, KEY_MESSAGE);
    }

    private static String getString(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value != null ? String.valueOf(value) : null;
    }

    private static long getLong(Bundle bundle, String key) {
        Object value = bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return Long.parseLong(String.valueOf(value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    public int getCustomerId() {
        return customerId;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * Account and token endpoints: POST /token (password, refresh_token, switch_customer_role,
 * switch_child grants), UserInfo, UserLanguage, ResetPushToken, ForgotPassword, ValidateCode and
 * SetNewPassword.
 */
final class AccountHandlers {

    /** Seconds an access token claims to live (the stand-in expires them only on request). */
    private static final long EXPIRES_IN = 3600;

    private final StandInStore store;

    private AccountHandlers(StandInStore store) {
        this.store = store;
    }

    static void register(Router r, StandInStore store) {
        AccountHandlers h = new AccountHandlers(store);
        r.open("POST", "/token", h::token);
        r.auth("POST", "/api/Mobile/Manage/UserInfo", h::userInfo);
        r.auth("POST", "/api/Mobile/Manage/UserLanguage", h::userLanguage);
        r.auth("POST", "/api/Mobile/Manage/ResetPushToken", h::resetPushToken);
        r.open("GET", "/api/Mobile/User/ForgotPassword", h::forgotPassword);
        r.open("GET", "/api/Mobile/User/ValidateCode", h::validateCode);
        r.open("POST", "/api/Mobile/User/SetNewPassword", h::setNewPassword);
    }

    // ---- POST /token

    private MockResponse token(Req req) {
        String grant = req.form.get("grant_type");
        if (grant == null) return Http.oauthError(400, "unsupported_grant_type", "grant_type is missing");
        switch (grant) {
            case "password":
                return passwordGrant(req);
            case "refresh_token":
                return refreshGrant(req);
            case "switch_customer_role":
                return switchCustomerRole(req);
            case "switch_child":
                return switchChild(req);
            default:
                return Http.oauthError(400, "unsupported_grant_type", "Unknown grant_type " + grant);
        }
    }

    private MockResponse passwordGrant(Req req) {
        Seed.User user = store.user(req.form.get("userName"));
        String password = req.form.get("password");
        if (user == null || password == null || !password.equals(user.password)) {
            return Http.oauthError(400, "invalid_grant", "The user name or password is incorrect.");
        }
        Seed.CustomerRoles first = user.customers.isEmpty() ? null : user.customers.get(0);
        int customerId = first == null ? 0 : first.customerId;
        int roleId = first == null || first.roles.isEmpty() ? 0 : first.roles.get(0);
        return tokens(store.issue(user, user, customerId, roleId, req.form.get("device_id")));
    }

    private MockResponse refreshGrant(Req req) {
        Session old = store.redeemRefreshToken(req.form.get("refresh_token"));
        if (old == null) return Http.oauthError(400, "invalid_grant", "The refresh token is invalid or expired.");
        String deviceId = req.form.get("device_id") != null ? req.form.get("device_id") : old.deviceId;
        return tokens(store.issue(old.user, old.member, old.customerId, old.roleId, deviceId));
    }

    /**
     * Needs a valid Authorization (401 otherwise, which the app's interceptor answers with an auto
     * login and one retry) and a customer and role the user has.
     */
    private MockResponse switchCustomerRole(Req req) {
        Session s = req.session();
        if (s == null) return Http.oauthError(401, "invalid_token", "Authorization has been denied for this request.");
        int customerId;
        int roleId;
        try {
            customerId = Integer.parseInt(req.form.get("customer_id").trim());
            roleId = Integer.parseInt(req.form.get("role_id").trim());
        } catch (RuntimeException e) {
            return Http.oauthError(400, "invalid_request", "customer_id and role_id must be numbers");
        }
        Seed.CustomerRoles cr = s.user.customer(customerId);
        if (cr == null || !cr.roles.contains(roleId)) {
            return Http.oauthError(400, "invalid_grant", "The user has no role " + roleId + " on customer " + customerId);
        }
        return tokens(store.issue(s.user, s.user, customerId, roleId, s.deviceId));
    }

    /** A parent acts as one of the user's children: the tokens then stand for the child. */
    private MockResponse switchChild(Req req) {
        Session s = req.session();
        if (s == null) return Http.oauthError(401, "invalid_token", "Authorization has been denied for this request.");
        long childId;
        try {
            childId = Long.parseLong(req.form.get("child_id").trim());
        } catch (RuntimeException e) {
            return Http.oauthError(400, "invalid_request", "child_id must be a number");
        }
        Seed.User child = store.userByMember(childId);
        if (!s.user.children.contains(childId) || child == null) {
            // Switching back to the parent's own member is allowed too.
            if (childId != s.user.memberId) {
                return Http.oauthError(400, "invalid_grant", "Member " + childId + " is not a child of this user");
            }
            child = s.user;
        }
        Seed.CustomerRoles cr = child.customers.isEmpty() ? null : child.customers.get(0);
        int customerId = cr == null ? s.customerId : cr.customerId;
        int roleId = cr == null || cr.roles.isEmpty() ? s.roleId : cr.roles.get(0);
        String deviceId = req.form.get("device_id") != null ? req.form.get("device_id") : s.deviceId;
        return tokens(store.issue(s.user, child, customerId, roleId, deviceId));
    }

    private static MockResponse tokens(Session s) {
        JsonObject body = new JsonObject();
        body.addProperty("access_token", s.accessToken);
        body.addProperty("refresh_token", s.refreshToken);
        body.addProperty("token_type", "bearer");
        body.addProperty("expires_in", EXPIRES_IN);
        return Http.ok(body);
    }

    // ---- user info and settings

    private MockResponse userInfo(Req req) {
        JsonObject body = new JsonObject();
        body.add("userInfo", Views.userInfo(store, req.session()));
        return Http.ok(body);
    }

    private MockResponse userLanguage(Req req) {
        String language = req.q("language");
        if (language == null || language.trim().isEmpty()) return Http.badRequest("language is missing");
        req.session().user.language = language.trim();
        return Http.ok();
    }

    private MockResponse resetPushToken(Req req) {
        JsonObject body = req.jsonObject();
        Seed.User user = req.session().user;
        user.pushSubscriptionId = Json.str(body, "subscriptionId");
        user.pushDeviceId = Json.str(body, "deviceId");
        return Http.ok();
    }

    // ---- password reset

    private MockResponse forgotPassword(Req req) {
        Seed.User user = store.user(req.q("userName"));
        if (user == null) {
            return Http.compositeError(500, "100", "No user named " + req.q("userName"));
        }
        user.resetCode = store.newCode();
        user.resetToken = null;
        return Http.ok();
    }

    /** Code 0 and a token when the code matches (the app reads 0 as success); otherwise a non-zero code and a description. */
    private MockResponse validateCode(Req req) {
        Seed.User user = store.user(req.q("userName"));
        JsonObject body = new JsonObject();
        if (user == null) {
            body.addProperty("code", 100);
            body.addProperty("description", "Unknown user");
        } else if (user.resetCode == null || !user.resetCode.equals(req.q("code") == null ? null : req.q("code").trim())) {
            body.addProperty("code", 101);
            body.addProperty("description", "The code is wrong or has expired");
        } else {
            // The app keeps this token as its access token until it signs in with the new
            // password, so it is issued as one (bound to the user's first customer and role).
            Seed.CustomerRoles first = user.customers.isEmpty() ? null : user.customers.get(0);
            Session s = store.issue(user, user, first == null ? 0 : first.customerId,
                    first == null || first.roles.isEmpty() ? 0 : first.roles.get(0), req.q("deviceId"));
            user.resetToken = s.accessToken;
            user.resetCode = null;
            body.addProperty("code", 0);
            body.addProperty("description", "OK");
            body.addProperty("token", user.resetToken);
        }
        return Http.ok(body);
    }

    /**
     * Checks the reset token and the password rules, then sets the password. Errors use the codes
     * LoginPasswordError maps (the app's error_<code> texts): 110 unknown user, 3001 too short,
     * 3002 no digit, 3003 no letter, 3004 same as the old one, 3005 bad or used token.
     */
    private MockResponse setNewPassword(Req req) {
        JsonObject body = req.jsonObject();
        Seed.User user = store.user(Json.str(body, "userName"));
        String password = Json.str(body, "password");
        String token = Json.str(body, "token");
        JsonArray errors = new JsonArray();
        if (user == null) {
            errors.add(passwordError(110, "Unknown user"));
        } else if (user.resetToken == null || !user.resetToken.equals(token)) {
            errors.add(passwordError(3005, "The reset token is wrong or was already used"));
        } else {
            if (password == null || password.length() < 6) errors.add(passwordError(3001, "The password must have at least 6 characters"));
            if (password != null && password.equals(user.password)) errors.add(passwordError(3004, "The new password must differ from the old one"));
            if (password != null && !password.matches(".*\\d.*")) errors.add(passwordError(3002, "The password must contain a digit"));
            if (password != null && !password.matches(".*\\p{L}.*")) errors.add(passwordError(3003, "The password must contain a letter"));
        }
        JsonObject result = new JsonObject();
        if (errors.size() == 0) {
            user.password = password;
            user.resetToken = null;
            result.addProperty("success", true);
        } else {
            result.addProperty("success", false);
            result.add("errors", errors);
        }
        return Http.ok(result);
    }

    private static JsonObject passwordError(int code, String description) {
        JsonObject e = new JsonObject();
        e.addProperty("Code", code);
        e.addProperty("Description", description);
        return e;
    }
}

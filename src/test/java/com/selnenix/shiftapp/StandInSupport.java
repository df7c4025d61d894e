package com.selnenix.shiftapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapp.config.EnvironmentsHelper;
import com.selnenix.shiftapp.core.backend.IBackendManager;
import com.selnenix.shiftapp.core.listeners.IUserInfoFetchListener;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.request.UserInfoRequest;
import com.selnenix.shiftapp.model.response.login.TokenResponse;
import com.selnenix.shiftapp.model.services.iShiftApiService;
import com.selnenix.shiftapp.notify.impl.LanguageEventService;
import com.selnenix.shiftapp.utils.CommonUtils;
import com.selnenix.shiftapp.view.ShiftApplication;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the Shift API stand-in, points the app's API setting at it, signs a seeded
 * user in the way the login screen does, and waits for background work to reach the main thread.
 */
public final class StandInSupport {

    private StandInSupport() {
    }

    public static ShiftApplication app() {
        return (ShiftApplication) RuntimeEnvironment.getApplication();
    }

    public static ShiftApiStandIn start() {
        forgetEarlierTestsLanguageListeners();
        ShiftApiStandIn api = ShiftApiStandIn.start();
        Application app = app();
        System.setProperty(EnvironmentsHelper.API_URL_PROPERTY, api.baseUrl());
        ShiftApplication.get(app).restartBackendManager();
        ShiftApplication.get(app).restartPlanhatManager();
        return api;
    }

    /**
     * Robolectric keeps static fields between tests, and activities that an earlier test left open
     * are still registered with the language service: a new service keeps them from being recreated.
     */
    private static void forgetEarlierTestsLanguageListeners() {
        try {
            Field instance = LanguageEventService.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the tokens, credentials and user info of a seeded user, as LoginActivity does. */
    public static void signIn(String userName, String password) {
        IBackendManager backend = app().getBackendManager();
        TokenResponse token = backend.doLogin(userName, password).blockingFirst();
        SPManager sp = SPManager.getInstance(app());
        sp.saveSignIn(userName, password, token);
        AtomicBoolean done = new AtomicBoolean();
        backend.fetchUserInfo(new UserInfoRequest(CommonUtils.getDeviceId(app())), new IUserInfoFetchListener() {
            @Override
            public void onUserInfoFetchSuccess() {
                done.set(true);
            }

            @Override
            public void onUserInfoFetchFailed(Throwable t) {
                throw new AssertionError("user info of " + userName, t);
            }
        });
        waitFor("user info of " + userName, done::get);
    }

    /** A model as the app's Gson writes it: the fields the app parsed into it. */
    public static JsonObject json(Object model) {
        return iShiftApiService.Factory.getGson().toJsonTree(model).getAsJsonObject();
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

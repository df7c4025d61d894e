/*
 * A single process-wide instance that, once setup has given it the Application, turns a UserInfo
 * into an end-user record and posts it to the app's end-user endpoint. updateEndUser takes the
 * first mail contact as the email, builds the record, puts the stored token into a Bearer header
 * and subscribes on the io scheduler without keeping the Disposable, so a sent request cannot be
 * cancelled and its outcome is only logged. setup must run before updateEndUser, or every update
 * is silently dropped.
 */
package com.selnenix.shiftapp.planhat.connection;

import android.app.Application;
import android.util.Log;

import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.response.user_info.Contact;
import com.selnenix.shiftapp.model.response.user_info.MemberInfo;
import com.selnenix.shiftapp.model.response.user_info.UserInfo;
import com.selnenix.shiftapp.view.ShiftApplication;

import io.reactivex.schedulers.Schedulers;

/**
 * Keeps the signed-in user's end-user record in Planhat up to date.
 */
public class PlanhatConnector {

    private static final String TAG = "PlanhatConnector";

    /**
     * Created lazily by getInstance, which is synchronized so that two threads asking at once
     * still share one instance.
     */
    private static PlanhatConnector instance;

    /**
     * Null until setup runs, and updateEndUser returns early while it is. It is also the Context
     * used to reach the token store and the application's managers.
     */
    private Application application;

    private PlanhatConnector() {
    }

    public static synchronized PlanhatConnector getInstance() {
        if (instance == null) {
            instance = new PlanhatConnector();
        }
        return instance;
    }

    /**
     * Calling setup again replaces the stored Application.
     */
    public void setup(Application application) {
        this.application = application;
    }

    /**
     * Posts the user's name, email and customer (fire and forget; errors are logged). Does nothing
     * before setup or without member info.
     */
    public void updateEndUser(UserInfo userInfo) {
        if (application == null || userInfo == null || userInfo.getMemberInfo() == null) {
            return;
        }
        MemberInfo memberInfo = userInfo.getMemberInfo();
        // Stays null when the contact list is null or holds no mail contact, and the record is
        // then sent with a null email.
        String email = null;
        if (memberInfo.getContacts() != null) {
            for (Contact contact : memberInfo.getContacts()) {
                // The contact type is an int, so it is compared with the enum's getValue(). The
                // break keeps the first mail contact when there are several.
                if (contact.getType() == Common.ContactMethodType.Mail.getValue()) {
                    email = contact.getValue();
                    break;
                }
            }
        }
        // The member id becomes text, so member 42 gives externalId "42". String concatenation
        // turns a null first or last name into the word "null", for example "Ann null".
        iPlanhatManager.EndUser endUser = new iPlanhatManager.EndUser(String.valueOf(memberInfo.getMemberId()),
                memberInfo.getFirstName() + " " + memberInfo.getLastName(), email,
                memberInfo.getCustomerId(), userInfo.getCustomerName());
        // The token is read on every call, so the header always carries the token stored at that
        // moment.
        String authorization = String.format("Bearer %s", SPManager.getInstance(application).getTokenAuthorization());
        // There is no observeOn, so both callbacks run on an io thread. That is enough here
        // because they only log.
        ShiftApplication.get(application).getPlanhatManager().updateEndUser(authorization, endUser)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    // The body type is Response, so a non-2xx answer arrives here and not at the
                    // error callback. Only its status code is logged.
                    if (!response.isSuccessful()) {
                        Log.w(TAG, "updateEndUser: HTTP " + response.code());
                    }
                }, error -> Log.w(TAG, "updateEndUser failed: " + error.getMessage()));
    }
}

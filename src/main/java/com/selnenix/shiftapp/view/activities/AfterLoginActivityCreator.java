/*
 * Picks and starts the first screen after login. A push saved in shared preferences takes
 * priority: it is cleared, the push handler singleton builds the target intent, and the push is
 * attached as the "PUSH" extra. Without a push, the choice is between the unit selection screen
 * and the home screen. That choice depends on the previously stored customers, the stored app
 * version and a countdown counter, all kept through SPManager and updated as a side effect of the
 * decision.
 */
package com.selnenix.shiftapp.view.activities;

import android.content.Context;
import android.content.Intent;

import io.github.g00fy2.versioncompare.Version;
import com.selnenix.shiftapp.core.notifications.Push;
import com.selnenix.shiftapp.core.notifications.ShiftNotificationHandlerUpdateDataByPush;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.response.user_info.Customer;
import com.selnenix.shiftapp.modules.core.model.enums.Configuration;
import com.selnenix.shiftapp.utils.CommonUtils;

import java.util.List;

public class AfterLoginActivityCreator {

    private static AfterLoginActivityCreator instance;

    private AfterLoginActivityCreator() {
    }

    public static AfterLoginActivityCreator getInstance() {
        if (instance == null) {
            instance = new AfterLoginActivityCreator();
        }
        return instance;
    }

    public void openNextPageAfterLogin(Context context) {
        // The stored push is cleared before it is opened, so a later login does not process it
        // again.
        Push push = SPManager.getInstance(context).getPushForProcess();
        if (push == null) {
            Intent intent = getIntentNextPageDefault(context);
            context.startActivity(intent);
        } else {
            SPManager.getInstance(context).savePushForProcess(null);
            openNextPageAfterLogin(push, context);
        }
    }

    /**
     * Calling this can change stored state, because isNeedToPresentSelectUnitPage updates the
     * counter, version and customers.
     */
    public Intent getIntentNextPageDefault(Context context) {
        if (isNeedToPresentSelectUnitPage(context)) {
            return SelectUnitActivity.newIntent(context);
        } else {
            return HomeActivity.newIntent(context);
        }
    }

    private void openNextPageAfterLogin(Push push, Context context) {
        ShiftNotificationHandlerUpdateDataByPush delegate = ShiftNotificationHandlerUpdateDataByPush.getInstance();
        Intent intent = delegate.getNextPageIntentAfterLoginFromPush(push, context);
        intent.putExtra("PUSH", push);
        context.startActivity(intent);
    }

    /**
     * Returns false unless the Army configuration's string equals the fixed literal. Any
     * NullPointerException, for example from missing user info or a missing stored customer list,
     * also yields false.
     */
    private boolean isNeedToPresentSelectUnitPage(Context context) {
        try {
            if (!"KitchenManager".equals(Configuration.Army.toString()))
                return false;
            SPManager spManager = SPManager.getInstance(context);
            List<Customer> curCustomers = spManager.getUserInfo().getCustomers();
            List<Customer> prevCustomers = spManager.getPrevUserCustomers();
            // A single customer that matches the stored list, or a first run with no stored list,
            // skips the screen and records the current customers.
            if ((prevCustomers.isEmpty() || prevCustomers.equals(curCustomers)) && curCustomers.size() == 1) {
                spManager.savePrevUserCustomers(curCustomers);
                return false;
            }
            String prevAppVersion = spManager.getPrevAppVersion();
            String currentAppVersion = CommonUtils.getVersionName(context);
            // A missing stored version or an upgrade shows the screen now and sets the counter to
            // 2. Example: after an upgrade the first login returns true with counter 2, the next
            // two logins return true and lower it to 1 and then 0, and from then on the customer
            // comparison decides.
            if (prevAppVersion == null || new Version(currentAppVersion).isHigherThan(prevAppVersion)) {
                spManager.setPrevAppVersion(currentAppVersion);
                spManager.setCounterToShowSelectUnitScreen(2);
                spManager.savePrevUserCustomers(curCustomers);
                return true;
            } else {
                int counterToShowSelectUnitScreen = spManager.getCounterToShowSelectUnitScreen();
                if (counterToShowSelectUnitScreen > 0) {
                    spManager.setCounterToShowSelectUnitScreen(--counterToShowSelectUnitScreen);
                    return true;
                } else if (prevCustomers.isEmpty() || prevCustomers.size() != curCustomers.size()) {
                    spManager.savePrevUserCustomers(curCustomers);
                    return true;
                } else {
                    for (Customer curCustomer : curCustomers) {
                        if (!prevCustomers.contains(curCustomer)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        } catch (NullPointerException e) {
            return false;
        }
    }

}

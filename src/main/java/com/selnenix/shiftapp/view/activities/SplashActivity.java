package com.selnenix.shiftapp.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.core.listeners.IUserInfoFetchListener;
import com.selnenix.shiftapp.core.notifications.Push;
import com.selnenix.shiftapp.core.notifications.ShiftNotificationHandlerUpdateDataByPush;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.request.UserInfoRequest;
import com.selnenix.shiftapp.model.response.user_info.Customer;
import com.selnenix.shiftapp.model.response.user_info.Role;
import com.selnenix.shiftapp.model.response.user_info.UserInfo;
import com.selnenix.shiftapp.presenter.EmptyPresenter;
import com.selnenix.shiftapp.utils.CommonUtils;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.activities.login.SelectLoginActivity;
import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Launcher. With a stored token it loads the user info and routes on through
 * AfterLoginActivityCreator; without one, or when loading fails, it opens the login choice.
 * A push passed in is kept in SPManager so the after-login routing opens its page; a push for
 * another customer or role first switches to that customer and role.
 */
public class SplashActivity extends BaseActivity<EmptyPresenter> implements iEmptyMvpView {

    private static final String EXTRA_PUSH = "PUSH";

    private final CompositeDisposable disposables = new CompositeDisposable();

    public static Intent newIntentOpenFromPush(Context context, Push push) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(EXTRA_PUSH, push);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SPManager spManager = SPManager.getInstance(this);
        Push push = (Push) getIntent().getSerializableExtra(EXTRA_PUSH);
        if (push != null) {
            spManager.savePushForProcess(push);
        }

        if (TextUtils.isEmpty(spManager.getTokenAuthorization())) {
            openSelectLogin();
            return;
        }

        if (ShiftNotificationHandlerUpdateDataByPush.getInstance().isNeedToOpenSplashActivityByPush(this, push)) {
            switchToPushCustomerRole(push);
        } else {
            fetchUserInfo();
        }
    }

    /**
     * Switches to the push's customer and role (keeping the active customer where the push names
     * none, and taking a role the user holds on that customer where it names no role), then
     * routes on with the push.
     */
    private void switchToPushCustomerRole(Push push) {
        SPManager spManager = SPManager.getInstance(this);
        int customerId = push.getCustomerId() != 0 ? push.getCustomerId() : spManager.getActiveCustomerId();
        int roleId = push.getRoleId() != 0 ? push.getRoleId() : getRoleIdOnCustomer(spManager, customerId);
        disposables.add(Common.switchCustomerRole(this, customerId, roleId, new IUserInfoFetchListener() {
            @Override
            public void onUserInfoFetchSuccess() {
                runOnUiThread(() -> openNextPage());
            }

            @Override
            public void onUserInfoFetchFailed(Throwable t) {
                // The push cannot be opened under its customer; continue with the active one.
                runOnUiThread(() -> {
                    spManager.savePushForProcess(null);
                    fetchUserInfo();
                });
            }
        }));
    }

    /**
     * The active role when the user holds it on the customer, else the customer's first role (from
     * the stored user info).
     */
    private static int getRoleIdOnCustomer(SPManager spManager, int customerId) {
        int activeRoleId = spManager.getActiveRoleId();
        UserInfo userInfo = spManager.getUserInfo();
        if (userInfo == null || userInfo.getCustomers() == null) return activeRoleId;
        for (Customer customer : userInfo.getCustomers()) {
            if (customer.getCustomerId() != customerId || customer.getRoles().isEmpty()) continue;
            for (Role role : customer.getRoles()) {
                if (role.getRoleId() == activeRoleId) return activeRoleId;
            }
            return customer.getRoles().get(0).getRoleId();
        }
        return activeRoleId;
    }

    private void fetchUserInfo() {
        ShiftApplication.get(this).getBackendManager().fetchUserInfo(new UserInfoRequest(CommonUtils.getDeviceId(this)), new IUserInfoFetchListener() {
            @Override
            public void onUserInfoFetchSuccess() {
                runOnUiThread(() -> openNextPage());
            }

            @Override
            public void onUserInfoFetchFailed(Throwable t) {
                runOnUiThread(() -> openSelectLogin());
            }
        });
    }

    private void openNextPage() {
        AfterLoginActivityCreator.getInstance().openNextPageAfterLogin(this);
        finish();
    }

    private void openSelectLogin() {
        startActivity(SelectLoginActivity.newIntent(this));
        finish();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public String analyticsScreenName() {
        return "Splash page";
    }
}

/*
 * Signs a user in with user name and password, then loads the user info before showing the terms
 * of use. login checks the form and calls doLogin, with results observed on the main thread. On
 * success the sign-in is saved through SPManager and fetchUserInfo runs. Only when both calls
 * succeed is the form hidden and replaced by TermsOfUseFragment. The login subscription lives in
 * disposables and is disposed in onDestroy.
 */
package com.selnenix.shiftapp.view.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.core.listeners.IUserInfoFetchListener;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.request.UserInfoRequest;
import com.selnenix.shiftapp.presenter.EmptyPresenter;
import com.selnenix.shiftapp.utils.CommonUtils;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.activities.AfterLoginActivityCreator;
import com.selnenix.shiftapp.view.activities.BaseActivity;
import com.selnenix.shiftapp.view.fragments.TermsOfUseFragment;
import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import retrofit2.HttpException;

/**
 * Sign in with user name and password. On success the tokens and credentials are stored, the user
 * info is loaded and the terms of use are shown; their Continue calls nextPage().
 */
public class LoginActivity extends BaseActivity<EmptyPresenter> implements iEmptyMvpView {

    /**
     * Holds the doLogin subscription; clear() in onDestroy disposes it, so its callbacks stop once
     * the screen is destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private EditText etUserName;
    private EditText etPassword;
    private TextView tvError;
    private View loginForm;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginForm = findViewById(R.id.l_form_login);
        etUserName = findViewById(R.id.et_user_name_login);
        etPassword = findViewById(R.id.et_password_login);
        tvError = findViewById(R.id.tv_error_login);
        findViewById(R.id.bt_login_login).setOnClickListener(v -> login());
    }

    private void login() {
        // The user name is trimmed, but the password is sent exactly as typed, so leading or
        // trailing spaces count as part of it.
        String userName = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            showFormError(getString(R.string.login_empty_fields));
            return;
        }
        hideSoftKeyboard();
        tvError.setVisibility(View.GONE);
        setProgressVisibility(true);
        SPManager spManager = SPManager.getInstance(this);
        disposables.add(ShiftApplication.get(this).getBackendManager().doLogin(userName, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tokenResponse -> {
                    // Saved before fetchUserInfo is started, so the stored tokens and credentials
                    // are already in place when that request is made.
                    spManager.saveSignIn(userName, password, tokenResponse);
                    AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_LOGIN);
                    fetchUserInfo();
                }, error -> {
                    setProgressVisibility(false);
                    AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_LOGIN_FAILED);
                    // The token endpoint refuses wrong credentials with 400 (invalid_grant).
                    if (error instanceof HttpException && (((HttpException) error).code() == 400 || ((HttpException) error).code() == 401)) {
                        showFormError(getString(R.string.login_wrong_credentials));
                    } else {
                        // Every other failure, including network errors and other HTTP codes, goes
                        // to the shared HTTP error display.
                        showErrorHttp(error);
                    }
                }));
    }

    private void fetchUserInfo() {
        ShiftApplication.get(this).getBackendManager().fetchUserInfo(new UserInfoRequest(CommonUtils.getDeviceId(this)), new IUserInfoFetchListener() {
            @Override
            public void onUserInfoFetchSuccess() {
                // View changes are posted to the UI thread, since this listener callback is not on
                // the Rx main-thread observer.
                runOnUiThread(() -> {
                    setProgressVisibility(false);
                    showTermsOfUse();
                });
            }

            @Override
            public void onUserInfoFetchFailed(Throwable t) {
                setProgressVisibility(false);
                showErrorHttp(t);
            }
        });
    }

    private void showFormError(String error) {
        tvError.setText(error);
        tvError.setVisibility(View.VISIBLE);
    }

    private void showTermsOfUse() {
        // A callback that arrives after the user has left does nothing. commitAllowingStateLoss
        // also lets the transaction run after the instance state has been saved.
        if (isFinishing()) return;
        loginForm.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_terms_container_login, new TermsOfUseFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Called by TermsOfUseFragment's Continue: opens the page after login and closes the login
     * screens below it.
     */
    public void nextPage() {
        AfterLoginActivityCreator.getInstance().openNextPageAfterLogin(this);
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        // Disposes the pending login call. The user-info listener is not part of disposables.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public String analyticsScreenName() {
        return "Login page";
    }
}

/*
 * Walks the user through a password reset with one form section visible at a time, switched by
 * showStep, and then signs in. State passes between the steps through fields: sendCode sets
 * userName, validateCode sets token, savePassword sets newPassword, and nextPage logs in with
 * userName and newPassword. The steps therefore have to run in that order. Backend calls use
 * either RxJava subscriptions kept in disposables or listener callbacks, and their errors land in
 * tvError or in the shared HTTP error display.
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
import com.selnenix.shiftapp.core.listeners.IForgotPasswordListener;
import com.selnenix.shiftapp.core.listeners.IUserInfoFetchListener;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.CompositeError;
import com.selnenix.shiftapp.model.CompositeServerError;
import com.selnenix.shiftapp.model.request.SetPasswordRequest;
import com.selnenix.shiftapp.model.request.UserInfoRequest;
import com.selnenix.shiftapp.model.response.LoginPasswordError;
import com.selnenix.shiftapp.model.response.NewPasswordResponse;
import com.selnenix.shiftapp.presenter.EmptyPresenter;
import com.selnenix.shiftapp.utils.CommonUtils;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.activities.AfterLoginActivityCreator;
import com.selnenix.shiftapp.view.activities.BaseActivity;
import com.selnenix.shiftapp.view.fragments.TermsOfUseFragment;
import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Sets or resets a password in three steps: the user name (a code is sent), the code, and the new
 * password. Then the terms of use are shown; their Continue calls nextPage(), which signs in with
 * the new password.
 */
public class SetPasswordActivity extends BaseActivity<EmptyPresenter> implements iEmptyMvpView {

    /**
     * Holds the validate, save and login subscriptions; onDestroy clears them. The forgot-password
     * and user-info listeners are not included.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private View lUserName;
    private View lCode;
    private View lPassword;
    private EditText etUserName;
    private EditText etCode;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private TextView tvError;

    /**
     * Carried from step to step. Each stays null until the step that sets it has got that far.
     */
    private String userName;
    private String token;
    private String newPassword;

    public static Intent newIntent(Context context) {
        return new Intent(context, SetPasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        lUserName = findViewById(R.id.l_user_name_set_password);
        lCode = findViewById(R.id.l_code_set_password);
        lPassword = findViewById(R.id.l_password_set_password);
        etUserName = findViewById(R.id.et_user_name_set_password);
        etCode = findViewById(R.id.et_code_set_password);
        etPassword = findViewById(R.id.et_password_set_password);
        etPasswordConfirm = findViewById(R.id.et_password_confirm_set_password);
        tvError = findViewById(R.id.tv_error_set_password);

        findViewById(R.id.bt_send_code_set_password).setOnClickListener(v -> sendCode());
        findViewById(R.id.bt_validate_code_set_password).setOnClickListener(v -> validateCode());
        findViewById(R.id.bt_save_password_set_password).setOnClickListener(v -> savePassword());
        showStep(lUserName);
    }

    /**
     * Exactly one section is visible, and any earlier error is hidden so a stale message does not
     * carry over into the next step.
     */
    private void showStep(View step) {
        lUserName.setVisibility(step == lUserName ? View.VISIBLE : View.GONE);
        lCode.setVisibility(step == lCode ? View.VISIBLE : View.GONE);
        lPassword.setVisibility(step == lPassword ? View.VISIBLE : View.GONE);
        tvError.setVisibility(View.GONE);
    }

    private void showFormError(String error) {
        // Posted to the UI thread because listener callbacks such as onForgotPasswordFailed call
        // it.
        runOnUiThread(() -> {
            tvError.setText(error);
            tvError.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Step 1: the server sends a confirmation code to the user.
     */
    private void sendCode() {
        String name = etUserName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showFormError(getString(R.string.set_password_empty_user_name));
            return;
        }
        // Stored before the request, so the later steps use the name sent here even if the field
        // is edited afterwards.
        userName = name;
        hideSoftKeyboard();
        setProgressVisibility(true);
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_FORGOT_PASSWORD);
        ShiftApplication.get(this).getBackendManager().forgotUserPassword(name, new IForgotPasswordListener() {
            @Override
            public void onForgotPasswordSuccess() {
                setProgressVisibility(false);
                runOnUiThread(() -> showStep(lCode));
            }

            @Override
            public void onForgotPasswordFailed(CompositeError e) {
                // Two failure overloads. A CompositeError carries server error entries, which are
                // shown on the form; a Throwable goes to the shared HTTP error display.
                setProgressVisibility(false);
                showCompositeErrorOnForm(e);
            }

            @Override
            public void onForgotPasswordFailed(Throwable t) {
                setProgressVisibility(false);
                showErrorHttp(t);
            }
        });
    }

    /**
     * Joins every non-empty description, one per line. If there are none, because e is null, has
     * no list or only empty descriptions, it falls back to showCompositeError.
     */
    private void showCompositeErrorOnForm(CompositeError e) {
        StringBuilder text = new StringBuilder();
        if (e != null && e.getErrors() != null) {
            for (CompositeServerError error : e.getErrors()) {
                if (!TextUtils.isEmpty(error.getDescription())) {
                    if (text.length() > 0) text.append('\n');
                    text.append(error.getDescription());
                }
            }
        }
        if (text.length() > 0) {
            showFormError(text.toString());
        } else {
            showCompositeError(e);
        }
    }

    /**
     * Step 2: checks the code. A token in the answer becomes the access token.
     */
    private void validateCode() {
        String enteredCode = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(enteredCode)) {
            showFormError(getString(R.string.set_password_empty_code));
            return;
        }
        hideSoftKeyboard();
        setProgressVisibility(true);
        disposables.add(ShiftApplication.get(this).getBackendManager().validateConfirmationCode(userName, enteredCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    setProgressVisibility(false);
                    // A non-zero code means the code was refused even though the call itself
                    // succeeded. Its description is shown, or the wrong-code text if it has none.
                    // Example: code 0 moves on to the password section, and any other code with an
                    // empty description shows set_password_wrong_code.
                    if (response.getCode() != 0) {
                        showFormError(!TextUtils.isEmpty(response.getDescription())
                                ? response.getDescription() : getString(R.string.set_password_wrong_code));
                        return;
                    }
                    token = response.getToken();
                    // An empty or null token is still kept in the field but is not stored, and
                    // savePassword then sends it as it is.
                    if (!TextUtils.isEmpty(token)) {
                        SPManager.getInstance(this).setTokenAuthorization(token);
                    }
                    AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_CONFIRMATION_CODE_ACCEPT);
                    showStep(lPassword);
                }, error -> {
                    setProgressVisibility(false);
                    showErrorHttp(error);
                }));
    }

    /**
     * Step 3: saves the new password; the server's password rules come back as errors.
     */
    private void savePassword() {
        String password = etPassword.getText().toString();
        String confirm = etPasswordConfirm.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showFormError(getString(R.string.set_password_empty_password));
            return;
        }
        // Only emptiness and the confirmation match are checked on the device; the password rules
        // are checked by the server.
        if (!password.equals(confirm)) {
            showFormError(getString(R.string.set_password_not_match));
            return;
        }
        hideSoftKeyboard();
        setProgressVisibility(true);
        disposables.add(ShiftApplication.get(this).getBackendManager()
                .setupUserPassword(new SetPasswordRequest(userName, password, token))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    setProgressVisibility(false);
                    if (response.isSuccess()) {
                        // Kept only after a successful save, since nextPage signs in with it.
                        newPassword = password;
                        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_SET_NEW_PASSWORD);
                        showTermsOfUse();
                    } else {
                        showFormError(getErrorText(response));
                    }
                }, error -> {
                    setProgressVisibility(false);
                    showErrorHttp(error);
                }));
    }

    private String getErrorText(NewPasswordResponse response) {
        StringBuilder text = new StringBuilder();
        if (response.getErrors() != null) {
            for (LoginPasswordError error : response.getErrors()) {
                // Each error's own message is preferred, then its description. Entries with
                // neither add no line, and an empty result falls back to set_password_failed.
                // Example: one error with a message and one with only a description give two
                // lines, in that order.
                String message = error.getErrorMessage(this);
                if (TextUtils.isEmpty(message)) message = error.getDescription();
                if (!TextUtils.isEmpty(message)) {
                    if (text.length() > 0) text.append('\n');
                    text.append(message);
                }
            }
        }
        return text.length() > 0 ? text.toString() : getString(R.string.set_password_failed);
    }

    private void showTermsOfUse() {
        // A callback that arrives after the user has left does nothing. commitAllowingStateLoss
        // also lets the transaction run after the instance state has been saved.
        if (isFinishing()) return;
        lPassword.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_terms_container_set_password, new TermsOfUseFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Called by TermsOfUseFragment's Continue: signs in with the new password, stores the tokens
     * and credentials, loads the user info and opens the page after login.
     */
    public void nextPage() {
        setProgressVisibility(true);
        SPManager spManager = SPManager.getInstance(this);
        // The terms appear only after savePassword succeeds, so by now userName and newPassword
        // hold the name and password that were just set.
        disposables.add(ShiftApplication.get(this).getBackendManager().doLogin(userName, newPassword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tokenResponse -> {
                    // Saved before the user-info fetch starts, so the stored tokens are in place
                    // for that request.
                    spManager.saveSignIn(userName, newPassword, tokenResponse);
                    AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_LOGIN);
                    ShiftApplication.get(this).getBackendManager().fetchUserInfo(new UserInfoRequest(CommonUtils.getDeviceId(this)), new IUserInfoFetchListener() {
                        @Override
                        public void onUserInfoFetchSuccess() {
                            runOnUiThread(() -> {
                                setProgressVisibility(false);
                                AfterLoginActivityCreator.getInstance().openNextPageAfterLogin(SetPasswordActivity.this);
                                // finishAffinity closes this screen together with the login
                                // screens below it in the task.
                                finishAffinity();
                            });
                        }

                        @Override
                        public void onUserInfoFetchFailed(Throwable t) {
                            setProgressVisibility(false);
                            showErrorHttp(t);
                        }
                    });
                }, error -> {
                    setProgressVisibility(false);
                    // Unlike LoginActivity, a refused login gets no form message here, because
                    // every form section is already hidden.
                    AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_LOGIN_FAILED);
                    showErrorHttp(error);
                }));
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public String analyticsScreenName() {
        return "Set password page";
    }
}

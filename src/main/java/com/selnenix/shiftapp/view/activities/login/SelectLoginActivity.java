package com.selnenix.shiftapp.view.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.presenter.EmptyPresenter;
import com.selnenix.shiftapp.view.activities.BaseActivity;
import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;

/**
 * Login choice: sign in with a password, or set a new password with a code.
 */
public class SelectLoginActivity extends BaseActivity<EmptyPresenter> implements iEmptyMvpView {

    /**
     * Also started with the application context from the 401 interceptor, so it starts a new task
     * and clears the old one.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, SelectLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_login);

        findViewById(R.id.bt_login_password_select_login).setOnClickListener(v ->
                startActivity(LoginActivity.newIntent(this)));
        findViewById(R.id.bt_set_password_select_login).setOnClickListener(v ->
                startActivity(SetPasswordActivity.newIntent(this)));
    }

    @Override
    public String analyticsScreenName() {
        return "Select login page";
    }
}

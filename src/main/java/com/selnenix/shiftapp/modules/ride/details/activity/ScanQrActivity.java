package com.selnenix.shiftapp.modules.ride.details.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.presenter.EmptyPresenter;
import com.selnenix.shiftapp.view.activities.BaseActivity;
import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;

/**
 * Placeholder for the QR scanner, a device feature (camera) that this build does not have. It
 * shows its title and returns RESULT_CANCELED, with no code read, when the user goes back.
 */
public class ScanQrActivity extends BaseActivity<EmptyPresenter> implements iEmptyMvpView {

    public static final String REQUEST_CODE = "REQUEST_CODE";

    public static Intent newIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, ScanQrActivity.class);
        intent.putExtra(REQUEST_CODE, requestCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public String analyticsScreenName() {
        return "Scan QR";
    }
}

/*
 * Abstract base for MVP activities. It creates the presenter by reflection from the subclass's
 * type argument, attaches itself as the view in onCreate and detaches it in onDestroy. It applies
 * the saved locale and layout direction, records taps on notifications, and recreates itself when
 * the language changes while it is in the foreground. It also shows progress overlays and error
 * toasts from any thread, routes permission results to helper singletons, sizes headers as
 * fractions of the display height, and opens vendor autostart settings.
 */
package com.selnenix.shiftapp.view.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.CompositeError;
import com.selnenix.shiftapp.model.CompositeServerError;
import com.selnenix.shiftapp.model.ServerErrorCode;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.request.LogLevel;
import com.selnenix.shiftapp.modules.chat.ChatService;
import com.selnenix.shiftapp.notify.iEventListener;
import com.selnenix.shiftapp.notify.impl.LanguageEventService;
import com.selnenix.shiftapp.presenter.iPresenter;
import com.selnenix.shiftapp.utils.CallHelperUtils;
import com.selnenix.shiftapp.utils.GpsUtils;
import com.selnenix.shiftapp.utils.LocaleHelper;
import com.selnenix.shiftapp.utils.PermissionHelperUtils;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.mvpview.iMvpView;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public abstract class BaseActivity<Presenter extends iPresenter> extends AppCompatActivity implements iMvpView {

    /**
     * Intent extra flag; processIntent reads it both through getBooleanExtra and through the
     * extras bundle.
     */
    public static final String IS_FROM_NOTIFICATION = "IS_FROM_NOTIFICATION";

    /**
     * Inflated into the content view on the first progress call and reused after that.
     */
    @Nullable
    private View progressLayout;
    @Nullable
    protected Presenter presenter;
    /**
     * Created once per instance, so onCreate and onResume add the same listener object that onStop
     * removes.
     */
    private iEventListener<String> langChangedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        // Layout direction follows the RTL flag of the saved language.
        getWindow().getDecorView().setLayoutDirection(LocaleHelper.getLanguage(this).isRTLModeEnabled() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        processIntent(getIntent());

        // Swallow errors that RxJava cannot deliver to a subscriber
        RxJavaPlugins.setErrorHandler(throwable -> {
        });

        if (langChangedListener == null)
            langChangedListener = lang -> recreate();
        // Below Android O the activity is locked to portrait.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // If the subclass has no usable type argument, newPresenterInstance returns null or
        // throws. In that case attachView is skipped or fails, the failure is ignored, and
        // presenter ends up null, so callers must check it.
        try {
            presenter = newPresenterInstance();
            presenter.attachView(this);
        } catch (Exception ignored) {
        }
        LanguageEventService.getInstance().addListener(langChangedListener);
    }

    /**
     * Tracks one analytics event per intent when either lookup reports the notification flag.
     */
    public void processIntent(Intent intent) {
        boolean isFromNotification = intent.getBooleanExtra(IS_FROM_NOTIFICATION, false);
        if (intent.getExtras() != null) {
            isFromNotification = intent.getExtras().getBoolean(IS_FROM_NOTIFICATION, false) ||
                    isFromNotification;
        }
        if (isFromNotification) {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.PUSH_NOTIFICATIONS_CLICKED);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs before super and does not call setIntent, so getIntent still returns the intent the
        // activity was started with.
        processIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void setProgressVisibility(boolean progressVisibility) {
        // runOnUiThread makes this safe to call from background threads. The first call inflates
        // layout_progress on top of android.R.id.content.
        runOnUiThread(() -> {
            if (progressLayout == null) {
                ViewGroup contentView = findViewById(android.R.id.content);
                this.getLayoutInflater().inflate(R.layout.layout_progress, contentView, true);
                progressLayout = contentView.findViewById(R.id.progress_layout);
            }
            progressLayout.setVisibility(progressVisibility ? View.VISIBLE : View.GONE);
        });

    }

    /**
     * Uses the same lazy inflation, then sets the top margin to 22% of the display height (2000 px
     * gives 440), matching the header height in bigHeader.
     */
    public void setProgressLayoutMarginTop() {
        runOnUiThread(() -> {
            if (progressLayout == null) {
                ViewGroup contentView = findViewById(android.R.id.content);
                this.getLayoutInflater().inflate(R.layout.layout_progress, contentView, true);
                progressLayout = contentView.findViewById(R.id.progress_layout);
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) progressLayout.getLayoutParams();
            params.topMargin = (int) (getDisplayHeight() * 0.22);
            progressLayout.setLayoutParams(params);
        });

    }

    @Override
    public void showError(String error) {
        runOnUiThread(() -> Toast.makeText(BaseActivity.this, error, Toast.LENGTH_LONG).show());
    }

    @Override
    public void showErrorHttp(Throwable throwable) {
        // For an HTTP error, the error body is logged to the server, then a toast shows the status
        // code with the support contact. Other throwables only get a generic toast and are not
        // logged.
        if (throwable instanceof HttpException) {
            HttpException e = (HttpException) throwable;
            try {
                // requireNonNull turns a missing response or body into a NullPointerException.
                // That exception, and an IOException from reading the body, both fall back to
                // logging the throwable's message.
                ResponseBody errBody = Objects.requireNonNull(Objects.requireNonNull(e.response()).errorBody());
                String msgError = errBody.string();
                ShiftApplication.get(this).getBackendManager().logToServer("", LogLevel.Error, msgError);
            } catch (NullPointerException | IOException ex) {
                ShiftApplication.get(this).getBackendManager().logToServer("", LogLevel.Error, throwable.getMessage());
            }
            int code = e.code();
            runOnUiThread(() -> Toast.makeText(BaseActivity.this,
                    String.format("%s%s", getString(R.string.error_occurred, String.valueOf(code)),
                            getString(R.string.contact_center, getString(R.string.number_support))), Toast.LENGTH_LONG).show());
        } else {
            runOnUiThread(() -> Toast.makeText(BaseActivity.this,
                    String.format("%s%s", getString(R.string.error_occurred_no_code),
                            getString(R.string.contact_center, getString(R.string.number_support))), Toast.LENGTH_LONG).show());
        }
    }

    @Override
    public void showCompositeError(CompositeError errors) {
        // In a non-empty list, only the two OTP quota codes produce a toast, one per matching
        // error; other codes show nothing. A null or empty list shows the generic message.
        if (errors != null && !errors.getErrors().isEmpty()) {
            for (CompositeServerError error : errors.getErrors()) {
                if (error.getCode().equalsIgnoreCase(String.valueOf(ServerErrorCode.OTPQuotaUserLimitReached.getValue()))
                        || error.getCode().equalsIgnoreCase(String.valueOf(ServerErrorCode.OTPQuotaCustomerLimitReached.getValue()))) {
                    runOnUiThread(() -> Toast.makeText(BaseActivity.this, String.format("%s - %s%s",
                            error.getDescription(), error.getCode(),
                            getString(R.string.contact_center, getString(R.string.number_support))), Toast.LENGTH_LONG).show());
                }
            }
        } else {
            runOnUiThread(() -> Toast.makeText(BaseActivity.this,
                    String.format("%s%s", getString(R.string.error_occurred_no_code),
                            getString(R.string.contact_center, getString(R.string.number_support))), Toast.LENGTH_LONG).show());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatService.getInstance().applyLauncher(false);
        // The subclass's screen name is passed both as the screen name and as the class override
        // on every resume.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, analyticsScreenName(), analyticsScreenName());
        LanguageEventService.getInstance().addListener(langChangedListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the listener on stop keeps background activities from recreating on a language
        // change; onResume adds it again.
        LanguageEventService.getInstance().removeListener(langChangedListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flushes queued analytics events each time an activity is destroyed.
        AnalyticsPortal.getInstance().flushEvents();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Reads the first type argument of the direct generic superclass, so this works only when the
     * concrete class itself extends BaseActivity with a presenter type. A plain intermediate
     * superclass yields null. A parameterized argument fails the Class cast, and Class.newInstance
     * needs an accessible no-argument constructor.
     */
    public Presenter newPresenterInstance() throws Exception {
        Presenter presenter = null;
        Type superclassType = getClass().getGenericSuperclass();
        if (superclassType instanceof ParameterizedType) {
            Class<?> presenterClass = (Class<?>) ((ParameterizedType) superclassType).getActualTypeArguments()[0];
            if (presenterClass != null) {
                presenter = (Presenter) presenterClass.newInstance();
            }
        }
        return presenter;
    }

    /**
     * Used as the Firebase screen name on each resume.
     */
    public abstract String analyticsScreenName();

    /**
     * Hides soft keyboard
     */
    protected void hideSoftKeyboard() {
        final View content = findViewById(android.R.id.content);
        if (content != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch matches a request code and a minimum SDK level, and only the first grant
        // result counts. For the call and battery permissions, a denial stores a status in
        // SPManager that neverAskAgainSelected later compares.
        if (requestCode == Common.PermissionsNames.MY_PERMISSIONS_LOCATION.getValue() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GpsUtils.getInstance().startCheckLocation(this, this, null);
            } else {
                GpsUtils.getInstance().checkDenyPermissionLocation(this);
            }
        } else if (requestCode == Common.PermissionsNames.MY_PERMISSIONS_BACKGROUND_LOCATION.getValue() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GpsUtils.getInstance().startCheckLocation(this, this, null);
            } else {
                GpsUtils.getInstance().checkDenyPermissionBackgroundLocation(this);
            }
        } else if (requestCode == Common.PermissionsNames.MY_PERMISSIONS_CALL.getValue() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CallHelperUtils.getInstance().onFinishCheckPermissions();
            } else {
                SPManager.getInstance(this).saveShouldShowStatus(Manifest.permission.CALL_PHONE);
            }
        } else if (requestCode == Common.PermissionsNames.MY_PERMISSIONS_BATTERY.getValue() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionHelperUtils.getInstance().onFinishCheckPermissions();
            } else {
                SPManager.getInstance(this).saveShouldShowStatus(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            }
        }
    }

    /**
     * Only adds the keep screen on flag for the Driver role; nothing here clears it.
     */
    protected void keepScreenOnForDriverRole() {
        if (Common.getActiveRoleType(getContext()) == RoleType.Driver) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Lists the same manufacturers that checkAutoStart handles, so it is meant as the guard before
     * that call.
     */
    public boolean needCheckAutoStart() {
        String manufacturer = Build.MANUFACTURER;
        return "xiaomi".equalsIgnoreCase(manufacturer)
                || "oppo".equalsIgnoreCase(manufacturer)
                || "vivo".equalsIgnoreCase(manufacturer)
                || "Letv".equalsIgnoreCase(manufacturer)
                || "Meizu".equalsIgnoreCase(manufacturer)
                || "Honor".equalsIgnoreCase(manufacturer);
    }

    /**
     * Each manufacturer gets its own settings screen; the last one instead uses an action with a
     * package name extra. An ActivityNotFoundException, for example when the screen is absent on
     * that firmware, is printed and ignored.
     */
    protected void checkAutoStart() {
        try {
            String manufacturer = Build.MANUFACTURER;
            Intent intent = new Intent();
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            } else if ("Meizu".equalsIgnoreCase(manufacturer)) {
                intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", "com.selnenix.army.kitchen.manager");
            }

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored rationale status that differs from the current shouldShowRequestPermissionRationale
     * is read as "never ask again". For example, a stored true while the system now returns false
     * gives true.
     */
    public static boolean neverAskAgainSelected(Activity activity, final String permission) {
        return SPManager.getInstance(activity).getRationaleDisplayStatus(permission) != activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Makes the header 22% of the display height and the toolbar the same minus the status bar.
     * With 2000 px and a 60 px status bar, that gives a 440 px header and a 380 px toolbar.
     */
    public void bigHeader(ConstraintLayout headerLayout, ConstraintLayout toolbarLayout) {
        ViewGroup.LayoutParams params = toolbarLayout.getLayoutParams();
        params.height = (int) (getDisplayHeight() * 0.22 - getStatusBarHeight());
        toolbarLayout.setLayoutParams(params);
        ViewGroup.LayoutParams headerParams = headerLayout.getLayoutParams();
        headerParams.height = (int) (getDisplayHeight() * 0.22);
        headerLayout.setLayoutParams(headerParams);
    }

    /**
     * Same as bigHeader at 14%: with 2000 px and a 60 px status bar, the header is 280 px and the
     * toolbar 220 px.
     */
    public void smallHeader(ConstraintLayout headerLayout, ConstraintLayout toolbarLayout) {
        ViewGroup.LayoutParams params = toolbarLayout.getLayoutParams();
        params.height = (int) (getDisplayHeight() * 0.14 - getStatusBarHeight());
        toolbarLayout.setLayoutParams(params);
        ViewGroup.LayoutParams headerParams = headerLayout.getLayoutParams();
        headerParams.height = (int) (getDisplayHeight() * 0.14);
        headerLayout.setLayoutParams(headerParams);
    }

    /**
     * Pixel height of the default display, read through the deprecated Display.getHeight.
     */
    public int getDisplayHeight() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Looks up the platform status_bar_height dimension and returns 0 when the resource is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}

/*
 * Base for MVP screens: each subclass names its presenter type as the generic argument, and
 * onCreate builds that presenter by reflection and attaches this fragment as its view, while
 * onDestroy detaches it. The class also supplies shared UI helpers that post to the UI thread
 * through HandlerUtils: a progress overlay, error toasts and header sizing based on display
 * height. The progress helpers hand off to the host when it is a BaseActivity; otherwise they
 * inflate and reuse their own overlay. onResume switches off the chat launcher, so subclasses that
 * override it must call super.
 */
package com.selnenix.shiftapp.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.model.CompositeError;
import com.selnenix.shiftapp.model.CompositeServerError;
import com.selnenix.shiftapp.model.ServerErrorCode;
import com.selnenix.shiftapp.model.request.LogLevel;
import com.selnenix.shiftapp.modules.chat.ChatService;
import com.selnenix.shiftapp.presenter.iPresenter;
import com.selnenix.shiftapp.utils.HandlerUtils;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.activities.BaseActivity;
import com.selnenix.shiftapp.view.mvpview.iMvpView;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

import retrofit2.HttpException;

/**
 * Presenter is resolved from the subclass's declared generic argument, not from a constructor
 * parameter.
 */
public class BaseFragment<Presenter extends iPresenter> extends Fragment implements iMvpView {

    /**
     * Overlay inflated lazily into the activity's content root, used only when the host is not a
     * BaseActivity; both progress helpers share it so it is inflated at most once.
     */
    private View mProgressLayout;
    public Presenter mPresenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Returns null when the runtime class is not a direct parameterized subclass;
            // attachView then throws, and the catch below shows a toast instead of crashing.
            mPresenter = newPresenterInstance();
            mPresenter.attachView(this);
        } catch (Exception e) {
            showError("Can not instantiate presenter");
        }
    }



    @Override
    public void setProgressVisibility(boolean active) {
        HandlerUtils.runOnUiThread(() -> {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).setProgressVisibility(active);
            } else {
                try {
                    if (mProgressLayout == null) {
                        // getActivity() is null once the fragment is detached; the resulting
                        // NullPointerException is caught below and the call becomes a no-op.
                        ViewGroup rootLayout = getActivity().findViewById(android.R.id.content);
                        getLayoutInflater().inflate(R.layout.layout_progress, rootLayout, true);
                        mProgressLayout = rootLayout.findViewById(R.id.progress_layout);
                    }
                    mProgressLayout.setVisibility(active ? View.VISIBLE : View.GONE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setProgressLayoutMarginTop() {
        HandlerUtils.runOnUiThread(() -> {
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).setProgressLayoutMarginTop();
            } else {
                try {
                    if (mProgressLayout == null) {
                        ViewGroup rootLayout = getActivity().findViewById(android.R.id.content);
                        getLayoutInflater().inflate(R.layout.layout_progress, rootLayout, true);
                        mProgressLayout = rootLayout.findViewById(R.id.progress_layout);
                    }

                    ViewGroup.MarginLayoutParams layoutParams =
                            (ViewGroup.MarginLayoutParams) mProgressLayout.getLayoutParams();

                    // Pushes the overlay down by 22% of the display height, the same height
                    // bigHeader gives the main header layout.
                    layoutParams.topMargin = (int) (getDisplayHeight() * 0.22);
                    mProgressLayout.setLayoutParams(layoutParams);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showError(String text) {
        HandlerUtils.runOnUiThread(() -> Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show());
    }

    @Override
    public void showErrorHttp(Throwable error) {
        try {
            if (error instanceof HttpException) {
                HttpException httpException = (HttpException) error;

                try {
                    // response() or errorBody() can be null and string() can fail with
                    // IOException; either case falls back to logging the exception message.
                    String errorBodyString = Objects.requireNonNull(httpException.response()).errorBody().string();

                    ShiftApplication.get(getActivity()).getBackendManager().logToServer("", LogLevel.Error, errorBodyString);
                } catch (NullPointerException | IOException e) {
                    ShiftApplication.get(getActivity()).getBackendManager().logToServer("", LogLevel.Error, error.getMessage());
                }

                // Toast text is the formatted error_occurred string with the HTTP status code,
                // followed by the support contact line.
                HandlerUtils.runOnUiThread(() -> Toast.makeText(getActivity(),
                        String.format("%s%s", getString(R.string.error_occurred,
                                String.valueOf(httpException.code())), getString(R.string.contact_center, getString(R.string.number_support))),
                        Toast.LENGTH_LONG).show());
            } else {
                HandlerUtils.runOnUiThread(() -> Toast.makeText(getActivity(), String.format("%s%s", getString(R.string.error_occurred_no_code),
                        getString(R.string.contact_center, getString(R.string.number_support))), Toast.LENGTH_LONG).show());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showCompositeError(CompositeError compositeError) {
        // A null or empty error list still shows a generic error, so the user always gets some
        // feedback.
        if (compositeError == null || compositeError.getErrors().isEmpty()) {
            HandlerUtils.runOnUiThread(() -> Toast.makeText(getActivity(), String.format("%s%s", getString(R.string.error_occurred_no_code),
                    getString(R.string.contact_center, getString(R.string.number_support))), Toast.LENGTH_LONG).show()
            );
            return;
        }

        for (CompositeServerError compositeServerError : compositeError.getErrors()) {
            // Only the two OTP quota codes produce a toast, each matching entry its own toast;
            // codes are compared as strings, case-insensitively, and any other code is shown
            // nothing.
            if (compositeServerError.getCode().equalsIgnoreCase(String.valueOf(ServerErrorCode.OTPQuotaUserLimitReached.getValue())) ||
                    compositeServerError.getCode().equalsIgnoreCase(String.valueOf(ServerErrorCode.OTPQuotaCustomerLimitReached.getValue()))) {
                HandlerUtils.runOnUiThread(() -> Toast.makeText(getActivity(),
                        String.format("%s - %s%s",
                                compositeServerError.getDescription(),
                                compositeServerError.getCode(),
                                getString(R.string.contact_center, getString(R.string.number_support))), Toast.LENGTH_LONG).show());
            }
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }


    @SuppressWarnings("unchecked")
    public Presenter newPresenterInstance() throws Exception {
        Presenter presenter = null;
        // Reads the generic superclass of the concrete class, e.g.
        // BaseFragment<SearchArmyPassengerPresenter> for SearchArmyPassengerFragment, so argument
        // 0 is the presenter class; that class needs a public no-arg constructor for newInstance.
        final Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Class presenterClass = (Class) ((ParameterizedType) type).getActualTypeArguments()[0];
            if (presenterClass != null) {
                presenter = (Presenter) presenterClass.newInstance();
            }
        }
        return presenter;
    }

    /**
     * With a display height of 2000 px and a 60 px status bar, the header becomes 440 - 60 = 380
     * px and the main layout 440 px, so the header content clears the status bar.
     */
    public void bigHeader(ConstraintLayout mainLayout, ConstraintLayout headerLayout) {
        ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
        layoutParams.height = (int) (getDisplayHeight() * 0.22) - getStatusBarHeight();
        headerLayout.setLayoutParams(layoutParams);


        ViewGroup.LayoutParams layoutParamsMain = mainLayout.getLayoutParams();
        layoutParamsMain.height = (int) (getDisplayHeight() * 0.22);
        mainLayout.setLayoutParams(layoutParamsMain);

    }

    public void smallHeader(ConstraintLayout mainLayout, ConstraintLayout headerLayout) {

        ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
        // Same scheme as bigHeader at 14%: for 2000 px and a 60 px status bar, header 280 - 60 =
        // 220 px and main layout 280 px.
        layoutParams.height = (int) (getDisplayHeight() * 0.14) - getStatusBarHeight();
        headerLayout.setLayoutParams(layoutParams);


        ViewGroup.LayoutParams layoutParamsMain = mainLayout.getLayoutParams();
        layoutParamsMain.height = (int) (getDisplayHeight() * 0.14);
        mainLayout.setLayoutParams(layoutParamsMain);

    }

    public int getDisplayHeight() {
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getHeight();
    }

    public int getStatusBarHeight() {
        // Looks up the platform's own status_bar_height dimension; getIdentifier returns 0 when it
        // is absent, and the height then stays 0.
        final int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");

        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the chat launcher is turned off whenever any subclass screen
        // comes back to the front.
        ChatService.getInstance().applyLauncher(false);
    }

}

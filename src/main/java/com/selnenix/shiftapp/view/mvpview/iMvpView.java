package com.selnenix.shiftapp.view.mvpview;

import android.content.Context;

import com.selnenix.shiftapp.model.CompositeError;

/**
 * What every presenter may ask of its screen. BaseActivity and BaseFragment implement it.
 */
public interface iMvpView {

    void setProgressVisibility(boolean active);

    void showError(String text);

    void showErrorHttp(Throwable error);

    void showCompositeError(CompositeError compositeError);

    Context getContext();
}

package com.selnenix.shiftapp.view.mvpview;

import com.selnenix.shiftapp.model.CompositeServerError;

import java.util.List;

/**
 * Common answer of every manager-change step: the change was saved, or the server's errors.
 */
public interface iCreateChangeMvpView extends iMvpView {

    void showSuccessMessage();

    void handleResponseErrors(List<CompositeServerError> errors);
}

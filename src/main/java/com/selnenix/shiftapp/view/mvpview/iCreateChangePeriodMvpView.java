/*
 * Change-step view that adds nothing to the common saved-or-errors answers.
 */
package com.selnenix.shiftapp.view.mvpview;

public interface iCreateChangePeriodMvpView extends iCreateChangeMvpView {
}

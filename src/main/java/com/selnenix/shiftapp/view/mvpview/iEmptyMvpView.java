/*
 * View contract with no calls beyond those every presenter uses.
 */
package com.selnenix.shiftapp.view.mvpview;

public interface iEmptyMvpView extends iMvpView {
}

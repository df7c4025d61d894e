/*
 * Fetches the department list for the army passenger search screen and hands it, or the failure,
 * to the attached view. attachView must run before getDepartments, because that method reads the
 * view's context at once. detachView disposes pending requests and drops the view, and each
 * callback checks for null because a result can arrive after detach.
 */
package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.mvpview.iSearchArmyPassengerMvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the bases (departments) for the army passenger search.
 */
public class SearchArmyPassengerPresenter implements iPresenter<iSearchArmyPassengerMvpView> {

    private iSearchArmyPassengerMvpView mvpView;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void attachView(iSearchArmyPassengerMvpView view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        compositeDisposable.clear();
        mvpView = null;
    }

    /**
     * GET /api/Mobile/Branch/GetList, delivered to initDepartmentList on the main thread.
     */
    public void getDepartments() {
        compositeDisposable.add(ShiftApplication.get(mvpView.getContext()).getBackendManager().getDepartmentList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(departments -> {
                    // The view may have been detached while the request was in flight; skipping
                    // here avoids touching a released screen.
                    if (mvpView != null) {
                        mvpView.initDepartmentList(departments);
                    }
                }, throwable -> {
                    if (mvpView != null) {
                        mvpView.showErrorHttp(throwable);
                    }
                }));
    }
}

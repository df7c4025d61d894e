/*
 * Runs the army ride search for the results screen. It shows the progress indicator, sends the
 * request through the app's backend manager, then on the main thread hides progress and shows
 * either the rides or the error. Call searchRides only while a view is attached, since it reads
 * the view immediately. detachView disposes pending requests and nulls the view.
 */
package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.model.request.army.RequestSearchRideListArmy;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.mvpview.iSearchRideArmyResultMvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Runs the army ride search (POST /api/Mobile/Ride/GetClosestRides) for the results screen.
 */
public class SearchRideArmyResultPresenter implements iPresenter<iSearchRideArmyResultMvpView> {

    private iSearchRideArmyResultMvpView mvpView;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void attachView(iSearchRideArmyResultMvpView view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        compositeDisposable.clear();
        mvpView = null;
    }

    public void searchRides(RequestSearchRideListArmy request) {
        mvpView.setProgressVisibility(true);
        compositeDisposable.add(ShiftApplication.get(mvpView.getContext()).getBackendManager().getRideListArmy(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (mvpView != null) {
                        // Progress is turned off on success and on error alike, so a finished
                        // request does not leave the indicator showing.
                        mvpView.setProgressVisibility(false);
                        mvpView.initRideList(response.getRides());
                    }
                }, throwable -> {
                    if (mvpView != null) {
                        mvpView.setProgressVisibility(false);
                        mvpView.showErrorHttp(throwable);
                    }
                }));
    }
}

/*
 * Loads one ride's details. getRideDetails fetches them by ride id and delivers them on the main
 * thread. Success and failure both end with onRideDetailsRequestFinished, so the view can stop its
 * loading state in one place. Pending requests are disposed on detach.
 */
package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.mvpview.iRideDetailsMvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the details of one ride for the ride details screen.
 */
public class RideDetailsPresenter implements iPresenter<iRideDetailsMvpView> {

    private iRideDetailsMvpView mvpView;
    /**
     * Each call adds a new subscription here. Repeated calls therefore run side by side, and their
     * answers may arrive in any order.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void attachView(iRideDetailsMvpView view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        compositeDisposable.clear();
        mvpView = null;
    }

    /**
     * GET /api/Mobile/Ride/GetRideDetails. The details go to setRideDetails, errors to
     * showErrorHttp; onRideDetailsRequestFinished follows either way.
     */
    public void getRideDetails(long rideId) {
        // Needs an attached view for its context.
        compositeDisposable.add(ShiftApplication.get(mvpView.getContext()).getBackendManager().getRideDetails(rideId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (mvpView != null) {
                        // The details are set before the finish callback, so the view already
                        // holds the new data when that callback runs.
                        mvpView.setRideDetails(response.getRideDetails());
                        mvpView.onRideDetailsRequestFinished();
                    }
                }, throwable -> {
                    if (mvpView != null) {
                        // On failure the finish callback still follows the error, so a loading
                        // state started for this request is ended either way.
                        mvpView.showErrorHttp(throwable);
                        mvpView.onRideDetailsRequestFinished();
                    }
                }));
    }
}

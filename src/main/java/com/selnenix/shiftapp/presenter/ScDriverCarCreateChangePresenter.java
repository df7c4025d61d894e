/*
 * Loads the lists for a shuttle-company change and sends the change. getShuttleList fills the
 * company list. getDriverCarList starts the driver request and, when asked, the car request as two
 * separate subscriptions, so either list may arrive first and a failure of one does not stop the
 * other. Each failure is reported on its own, so one call can show two errors. Both changes go
 * through the base sendChange, and each list reaches the view as a new ArrayList copy.
 */
package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.model.request.create_change.RemoveShuttleCompanyChange;
import com.selnenix.shiftapp.model.request.create_change.RequestCreateChange;
import com.selnenix.shiftapp.model.request.create_change.ShuttleCompanyChange;
import com.selnenix.shiftapp.view.mvpview.iScDriverCarCreateChangeMvpView;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Loads shuttle companies, their drivers and cars, and sends the shuttle-company change of a route.
 */
public class ScDriverCarCreateChangePresenter extends BaseCreateChangePresenter<iScDriverCarCreateChangeMvpView> {

    /**
     * GET /api/Mobile/ShuttleCompany/GetList.
     */
    public void getShuttleList() {
        // Needs an attached view, because backend() resolves through the view's context.
        compositeDisposable.add(backend().getShuttleList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (mvpView != null)
                        mvpView.setScList(new ArrayList<>(response.getItems()));
                }, throwable -> {
                    if (mvpView != null)
                        mvpView.showErrorHttp(throwable);
                }));
    }

    /**
     * GET /api/Mobile/Driver/GetList for the shuttle company and, when withCars is true, also
     * GET /api/Mobile/Cars/GetList. After a driver was created only the drivers are reloaded.
     */
    public void getDriverCarList(long shuttleCompanyId, boolean withCars) {
        // The driver request emits the list itself, while the company and car requests wrap theirs
        // in getItems().
        compositeDisposable.add(backend().getDriverList(shuttleCompanyId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(drivers -> {
                    if (mvpView != null)
                        mvpView.setDriverList(new ArrayList<>(drivers));
                }, throwable -> {
                    if (mvpView != null)
                        mvpView.showErrorHttp(throwable);
                }));

        // With withCars false, only the drivers are reloaded, and the car list already in the view
        // stays as it is.
        if (!withCars)
            return;

        // Sent right after the driver request, without waiting for its answer.
        compositeDisposable.add(backend().getCarList(shuttleCompanyId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (mvpView != null)
                        mvpView.setCarList(new ArrayList<>(response.getItems()));
                }, throwable -> {
                    if (mvpView != null)
                        mvpView.showErrorHttp(throwable);
                }));
    }

    /**
     * PUT /api/Mobile/Route/Change/RemoveShuttleCompany.
     */
    public void removeShuttleCompany(long routeId, RemoveShuttleCompanyChange change) {
        // Wraps the removal with the route id and lets sendChange handle progress and the answer.
        sendChange(backend().removeShuttleCompany(new RequestCreateChange(routeId, change)));
    }

    /**
     * PUT /api/Mobile/Route/Change/ShuttleSettings.
     */
    public void changeShuttleCompany(long routeId, ShuttleCompanyChange change) {
        // Same flow as the removal, with the chosen company settings as the change.
        sendChange(backend().changeShuttleCompany(new RequestCreateChange(routeId, change)));
    }
}

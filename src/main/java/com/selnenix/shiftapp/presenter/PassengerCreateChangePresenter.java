package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.core.backend.IBackendManager;
import com.selnenix.shiftapp.model.request.create_change.PassengerCreateChange;
import com.selnenix.shiftapp.model.request.create_change.PassengerRemoveCreateChange;
import com.selnenix.shiftapp.model.request.create_change.RequestCreateChange;
import com.selnenix.shiftapp.view.mvpview.iPassengerCreateChangeMvpView;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Loads the ride's passengers and the customer's passengers, and sends the add or remove
 * passenger change of a route.
 */
public class PassengerCreateChangePresenter extends BaseCreateChangePresenter<iPassengerCreateChangeMvpView> {

    /**
     * GET /api/Mobile/Passengers/OnRide, then GET /api/Mobile/Passengers/List. The ride's
     * passengers are delivered first, because the view leaves them out of the customer's list.
     * Both lists are mutable copies.
     */
    public void getAllPassengers(long rideId) {
        IBackendManager backend = backend();
        compositeDisposable.add(backend.getPassengersOnRide(rideId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> {
                    if (mvpView != null)
                        mvpView.initPassengersOnRide(new ArrayList<>(response.getPassengers()));
                })
                .concatMap(response -> backend.getPassListByCustomer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (mvpView != null)
                        mvpView.initPassListByCustomer(new ArrayList<>(response.getItems()));
                }, throwable -> {
                    if (mvpView != null)
                        mvpView.showErrorHttp(throwable);
                }));
    }

    /**
     * PUT /api/Mobile/Route/Change/RemovePassenger.
     */
    public void changeRemovePassenger(long routeId, PassengerRemoveCreateChange change) {
        sendChange(backend().changePassengerRemoveCreateChange(new RequestCreateChange(routeId, change)));
    }

    /**
     * PUT /api/Mobile/Route/Change/AddPassenger.
     */
    public void changeAddPassenger(long routeId, PassengerCreateChange change) {
        sendChange(backend().changePassengerAddCreateChange(new RequestCreateChange(routeId, change)));
    }
}

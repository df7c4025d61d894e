package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.model.request.create_change.BaseCreateChange;
import com.selnenix.shiftapp.model.request.create_change.PassengerRemoveCreateChange;
import com.selnenix.shiftapp.model.request.create_change.RequestCreateChange;
import com.selnenix.shiftapp.modules.change.create.model.CreateChangeResponse;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.mvpview.iCreateChangePeriodMvpView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Sends the single-step changes: cancel the ride, or a passenger not coming.
 */
public class CreateChangePeriodPresenter implements iPresenter<iCreateChangePeriodMvpView> {

    private iCreateChangePeriodMvpView mvpView;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void attachView(iCreateChangePeriodMvpView view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        compositeDisposable.clear();
        mvpView = null;
    }

    /**
     * PUT /api/Mobile/Route/Change/RemovePassenger.
     */
    public void changeRemovePassenger(long routeId, PassengerRemoveCreateChange change) {
        sendChange(ShiftApplication.get(mvpView.getContext()).getBackendManager()
                .changePassengerRemoveCreateChange(new RequestCreateChange(routeId, change)));
    }

    /**
     * PUT /api/Mobile/Route/Change/CancelRide.
     */
    public void createChangeCancelRide(long routeId, BaseCreateChange change) {
        sendChange(ShiftApplication.get(mvpView.getContext()).getBackendManager()
                .changeCancelRideCreateChange(new RequestCreateChange(routeId, change)));
    }

    private void sendChange(Observable<CreateChangeResponse> call) {
        mvpView.setProgressVisibility(true);
        compositeDisposable.add(call
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (mvpView == null)
                        return;
                    mvpView.setProgressVisibility(false);
                    if (response.isSuccess())
                        mvpView.showSuccessMessage();
                    else
                        mvpView.handleResponseErrors(response.getErrors());
                }, throwable -> {
                    if (mvpView == null)
                        return;
                    mvpView.setProgressVisibility(false);
                    mvpView.showErrorHttp(throwable);
                }));
    }
}

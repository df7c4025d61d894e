package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.model.request.create_change.RequestCreateChange;
import com.selnenix.shiftapp.model.request.create_change.TimeCreateChange;
import com.selnenix.shiftapp.modules.change.create.model.CreateChangeResponse;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.mvpview.iHourCreateChangeMvpView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Sends the ride-time change of a route.
 */
public class HourCreateChangePresenter implements iPresenter<iHourCreateChangeMvpView> {

    private iHourCreateChangeMvpView mvpView;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void attachView(iHourCreateChangeMvpView view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        compositeDisposable.clear();
        mvpView = null;
    }

    /**
     * PUT /api/Mobile/Route/Change/Time.
     */
    public void createChangeChangeTime(long routeId, TimeCreateChange change) {
        sendChange(ShiftApplication.get(mvpView.getContext()).getBackendManager()
                .changeTimeCreateChange(new RequestCreateChange(routeId, change)));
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

package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.model.request.create_change.AccompanyCreateChange;
import com.selnenix.shiftapp.model.request.create_change.AccompanyRemoveWithoutRequiredCreateChange;
import com.selnenix.shiftapp.model.request.create_change.RequestCreateChange;
import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;
import com.selnenix.shiftapp.modules.change.create.model.CreateChangeResponse;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.mvpview.iAccompanyCreateChangeMvpView;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the customer's accompanies and sends the accompany changes of a route.
 */
public class AccompanyCreateChangePresenter implements iPresenter<iAccompanyCreateChangeMvpView> {

    private iAccompanyCreateChangeMvpView mvpView;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void attachView(iAccompanyCreateChangeMvpView view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        compositeDisposable.clear();
        mvpView = null;
    }

    /**
     * GET /api/Mobile/Accompany/GetList. The view gets a mutable list, because it adds its
     * pseudo-entries to it.
     */
    public void getAccompanyList() {
        compositeDisposable.add(ShiftApplication.get(mvpView.getContext()).getBackendManager().getAccList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (mvpView != null)
                        mvpView.setAccList(new ArrayList<ShortPerson>(response.getItems()));
                }, throwable -> {
                    if (mvpView != null)
                        mvpView.showErrorHttp(throwable);
                }));
    }

    /**
     * PUT /api/Mobile/Route/Change/Accompany: a named accompany, or anonymous (null id).
     */
    public void createChangeAccompany(long routeId, AccompanyCreateChange change) {
        sendChange(ShiftApplication.get(mvpView.getContext()).getBackendManager()
                .changeAccompanyCreateChange(new RequestCreateChange(routeId, change)));
    }

    /**
     * PUT /api/Mobile/Route/Change/AccompanyReset: remove the accompany, or ride without one.
     */
    public void createRemoveWithoutAccompany(long routeId, AccompanyRemoveWithoutRequiredCreateChange change) {
        sendChange(ShiftApplication.get(mvpView.getContext()).getBackendManager()
                .changeAccRemoveCreateChange(new RequestCreateChange(routeId, change)));
    }

    /**
     * PUT /api/mobile/Route/Change/Accompany/SetRequired.
     */
    public void createRequiredAccompany(long routeId, AccompanyRemoveWithoutRequiredCreateChange change) {
        sendChange(ShiftApplication.get(mvpView.getContext()).getBackendManager()
                .changeAccRequiredCreateChange(new RequestCreateChange(routeId, change)));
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

package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.model.request.create_change.AccompanyCreateChange;
import com.selnenix.shiftapp.model.request.create_change.AccompanyRemoveWithoutRequiredCreateChange;
import com.selnenix.shiftapp.model.request.create_change.RequestCreateChange;
import com.selnenix.shiftapp.view.mvpview.iAccompanyCreateChangeMvpView;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Loads the customer's accompanies and sends the accompany changes of a route.
 */
public class AccompanyCreateChangePresenter extends BaseCreateChangePresenter<iAccompanyCreateChangeMvpView> {

    /**
     * GET /api/Mobile/Accompany/GetList. The view gets a mutable list, because it adds its
     * pseudo-entries to it.
     */
    public void getAccompanyList() {
        compositeDisposable.add(backend().getAccList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (mvpView != null)
                        mvpView.setAccList(new ArrayList<>(response.getItems()));
                }, throwable -> {
                    if (mvpView != null)
                        mvpView.showErrorHttp(throwable);
                }));
    }

    /**
     * PUT /api/Mobile/Route/Change/Accompany: a named accompany, or anonymous (null id).
     */
    public void createChangeAccompany(long routeId, AccompanyCreateChange change) {
        sendChange(backend().changeAccompanyCreateChange(new RequestCreateChange(routeId, change)));
    }

    /**
     * PUT /api/Mobile/Route/Change/AccompanyReset: remove the accompany, or ride without one.
     */
    public void createRemoveWithoutAccompany(long routeId, AccompanyRemoveWithoutRequiredCreateChange change) {
        sendChange(backend().changeAccRemoveCreateChange(new RequestCreateChange(routeId, change)));
    }

    /**
     * PUT /api/mobile/Route/Change/Accompany/SetRequired.
     */
    public void createRequiredAccompany(long routeId, AccompanyRemoveWithoutRequiredCreateChange change) {
        sendChange(backend().changeAccRequiredCreateChange(new RequestCreateChange(routeId, change)));
    }
}

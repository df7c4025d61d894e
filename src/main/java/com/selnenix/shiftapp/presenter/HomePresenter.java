package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.view.mvpview.iHomeMvpView;

/**
 * Presenter of HomeActivity. The tabs do their own loading, so it only keeps the view.
 */
public class HomePresenter implements iPresenter<iHomeMvpView> {

    private iHomeMvpView mvpView;

    @Override
    public void attachView(iHomeMvpView view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        mvpView = null;
    }
}

package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;

/**
 * Presenter of the screens that do all their work in the view.
 */
public class EmptyPresenter implements iPresenter<iEmptyMvpView> {

    private iEmptyMvpView mvpView;

    @Override
    public void attachView(iEmptyMvpView view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        mvpView = null;
    }
}

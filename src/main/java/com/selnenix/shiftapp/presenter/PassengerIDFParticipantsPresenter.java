package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.view.mvpview.iPassengerIDFParticipantsMvpView;

/**
 * Presenter of the tabs that build their lists from the shared ride details alone (shuttle tabs
 * and the army passenger's participants tab); they make no requests of their own.
 */
public class PassengerIDFParticipantsPresenter implements iPresenter<iPassengerIDFParticipantsMvpView> {

    private iPassengerIDFParticipantsMvpView mvpView;

    @Override
    public void attachView(iPassengerIDFParticipantsMvpView view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        mvpView = null;
    }
}

package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.view.mvpview.iPassengerParticipantMvpView;

/**
 * Participants tab of a passenger. The list itself is built by the view from the shared ride
 * details.
 */
public class PassengerParticipantPresenter implements iPresenter<iPassengerParticipantMvpView> {

    private iPassengerParticipantMvpView mvpView;

    @Override
    public void attachView(iPassengerParticipantMvpView view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        mvpView = null;
    }

    public void stopProgressVisibility() {
        if (mvpView != null) {
            mvpView.setProgressVisibility(false);
        }
    }
}

package com.selnenix.shiftapp.view.mvpview;

/**
 * Participants tab of a manager.
 */
public interface iParticipantsMvpView extends iMvpView {

    /**
     * A passenger was marked picked or not picked; the ride details need a refresh.
     */
    void onPassengerMarked();
}

/*
 * Marks one passenger's pickup status. markPassenger shows progress, posts the ride id, the
 * participant's item id and the status, and then hides progress on the main thread. After that it
 * either lets the view refresh or shows an error. Pending requests are cleared on detach.
 */
package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.model.request.ride_details.MarkPassengerRequest;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.mvpview.iParticipantsMvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import retrofit2.HttpException;

/**
 * Participants tab of a manager: marks a passenger as picked up or not.
 */
public class ParticipantsPresenter implements iPresenter<iParticipantsMvpView> {

    private iParticipantsMvpView mvpView;
    /**
     * Cleared in detachView, so an answer that arrives after detaching never reaches the view.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void attachView(iParticipantsMvpView view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        compositeDisposable.clear();
        mvpView = null;
    }

    /**
     * POST /api/Mobile/Monitoring/MarkPassenger. A 2xx answer makes the view refresh the ride
     * details; any other answer is shown as an HTTP error. status is one of the
     * MarkPassengerRequest.STATUS_ constants.
     */
    public void markPassenger(long rideId, Participants passenger, int status) {
        // Uses mvpView before sending, so a view must be attached when this is called.
        mvpView.setProgressVisibility(true);
        // The request carries the participant's item id, not its position in the list.
        MarkPassengerRequest request = new MarkPassengerRequest(rideId, passenger.getItemId(), status);
        compositeDisposable.add(ShiftApplication.get(mvpView.getContext()).getBackendManager().markedPassengerAcc(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // After detaching, the answer is dropped and nothing on screen is updated.
                    if (mvpView == null) {
                        return;
                    }
                    mvpView.setProgressVisibility(false);
                    // isSuccessful means a 2xx status. A 404, for example, is wrapped in an
                    // HttpException, so the view shows it the same way as a transport failure.
                    if (response.isSuccessful()) {
                        mvpView.onPassengerMarked();
                    } else {
                        mvpView.showErrorHttp(new HttpException(response));
                    }
                }, throwable -> {
                    if (mvpView != null) {
                        mvpView.setProgressVisibility(false);
                        mvpView.showErrorHttp(throwable);
                    }
                }));
    }
}

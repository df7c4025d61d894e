package com.selnenix.shiftapp.presenter;

import android.content.Context;

import com.selnenix.shiftapp.location.LocationServiceLastLocation;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.activities.view_model.RideDetailsViewModel;
import com.selnenix.shiftapp.view.mvpview.iPassengerParticipantMvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Participants tab of a passenger. The list itself is built by the view from the shared ride
 * details; on a regular ride the station closest to the device is looked up for it.
 */
public class PassengerParticipantPresenter implements iPresenter<iPassengerParticipantMvpView> {

    private iPassengerParticipantMvpView mvpView;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void attachView(iPassengerParticipantMvpView view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        compositeDisposable.clear();
        mvpView = null;
    }

    public void stopProgressVisibility() {
        if (mvpView != null) {
            mvpView.setProgressVisibility(false);
        }
    }

    /**
     * Asks the server for the ride's station closest to the device's last known location, keeps
     * its id in the view model and hands the answer to the view, which rebuilds the list. Without
     * a known location, or when the lookup fails, the list stays as it is.
     */
    public void getClosestStation(long rideId, RideDetails rideDetails, RideDetailsViewModel viewModel) {
        Context context = mvpView.getContext();
        LocationServiceLastLocation.getInstance().getUserLastLocationOnce(context, location -> {
            if (location == null || mvpView == null) {
                return;
            }
            compositeDisposable.add(ShiftApplication.get(context).getBackendManager()
                    .getClosestStation((int) rideId, location.getLatitude(), location.getLongitude())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(closestStation -> {
                        if (mvpView != null) {
                            viewModel.setClosestStationId(closestStation.getStationId());
                            mvpView.setParticipantsPassengerNotAssignedToRoute(closestStation, rideDetails);
                        }
                    }, Throwable::printStackTrace));
        });
    }
}

package com.selnenix.shiftapp.presenter;

import com.selnenix.shiftapp.model.response.ride_details.Coordinates;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.mvpview.iMapMvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Set;

/**
 * Map tab of the ride details: recorded paths and the live positions of the ride's members.
 */
public class MapPresenter implements iPresenter<iMapMvpView> {

    private iMapMvpView mvpView;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void attachView(iMapMvpView view) {
        mvpView = view;
    }

    @Override
    public void detachView() {
        compositeDisposable.clear();
        mvpView = null;
    }

    /**
     * GET /api/Mobile/Ride/GetRideMonitoredPaths: the car and driver paths recorded so far.
     */
    public void getMonitoredPath(long rideId) {
        compositeDisposable.add(ShiftApplication.get(mvpView.getContext()).getBackendManager().getMonitoredPath(rideId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (mvpView != null && response.getMonitoredPaths() != null) {
                        mvpView.initMonitoredPathData(response.getMonitoredPaths());
                    }
                }, throwable -> {
                    if (mvpView != null) {
                        mvpView.showErrorHttp(throwable);
                    }
                }));
    }

    /**
     * GET /api/Coordinates/Get for the given member ids (0 is the vehicle). Called every few
     * seconds, so a failed poll is only logged and the next one tries again.
     */
    public void getCoordinates(long rideId, Set<Integer> memberIds) {
        int[] ids = new int[memberIds.size()];
        int i = 0;
        for (Integer memberId : memberIds) {
            ids[i++] = memberId;
        }
        compositeDisposable.add(ShiftApplication.get(mvpView.getContext()).getBackendManager().getCoordinates(rideId, ids)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paths -> {
                    if (mvpView != null) {
                        mvpView.showWhoSeeWho(paths);
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * True when a point of the list has exactly this position.
     */
    public boolean hasLatLngInCoordinateList(List<Coordinates> coordinates, double lat, double lng) {
        for (Coordinates item : coordinates) {
            if (item.getLatitude() == lat && item.getLongitude() == lng) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a point of the list was located at exactly this server time.
     */
    public boolean hasDateInCoordinateList(List<Coordinates> coordinates, String locatedAt) {
        for (Coordinates item : coordinates) {
            if (item.getLocatedAt() != null && item.getLocatedAt().equals(locatedAt)) {
                return true;
            }
        }
        return false;
    }
}

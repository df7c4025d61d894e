package com.selnenix.shiftapp.notify.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.response.ride_details.Coordinates;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.monitoring.model.MonitoredPaths;
import com.selnenix.shiftapp.modules.monitoring.model.SignalRMonitoredPaths;
import com.selnenix.shiftapp.notify.EventService;
import com.selnenix.shiftapp.view.ShiftApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Live points of the open ride's vehicle and driver paths. The SignalR hub is not served, so while
 * a subscriber is registered the service polls GET /api/Coordinates/Get for the vehicle (member 0)
 * and the ride's driver every few seconds and hands each point it has not delivered yet to the
 * subscriber.
 */
public class SignalRMonitoredService {

    static final long POLL_INTERVAL_MS = 5000;
    // Member id of the vehicle GPS and the source types of the car and driver paths
    private static final int CAR_MEMBER_ID = 0;
    private static final int CAR_SOURCE_TYPE = 1;
    private static final int DRIVER_SOURCE_TYPE = 2;

    private final Context context;
    private final long rideId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventService<SignalRMonitoredPaths> subscriber;
    private Disposable request;
    // 0 until the ride details name a driver
    private int driverId;
    private final Map<Integer, Coordinates> lastDelivered = new HashMap<>();

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            fetchLastPoint();
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public SignalRMonitoredService(Context context, long rideId) {
        this.context = context.getApplicationContext();
        this.rideId = rideId;
    }

    /**
     * Replaces the subscriber and starts polling at once.
     */
    public void subscribeOnMonitoredPathListener(EventService<SignalRMonitoredPaths> listener) {
        subscriber = listener;
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    /**
     * Stops polling and forgets the subscriber.
     */
    public void removeSubscribeOnMonitoredPathListener() {
        subscriber = null;
        handler.removeCallbacks(poll);
        if (request != null) {
            request.dispose();
            request = null;
        }
    }

    /**
     * Takes the ride's driver (its Driver participant) from the ride details.
     */
    public void setRideDetails(RideDetails rideDetails) {
        driverId = 0;
        for (Participants participant : rideDetails.getParticipants()) {
            if (participant.getParticipantType() == Common.RideParticipantType.Driver) {
                driverId = participant.getItemId();
            }
        }
    }

    private void fetchLastPoint() {
        if (request != null && !request.isDisposed()) {
            return; // the previous poll has not answered yet
        }
        request = ShiftApplication.get(context).getBackendManager().getCoordinates(rideId,
                        driverId > 0 ? new int[]{CAR_MEMBER_ID, driverId} : new int[]{CAR_MEMBER_ID})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::deliverNewPoint, Throwable::printStackTrace);
    }

    private void deliverNewPoint(List<MonitoredPaths> paths) {
        request = null;
        if (subscriber == null || paths == null) {
            return;
        }
        for (MonitoredPaths path : paths) {
            List<Coordinates> coordinates = path.getCoordinates();
            int memberId = path.getMemberId();
            if ((memberId != CAR_MEMBER_ID && memberId != driverId) || coordinates == null || coordinates.isEmpty()) {
                continue;
            }
            Coordinates last = coordinates.get(coordinates.size() - 1);
            if (isSamePoint(last, lastDelivered.get(memberId))) {
                continue;
            }
            lastDelivered.put(memberId, last);
            subscriber.notifyAllListeners(new SignalRMonitoredPaths(rideId, memberId,
                    memberId == CAR_MEMBER_ID ? CAR_SOURCE_TYPE : DRIVER_SOURCE_TYPE,
                    last.getLatitude(), last.getLongitude(), last.getLocatedAt()));
        }
    }

    private static boolean isSamePoint(Coordinates a, Coordinates b) {
        if (a == null || b == null) {
            return false;
        }
        boolean sameTime = a.getLocatedAt() == null ? b.getLocatedAt() == null : a.getLocatedAt().equals(b.getLocatedAt());
        return sameTime && a.getLatitude() == b.getLatitude() && a.getLongitude() == b.getLongitude();
    }
}

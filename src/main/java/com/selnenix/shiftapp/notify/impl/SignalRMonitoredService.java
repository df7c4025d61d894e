package com.selnenix.shiftapp.notify.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnenix.shiftapp.model.response.ride_details.Coordinates;
import com.selnenix.shiftapp.modules.monitoring.model.MonitoredPaths;
import com.selnenix.shiftapp.modules.monitoring.model.SignalRMonitoredPaths;
import com.selnenix.shiftapp.notify.EventService;
import com.selnenix.shiftapp.view.ShiftApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Live points of the open ride's vehicle path. The SignalR hub is not served, so while a subscriber
 * is registered the service polls GET /api/Coordinates/Get for the vehicle (member 0) every few
 * seconds and hands each point it has not delivered yet to the subscriber.
 */
public class SignalRMonitoredService {

    static final long POLL_INTERVAL_MS = 5000;
    // Member id of the vehicle GPS and the source type of the car path
    private static final int CAR_MEMBER_ID = 0;
    private static final int CAR_SOURCE_TYPE = 1;

    private final Context context;
    private final long rideId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventService<SignalRMonitoredPaths> subscriber;
    private Disposable request;
    private Coordinates lastDelivered;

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

    private void fetchLastPoint() {
        if (request != null && !request.isDisposed()) {
            return; // the previous poll has not answered yet
        }
        request = ShiftApplication.get(context).getBackendManager().getCoordinates(rideId, new int[]{CAR_MEMBER_ID})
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
            if (path.getMemberId() != CAR_MEMBER_ID || coordinates == null || coordinates.isEmpty()) {
                continue;
            }
            Coordinates last = coordinates.get(coordinates.size() - 1);
            if (isSamePoint(last, lastDelivered)) {
                continue;
            }
            lastDelivered = last;
            subscriber.notifyAllListeners(new SignalRMonitoredPaths(rideId, CAR_MEMBER_ID, CAR_SOURCE_TYPE,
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

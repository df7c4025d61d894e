package com.selnenix.shiftapp.view.activities.view_model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selnenix.shiftapp.model.response.ride_details.Coordinates;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;

import java.util.List;

/**
 * State of the ride details screen, shared by its tabs (activity scope). The ride details are
 * observable; the monitored paths and the closest station are plain fields, because they are set
 * from background threads and read right after.
 */
public class RideDetailsViewModel extends ViewModel {

    private final MutableLiveData<RideDetails> rideDetails = new MutableLiveData<>();
    private List<Coordinates> monitoredPathsCar;
    private List<Coordinates> monitoredPathsDriver;
    // -1: no closest station known
    private int closestStationId = -1;

    public LiveData<RideDetails> getRideDetailsObservable() {
        return rideDetails;
    }

    public RideDetails getRideDetails() {
        return rideDetails.getValue();
    }

    /**
     * Must be called on the main thread.
     */
    public void setRideDetails(RideDetails details) {
        rideDetails.setValue(details);
    }

    public List<Coordinates> getMonitoredPathsCar() {
        return monitoredPathsCar;
    }

    public void setMonitoredPathsCar(List<Coordinates> monitoredPathsCar) {
        this.monitoredPathsCar = monitoredPathsCar;
    }

    public List<Coordinates> getMonitoredPathsDriver() {
        return monitoredPathsDriver;
    }

    public void setMonitoredPathsDriver(List<Coordinates> monitoredPathsDriver) {
        this.monitoredPathsDriver = monitoredPathsDriver;
    }

    public int getClosestStationId() {
        return closestStationId;
    }

    public void setClosestStationId(int closestStationId) {
        this.closestStationId = closestStationId;
    }
}

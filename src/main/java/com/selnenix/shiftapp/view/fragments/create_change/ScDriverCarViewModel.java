/*
 * The three getters hand out the MutableLiveData itself, so observers and any caller that sets
 * through it share one value per choice. The get...Person methods read the current value, which
 * stays null until a set. setValue must run on the main thread, as MutableLiveData requires.
 */
package com.selnenix.shiftapp.view.fragments.create_change;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selnenix.shiftapp.model.response.create_change.CarPerson;
import com.selnenix.shiftapp.model.response.create_change.Driver;
import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;

/**
 * Keeps the chosen shuttle company, driver and car in LiveData so the choices outlive view
 * recreation. Null means nothing is chosen.
 */
public class ScDriverCarViewModel extends ViewModel {

    /**
     * Each holder starts with no value, so its get...Person returns null before the first set.
     */
    private final MutableLiveData<ShortPerson> scSelected = new MutableLiveData<>();
    private final MutableLiveData<Driver> driverSelected = new MutableLiveData<>();
    private final MutableLiveData<CarPerson> carSelected = new MutableLiveData<>();

    public MutableLiveData<ShortPerson> getScSelected() {
        return scSelected;
    }

    public MutableLiveData<Driver> getDriverSelected() {
        return driverSelected;
    }

    public MutableLiveData<CarPerson> getCarSelected() {
        return carSelected;
    }

    public ShortPerson getScSelectedPerson() {
        return scSelected.getValue();
    }

    public Driver getDriverSelectedPerson() {
        return driverSelected.getValue();
    }

    public CarPerson getCarSelectedPerson() {
        return carSelected.getValue();
    }

    /**
     * setValue notifies active observers even when the same object is set again.
     */
    public void setScSelected(ShortPerson sc) {
        scSelected.setValue(sc);
    }

    public void setDriverSelected(Driver driver) {
        driverSelected.setValue(driver);
    }

    public void setCarSelected(CarPerson car) {
        carSelected.setValue(car);
    }
}

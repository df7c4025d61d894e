package com.selnenix.shiftapp.view.activities.view_model;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.libraries.places.api.model.Place;
import com.selnenix.shiftapp.model.response.ride_info.Department;

import java.util.Date;

/**
 * Activity-scoped state of HomeActivity. It relays the results that HomeActivity receives from the
 * pickers (place, time, base) to the army search fragment.
 */
public class HomeActivityViewModel extends ViewModel {

    private final MutableLiveData<Place> placeArmySearch = new MutableLiveData<>();
    private final MutableLiveData<Date> timeArmySearch = new MutableLiveData<>();
    private final MutableLiveData<Department> selectedDepartmentArmySearch = new MutableLiveData<>();

    public LiveData<Place> getPlaceArmySearch() {
        return placeArmySearch;
    }

    /**
     * A null place means the current location.
     */
    public void setPlaceArmySearch(@Nullable Place place) {
        placeArmySearch.setValue(place);
    }

    public LiveData<Date> getTimeArmySearch() {
        return timeArmySearch;
    }

    /**
     * A null time means all day.
     */
    public void setTimeArmySearch(@Nullable Date time) {
        timeArmySearch.setValue(time);
    }

    public LiveData<Department> getSelectedDepartmentArmySearch() {
        return selectedDepartmentArmySearch;
    }

    public void setSelectedDepartmentArmySearch(Department department) {
        selectedDepartmentArmySearch.setValue(department);
    }
}

/*
 * Holds the currently selected accompany in LiveData so the choice outlives a recreated fragment
 * view; the fragment observes getAccSelected and reads the current value through
 * getAccSelectedPerson.
 */
package com.selnenix.shiftapp.view.fragments.create_change;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;

public class AccompanyChangeViewModel extends ViewModel {

    private MutableLiveData<ShortPerson> accSelected = new MutableLiveData<>();

    public ShortPerson getAccSelectedPerson(){
        // Returns null until setAccSelected has been called.
        return accSelected.getValue();
    }

    public MutableLiveData<ShortPerson> getAccSelected() { return accSelected; }

    public void setAccSelected(ShortPerson accSelected) {
        this.accSelected.setValue(accSelected);
    }
}

/*
 * Interface for create-change flows: it takes the selected person or station, then performs a
 * built BaseCreateChange.
 */
package com.selnenix.shiftapp.utils;

import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;
import com.selnenix.shiftapp.model.request.create_change.BaseCreateChange;

public interface iCreateChangeHelper {
    void setSelectedPerson(iItemToBeFilteredULIB personOrStationInfo);

    void performChange(BaseCreateChange createChangeObj);

}

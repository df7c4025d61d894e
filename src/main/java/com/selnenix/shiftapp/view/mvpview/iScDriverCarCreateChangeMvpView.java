/*
 * Change-step view that receives the Sc, driver and car lists to choose from, and can report
 * success without closing the activity or finish it separately.
 */
package com.selnenix.shiftapp.view.mvpview;

import com.selnenix.shiftapp.model.response.create_change.CarPerson;
import com.selnenix.shiftapp.model.response.create_change.Driver;
import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;

import java.util.List;

public interface iScDriverCarCreateChangeMvpView extends iCreateChangeMvpView {

    void setScList(List<ShortPerson> scList);

    void setDriverList(List<Driver> driverList);

    void setCarList(List<CarPerson> carList);

    void showSuccessMessageWithoutCloseActivity();

    void finishActivity();
}

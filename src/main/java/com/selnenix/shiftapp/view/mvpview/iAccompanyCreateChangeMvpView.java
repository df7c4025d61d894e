/*
 * Extends the change-step view with one call receiving a ShortPerson list.
 */
package com.selnenix.shiftapp.view.mvpview;

import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;

import java.util.List;

public interface iAccompanyCreateChangeMvpView extends iCreateChangeMvpView {

    void setAccList(List<ShortPerson> accList);
}

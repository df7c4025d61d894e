package com.selnenix.shiftapp.view.mvpview;

import com.selnenix.shiftapp.model.request.army.SearchRideArmy;

import java.util.List;

/**
 * Army search results screen: receives the rides found for the search request.
 */
public interface iSearchRideArmyResultMvpView extends iMvpView {

    void initRideList(List<SearchRideArmy> rides);
}

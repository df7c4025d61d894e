package com.selnenix.shiftapp.view.mvpview;

import com.selnenix.shiftapp.model.response.ride_info.Department;

import java.util.List;

/**
 * Army passenger search screen: receives the bases the user can search rides to.
 */
public interface iSearchArmyPassengerMvpView extends iMvpView {

    void initDepartmentList(List<Department> listDepartments);
}

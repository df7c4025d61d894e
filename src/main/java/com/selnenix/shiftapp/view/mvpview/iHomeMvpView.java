package com.selnenix.shiftapp.view.mvpview;

/**
 * The home screen with its bottom navigation.
 */
public interface iHomeMvpView extends iMvpView {

    /**
     * Rebuilds the menu and navigation graph for the newly active role.
     */
    void updateBottomNavigationViewAfterSwitchRole();

    /**
     * Selects the bottom navigation item with this id.
     */
    void selectBottomNavigationViewPage(int menuItemId);
}

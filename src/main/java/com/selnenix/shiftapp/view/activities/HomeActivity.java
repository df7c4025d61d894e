/*
 * Hosts the main screen: a bottom navigation bar tied to a navigation host. The bar's menu and
 * graph are chosen from the active role and the configuration checks in initBottomNavView.
 * onCreate first lets a push carried in the intent redirect to the splash screen. Otherwise it
 * builds the bar and, when a push is present, selects the home tab through processPush and
 * openRideList. Role switches rebuild the bar and try to return to the same destination, and the
 * current destination is kept across state save and restore. onActivityResult routes results from
 * the OTP flow, place autocomplete, the time picker and the base picker into the settings fragment
 * or the view model.
 */
package com.selnenix.shiftapp.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.config.EnvironmentsHelper;
import com.selnenix.shiftapp.core.notifications.Push;
import com.selnenix.shiftapp.core.notifications.ShiftNotificationHandlerUpdateDataByPush;
import com.selnenix.shiftapp.core.notifications.iShiftNotificationUpdateData;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.modules.core.model.enums.Configuration;
import com.selnenix.shiftapp.modules.monitoring.MonitoringService;
import com.selnenix.shiftapp.modules.ride.details.activity.ScanQrActivity;
import com.selnenix.shiftapp.presenter.HomePresenter;
import com.selnenix.shiftapp.utils.GpsUtils;
import com.selnenix.shiftapp.utils.KeyboardUtils;
import com.selnenix.shiftapp.utils.iFinishTaskListener;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.activities.view_model.HomeActivityViewModel;
import com.selnenix.shiftapp.view.fragments.SettingsFragment;
import com.selnenix.shiftapp.view.mvpview.iHomeMvpView;

import java.util.List;

public class HomeActivity extends BaseActivity<HomePresenter> implements iHomeMvpView, iShiftNotificationUpdateData {

    /**
     * Tag sent with the server log line written in updateData.
     */
    private static final String TAG = "HomeActivity";

    /**
     * Bundle key under which onSaveInstanceState stores the current navigation destination id,
     * read back in onRestoreInstanceState.
     */
    private static final String RESOURCE_ID_SELECTED_TAB = "RESOURCE_ID_SELECTED_TAB";

    // view model
    private HomeActivityViewModel viewModel;


    // Bottom Navigation View
    private BottomNavigationView bottomNavigationView;
    /**
     * Its NavController drives both the bottom bar and the graph set in setMenuToBottomView; most
     * methods below use it without a null check, so it must be looked up in onCreate before they
     * run.
     */
    private NavHostFragment navHostFragment;

    // for OTP request code
    public static final int REQUEST_CODE = 1987;

    /**
     * Order matters here: the push check runs before any view lookup so a redirected launch builds
     * nothing, and processPush runs last because openRideList needs bottomNavigationView to be
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        keepScreenOnForDriverRole();
        /* Light bar on header  */
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Lays content out behind the status bar and asks for dark status-bar icons, to suit the
        // light header.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The window must draw the system bar backgrounds for the transparent status bar colour
        // set next to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.footer));

        // The push, if any, arrives as a Serializable extra put there by newIntentNotification.
        Push push = (Push) getIntent().getSerializableExtra("PUSH");
        // When the handler decides the push needs the splash flow, the push is handed on and this
        // activity closes. The return skips all setup below and leaves bottomNavigationView null,
        // which openRideList checks for.
        if (ShiftNotificationHandlerUpdateDataByPush.getInstance().isNeedToOpenSplashActivityByPush(this, push)) {
            startActivity(SplashActivity.newIntentOpenFromPush(this, push));
            finish();
            return;
        }


        // Scoped to this activity, so it survives configuration changes; onActivityResult writes
        // the search picker results into it.
        viewModel = ViewModelProviders.of(this).get(HomeActivityViewModel.class);

        bottomNavigationView = findViewById(R.id.bottom_navigation_view_home);
        navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_home);

        // set bottom navigation
        initBottomNavView();

        KeyboardUtils.hideSoftKeyboard(this);

        // Runs after initBottomNavView so the home tab it may select already exists in the menu.
        processPush();
    }


    /**
     * Opens the QR scanner once a permission request other than the app's own has been granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The app's own requests (Common.PermissionsNames, 3101 and up) are BaseActivity's. Any
        // other granted request code is passed on to the scanner, whose result comes back under 201.
        if (requestCode < Common.PermissionsNames.MY_PERMISSIONS_LOCATION.getValue() && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) runOnUiThread(() -> startActivityForResult(ScanQrActivity.newIntent(getContext(), requestCode), 201));
    }


    /**
     * Logs the call to the server, then reselects the home tab so the ride list is shown with
     * fresh data.
     */
    @Override
    public void updateData(Push push) {
        ShiftApplication.get(this).getBackendManager().logToServer(TAG, "updateData");
        openRideList();
    }


    /**
     * Selects the home tab for a push that launched this activity, then removes the extra so that
     * later reads of this intent find no push and it is acted on once.
     */
    private void processPush() {
        Push push = (Push) getIntent().getSerializableExtra("PUSH");
        if (push == null) return;

        openRideList();


        getIntent().removeExtra("PUSH");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetches monitoring tasks on a new background thread so the main thread is not blocked; a
        // fresh thread is started on every resume.
        new Thread(() -> MonitoringService.fetchMonitoringTasks(HomeActivity.this)).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // With one entry in the support fragment manager's back stack the activity finishes
        // rather than popping to an empty host. Otherwise the nav host, which keeps its
        // destinations in its child fragment manager, pops its own back stack, and with none
        // left the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            this.finish();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public String analyticsScreenName() {
        return "Home page";
    }


    /**
     * helper method to obtain intent for starting the home activity
     *
     * @param context context
     * @return intent to start the home activity with.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // With CLEAR_TOP, if a HomeActivity is already in the task, the activities above it are
        // closed rather than another copy being stacked on them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }


    /**
     * when user open app from notification, we want that this activity will start
     */
    public static Intent newIntentNotification(Context context, Push push) {
        Intent intent = newIntent(context);
        // Same key that onCreate and processPush read.
        intent.putExtra("PUSH", push);
        return intent;
    }


    /**
     * Picks one menu and navigation graph pair. For the passenger role it tests the Configuration
     * constants in order: Army, then Mashcal or ShiftNY, else business. Each test compares the
     * literal "KitchenManager" with the constant's string form. Other roles get the section
     * commander set (that role plus the Army match), then the kitchen manager set, else the
     * default. Item removals run in the callback, after the menu has been inflated.
     */
    private void initBottomNavView() {
        SPManager spManager = SPManager.getInstance(this);
        if (spManager.getActiveRoleId() == RoleType.Passenger.getValue()) {
            // Read once and captured by the callbacks below, which drop the reservation tab when
            // it is off.
            boolean enableReservation = spManager.getUserInfo().isEnableReservation();
            boolean isPassengerOrParent = spManager.getActiveRoleId() == RoleType.Passenger.getValue() ||
                    spManager.getActiveRoleId() == RoleType.Parent.getValue();

            if ("KitchenManager".equals(Configuration.Army.toString())) {
                // The search tab is kept only if the active customer appears in the active
                // environment's not-restricted customer list.
                boolean areFilteredAddressesOn = EnvironmentsHelper.getInstance(this).getActiveEnvironment().getNotRestrictedCustomers().contains(spManager.getActiveCustomerId());
                setMenuToBottomView(R.menu.navigation_bar_army, R.navigation.navigation_home_army, () -> {
                    if (!enableReservation) bottomNavigationView.getMenu().removeItem(R.id.reservation_menu_item);
                    if (!areFilteredAddressesOn) bottomNavigationView.getMenu().removeItem(R.id.search_menu_item);
                });
            } else if ("KitchenManager".equals(Configuration.Mashcal.toString()) ||
                    "KitchenManager".equals(Configuration.ShiftNY.toString())) {
                setMenuToBottomView(R.menu.navigation_bar_hugim, R.navigation.navigation_home_hugim, () -> {
                    if (!enableReservation) bottomNavigationView.getMenu().removeItem(R.id.reservation_menu_item);
                    if (!isPassengerOrParent) bottomNavigationView.getMenu().removeItem(R.id.favorites_menu_item);
                });
            } else {
                //business or something else
                setMenuToBottomView(R.menu.navigation_bar_business, R.navigation.navigation_home_business, () -> {
                    if (!enableReservation) bottomNavigationView.getMenu().removeItem(R.id.reservation_menu_item);

                });
            }
        } else if (spManager.getActiveRoleId() == RoleType.SectionCommander.getValue() && "KitchenManager".equals(Configuration.Army.toString())) {
            //section commander
            setMenuToBottomView(R.menu.navigation_bar_army_section_cmdr, R.navigation.navigation_home_army_section_cmdr, null);
        } else if ("KitchenManager".equals(Configuration.KitchenManager.toString())) {
            setMenuToBottomView(R.menu.navigation_bar_army_kitchen_manager, R.navigation.navigation_home_army_kitchen_manager, null);
        } else {
            //all other roles
            setMenuToBottomView(R.menu.navigation_bar, R.navigation.navigation_home, null);
        }
    }

    /**
     * Rebuilds the bar inside runOnUiThread, which runs the block at once when already on the UI
     * thread and posts it otherwise.
     */
    private void setMenuToBottomView(int menu, int navGraph, iFinishTaskListener onMenuSet) {

        runOnUiThread(() -> {
            // Cleared first because inflateMenu appends to the existing items, which would
            // otherwise duplicate tabs on a role switch.
            bottomNavigationView.getMenu().clear();
            bottomNavigationView.inflateMenu(menu);
            // A null tint list shows the menu icons in their own colours.
            bottomNavigationView.setItemIconTintList(null);

            // The graph is set before setupWithNavController links item selection to navigation;
            // setting it resets the host to the graph's start destination.
            navHostFragment.getNavController().setGraph(navGraph);
            NavigationUI.setupWithNavController(bottomNavigationView, navHostFragment.getNavController());
            // The callback may be null and runs last, so it can remove items that were just
            // inflated.
            if (onMenuSet != null) {
                onMenuSet.onFinishTask();
            }
        });
    }

    /**
     * opens ride list with updated data
     */
    private void openRideList() {
        // Null when onCreate returned early for the splash redirect, or before onCreate has set
        // it.
        if (bottomNavigationView == null) return;
        // Selecting the item makes the listener installed by NavigationUI navigate to its
        // destination, as a tap would.
        selectBottomNavigationViewPage(R.id.home_menu_item);
    }

    @Override
    public void updateBottomNavigationViewAfterSwitchRole() {
        // Remembers the current destination id, rebuilds the bar for the new role, then navigates
        // back to that id. With no current destination (NullPointerException) or an id missing
        // from the new graph (IllegalArgumentException), the bar is rebuilt again and stays on the
        // start destination. The navigate call sees the new graph when this runs on the UI thread,
        // where setMenuToBottomView's block runs at once.
        int selectedTab = 0;
        try {
            selectedTab = navHostFragment.getNavController().getCurrentDestination().getId();
            initBottomNavView();
            navHostFragment.getNavController().navigate(selectedTab);
        } catch (NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
            initBottomNavView();
        }
    }

    @Override
    public void selectBottomNavigationViewPage(int menuItemId) {
        bottomNavigationView.setSelectedItemId(menuItemId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Super runs first so the standard state is saved even if reading the destination
            // throws. With no current destination getId throws NullPointerException; that is
            // caught and no tab id is stored.
            super.onSaveInstanceState(outState);
            outState.putInt(RESOURCE_ID_SELECTED_TAB, navHostFragment.getNavController().getCurrentDestination().getId());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // getInt returns 0 when the key was not stored, as on the NullPointerException path in
            // onSaveInstanceState.
            navHostFragment.getNavController().navigate(savedInstanceState.getInt(RESOURCE_ID_SELECTED_TAB));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        GpsUtils.getInstance().startCheckLocation(this, this, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results by request code. The pickers' cancelled codes (12 and 14) match no branch
        // and leave the view model unchanged. NullPointerException (for example a null data
        // intent) and ClassCastException are caught so that super still receives the result.
        try {
            if (requestCode == REQUEST_CODE) {
                FragmentManager fragmentManager = navHostFragment.getChildFragmentManager();
                List<Fragment> fragmentList = fragmentManager.getFragments();
                // The newest fragment in the nav host's child manager is assumed to be
                // SettingsFragment; any other type throws ClassCastException, caught below.
                Fragment fragment = fragmentList.get(fragmentList.size() - 1);
                ((SettingsFragment) fragment).updateFragmentAfterOTP();
            } else if (requestCode == 1) {
                // place autocomplete result
                if (resultCode == RESULT_OK) {
                    // Request code 1 is the place autocomplete screen; an error result clears the
                    // place, while a cancel keeps the previous one.
                    viewModel.setPlaceArmySearch(Autocomplete.getPlaceFromIntent(data));
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    viewModel.setPlaceArmySearch(null);
                }
            } else if (requestCode == PickTimeAllDayActivity.REQUEST_CODE) {
                // Only RESULT_SET_DATA is taken; the date in it is null when the user chose all
                // day.
                if (resultCode == PickTimeAllDayActivity.RESULT_SET_DATA)
                    viewModel.setTimeArmySearch(PickTimeAllDayActivity.getDateFromResultIntent(data));

            } else if (requestCode == SelectBaseActivity.REQUEST_CODE) {
                // Only RESULT_SET_DATA is taken; the chosen department is read from the result
                // intent's SELECTED_BASE extra.
                if (resultCode == SelectBaseActivity.RESULT_SET_DATA)
                    viewModel.setSelectedDepartmentArmySearch(SelectBaseActivity.getBaseFromIntentResult(data));
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
        // Called after the branches so that fragments which started an activity for a result still
        // receive it.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows one ride, read from the launching intent, in three tabs whose fragments are added once and
 * afterwards only shown or hidden. onCreate asks the presenter for the details unless the view
 * model already holds them. setRideDetails passes the result to the view model and to the SignalR
 * monitored-path service, and onRideDetailsRequestFinished clears the progress indicator and any
 * pull-to-refresh spinner. The manager and passenger change buttons both start
 * ManagerCreateChangeActivity for a result, and a RESULT_OK refetches the details. Both
 * finishActivity and onDestroy stop the map tab.
 */
package com.selnenix.shiftapp.modules.ride.details.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.entities.iBaseRide;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.fragment.common.MapDetailsFragment;
import com.selnenix.shiftapp.modules.ride.details.fragment.common.ParticipantsFragmentCreator;
import com.selnenix.shiftapp.modules.ride.details.fragment.common.ShuttleFragmentCreator;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.notify.impl.SignalRMonitoredService;
import com.selnenix.shiftapp.presenter.RideDetailsPresenter;
import com.selnenix.shiftapp.view.activities.BaseActivity;
import com.selnenix.shiftapp.view.activities.create_change.ManagerCreateChangeActivity;
import com.selnenix.shiftapp.view.activities.view_model.RideDetailsViewModel;
import com.selnenix.shiftapp.view.mvpview.iRideDetailsMvpView;

/**
 * Details of one ride in three tabs: map, participants and shuttle. The ride details are fetched
 * here and shared with the tabs through the activity-scoped RideDetailsViewModel. Managers get the
 * route changes of the ride, passengers the "not coming" change.
 */
public class RideDetailsActivity extends BaseActivity<RideDetailsPresenter> implements iRideDetailsMvpView {

    /**
     * Intent extra key under which newIntent stores the ride and onCreate reads it back. The
     * activity must be launched with this extra, because onCreate calls getRideId on the ride
     * right away.
     */
    public static final String RIDE = "RIDE";
    /**
     * Bundle key for the selected tab position, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String SELECTED_TAB = "SELECTED_TAB";
    /**
     * These indices address both TAB_TAGS and TAB_TITLES, so the three constants and both arrays
     * must stay in the same order.
     */
    private static final int TAB_MAP = 0;
    private static final int TAB_PARTICIPANTS = 1;
    private static final int TAB_SHUTTLE = 2;
    /**
     * Fragment tags that showTab looks fragments up by, so fragments the manager restores after
     * recreation are reused and not added a second time.
     */
    private static final String[] TAB_TAGS = {"TAB_MAP", "TAB_PARTICIPANTS", "TAB_SHUTTLE"};
    private static final int[] TAB_TITLES = {R.string.tab_map, R.string.tab_participants, R.string.tab_shuttle};
    /**
     * Request code shared by the manager and passenger change launches, which onActivityResult
     * matches before it refetches.
     */
    private static final int REQUEST_CODE_CHANGE = 1755;

    private iBaseRide ride;
    private RideDetailsViewModel viewModel;
    /**
     * Created for this ride in onCreate, given each fetched RideDetails, and its path listener is
     * removed in onDestroy.
     */
    private SignalRMonitoredService signalRMonitoredService;
    private TabLayout tabLayout;
    // The pull-to-refresh spinner to stop when the running request ends
    @Nullable
    private SwipeRefreshLayout refreshLayout;

    public static Intent newIntent(Context context, iBaseRide ride) {
        Intent intent = new Intent(context, RideDetailsActivity.class);
        intent.putExtra(RIDE, ride);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_details);

        ride = (iBaseRide) getIntent().getSerializableExtra(RIDE);
        // ViewModelProviders.of(this) scopes the model to this activity, so it outlives
        // configuration changes and the tab fragments can share the same instance.
        viewModel = ViewModelProviders.of(this).get(RideDetailsViewModel.class);
        signalRMonitoredService = new SignalRMonitoredService(this, ride.getRideId());
        keepScreenOnForDriverRole();

        findViewById(R.id.bt_back_ride_details).setOnClickListener(v -> finishActivity());
        initChangeActions();
        // Reopens the tab chosen before recreation; a fresh start opens the map, index 0.
        initTabs(savedInstanceState != null ? savedInstanceState.getInt(SELECTED_TAB, TAB_MAP) : TAB_MAP);

        // After a recreation the view model still holds the details
        if (viewModel.getRideDetails() == null) {
            setProgressVisibility(true);
            getRideDetails();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_TAB, tabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onDestroy() {
        // Does nothing if the map tab was never opened, since stopMapTab finds no fragment under
        // the map tag.
        stopMapTab();
        signalRMonitoredService.removeSubscribeOnMonitoredPathListener();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends the back key through finishActivity, so the map tab is stopped before the activity
        // finishes.
        finishActivity();
    }

    @Override
    public String analyticsScreenName() {
        return "Ride Details";
    }

    /*******************************************************************************************
     |                                          Tabs                                            |
     ******************************************************************************************/
    private void initTabs(int selectedTab) {
        tabLayout = findViewById(R.id.tab_layout_ride_details);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // The second argument selects only the restored tab, e.g. selectedTab 1 selects
            // Participants. The listener is attached after this loop, so these adds never call
            // showTab.
            tabLayout.addTab(tabLayout.newTab().setText(TAB_TITLES[i]), i == selectedTab);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // This explicit call is needed because the initial selection happened before the listener
        // existed, so no fragment would be shown otherwise.
        showTab(selectedTab);
    }

    /**
     * Each tab's fragment is created the first time it is chosen and then kept, hidden while
     * another tab is shown, so the map keeps its state and its polling.
     */
    private void showTab(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The chosen index is added on first use or shown again, and every other fragment that
        // exists is hidden, all in one transaction. For example, index 2 when only the map exists
        // hides the map and adds the shuttle fragment.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAB_TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.container_ride_details, createTab(i), TAB_TAGS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    /**
     * Any index other than participants or shuttle yields the map fragment.
     */
    private Fragment createTab(int index) {
        switch (index) {
            case TAB_PARTICIPANTS:
                return ParticipantsFragmentCreator.newInstance(this, ride);
            case TAB_SHUTTLE:
                return ShuttleFragmentCreator.newInstance(this, ride);
            default:
                return MapDetailsFragment.newInstance(ride);
        }
    }

    private void stopMapTab() {
        Fragment map = getSupportFragmentManager().findFragmentByTag(TAB_TAGS[TAB_MAP]);
        // The instanceof check also covers a null lookup, which happens when the map tab was never
        // opened.
        if (map instanceof MapDetailsFragment) {
            ((MapDetailsFragment) map).finishMapFragment();
        }
    }

    /*******************************************************************************************
     |                                      Route changes                                       |
     ******************************************************************************************/
    /**
     * Route changes need a Ride (the ride of a day); other rides, such as army search results,
     * offer none.
     */
    private void initChangeActions() {
        // The casts to Ride further down, in both click handlers, rely on this check.
        if (!(ride instanceof Ride)) {
            return;
        }
        // A manager role wins over the passenger check. Any role that is neither sees no change
        // button at all.
        if (Common.isRoleTypeAsManager(this)) {
            View changes = findViewById(R.id.bt_ride_changes);
            changes.setVisibility(View.VISIBLE);
            changes.setOnClickListener(this::showRouteChanges);
        } else if (Common.getActiveRoleType(this) == RoleType.Passenger) {
            View notComing = findViewById(R.id.bt_not_coming);
            notComing.setVisibility(View.VISIBLE);
            notComing.setOnClickListener(v -> {
                // Read at click time and passed as the changed member; the manager path passes
                // null instead.
                long memberId = SPManager.getInstance(this).getUserInfo().getMemberInfo().getMemberId();
                startActivityForResult(ManagerCreateChangeActivity.newIntent(this, (Ride) ride, Common.ManagerChangeType.NotCome, memberId), REQUEST_CODE_CHANGE);
            });
        }
    }

    /**
     * The manager's changes, one menu item per change type (item id = the type's ordinal).
     */
    private void showRouteChanges(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        // The order counts only items actually added, so it runs 0, 1, 2 and so on with NotCome
        // skipped.
        int order = 0;
        for (Common.ManagerChangeType type : Common.ManagerChangeType.values()) {
            if (type != Common.ManagerChangeType.NotCome) {
                // The item id is the enum ordinal, so the click handler maps it straight back
                // through values().
                popupMenu.getMenu().add(Menu.NONE, type.ordinal(), order++, getChangeTitle(type));
            }
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            // This is the inverse of the ordinal item id, and it holds only while every item id
            // comes from the loop above.
            Common.ManagerChangeType type = Common.ManagerChangeType.values()[item.getItemId()];
            startActivityForResult(ManagerCreateChangeActivity.newIntent(this, (Ride) ride, type, null), REQUEST_CODE_CHANGE);
            return true;
        });
        popupMenu.show();
    }

    /**
     * A saved change (RESULT_OK) fetches the ride details again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unsuccessful change returns a code other than RESULT_OK and leaves the
        // shown details as they are.
        if (requestCode == REQUEST_CODE_CHANGE && resultCode == RESULT_OK) {
            getRideDetails();
        }
    }

    @StringRes
    private static int getChangeTitle(Common.ManagerChangeType type) {
        // The popup calls this for every type except NotCome; the default branch returns the
        // not-coming text for any remaining type.
        switch (type) {
            case TimeChange:
                return R.string.change_time;
            case PassengerChange:
                return R.string.change_passenger;
            case AccompanyChange:
                return R.string.change_accompany;
            case ShuttleCompanyChange:
                return R.string.change_shuttle_company;
            case CancelTrackChange:
                return R.string.change_cancel_ride;
            default:
                return R.string.not_coming;
        }
    }

    /*******************************************************************************************
     |                                      Ride details                                        |
     ******************************************************************************************/
    /**
     * Fetches the ride details into the view model.
     */
    public void getRideDetails() {
        // The presenter reports back through setRideDetails and onRideDetailsRequestFinished.
        presenter.getRideDetails(ride.getRideId());
    }

    /**
     * Fetches the ride details into the view model and stops the pull-to-refresh spinner after.
     */
    public void getRideDetailsWithSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        // Kept until the next request-finished call clears it. A second refresh before then
        // replaces the stored layout.
        refreshLayout = swipeRefreshLayout;
        getRideDetails();
    }

    @Override
    public void setRideDetails(RideDetails rideDetails) {
        // The same details go to the view model for the tabs and to the SignalR service.
        viewModel.setRideDetails(rideDetails);
        signalRMonitoredService.setRideDetails(rideDetails);
    }

    @Override
    public void onRideDetailsRequestFinished() {
        // Hides the first-load progress that onCreate shows; refreshes and refetches pass through
        // here too.
        setProgressVisibility(false);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            // Cleared so that a later request, such as a refetch after a change, does not stop a
            // spinner it didn't start.
            refreshLayout = null;
        }
    }

    /**
     * Returns the single instance created in onCreate, so every caller shares its subscription.
     */
    public SignalRMonitoredService getSignalRMonitoredService() {
        return signalRMonitoredService;
    }

    /**
     * Closes the screen; the map tab stops polling first.
     */
    public void finishActivity() {
        // onDestroy stops the map tab too, so on this path stopMapTab may run twice.
        stopMapTab();
        finish();
    }
}

package com.selnenix.shiftapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.response.user_info.UserInfo;
import com.selnenix.shiftapp.model.services.iShiftApiService;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts: ShiftApplication is created and Home opens for a signed-in passenger stored in
 * SPManager, with the passenger's (business) menu in its bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void homeOpensWithTheMenuOfTheStoredRole() {
        ShiftApplication app = (ShiftApplication) RuntimeEnvironment.getApplication();
        SPManager sp = SPManager.getInstance(app);
        sp.setTokenAuthorization("stored-token");
        sp.saveUserInfo(iShiftApiService.Factory.getJson().fromJson(
                "{\"enableReservation\":true,\"member\":{\"memberId\":7,\"role\":1,\"firstName\":\"Dana\",\"customerId\":1},"
                        + "\"customers\":[{\"customerId\":1,\"customerName\":\"Acme\",\"roles\":[{\"roleId\":1,\"roleName\":\"Passenger\"}]}]}",
                UserInfo.class));
        sp.setActiveRoleId(RoleType.Passenger.getValue());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.newIntent(app)).setup().get();

        BottomNavigationView bar = home.findViewById(R.id.bottom_navigation_view_home);
        assertNotNull(bar);
        Menu menu = bar.getMenu();
        assertTrue(menu.size() > 1);
        assertNotNull(menu.findItem(R.id.home_menu_item));
        assertNotNull(menu.findItem(R.id.settings_menu_item));
        assertEquals(R.id.home_menu_item, bar.getSelectedItemId());
    }
}

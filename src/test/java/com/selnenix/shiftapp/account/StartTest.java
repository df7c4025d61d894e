package com.selnenix.shiftapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.view.activities.HomeActivity;
import com.selnenix.shiftapp.view.activities.SplashActivity;
import com.selnenix.shiftapp.view.activities.login.SelectLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The launcher routes by the stored token (the push case is in home.HomeTest); Home opens
 * with the stored passenger's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ShiftApiStandIn api;

    @Before
    public void setUp() {
        api = StandInSupport.start();
    }

    @After
    public void tearDown() {
        api.shutdown();
    }

    @Test
    public void withoutTokenTheLoginChoiceOpensWithATokenHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Screens.started drains every queued start, so a one-entry list also proves that nothing
        // else was started.
        assertEquals(Collections.singletonList(SelectLoginActivity.class.getName()), Screens.started());
        assertTrue(splash.isFinishing());

        StandInSupport.signIn("dana", "dana123");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // waitForStart polls, skipping other queued starts, until Home's intent appears, so the
        // check does not need Home to be the only or the first start.
        Intent home = Screens.waitForStart(HomeActivity.class);
        assertTrue(splash.isFinishing());

        // The passenger's (business) menu in Home's bar.
        Menu menu = ((BottomNavigationView) Robolectric.buildActivity(HomeActivity.class, home).setup().get()
                .findViewById(R.id.bottom_navigation_view_home)).getMenu();
        // The count is checked before each expected id, so an extra item fails even when both
        // expected ones are present.
        assertEquals(2, menu.size());
        assertNotNull(menu.findItem(R.id.home_menu_item));
        assertNotNull(menu.findItem(R.id.settings_menu_item));
    }
}

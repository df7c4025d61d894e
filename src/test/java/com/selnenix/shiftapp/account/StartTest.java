package com.selnenix.shiftapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnenix.shiftapi.standin.ShiftApiStandIn;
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

/** Job 1: the launcher routes by the stored token (the push case is in home.HomeTest). */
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
        assertEquals(Collections.singletonList(SelectLoginActivity.class.getName()), Screens.started());
        assertTrue(splash.isFinishing());

        StandInSupport.signIn("dana", "dana123");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.waitForStart(HomeActivity.class);
        assertTrue(splash.isFinishing());
    }
}

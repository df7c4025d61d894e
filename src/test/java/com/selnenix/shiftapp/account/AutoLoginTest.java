/*
 * Each test starts a fresh API, signs the seeded user in, then breaks its tokens in the store so
 * the next authenticated call gets a 401. The first test opens Splash twice, after access tokens
 * expire and after all tokens are revoked, and expects Home each time with a new token of the same
 * user. The second also changes the password, so no automatic sign-in can succeed.
 */
package com.selnenix.shiftapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.view.activities.HomeActivity;
import com.selnenix.shiftapp.view.activities.SplashActivity;
import com.selnenix.shiftapp.view.activities.login.SelectLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A 401 is answered by the interceptor's auto login and one retry, else the login choice. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    private ShiftApiStandIn api;
    private SPManager sp;

    @Before
    public void setUp() {
        // start must come first, since it points the backend at the new server that signIn then
        // uses.
        api = StandInSupport.start();
        StandInSupport.signIn("dana", "dana123");
        sp = SPManager.getInstance(StandInSupport.app());
    }

    @After
    public void tearDown() {
        api.shutdown();
    }

    @Test
    public void a401IsAnsweredByRefreshOrPasswordLoginAndTheCallRetried() {
        String signedIn = sp.getTokenAuthorization();
        api.store().expireAccessTokens();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.waitForStart(HomeActivity.class);
        String refreshed = sp.getTokenAuthorization();
        // A different token that still maps to the same user shows the call went through a new
        // sign-in, not the expired session.
        assertNotEquals(signedIn, refreshed);
        assertEquals("dana", api.store().sessionOf(refreshed).user.userName);

        // No refresh token works any more: the stored password signs in again.
        api.store().revokeAllTokens();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.waitForStart(HomeActivity.class);
        assertNotEquals(refreshed, sp.getTokenAuthorization());
        assertEquals("dana", api.store().sessionOf(sp.getTokenAuthorization()).user.userName);
        // The password fallback must reach Home without the login choice ever being started.
        assertFalse(Screens.started().contains(SelectLoginActivity.class.getName()));
    }

    @Test
    public void aFailedAutoLoginOpensTheLoginChoice() {
        api.store().revokeAllTokens();
        synchronized (api.store()) {
            api.store().user("dana").password = "changed9";
        }
        // Home is built directly, not through Splash, so the 401 comes from Home's own request.
        Robolectric.buildActivity(HomeActivity.class, HomeActivity.newIntent(StandInSupport.app())).setup();
        Intent login = Screens.waitForStart(SelectLoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}

/*
 * Each test builds LoginActivity against a fresh API and drives it through the private signIn
 * helper, which fills both fields and taps the button. The first checks what a successful sign-in
 * stores, that the form hides while the terms show, and that Continue starts Home only after the
 * agree box is ticked. The second covers the empty-field check, which needs no server reply, and a
 * rejected password, which leaves no token, no terms fragment and no started activity.
 */
package com.selnenix.shiftapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.view.activities.HomeActivity;
import com.selnenix.shiftapp.view.activities.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign in with a password, then the terms of use lead on to Home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ShiftApiStandIn api;
    private LoginActivity login;

    @Before
    public void setUp() {
        // start runs before the activity is built so the activity's backend already targets the
        // new server.
        api = StandInSupport.start();
        login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newIntent(StandInSupport.app())).setup().get();
    }

    @After
    public void tearDown() {
        api.shutdown();
    }

    private void signIn(String userName, String password) {
        Screens.type(login, R.id.et_user_name_login, userName);
        Screens.type(login, R.id.et_password_login, password);
        Screens.tap(login, R.id.bt_login_login);
    }

    @Test
    public void signInStoresTheTokensAndTheTermsContinueOnlyWhenAgreed() {
        signIn("dana", "dana123");
        // Sign-in is asynchronous; the agree box appears only once the terms fragment is added.
        StandInSupport.waitFor("the terms", () -> login.findViewById(R.id.su_agreeCB) != null);

        SPManager sp = SPManager.getInstance(login);
        assertEquals("dana", api.store().sessionOf(sp.getTokenAuthorization()).user.userName);
        assertEquals("dana", sp.getUserName());
        assertEquals("dana123", sp.getUserPassword());
        // The stored user info must carry the member id 101 for this user.
        assertEquals(101, sp.getUserInfo().getMemberInfo().getMemberId());
        assertEquals(View.GONE, login.findViewById(R.id.l_form_login).getVisibility());

        Screens.tap(login, R.id.su_continueTxt);
        // Continue with the box unticked only shows the approve toast and starts nothing.
        assertEquals(login.getString(R.string.approveEULA), ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.started().isEmpty());

        Screens.tap(login, R.id.su_agreeCB);
        // Ticking the box switches Continue's text color to blue_mvp.
        assertEquals(ContextCompat.getColor(login, R.color.blue_mvp),
                ((TextView) login.findViewById(R.id.su_continueTxt)).getCurrentTextColor());
        Screens.tap(login, R.id.su_continueTxt);
        Screens.waitForStart(HomeActivity.class);
        // The login screen finishes itself once Home is started.
        assertTrue(login.isFinishing());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsAnErrorAndStays() {
        signIn("dana", "");
        // The empty password is caught before any request, so the error is set at once and no wait
        // is needed.
        assertEquals(login.getString(R.string.login_empty_fields), Screens.text(login, R.id.tv_error_login));

        signIn("dana", "wrong1");
        // A wrong password needs a server reply, so the test waits for the message instead of
        // reading it at once.
        StandInSupport.waitFor("the login error", () -> login.getString(R.string.login_wrong_credentials)
                .equals(Screens.text(login, R.id.tv_error_login)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_error_login).getVisibility());
        // TextUtils.isEmpty accepts both a null and an empty stored token.
        assertTrue(TextUtils.isEmpty(SPManager.getInstance(login).getTokenAuthorization()));
        assertNull(login.getSupportFragmentManager().findFragmentById(R.id.fl_terms_container_login));
        assertNotNull(login.findViewById(R.id.bt_login_login));
        assertTrue(Screens.started().isEmpty());
    }
}

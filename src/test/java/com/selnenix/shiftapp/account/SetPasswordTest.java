package com.selnenix.shiftapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.view.activities.HomeActivity;
import com.selnenix.shiftapp.view.activities.login.SetPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A code, a new password (the server's rules shown), the terms, then signed in. */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordTest {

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
    public void aRefusedPasswordShowsItsMessageAndAGoodOneSignsInThroughTheTerms() {
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class,
                SetPasswordActivity.newIntent(StandInSupport.app())).setup().get();
        Screens.type(screen, R.id.et_user_name_set_password, "dana");
        Screens.tap(screen, R.id.bt_send_code_set_password);
        StandInSupport.waitFor("the code step", () -> screen.findViewById(R.id.l_code_set_password).isShown());

        Screens.type(screen, R.id.et_code_set_password, api.store().user("dana").resetCode);
        Screens.tap(screen, R.id.bt_validate_code_set_password);
        StandInSupport.waitFor("the password step", () -> screen.findViewById(R.id.l_password_set_password).isShown());

        Screens.type(screen, R.id.et_password_set_password, "nodigits");
        Screens.type(screen, R.id.et_password_confirm_set_password, "nodigits");
        Screens.tap(screen, R.id.bt_save_password_set_password);
        // Both fields agree, so the refusal can only come from the server's password rule; the
        // error must read as the error_3002 string and the stored password must still be the old
        // dana123.
        StandInSupport.waitFor("the password error", () -> screen.findViewById(R.id.tv_error_set_password).isShown());
        assertEquals(screen.getString(R.string.error_3002), Screens.text(screen, R.id.tv_error_set_password));
        assertEquals("dana123", api.store().user("dana").password);

        Screens.type(screen, R.id.et_password_set_password, "newpass7");
        Screens.type(screen, R.id.et_password_confirm_set_password, "newpass7");
        Screens.tap(screen, R.id.bt_save_password_set_password);
        // The terms open inside the same activity, so the wait is on the agree control existing,
        // not on a new activity starting.
        StandInSupport.waitFor("the terms", () -> screen.findViewById(R.id.su_agreeCB) != null);
        assertEquals("newpass7", api.store().user("dana").password);
        // An accepted password hides the error left over from the refused one.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_error_set_password).getVisibility());

        Screens.tap(screen, R.id.su_agreeCB);
        Screens.tap(screen, R.id.su_continueTxt);
        Screens.waitForStart(HomeActivity.class);
        SPManager sp = SPManager.getInstance(screen);
        assertEquals("newpass7", sp.getUserPassword());
        assertEquals("dana", api.store().sessionOf(sp.getTokenAuthorization()).user.userName);
        assertTrue(screen.isFinishing());
    }
}

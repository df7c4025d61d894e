package com.selnenix.shiftapp.services;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.selnenix.shiftapi.standin.ShiftApiStandIn;
import com.selnenix.shiftapi.standin.StandInStore;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.StandInSupport;
import com.selnenix.shiftapp.model.request.LogLevel;
import com.selnenix.shiftapp.view.activities.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An HTTP error of the server on a screen: the toast with the code and the support text, and the
 * error body written to the server's log (logToServer -> /WriteLog).
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorLogTest {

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
    public void anHttp500ShowsItsCodeAndLogsTheBodyToTheServer() {
        api.store().failPath("/api/Mobile/Manage/UserInfo");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.newIntent(StandInSupport.app())).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name_login)).setText("dana");
        ((EditText) login.findViewById(R.id.et_password_login)).setText("dana123");
        login.findViewById(R.id.bt_login_login).performClick();

        String expected = "An error occurred (code 500). Please contact the support center: +1-800-555-0100";
        StandInSupport.waitFor("the error toast", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // The body the server answered is logged at level Error (4), after the user name.
        StandInSupport.waitFor("the logged error body", () -> {
            for (StandInStore.LogLine line : api.store().logs()) {
                if (line.level == LogLevel.Error.getValue() && line.message.contains(" dana {") && line.message.contains("Failing /api/Mobile/Manage/UserInfo")) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(1, ShadowToast.shownToastCount());
    }
}

package com.selnenix.shiftapp.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selnenix.shiftapp.StandInSupport;

import java.util.ArrayList;
import java.util.List;

/** Test support for the account tests: typing, tapping and the activities the app started. */
final class Screens {

    private Screens() {
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        StandInSupport.waitFor("idle", () -> true);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Class names of the activities started since the last call (from any context). */
    static List<String> started() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(StandInSupport.app()).getNextStartedActivity()) != null) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /** Waits until the app starts the given activity and returns its intent. */
    static Intent waitForStart(Class<? extends Activity> activity) {
        Intent[] found = new Intent[1];
        StandInSupport.waitFor(activity.getSimpleName() + " started", () -> {
            Intent intent;
            while ((intent = shadowOf(StandInSupport.app()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}

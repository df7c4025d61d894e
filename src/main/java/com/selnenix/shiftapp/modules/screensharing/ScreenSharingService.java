package com.selnenix.shiftapp.modules.screensharing;

import android.app.Application;
import android.content.Context;

import com.selnenix.shiftapp.model.response.user_info.MemberInfo;

/**
 * Screen-sharing support session. Stand-in: no screen-sharing service is part of this build, so
 * the app's calls are taken and nothing is shared.
 */
public class ScreenSharingService {

    private static ScreenSharingService instance;

    private ScreenSharingService() {
    }

    public static synchronized ScreenSharingService getInstance() {
        if (instance == null) {
            instance = new ScreenSharingService();
        }
        return instance;
    }

    public void setup(Application application) {
    }

    /**
     * The member a support session would be identified with.
     */
    public void setUserData(Context context, MemberInfo memberInfo) {
    }
}

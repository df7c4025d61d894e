package com.selnenix.shiftapp.modules.screensharing;

import android.app.Application;
import android.content.Context;

import com.selnenix.shiftapp.model.response.user_info.MemberInfo;

/**
 * Screen-sharing support session: keeps the application and the member shown to the support agent.
 */
public class ScreenSharingService {

    private static ScreenSharingService instance;

    private Application application;
    private MemberInfo memberInfo;

    private ScreenSharingService() {
    }

    public static synchronized ScreenSharingService getInstance() {
        if (instance == null) {
            instance = new ScreenSharingService();
        }
        return instance;
    }

    public void setup(Application application) {
        this.application = application;
    }

    /**
     * The member a support session is identified with.
     */
    public void setUserData(Context context, MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

    public MemberInfo getUserData() {
        return memberInfo;
    }
}

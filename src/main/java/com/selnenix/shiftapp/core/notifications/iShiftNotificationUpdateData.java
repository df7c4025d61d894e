package com.selnenix.shiftapp.core.notifications;

/**
 * A screen that refreshes itself when a push arrives while it is open. Called on the UI thread.
 */
public interface iShiftNotificationUpdateData {

    void updateData(Push push);
}

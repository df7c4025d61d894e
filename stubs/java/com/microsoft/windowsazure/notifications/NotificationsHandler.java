// Stand-in for com.microsoft.windowsazure.notifications.NotificationsHandler (Azure Notification
// Hubs handler, com.microsoft.azure:notifications-handler, served by no registry). Written from
// the app's calls; not the library's code. Pushes reach it through NotificationsManager.deliver.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Receives pushes and registration ids. Subclasses need a public no-arg constructor, because
 * {@link NotificationsManager} creates them by reflection. Both callbacks do nothing by default.
 */
public class NotificationsHandler {

    /** A push arrived; the bundle holds its data. Called on the main thread. */
    public void onReceive(Context context, Bundle bundle) {
    }

    /** The device got a registration id (called on a background thread). */
    public void onRegistered(Context context, String gcmRegistrationId) {
    }
}

// Stand-in for com.microsoft.windowsazure.notifications.NotificationsManager (Azure Notification
// Hubs handler, com.microsoft.azure:notifications-handler, served by no registry). Written from
// the app's calls; not the library's code.
//
// How pushes travel on this machine: there is no GCM/FCM. handleNotifications() creates the
// app's handler and gives it a registration id made from the sender id and a random UUID. The
// Shift API stand-in server (or a test) hands a push to the app by calling
// NotificationsManager.deliver(context, bundle), which calls the registered handler's
// onReceive(context, bundle) on the main thread, as the library's broadcast receiver did.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Registers the app's {@link NotificationsHandler} and delivers pushes to it.
 */
public class NotificationsManager {

    private static volatile NotificationsHandler handler;

    /**
     * Creates the handler (public no-arg constructor), keeps it, and registers: onRegistered is
     * called on a background thread, as the library did after its GCM registration.
     */
    public static void handleNotifications(final Context context, final String senderId,
                                           final Class<? extends NotificationsHandler> notificationsHandlerClass) {
        final NotificationsHandler newHandler;
        try {
            newHandler = notificationsHandlerClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Unable to create notifications handler " + notificationsHandlerClass.getName(), e);
        }
        handler = newHandler;
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            final String id = senderId + ":" + UUID.randomUUID().toString();
            newHandler.onRegistered(appContext, id);
        }, "NotificationsManager-register").start();
    }

    /**
     * Hands a push to the registered handler's onReceive on the main thread (at once when called
     * there, otherwise posted). Without a registered handler the push is dropped.
     */
    public static void deliver(final Context context, final Bundle bundle) {
        final NotificationsHandler current = handler;
        if (current == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            current.onReceive(context, bundle);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> current.onReceive(context, bundle));
        }
    }
}

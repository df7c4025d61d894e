/*
 * Turns each incoming push Bundle into a Push, counts it in analytics, then routes it either to
 * the open screen or to a system notification. When the application's current activity context is
 * an Activity that implements iShiftNotificationUpdateData, updateData runs on that activity's UI
 * thread and nothing is posted. Otherwise sendNotification makes sure the channel exists and posts
 * a notification whose tap opens HomeActivity carrying the push. Registration is handled by the
 * base class first and then only logged to the server.
 */
package com.selnenix.shiftapp.core.notifications;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.activities.BaseActivity;
import com.selnenix.shiftapp.view.activities.HomeActivity;

/**
 * Receives the pushes (registered in ShiftApplication). An open screen that can refresh itself
 * gets the push directly; otherwise a notification is posted whose tap opens Home with the push.
 */
public class ShiftNotificationsHandler extends NotificationsHandler {

    private static final String TAG = "ShiftNotificationsHandler";
    public static final String CHANNEL_ID = "shift_notifications";
    /**
     * One fixed id, so a new notification replaces the one still shown instead of stacking beside
     * it.
     */
    private static final int NOTIFICATION_ID = 1;

    public ShiftNotificationsHandler() {
    }

    @Override
    public void onRegistered(Context context, String gcmRegistrationId) {
        super.onRegistered(context, gcmRegistrationId);
        // Sends the registration id to the server log once the base class has handled the
        // registration.
        ShiftApplication.get(context).getBackendManager().logToServer(TAG, "onRegistered: " + gcmRegistrationId);
    }

    @Override
    public void onReceive(Context context, Bundle bundle) {
        Push push = new Push(bundle);
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.PUSH_NOTIFICATIONS_RECEIVED);

        // A null context fails both instanceof checks below, so with no screen open the push
        // becomes a notification.
        Context activityContext = ShiftApplication.get(context).getActivityContext();
        // Both checks are needed: updateData comes from the interface, while runOnUiThread needs
        // the Activity.
        if (activityContext instanceof iShiftNotificationUpdateData && activityContext instanceof Activity) {
            // HomeActivity touches its views in updateData.
            ((Activity) activityContext).runOnUiThread(() -> ((iShiftNotificationUpdateData) activityContext).updateData(push));
        } else {
            sendNotification(context, push);
        }
    }

    private void sendNotification(Context context, Push push) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the service the push is dropped; the analytics event was already sent in
        // onReceive.
        if (notificationManager == null) return;

        // Channels exist only from Android O; creating one with the same id again keeps the
        // existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = HomeActivity.newIntentNotification(context, push);
        intent.putExtra(BaseActivity.IS_FROM_NOTIFICATION, true);
        // The intent may be started from outside an activity, which needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, a waiting notification's intent gets the
        // extras of the newest push.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23; newer Android versions require the mutability to
            // be stated.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        // A push without a title shows the app name instead.
        String title = push.getTitle() != null ? push.getTitle() : context.getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(push.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(push.getMessage()))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}

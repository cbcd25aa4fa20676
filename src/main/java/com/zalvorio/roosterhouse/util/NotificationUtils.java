/*
 * Posts notifications on a single channel, "global", and clears them. showNotificationMessage
 * makes sure the channel exists on Android 8.0 and later, wraps the caller's intent in a
 * PendingIntent for the tap, and posts under an id taken from the clock. clearNotifications
 * removes what this app has posted.
 */
package com.zalvorio.roosterhouse.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationUtils {

    private static final String CHANNEL_ID = "global";

    // Shows a push message in the notification area; tapping it starts the given intent
    public static void showNotificationMessage(Context context, String title, String message, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; registering the same id again does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notificaciones",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // This changes the caller's intent. NEW_TASK lets the screen start from a non-activity
        // context, and CLEAR_TOP finishes screens above an open copy of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and the same target give these taps one PendingIntent.
        // FLAG_UPDATE_CURRENT puts this message's extras into it, and FLAG_IMMUTABLE is required
        // from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The cast keeps the low 32 bits of the millisecond clock, so successive messages get
        // separate notifications; two messages in the same millisecond share an id, and the later
        // one replaces the earlier.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    // Clears the notification area
    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}

package com.zalvorio.roosterhouse.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    // Clears the notification area
    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}

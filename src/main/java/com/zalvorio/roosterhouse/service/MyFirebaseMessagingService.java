/*
 * Keeps the push id and delivers incoming push messages. A new id is saved in the "ah_firebase"
 * preferences under "regId" and then announced with a local "registrationComplete" broadcast. Each
 * message's data is sent as a local "pushNotification" broadcast to any screen listening, and is
 * also posted as a notification that opens Notificacion. The two callbacks share only those
 * preference and broadcast names.
 */
package com.zalvorio.roosterhouse.service;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvorio.roosterhouse.Notificacion;
import com.zalvorio.roosterhouse.util.NotificationUtils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // Stores the new push id where Inicio and Rooster read it and lets them know
    @Override
    public void onNewToken(String token) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
        editor.putString("regId", token);
        // commit() writes synchronously, so the id is already stored when listeners of the
        // broadcast below read it.
        editor.commit();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    // Announces the message to the open screen and shows it in the notification area
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // A key missing from the payload gives null, and that null is passed on as the extra and
        // as the notification text.
        String title = data.get("title");
        String message = data.get("message");

        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        // click_action goes only to the broadcast, not to the notification's intent.
        pushNotification.putExtra("click_action", data.get("click_action"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        // The notification opens Notificacion directly; PushTest shows that screen handing message
        // and title to its page.
        Intent resultIntent = new Intent(getApplicationContext(), Notificacion.class);
        resultIntent.putExtra("message", message);
        resultIntent.putExtra("title", title);
        NotificationUtils.showNotificationMessage(getApplicationContext(), title, message, resultIntent);
    }
}

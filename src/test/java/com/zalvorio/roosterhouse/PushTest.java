/*
 * Plays the push service's part by calling MyFirebaseMessagingService's callbacks directly, then
 * follows their effects through the app. The local broadcasts are received by an Inicio started in
 * setUp. The posted notification's tap intent is replayed into Notificacion, whose page call is
 * read through ScreensTest.pageCall. Draining the main looper after each callback is what delivers
 * the broadcasts.
 */
package com.zalvorio.roosterhouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.zalvorio.roosterhouse.service.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

// Push messages: the push service's part is played by calling the app's messaging service
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Inicio must be running to receive the service's broadcasts; the tests check what it does
        // with them.
        Robolectric.buildActivity(Inicio.class).setup();
        // Creates the service so it has a context for preferences and broadcasts.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @Test
    public void newPushIdReachesTheSessionThroughInicio() {
        service.onNewToken("reg-1");
        // Local broadcasts are delivered on the main looper, so they reach Inicio only once it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The id moves from "regId" in "ah_firebase" to "registro_firebase" in "MyPrefs" by way of
        // Inicio.
        assertEquals("reg-1", app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("registro_firebase", null));
    }

    @Test
    public void messageIsToastedAndItsNotificationOpensNotificacion() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Oferta");
        data.put("message", "Pan a mitad de precio");
        // No click_action is given, so that extra is null.
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        // Inicio shows the message after the prefix "Push notification: ".
        assertEquals("Push notification: Pan a mitad de precio", ShadowToast.getTextOfLatestToast());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted in this test's fresh environment.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The intent wrapped by the tap, carrying message and title.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Notificacion notificacion = Robolectric.buildActivity(Notificacion.class, open).setup().get();
        // Opening Notificacion leaves no notification posted.
        assertEquals(0, shadowOf(manager).size());
        // The message is passed first and the title second.
        assertEquals("javascript:mostrarNotificacion('Pan a mitad de precio','Oferta');",
                ScreensTest.pageCall(notificacion, "notificacion.html"));
    }
}

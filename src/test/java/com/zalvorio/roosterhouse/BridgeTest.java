/*
 * Exercises WebAppInterface, the object the pages call, under Robolectric with no device. Each
 * test calls bridge methods directly and then checks the activity started, the preferences
 * written, the toast shown or the SMS sent. Started intents are taken from the application
 * shadow's queue one at a time, so each check must take its own call's intent before the next
 * call. Screens are named by resolving the intent through the app's manifest, so starting by
 * action passes as well as starting by class.
 */
package com.zalvorio.roosterhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

// What the pages call through the bridge
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private Application app;
    private WebAppInterface bridge;

    @Before
    public void setUp() {
        // The bridge and the checks share this application, so the preferences the bridge writes
        // are the ones read here.
        app = RuntimeEnvironment.getApplication();
        bridge = new WebAppInterface(app);
    }

    private Intent started() {
        // Removes the intent from the queue; returns null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    // The screen that the app's manifest resolves the intent to
    private String screen(Intent intent) {
        // If nothing in the manifest matches, resolveActivity gives null and this throws, failing
        // the test.
        return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    private String opened(Runnable call) {
        call.run();
        Intent intent = started();
        // Every navigation call must add NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return screen(intent);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager so the bridge's installed-app
        // check finds it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void navigationOpensEachScreenByItsAction() {
        // Pairs of bridge call and expected screen; the casts let method references sit in an
        // Object array.
        Object[][] calls = {
                {(Runnable) bridge::irInvitar, Invitar.class}, {(Runnable) bridge::irCarrito, Carrito.class},
                {(Runnable) bridge::irCarritoMercado, CarritoMercado.class},
                {(Runnable) bridge::irCarritoDonUs, CarritoDonas.class}, {(Runnable) bridge::irRegistro, Registro.class},
                {(Runnable) bridge::irResetPassword, ResetPassword.class},
                {(Runnable) bridge::irContacto, Contacto.class}, {(Runnable) bridge::irLogin, Login.class},
                {(Runnable) bridge::irInicio, Inicio.class}, {(Runnable) bridge::irInicioRooster, Rooster.class},
                {(Runnable) bridge::irMercado, Mercado.class}, {(Runnable) bridge::irDonUS, Donus.class},
                {(Runnable) bridge::irMisDatos, MisDatos.class},
        };
        for (Object[] call : calls) {
            assertEquals(((Class<?>) call[1]).getName(), opened((Runnable) call[0]));
        }
        // All three open Contenido and differ only in the "contenido" extra, e.g. irPoliticas
        // passes "30".
        Object[][] contents = {{(Runnable) bridge::irTerminos, "29"}, {(Runnable) bridge::irPoliticas, "30"},
                {(Runnable) bridge::irMunicipio, "31"}};
        for (Object[] content : contents) {
            ((Runnable) content[0]).run();
            Intent intent = started();
            assertEquals(Contenido.class.getName(), screen(intent));
            assertEquals(content[1], intent.getStringExtra("contenido"));
        }
        bridge.irBuscar("pan", "producto");
        Intent search = started();
        assertEquals(Inicio.class.getName(), screen(search));
        assertEquals("pan", search.getStringExtra("texto"));
        assertEquals("producto", search.getStringExtra("tipo"));
        // For Mercado only the search text is checked.
        bridge.irBuscarMercado("pan", "producto");
        search = started();
        assertEquals(Mercado.class.getName(), screen(search));
        assertEquals("pan", search.getStringExtra("texto"));
    }

    @Test
    public void sessionIsLoadedThenClosedThroughInicio() {
        SharedPreferences prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Arguments are id, type, name and nick, in the order the assertions below read them.
        bridge.cargarSesionUsuario("5", "app", "Ana", "ana");
        // The session is checked only after Inicio runs with the intent the bridge started;
        // ScreensTest shows Inicio storing these four values from its extras.
        Robolectric.buildActivity(Inicio.class, started()).setup();
        assertEquals("5", prefs.getString("usuario_id", null));
        assertEquals("Ana", prefs.getString("nombre", null));
        assertEquals("ana", prefs.getString("nick", null));
        assertEquals("app", prefs.getString("type", null));

        // The order is set to 12 first so that its reset to "0" can be seen.
        bridge.setPedido("12");
        // cerrarSesion returns true and starts Inicio, which clears the session when it runs.
        assertTrue(bridge.cerrarSesion());
        Intent close = started();
        assertEquals(Inicio.class.getName(), screen(close));
        Robolectric.buildActivity(Inicio.class, close).setup();
        assertEquals("0", prefs.getString("usuario_id", null));
        assertEquals("0", prefs.getString("pedido_id", null));
        assertEquals("0", prefs.getString("nombre", null));
    }

    @Test
    public void stateAndHelpers() {
        // With fresh preferences the order reads "0".
        assertEquals("0", bridge.getPedidoInterno());
        bridge.setPedido("12");
        bridge.setIdentificador("3");
        // A second bridge sees the values the first one set, so they outlast the instance that set
        // them.
        WebAppInterface again = new WebAppInterface(app);
        assertEquals("12", again.getPedidoInterno());
        assertEquals("3", again.getIdentificadorInterno());

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, bridge.getFecha());
        // Date, a space, then 24-hour time with seconds.
        assertTrue(bridge.getFechaCompleta().matches(today + " \\d\\d:\\d\\d:\\d\\d"));
        // Two-digit hour 00 to 23 and minute 00 to 59.
        assertTrue(bridge.getHoras().matches("([01]\\d|2[0-3])"));
        assertTrue(bridge.getMinutos().matches("[0-5]\\d"));

        bridge.emitirAlerta("Pedido confirmado");
        assertEquals("Pedido confirmado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsAppShareOpensWhenInstalledAndAlertsWhenNot() {
        // With WhatsApp absent nothing is started and a toast explains why.
        bridge.openWhatsApp("4");
        assertNull(started());
        assertEquals("Whatsapp no se encuentra instalado en tu teléfono", ShadowToast.getTextOfLatestToast());

        install("com.whatsapp");
        bridge.openWhatsApp("4");
        Intent share = started();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // Once installed, a VIEW intent opens a link ending in the recipe id.
        assertTrue(share.getData().toString().contains("verReceta/4"));
    }

    @Test
    public void textAndPlacesAreHandedToOtherApps() {
        install("com.twitter.android");
        // openTwitter toasts its text and puts it into the status link without encoding it.
        bridge.openTwitter("Te invito");
        assertEquals("Te invito", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("https://twitter.com/home?status=Te invito"), started().getData());

        bridge.abrirWase("-34.9", "-56.2");
        // Latitude and longitude are joined by a comma and a space.
        assertEquals(Uri.parse("waze://?ll=-34.9, -56.2&navigate=yes"), started().getData());

        // The number gets a "+" prefix, the intent is limited to the WhatsApp package, and the
        // text goes in sms_body.
        bridge.openWhatsApp("59891234567", "Hola");
        Intent message = started();
        assertEquals(Uri.parse("smsto:+59891234567"), message.getData());
        assertEquals("com.whatsapp", message.getPackage());
        assertEquals("Hola", message.getStringExtra("sms_body"));

        bridge.enviarSMS("1;2;3");
        // The string is sent unchanged through the default SmsManager.
        assertEquals("1;2;3", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }
}

/*
 * Starts each screen under Robolectric with chosen extras and a session preset in MyPrefs (user 7,
 * order 12). It checks the asset page the screen's WebView loaded, then the javascript: URL the
 * screen loads once the page has finished. Robolectric loads no pages, so pageCall calls
 * onPageFinished by hand; the last loaded URL is then the screen's call. The expected strings show
 * how values are escaped for JavaScript single-quoted strings.
 */
package com.zalvorio.roosterhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

// Each screen loads its page and, once it has loaded, hands it the session
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Application app;
    private SharedPreferences prefs;
    private WebAppInterface bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // commit() is synchronous, so the session is stored before any screen starts.
        prefs.edit().putString("usuario_id", "7").putString("pedido_id", "12").commit();
        bridge = new WebAppInterface(app);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Runs the screen through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static WebView webView(Activity screen) {
        // The WebView must be the first child of the content view, or the cast fails.
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    // Checks the page the screen loaded, finishes loading it and returns what the screen called in it
    static String pageCall(Activity screen, String page) {
        WebView view = webView(screen);
        assertEquals("file:///android_asset/" + page, shadowOf(view).getLastLoadedUrl());
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        // The pages reach the bridge under the name "Android".
        assertSame(WebAppInterface.class, shadowOf(view).getJavascriptInterface("Android").getClass());
        // Triggers the screen's page-finished handling, which loads its JavaScript call.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        return shadowOf(view).getLastLoadedUrl();
    }

    private Intent login(Class<?> screen) {
        // The search text holds a quote, a backslash, a newline and a percent sign to exercise
        // escaping.
        return new Intent(app, screen).putExtra("id", "9").putExtra("type", "app").putExtra("nombre", "Ana")
                .putExtra("nick", "ana").putExtra("texto", "pan d'o\\\n%");
    }

    private void assertSession(String id, String nombre, String nick, String type) {
        assertEquals(id, prefs.getString("usuario_id", null));
        assertEquals(nombre, prefs.getString("nombre", null));
        assertEquals(nick, prefs.getString("nick", null));
        assertEquals(type, prefs.getString("type", null));
    }

    @Test
    public void inicioKeepsLoginAndSearches() {
        Inicio inicio = start(Inicio.class, login(Inicio.class));
        assertSession("9", "Ana", "ana", "app");
        // Escaping traced: ' becomes \', a backslash becomes \\, the newline becomes \n and %
        // becomes \x25. The type is 'producto' although no type was given, and the second
        // setUsuario argument is the text null.
        assertEquals("javascript:(function() { setUsuario('9','null');buscarTipo('producto','pan d\\'o\\\\\\n\\x25');})()",
                pageCall(inicio, "index.html"));
    }

    @Test
    public void roosterKeepsLoginAndSearches() {
        Rooster rooster = start(Rooster.class, login(Rooster.class));
        assertSession("9", "Ana", "ana", "app");
        assertEquals("javascript:(function() { setUsuario('9','null');buscarTipo('producto','pan d\\'o\\\\\\n\\x25');})()",
                pageCall(rooster, "rooster.html"));
    }

    @Test
    public void pushMessageIsShownInsteadOfSearch() {
        // With a message, mostrarNotificacion takes the place of the search, and the user id comes
        // from the preset session.
        Intent message = new Intent().putExtra("message", "Oferta 'hoy'");
        assertEquals("javascript:(function() { setUsuario('7','null');mostrarNotificacion('Oferta \\'hoy\\'')})()",
                pageCall(start(Inicio.class, message), "index.html"));
        assertEquals("javascript:(function() { setUsuario('7','null');mostrarNotificacion('Oferta \\'hoy\\'')})()",
                pageCall(start(Rooster.class, message), "rooster.html"));
    }

    @Test
    public void roosterResetsTheSessionOnCerrarSesion() {
        prefs.edit().putString("nombre", "Ana").putString("nick", "ana").putString("type", "app").commit();
        // cerrar_sesion set to "si" makes Rooster reset every session field to "0".
        start(Rooster.class, new Intent().putExtra("cerrar_sesion", "si").putExtra("id", "0").putExtra("texto", ""));
        assertSession("0", "0", "0", "0");
        assertEquals("0", prefs.getString("pedido_id", null));
    }

    @Test
    public void mercadoListsTheOrder() {
        // Only the quote needs escaping here, giving d\'o.
        assertEquals("javascript:(function() { setUsuario('7');setPedido('12');buscarTipo('producto','d\\'o');listarLineasPedido('12');})()",
                pageCall(start(Mercado.class, new Intent().putExtra("texto", "d'o")), "mercado.html"));
    }

    @Test
    public void donusListsTheOrder() {
        // The percent in "2%" becomes \x25.
        assertEquals("javascript:(function() { setUsuario('7');setPedido('12');buscarTipo('producto','d\\'o 2\\x25');listarLineasPedido('12');})()",
                pageCall(start(Donus.class, new Intent().putExtra("texto", "d'o 2%")), "donus.html"));
    }

    @Test
    public void whatsAppLinkAlertsWhenWhatsAppIsNotInstalled() {
        // Starting an activity that nothing resolves now throws, as on a phone without WhatsApp.
        shadowOf(app).checkActivities(true);
        for (Class<? extends Activity> screen : List.of(Inicio.class, Rooster.class, Mercado.class, Donus.class, Contenido.class)) {
            WebView view = webView(start(screen, null));
            // True means the screen handled the link itself instead of loading it in the WebView.
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "whatsapp://send?text=Hola"));
            assertEquals("Whatsapp no se encuentra instalado en tu teléfono", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cartsListTheOrderAndTheUser() {
        // All three carts must produce this same call.
        String call = "javascript:(function() { setUsuario('7');setPedido('12');listarLineasPedidoCarrito('12');"
                + "retornarUsuarioCart();retornarUsuario();listarLineasPedido66('12');})()";
        assertEquals(call, pageCall(start(Carrito.class, null), "cart.html"));
        assertEquals(call, pageCall(start(CarritoMercado.class, null), "cart_mercado.html"));
        assertEquals(call, pageCall(start(CarritoDonas.class, null), "cart_donas.html"));
    }

    @Test
    public void contactoListsTheOrder() {
        assertEquals("javascript:(function() { setUsuario('7');listarLineasPedido('12');})()",
                pageCall(start(Contacto.class, null), "contact.html"));
    }

    @Test
    public void contenidoShowsThePublicationItIsGiven() {
        // Going through the bridge gives Contenido the extras the app would give it, here
        // "contenido" set to "30".
        bridge.irPoliticas();
        Contenido contenido = start(Contenido.class, shadowOf(app).getNextStartedActivity());
        assertEquals("javascript:(function() { setUsuario('7');setPedido('12');getPublicacion('30');listarLineasPedido('12');})()",
                pageCall(contenido, "blog-single.html"));
    }

    @Test
    public void invitarHandsTheUserId() {
        // Invitar hands the id through setUsu, not setUsuario.
        assertEquals("javascript:(function() { setUsu('7');})()", pageCall(start(Invitar.class, null), "invitar.html"));
    }

    @Test
    public void loginShowsItsPage() {
        // A screen with nothing to hand over still loads an empty function.
        assertEquals("javascript:(function() { })()", pageCall(start(Login.class, null), "login.html"));
    }

    @Test
    public void registroShowsItsPage() {
        assertEquals("javascript:(function() { })()", pageCall(start(Registro.class, null), "signup.html"));
    }

    @Test
    public void misDatosAsksForTheUser() {
        assertEquals("javascript:(function() { retornarUsuarioMisDatos('7');})()",
                pageCall(start(MisDatos.class, null), "mis_datos.html"));
    }

    @Test
    public void resetPasswordOpensItsScreen() {
        bridge.irResetPassword();
        ResetPassword screen = start(ResetPassword.class, shadowOf(app).getNextStartedActivity());
        // ResetPassword is checked only for its single content view, not for a page call.
        assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }
}

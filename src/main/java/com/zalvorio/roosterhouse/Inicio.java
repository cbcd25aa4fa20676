/*
 * Shows the local index.html page in a full-screen WebView and keeps the user session in the
 * "MyPrefs" preferences. onCreate first stores or clears session fields from the intent extras,
 * subscribes to the Firebase "global" topic and loads the stored registration id into regId. After
 * each page load the client calls the page's setUsuario with the stored user id and regId, then
 * either mostrarNotificacion with the "message" extra or buscarTipo with texto. Web, mail and
 * WhatsApp links are handed to other apps. A local broadcast receiver is registered in onResume
 * and removed in onPause.
 */
package com.zalvorio.roosterhouse;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvorio.roosterhouse.util.NotificationUtils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

public class Inicio extends AppCompatActivity {


    /**
     * Filled from the layout in onCreate and null until then.
     */
    WebView mview = null;

    /**
     * Page loaded at the end of onCreate; the extras branch assigns the same asset path again.
     */
    public String url = "file:///android_asset/index.html";
    /**
     * Search text for buscarTipo. It stays "" without extras, but becomes null when extras exist
     * without "texto"; escapeJs passes null through, and string concatenation then turns it into
     * the text null inside the script.
     */
    String texto = "";
    /**
     * Preferences file name, declared the same way in the other screens that read the session.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;

    /**
     * Refreshed by displayFirebaseRegId and read on every onPageFinished. It is null when no token
     * is stored, so the page then receives 'null'.
     */
    String regId = "";

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Created in onCreate, registered for two local actions in onResume and unregistered in
     * onPause.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Opened once here and reused by both write branches below.
        final SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

        setContentView(R.layout.activity_inicio);
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            String usuario_id = extras.getString("id");
            String type = extras.getString("type");
            String nombre = extras.getString("nombre");
            String nick = extras.getString("nick");
            texto = extras.getString("texto");
            url = "file:///android_asset/index.html";
            // A "cerrar_sesion" value of "si" resets each session key to "0". That is the same
            // default getString falls back to in onPageFinished.
            if(extras.getString("cerrar_sesion")!=null && extras.getString("cerrar_sesion").equals("si")){
                SharedPreferences.Editor editor = prefs.edit();
                getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                editor.putString("usuario_id", "0");
                editor.putString("pedido_id", "0");
                editor.putString("nombre", "0");
                editor.putString("nick", "0");
                editor.putString("type", "0");
                // commit writes synchronously, so the values are stored before the page later
                // reads them.
                editor.commit();
            }
            // Only a present id other than "0" replaces the stored user, and pedido_id is left
            // untouched. Because this runs after the logout block, an intent carrying both a
            // logout flag and an id ends with the new user stored.
            if(usuario_id != null && !usuario_id.equals("0")){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("usuario_id", usuario_id);
                editor.putString("nombre", nombre);
                editor.putString("nick", nick);
                editor.putString("type", type);
                editor.commit();
            }
        }

        // Runs on every creation; the success listener does nothing.
        FirebaseMessaging.getInstance().subscribeToTopic("global")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                });
        // On "registrationComplete" it subscribes again and reloads regId. On "pushNotification"
        // it logs the "message" extra and shows it in a long toast.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // gcm successfully registered
                    // now subscribe to `global` topic to receive app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    // The page only sees the new regId on its next onPageFinished, because the
                    // value is injected once per load.
                    displayFirebaseRegId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    Log.d(TAG, "Notification main: " + message);
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };
        // Loads regId before the page starts loading, so the first onPageFinished can pass it to
        // setUsuario.
        displayFirebaseRegId();
        mview = findViewById(R.id.webViewInicio);
        // Page scripts reach the app through the global object named Android.
        mview.addJavascriptInterface(WebAppInterface.getInstance(getApplicationContext()), "Android");
        mview.getSettings().setJavaScriptEnabled(true);
        mview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mview.setVerticalScrollBarEnabled(true);
        mview.setHorizontalScrollBarEnabled(true);

        mview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mview.getSettings().setJavaScriptEnabled(true);

        // setAllowUniversalAccessFromFileURLs exists from API 16 on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            disableUniversalAccess(mview);
        }

        mview.setWebViewClient(new WebViewClient(){
            // Returning true keeps the WebView from loading the link itself; false lets other
            // schemes, such as file: pages, load inside it. The checks run in order: web links go
            // to a viewer, mailto to a mail app, whatsapp to its handler.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if((url != null && url.startsWith("http://")) || url.startsWith("https://")) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(myIntent);
                    return true;
                }
                // ACTION_SENDTO with a mailto URI limits the choice to mail handlers.
                if (url.startsWith("mailto:")) {
                    Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(myIntent);
                    return true;
                }
                if ((url != null && url.startsWith("whatsapp://"))) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // When no app handles the whatsapp scheme, the failure becomes an alert
                    // through WebAppInterface and the link is still consumed.
                    try {
                        view.getContext().startActivity(myIntent);
                    } catch (ActivityNotFoundException e) {
                        WebAppInterface.getInstance(getApplicationContext()).emitirAlerta("Whatsapp no se encuentra instalado en tu teléfono");
                    }
                    return true;
                }
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, including later navigations inside the WebView, and
                // reads the user id again each time.
                final SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                String usuario_id = prefs.getString("usuario_id", "0");
                String message =
                        getIntent().getStringExtra("message");
                // Both branches call setUsuario first. Example: a message of It's ready yields
                // mostrarNotificacion('It\'s ready'); without a message, texto feeds
                // buscarTipo('producto', ...).
                if (message  != null) {
                    view.loadUrl("javascript:(function() { setUsuario('" + escapeJs(usuario_id) + "','" + escapeJs(regId) +"');" +
                            "mostrarNotificacion('"+escapeJs(message)+"')})()");
                }  else{
                    view.loadUrl("javascript:(function() { setUsuario('" + escapeJs(usuario_id) + "','" + escapeJs(regId) +"');" +
                            "buscarTipo('producto','"+escapeJs(texto)+"');" +
                            "})()");
                }

            }
        });
        mview.loadUrl(url);
    }
    /**
     * Stops file pages from reading content of any origin. A NullPointerException from the
     * settings call is swallowed so setup continues.
     */
    protected void disableUniversalAccess(WebView myWebView){
        try{

            myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        catch(NullPointerException ex){

        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    static String escapeJs(String value) {
        // null is returned unchanged, so callers insert the word null into the script.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the ones added by later replacements are not doubled
        // again. % becomes \x25 so loadUrl does not read it as a percent escape. U+2028 and U+2029
        // are escaped because older JavaScript treats them as line ends inside strings. Example:
        // a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("%", "\\x25")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }


    /**
     * Copies the token from "ah_firebase" into regId and, when non-empty, into "registro_firebase"
     * in MyPrefs. With no token, regId becomes null and only a log line is written.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        regId = pref.getString("regId", null);
        Log.e(TAG, "Firebase reg id: " + regId);
        final SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        if (!TextUtils.isEmpty(regId)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("registro_firebase", regId);
            editor.commit();
        }
        else
            Log.e(TAG, "Firebase Reg Id is not received yet!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One receiver is registered under two filters; the single unregister call in onPause
        // removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Pairs with the registrations in onResume, so broadcasts are only received between resume
        // and pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}

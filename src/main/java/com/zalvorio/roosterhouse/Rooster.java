/*
 * Hosts the bundled rooster.html page in a full-screen WebView and links it to the stored session
 * and to Firebase push messages. onCreate copies user data from the intent extras into "MyPrefs",
 * or resets it to "0" on logout. It then subscribes to the "global" topic, reads the Firebase
 * registration id, and configures and loads the WebView. When a page finishes loading, the user id
 * and regId are pushed into it, and the page then either shows a received message or runs a
 * product search. One local broadcast receiver, live only between onResume and onPause, reacts to
 * registration completion and to incoming pushes.
 */
package com.zalvorio.roosterhouse;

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

public class Rooster extends AppCompatActivity {
    WebView mview = null;
    public static final String MyPREFERENCES = "MyPrefs";

    /**
     * The page loaded at the end of onCreate; when extras exist it is set again to the same path.
     */
    public String url = "file:///android_asset/rooster.html";

    /**
     * Search text passed to buscarTipo on page load; it becomes null when the intent has extras
     * but no "texto".
     */
    String texto= "";
    /**
     * Filled by displayFirebaseRegId and injected into the page; it stays null until the token has
     * been saved under "ah_firebase".
     */
    String regId = "";



    /**
     * A single receiver serves both actions; it is created in onCreate and registered only while
     * the activity is resumed.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private static final String TAG = MainActivity.class.getSimpleName();



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // This must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );


        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        setContentView(R.layout.activity_rooster);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            String usuario_id = extras.getString("id");
            String type = extras.getString("type");
            String nombre = extras.getString("nombre");
            String nick = extras.getString("nick");
            texto = extras.getString("texto");
            url = "file:///android_asset/rooster.html";


            // Logout sets every session key to "0", the same value onPageFinished uses as the
            // default user id. This runs before the login block, so an intent carrying both "si"
            // and an id ends with that new id stored.
            if (extras.getString("cerrar_sesion") != null && extras.getString("cerrar_sesion").equals("si")) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                editor.putString("usuario_id", "0");
                editor.putString("pedido_id", "0");
                editor.putString("nombre", "0");
                editor.putString("nick", "0");
                editor.putString("type", "0");
                editor.commit();
            }

            // Only a real id, meaning one that is non-null and not "0", replaces the stored user;
            // nombre, nick and type are written exactly as received.
            if (usuario_id != null && !usuario_id.equals("0")){
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("usuario_id", usuario_id);
                editor.putString("nombre", nombre);
                editor.putString("nick", nick);
                editor.putString("type", type);
                editor.commit();
            }
        }

        // Subscribe to the global topic
        FirebaseMessaging.getInstance().subscribeToTopic("global")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter

                if (intent.getAction().equals("registrationComplete")) {
                    // After registration completes, the code subscribes again and re-reads the
                    // token so that regId and "registro_firebase" catch up.
                    FirebaseMessaging.getInstance().subscribeToTopic("global");

                    displayFirebaseRegId();

                    // checking for push notification
                } else if (intent.getAction().equals("pushNotification")) {
                    // The push text is only logged and shown as a long toast; it is not passed to
                    // the WebView.
                    String message = intent.getStringExtra("message");

                    Log.d(TAG, "Notification main: " + message);


                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };


        // Reads regId before the page loads, so onPageFinished can inject it; if the token is not
        // there yet, regId stays null.
        displayFirebaseRegId();


        mview = findViewById(R.id.webViewRooster);

        mview.addJavascriptInterface(WebAppInterface.getInstance(this.getApplicationContext()), "Android");
        mview.getSettings().setJavaScriptEnabled(true);
        mview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mview.setVerticalScrollBarEnabled(true);
        mview.setHorizontalScrollBarEnabled(true);

        mview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mview.getSettings().setJavaScriptEnabled(true);
        // The call is limited to API 16 and above, where the setting exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            disableUniversalAccess(mview);
        }

        mview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                //DEVUELVO TRUE PARA NOSOTROS ABRIRLO EN EL INTENT Y FALSE PARA USAR POR DEFAULT EL CELULAR

                //ABROO URL EXTERNAS DENTRO DEL PROPIO NAVEGADOR
                if(url != null && url.startsWith("http://") || url.startsWith("https://")) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(i);
                    return true;
                }

                //ABRO LINK DE MAIL USANDO MAILTO:
                if(url.startsWith("mailto:")) {
                    // ACTION_SENDTO with a mailto: URI is answered by email apps.
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(mailIntent);
                    return true;
                }

                //ABRO LINK DE WHATSAPP
                if(url != null && url.startsWith("whatsapp://")) {
                    Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        view.getContext().startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException e) {
                        WebAppInterface.getInstance(getApplicationContext()).emitirAlerta("Whatsapp no se encuentra instalado en tu teléfono");
                    }
                    return true;
                }

                //ENTIENDO QUE EL RESTO DE LOS LINKS SE ABREN DENTRO DE LA APP
                //EL RETORNO DE FALSE ES PORQUE PERMITO A LA WEBVIEW INTERCEPTAR ESAS URL
                return false;
            }

            // Reads the user id fresh from the preferences, defaulting to "0", and builds one
            // immediately run function that calls setUsuario(uid, regId) and then a second page
            // function. For example, uid "12", regId null and texto "pan" produce
            // setUsuario('12','null');buscarTipo('producto','pan').
            public void onPageFinished(WebView view, String url) {

                SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                String uid = sharedpreferences.getString("usuario_id", "0");

                String javascript;
                // A "message" extra on the launching intent selects the notification view; without
                // it, the page runs a product search.
                if (getIntent().getStringExtra("message") != null){
                    String mensaje = getIntent().getStringExtra("message");
                    javascript = "(function() { setUsuario('" + escapeJs(uid) +   "','" + escapeJs(regId) + "');" + "mostrarNotificacion('" + escapeJs(mensaje) + "')})()";
                } else {

                    javascript = "(function() { setUsuario('" + escapeJs(uid) +   "','" + escapeJs(regId) + "');" + "buscarTipo('producto','"+ escapeJs(texto) +"');})()";
                }
                // A javascript: URL runs the script in the current page; every injected value has
                // already gone through escapeJs.
                view.loadUrl("javascript:" + javascript);
            }
        });


        mview.loadUrl(url);
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // String.valueOf turns null into the text "null". Backslashes are doubled first so that
        // the backslashes added by later replacements are not doubled again; for example it's
        // becomes it\'s. The % sign becomes \x25 so that percent sequences are not decoded when
        // the script runs as a javascript: URL, and U+2028 and U+2029 are escaped because they end
        // lines inside JavaScript strings.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("%", "\\x25")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    protected void disableUniversalAccess(WebView wv) {
        try {
            wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } catch (NullPointerException n) {
        }
    }

    // Reads the reg id from shared preferences, logs it
    // and stores it in the app preferences
    private void displayFirebaseRegId() {

        // The token is read from a separate "ah_firebase" file, defaulting to null. A null or
        // empty token leaves the earlier "registro_firebase" value untouched.
        regId = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null);

        Log.e(TAG, "Firebase reg id: " + regId);
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        if (!TextUtils.isEmpty(regId)) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("registro_firebase", regId);
            editor.commit();
        } else {
            Log.e(TAG, "Firebase Reg Id is not received yet!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering here means pushes that arrive while the activity is paused produce no
        // toast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}

/*
 * Shows one push message by loading notificacion.html in a full-screen WebView. When a page
 * finishes, the current client calls the page's mostrarNotificacion with the intent's "message"
 * extra. onCreate installs a client that passes the fixed title Nueva Notificación. onStart,
 * onResume and onPause each replace it with a client that passes the "title" extra instead.
 * Whichever client is set when a load finishes is the one that runs; onResume also clears shown
 * notifications.
 */
package com.zalvorio.roosterhouse;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvorio.roosterhouse.util.NotificationUtils;

public class Notificacion extends AppCompatActivity {

    /**
     * Set in onCreate; the lifecycle methods below use it and rely on onCreate having run first.
     */
    WebView view;
    private static final String TAG = MainActivity.class.getSimpleName();
    public static final String MyPREFERENCES = "MyPrefs" ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_notificacion);
        view = findViewById(R.id.webViewNotificacion);
        // Binds a WebAppInterface built from this activity as the Android object.
        view.addJavascriptInterface(new WebAppInterface(Notificacion.this), "Android");
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        view.setVerticalScrollBarEnabled(true);
        view.setHorizontalScrollBarEnabled(true);

        // The universal-access setting exists from API 16 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            disableUniversalAccess(view);
        }

        view.setWebViewClient(new WebViewClient(){


            @Override
            public void onPageFinished(WebView view, String url) {

                String message =
                    getIntent().getStringExtra("message");
                Log.e(TAG, "Push notification: " + message);
                    view.loadUrl("javascript:mostrarNotificacion('"+escapeJs(message)+"','Nueva Notificación');");


            }
        });

        view.loadUrl("file:///android_asset/notificacion.html");
    }
    /**
     * Copies the token from "ah_firebase" into "registro_firebase" in MyPrefs. With no token it
     * asks the page, through the Android bridge, to show an alert; this needs view to be set.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        Log.e(TAG, "Firebase reg id: " + regId);
        final SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        if (!TextUtils.isEmpty(regId)) {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("registro_firebase", regId);
            editor.commit();
        }
        else
            view.loadUrl("javascript:Android.emitirAlerta('Firebase Reg Id is not received yet!');");
    }

    /**
     * Blocks file pages from reading other origins and swallows a NullPointerException from the
     * settings call.
     */
    protected void disableUniversalAccess(WebView myWebView){
        try{

            myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        catch(NullPointerException ex){

        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Escapes the value for a single-quoted JavaScript string and returns null unchanged.
        // Example: Hola\nmundo with a real line break becomes Hola\\nmundo in the script source.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("%", "\\x25")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Switches to the title-aware client for loads that finish from now on. Example: message
        // Hola and title Aviso give mostrarNotificacion('Hola','Aviso'); a missing title arrives
        // as 'null'.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                String message =
                    getIntent().getStringExtra("message");
                String title =
                    getIntent().getStringExtra("title");
                Log.e(TAG, "Push notification: " + message);
                view.loadUrl("javascript:mostrarNotificacion('" + escapeJs(message) + "','" + escapeJs(title) + "');");


            }
        });



        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }
    @Override
    protected void onPause() {


        super.onPause();
        // Installs the same title-aware client again; it only affects loads that finish after the
        // pause.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                String message =
                        getIntent().getStringExtra("message");
                String title =
                        getIntent().getStringExtra("title");
                Log.e(TAG, "Push notification: " + message);
                view.loadUrl("javascript:mostrarNotificacion('" + escapeJs(message) + "','" + escapeJs(title) + "');");


            }
        });
    }
    @Override
    protected void onStart() {


        super.onStart();
        // Runs after onCreate and before onResume, replacing the fixed-title client with the one
        // that reads the "title" extra.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                String message =
                        getIntent().getStringExtra("message");
                String title =
                        getIntent().getStringExtra("title");
                Log.e(TAG, "Push notification: " + message);
                view.loadUrl("javascript:mostrarNotificacion('" + escapeJs(message) + "','" + escapeJs(title) + "');");


            }
        });
    }
}

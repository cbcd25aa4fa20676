/*
 * Profile screen that loads mis_datos.html in a full-screen WebView with WebAppInterface bound as
 * Android. After each page load it calls the page's retornarUsuarioMisDatos with the user id
 * stored in MyPrefs, or "0" when none is stored. All setup is done once in onCreate, with the
 * window flags requested before setContentView.
 */
package com.zalvorio.roosterhouse;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class MisDatos extends AppCompatActivity {
    WebView mview = null;
    public String texto = "";
    public String producto = "";
    public String usuario = "";
    /**
     * The same preferences file that Inicio writes the session into.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    private static final String TAG = MainActivity.class.getSimpleName();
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

        setContentView(R.layout.activity_mis_datos);

        mview = findViewById(R.id.webViewMisDatos);
        // Page scripts call into the app through the object named Android.
        mview.addJavascriptInterface(WebAppInterface.getInstance(getApplicationContext()), "Android");
        mview.getSettings().setJavaScriptEnabled(true);
        mview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mview.setVerticalScrollBarEnabled(true);
        mview.setHorizontalScrollBarEnabled(true);

        mview.getSettings().setJavaScriptEnabled(true);

        // The universal-access setting exists from API 16 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            disableUniversalAccess(mview);
        }

        // No link handling is defined, so every navigation stays inside this WebView and triggers
        // the callback again.
        mview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Preferences are read on each load. Example: with user 12 stored, the injected
                // call is retornarUsuarioMisDatos('12').
                final SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                String usuario_id = prefs.getString("usuario_id", "0");
                view.loadUrl("javascript:(function() { " +
                    "retornarUsuarioMisDatos('"+escapeJs(usuario_id)+"');" +
                "})()");
            }
        });
        mview.loadUrl("file:///android_asset/mis_datos.html");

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
        // Example: % becomes \x25 so loadUrl keeps it literal.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("%", "\\x25")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}

/*
 * Shows the signup page bundled in the app's assets inside a full-screen WebView, with JavaScript
 * enabled. Page scripts can reach an object from WebAppInterface.getInstance under the global name
 * "Android". All setup runs in onCreate, where the window flags come before setContentView.
 * Universal file access is turned off once the page settings allow it.
 */
package com.zalvorio.roosterhouse;

import android.content.BroadcastReceiver;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Registro extends AppCompatActivity {
    WebView mview = null;
    public static final String MyPREFERENCES = "MyPrefs";

    public String texto = "";
    public String producto = "";
    public String usuario = "";


    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private static final String TAG = MainActivity.class.getSimpleName();



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws, so the title and
        // fullscreen flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_registro);

        mview = findViewById(R.id.webViewRegistro);

        // The bridge instance is taken from the application context, not the activity, so it is
        // not tied to this screen's lifetime.
        mview.addJavascriptInterface(WebAppInterface.getInstance(this.getApplicationContext()), "Android");
        mview.getSettings().setJavaScriptEnabled(true);
        mview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mview.setVerticalScrollBarEnabled(true);
        mview.setHorizontalScrollBarEnabled(true);

        mview.getSettings().setJavaScriptEnabled(true);
        // setAllowUniversalAccessFromFileURLs exists from API 16 (JELLY_BEAN), so older devices
        // skip the call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            disableUniversalAccess(mview);
        }



        mview.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                // Runs an empty script after each page load; it changes nothing in the page.
                view.loadUrl("javascript:(function() { })()");
            }
        });



        mview.loadUrl("file:///android_asset/signup.html");

    }
    protected void disableUniversalAccess(WebView wv) {
        try {
            wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } catch (NullPointerException n) {
        }
    }
}

/*
 * Login screen that loads login.html into a WebView, with JavaScript on and WebAppInterface bound
 * as Android. Unlike the other screens it keeps the title and status bars. After each load it
 * injects only an empty function, so the page receives no session data.
 */
package com.zalvorio.roosterhouse;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Login extends AppCompatActivity {
    WebView mview = null;
    public String texto = "";
    public String producto = "";
    public String usuario = "";
    public static final String MyPREFERENCES = "MyPrefs" ;
    private static final String TAG = MainActivity.class.getSimpleName();
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        mview = findViewById(R.id.webViewLogin);
        // Page scripts reach the app through the object named Android.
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

        mview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs an empty, immediately invoked function after each page load.
                view.loadUrl("javascript:(function() { " +

                        "})()");
            }
        });
        mview.loadUrl("file:///android_asset/login.html");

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

}

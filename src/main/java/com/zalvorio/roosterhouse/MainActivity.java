/*
 * Splash screen that shows start.html in a full-screen WebView for three seconds, then opens
 * Inicio and finishes itself. The wait happens on a background thread so the UI thread stays free.
 * isFinishing is checked after the wait, so leaving the splash early with back does not open
 * Inicio.
 */
package com.zalvorio.roosterhouse;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    public static final String MyPREFERENCES = "MyPrefs" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        WebView view = findViewById(R.id.webViewMain);
        // Binds a WebAppInterface built from this activity, rather than the getInstance call the
        // other screens use.
        view.addJavascriptInterface(new WebAppInterface(MainActivity.this), "Android");
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        view.setVerticalScrollBarEnabled(true);
        view.setHorizontalScrollBarEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            disableUniversalAccess(view);
        }
        // The WebView does not store form data typed into the page.
        view.getSettings().setSaveFormData(false);
        view.loadUrl("file:///android_asset/start.html");

        // startActivity and finish are called from this thread after the sleep.
        Thread splash = new Thread(){
            @Override
            public void run() {
                try {
                    sleep(3000); // 3 sec splashscreen

                    if (!isFinishing()) { // not when the splash was left with back
                        Intent main = new Intent(getApplicationContext(), Inicio.class);
                        startActivity(main);
                        finish(); // do not go back
                    }
                } catch (InterruptedException e) {
                    // An interrupt skips the jump to Inicio and only prints the trace, so the
                    // splash stays on screen.
                    e.printStackTrace();
                }
            }
        };

        splash.start();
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

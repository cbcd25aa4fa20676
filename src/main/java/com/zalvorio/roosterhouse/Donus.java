/*
 * Shows donus.html in a full-screen WebView and, once each page load finishes, searches it for
 * products matching the "texto" intent extra. That happens through buscarTipo('producto', texto),
 * after setting the user and order ids read from the "MyPrefs" preferences. Link taps are routed
 * before loading: web and mailto links go to outside apps, whatsapp links go to WhatsApp with an
 * alert when it is missing, and all other URLs stay in the WebView. The WebAppInterface singleton
 * is shared with page scripts as "Android" and also issues that alert.
 */
package com.zalvorio.roosterhouse;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Donus extends AppCompatActivity {

    WebView mview = null;
    private static final String TAG = "MainActivity";
    public static final String MyPREFERENCES = "MyPrefs";
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Holds an asset URL, but onCreate loads donus.html directly and does not read this field.
     */
    public String url = "file:///android_asset/index.html";
    String texto="", regId="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_donus);
        mview = findViewById(R.id.webViewDonus);
        mview.addJavascriptInterface(WebAppInterface.getInstance(getApplicationContext()), "Android");
        WebSettings webSettings = mview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        
        
        mview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mview.setVerticalScrollBarEnabled(true);
        mview.setHorizontalScrollBarEnabled(true);
        // texto keeps its initial "" when no extras arrive, and in that case buscarTipo receives
        // an empty search term.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            texto = extras.getString("texto");
        }
        mview.getSettings().setJavaScriptEnabled(true);
        // The call is skipped below API 16, where setAllowUniversalAccessFromFileURLs is not
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            disableUniversalAccess(mview);
        }

        mview.setWebViewClient(new WebViewClient() {
            // A true result consumes the URL so the WebView does not load it, while false lets the
            // WebView navigate normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both http and https links are handed to an external viewer through ACTION_VIEW
                // in a new task.
                if ((url != null && url.startsWith("http://")) || url.startsWith("https://") ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    return true;
                }
                else if ((url != null && url.startsWith("whatsapp://"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        WebAppInterface.getInstance(getApplicationContext()).emitirAlerta("Whatsapp no se encuentra instalado en tu teléfono");
                    }
                    return true;
                }else {
                    return false;
                }
            }
            @Override
            public void onPageFinished(WebView view, String url)  {
                SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                
                // Both ids default to "0" when never stored, and they are escaped because they end
                // up inside quoted JavaScript strings.
                String usuario_id=Inicio.escapeJs(sharedpreferences.getString("usuario_id", "0"));
                String pedido_id=Inicio.escapeJs(sharedpreferences.getString("pedido_id", "0"));

                // With texto "rosca" the script runs setUsuario, then setPedido, then
                // buscarTipo('producto','rosca'), and finally listarLineasPedido with the order
                // id.
                view.loadUrl("javascript:(function() { setUsuario('"+usuario_id+"');setPedido('"+pedido_id+"');buscarTipo('producto','"+Inicio.escapeJs(texto)+"');listarLineasPedido('"+pedido_id+"');})()");
            }
        });

        // Loading starts only after the client is set, so the first onPageFinished already runs
        // the injection.
        mview.loadUrl("file:///android_asset/donus.html");
    }

    protected void disableUniversalAccess(WebView mWebView){
        try {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } catch (NullPointerException e) {}
    }
}

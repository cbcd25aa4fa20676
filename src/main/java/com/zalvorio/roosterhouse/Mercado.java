/*
 * Market screen that loads mercado.html in a full-screen WebView and takes an optional "texto"
 * extra as search text. Links are routed exactly as in Inicio: web links to a viewer, mailto to a
 * mail app, whatsapp with an alert fallback. After each page load it reads usuario_id and
 * pedido_id from MyPrefs and calls setUsuario, setPedido, buscarTipo and listarLineasPedido, in
 * that order.
 */
package com.zalvorio.roosterhouse;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Mercado extends AppCompatActivity {
    WebView mview = null;
    public String url = "file:///android_asset/index.html";
    /**
     * Becomes null if extras exist without "texto"; escapeJs then passes null through and the
     * script receives 'null'.
     */
    String texto = "";
    public static final String MyPREFERENCES = "MyPrefs" ;

    String regId = "";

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

        setContentView(R.layout.activity_mercado);

        mview = findViewById(R.id.webViewMercado);
        mview.addJavascriptInterface(WebAppInterface.getInstance(getApplicationContext()), "Android");
        mview.getSettings().setJavaScriptEnabled(true);
        mview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mview.setVerticalScrollBarEnabled(true);
        mview.setHorizontalScrollBarEnabled(true);


        // Read before loadUrl, so texto is set by the time onPageFinished runs.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            texto = extras.getString("texto");

        }

        mview.getSettings().setJavaScriptEnabled(true);

        // The universal-access setting exists from API 16 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            disableUniversalAccess(mview);
        }

        mview.setWebViewClient(new WebViewClient(){
            // Returning true consumes the link so the WebView does not load it; anything else,
            // such as file pages, loads in place.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if((url != null && url.startsWith("http://")) || url.startsWith("https://")) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(myIntent);
                    return true;
                }
                if (url.startsWith("mailto:")) {
                    Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(myIntent);
                    return true;
                }
                if ((url != null && url.startsWith("whatsapp://"))) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // When no app handles the whatsapp scheme, the user gets an alert through
                    // WebAppInterface and the link is still consumed.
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
                // pedido_id defaults to "0" like usuario_id, and Inicio's logout resets both to
                // "0". Example: user 7 with no order and no text yields
                // setUsuario('7');setPedido('0');buscarTipo('producto','');listarLineasPedido('0').
                final SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                String usuario_id = prefs.getString("usuario_id", "0");
                String pedido_id = prefs.getString("pedido_id", "0");
                view.loadUrl("javascript:(function() { setUsuario('" + escapeJs(usuario_id) + "');setPedido('" + escapeJs(pedido_id) +"');buscarTipo('producto','"+escapeJs(texto)+"');listarLineasPedido('"+escapeJs(pedido_id)+"');" +
                        "})()");
            }
        });
        mview.loadUrl("file:///android_asset/mercado.html");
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
        // Returns null unchanged. Backslashes are doubled before quotes are escaped, so an input
        // of 5' becomes 5\' rather than 5\\'.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("%", "\\x25")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}

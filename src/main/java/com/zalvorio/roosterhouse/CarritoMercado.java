/*
 * Shows the cart page cart_mercado.html in a full-screen WebView, with the shared WebAppInterface
 * reachable from page JavaScript as "Android". onPageFinished reads the user and order ids from
 * the "MyPrefs" preferences on each load. It then calls page functions with those ids, so the page
 * is filled with data only after the HTML has fully loaded.
 */
package com.zalvorio.roosterhouse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class CarritoMercado extends AppCompatActivity {

    WebView mview = null;
    private static final String TAG = "MainActivity";
    public static final String MyPREFERENCES = "MyPrefs";
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    public String texto = "", producto = "",usuario="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call has to come before setContentView; adding content first makes the window
        // feature request fail.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_carrito_mercado);
        mview = findViewById(R.id.webViewCarritoMercado);
        // The singleton is obtained with the application context and is attached under the
        // JavaScript name "Android".
        mview.addJavascriptInterface(WebAppInterface.getInstance(getApplicationContext()), "Android");
        WebSettings webSettings = mview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        mview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mview.setVerticalScrollBarEnabled(true);
        mview.setHorizontalScrollBarEnabled(true);
        mview.getSettings().setJavaScriptEnabled(true);

        // Below API 16 the method setAllowUniversalAccessFromFileURLs does not exist, so the call
        // is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            disableUniversalAccess(mview);
        }

        mview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)  {
                SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

                // Absent preference keys yield "0". For example, an order never started leads to
                // listarLineasPedidoCarrito('0'). The ids are escaped before being quoted in the
                // script.
                String usuario_id=Inicio.escapeJs(sharedpreferences.getString("usuario_id", "0"));
                String pedido_id=Inicio.escapeJs(sharedpreferences.getString("pedido_id", "0"));

                // One immediately invoked function runs all six page calls in sequence, with
                // setUsuario and setPedido first.
                view.loadUrl("javascript:(function() { setUsuario('"+usuario_id+"');setPedido('"+pedido_id+"');listarLineasPedidoCarrito('"+pedido_id+"');retornarUsuarioCart();retornarUsuario();listarLineasPedido66('"+pedido_id+"');})()");
            }
        });

        mview.loadUrl("file:///android_asset/cart_mercado.html");


    }

    protected void disableUniversalAccess(WebView mWebView){
        try {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } catch (NullPointerException e) {}
    }
}

/*
 * Exposes native Android actions to JavaScript running in a WebView. Each annotated method does
 * one of these: starts an activity by a custom action string (often with string extras), reads or
 * writes string values in the private "MyPrefs" preferences file, returns the current local time
 * as text, shows a toast, hands text to an external app, or sends an SMS. The preferences keys
 * "pedido_id" and "identificador_id" are written by the setters and read back by the matching
 * getters. The keys "usuario_id", "estado" and "grupo_generador" are only read here. All calls go
 * through the single instance held by getInstance and its stored Context.
 */
package com.zalvorio.roosterhouse;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WebAppInterface {


    /**
     * Name of the preferences file shared by every read and write below. Renaming it makes
     * previously stored values invisible, and the getters fall back to their defaults.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * Reassigned on each preferences access rather than cached, so it only holds whichever
     * instance was fetched last.
     */
    SharedPreferences sharedpreferences;
    /**
     * Context used for toasts, preferences and every startActivity call. Through getInstance it is
     * the Context passed on the first call.
     */
    Context mContext;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static WebAppInterface instance = null;

    /**
     * Package-private, so code outside this package must go through getInstance.
     */
    WebAppInterface(Context c) {
        mContext = c;
    }

    /**
     * After the first call the argument is ignored: the first Context passed is reused for every
     * later caller.
     */
    public static WebAppInterface getInstance(Context mContext){
        if(instance == null) {
            instance = new WebAppInterface(mContext);
        }
        return instance;
    }


    @JavascriptInterface
    public void emitirAlerta(String str){
        // LENGTH_LONG keeps the message on screen for the platform's long toast duration. The
        // other methods reuse this to report failures to the user.
        Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void setPedido(String valor) {
        // commit writes synchronously and blocks the calling thread until the value is stored, so
        // a later getPedidoInterno call sees it.
        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("pedido_id", valor);
        editor.commit();
    }

    @JavascriptInterface
    public void setIdentificador(String valor) {
        // Same pattern as setPedido but under the "identificador_id" key; the two values are
        // stored independently.
        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("identificador_id", valor);
        editor.commit();
    }

    @JavascriptInterface
    public String getPedidoInterno() {
        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Returns "0" when nothing was ever stored, so a caller cannot tell "unset" apart from a
        // stored "0".
        return sharedpreferences.getString("pedido_id", "0");
    }

    @JavascriptInterface
    public String getIdentificadorInterno() {
        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Same default rule as getPedidoInterno: an unset key reads as "0".
        return sharedpreferences.getString("identificador_id", "0");
    }

    @JavascriptInterface
    public void irInvitar(){
        // Implicit intent resolved only by its action string. If no installed activity declares
        // this action, startActivity throws ActivityNotFoundException, and nothing here catches
        // it.
        Intent intent = new Intent("com.zalvorio.roosterhouse.Invitar");
        // FLAG_ACTIVITY_NEW_TASK lets the launch work when mContext is not an Activity. The same
        // launch pattern repeats in most methods below.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irCarrito(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Carrito");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irCarritoMercado(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.CarritoMercado");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irCarritoDonUs(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.CarritoDonas");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irHistoricos(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Historial");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irCategorias(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Categorias");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irTiendas(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Tiendas");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irRegistro(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Registro");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irRegistrarComercio(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.RegistroComercio");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irResetPassword(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.ResetPassword");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irContacto(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Contacto");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irLoginGoogle(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Google_Login");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irBuscar(String texto, String flag){
        // Uses the same action as irInicio, cargarSesionUsuario and cerrarSesion; the receiver can
        // tell them apart only by the extras. A search sends cerrar_sesion "no" and id "0", plus
        // the text and the "tipo" flag.
        Intent intent = new Intent("com.zalvorio.roosterhouse.Inicio");
        intent.putExtra("cerrar_sesion", "no");
        intent.putExtra("id", "0");
        intent.putExtra("texto",texto);
        intent.putExtra("tipo",flag);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irBuscarMercado(String texto, String flag){
        // Mirrors irBuscar with the same four extras, but targets the Mercado action instead of
        // Inicio.
        Intent intent = new Intent("com.zalvorio.roosterhouse.Mercado");
        intent.putExtra("cerrar_sesion", "no");
        intent.putExtra("id", "0");
        intent.putExtra("texto",texto);
        intent.putExtra("tipo",flag);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void recetasUsuario(String usuario){
        // Action outside this package's action prefix; it resolves only if some installed activity
        // declares it. Empty texto and categoria leave the user filter as the only criterion.
        Intent intent = new Intent("com.zalvorio.receteanding.Busqueda");
        intent.putExtra("usuario", usuario);
        intent.putExtra("texto", "");
        intent.putExtra("categoria", "");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void verComentarios(String modo){
        // The modo string is passed through unchanged as the only extra.
        Intent intent = new Intent("com.zalvorio.receteanding.Comentarios");
        intent.putExtra("modo", modo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irNotificaciones(){
        Intent intent = new Intent("com.zalvorio.receteanding.Notificaciones");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irSiguiendo(){
        Intent intent = new Intent("com.zalvorio.receteanding.Seguidores");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irTerminos(){
        // irTerminos, irMunicipio and irPoliticas share this one action. They differ only in the
        // "contenido" extra ("29", "31", "30"), which the receiving activity must interpret.
        Intent intent = new Intent("com.zalvorio.roosterhouse.Contenido");
        intent.putExtra("contenido", "29");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irMunicipio(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Contenido");
        intent.putExtra("contenido", "31");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irPoliticas(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Contenido");
        intent.putExtra("contenido", "30");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irLogin(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Login");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irInicio(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Inicio");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irInicioRooster(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Rooster");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irMercado(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Mercado");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irDonUS(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Donus");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void cargarSesionUsuario(String id, String type, String nombre, String nick ){
        // Starts Inicio with the four session fields from the page, plus empty texto and
        // cerrar_sesion "no", so the receiver treats it as a login rather than a logout.
        Intent intent = new Intent("com.zalvorio.roosterhouse.Inicio");
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("nombre", nombre);
        intent.putExtra("nick", nick);
        intent.putExtra("texto", "");
        intent.putExtra("cerrar_sesion", "no");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irReceta(String receta){
        Intent intent = new Intent("com.zalvorio.receteanding.FichaReceta");
        intent.putExtra("receta", receta);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irCrearReceta(){
        // Shares its action with irModificarReceta. An empty "receta" extra here versus a given id
        // there is what separates creating from editing.
        Intent intent = new Intent("com.zalvorio.receteanding.Mantenimiento_Receta");
        intent.putExtra("receta", "");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irMisRecetas(){

        // Reads the user id from preferences, defaulting to "0", then sends the same extras as
        // recetasUsuario. For example, a stored "57" behaves like recetasUsuario("57").
        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String user = sharedpreferences.getString("usuario_id", "0");
        Intent intent = new Intent("com.zalvorio.receteanding.Busqueda");
        intent.putExtra("usuario", user);
        intent.putExtra("texto", "");
        intent.putExtra("categoria", "");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irModificarReceta(String receta){
        Intent intent = new Intent("com.zalvorio.receteanding.Mantenimiento_Receta");
        intent.putExtra("receta", receta);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irRecetasMeGustan(){
        // irRecetasMeGustan and irRecetasGuardadas open the same action and differ only in texto:
        // "m" here, "g" below.
        Intent intent = new Intent("com.zalvorio.receteanding.RecetasGuardadasMg");
        intent.putExtra("texto", "m");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irRecetasGuardadas(){
        Intent intent = new Intent("com.zalvorio.receteanding.RecetasGuardadasMg");
        intent.putExtra("texto", "g");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irDetalleCategoria(String categoria){
        Intent intent = new Intent("com.zalvorio.roosterhouse.DetalleCategoria");
        intent.putExtra("categoria", categoria);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irDetalleCategoria2(String categoria, String tienda){
        // Like irDetalleCategoria, but also passes the tienda so the target can narrow to one
        // store's category.
        Intent intent = new Intent("com.zalvorio.roosterhouse.DetalleCategoria2");
        intent.putExtra("categoria", categoria);
        intent.putExtra("tienda", tienda);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irDetalleTienda(String tienda){
        Intent intent = new Intent("com.zalvorio.roosterhouse.DetalleTienda");
        intent.putExtra("tienda", tienda);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void openWhatsApp(String telefono, String mensaje){
        // The "+" is added here, so telefono must be digits with the country code and no leading
        // plus. For example, "15550001111" becomes "smsto:+15550001111".
        Uri uri = Uri.parse("smsto:+" + telefono);
        Intent whatsappIntent = new Intent(Intent.ACTION_SENDTO, uri);
        whatsappIntent.putExtra("sms_body", mensaje);
        whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setPackage restricts resolution to WhatsApp. If it is not installed, startActivity
        // throws ActivityNotFoundException, and unlike the one-argument overload this method has
        // no catch.
        whatsappIntent.setPackage("com.whatsapp");
        mContext.startActivity(whatsappIntent);
    }



    @JavascriptInterface
    public void irDetalle(String producto){
        Intent intent = new Intent("com.zalvorio.roosterhouse.Detalle");
        intent.putExtra("producto", producto);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irMisDatos(){
        Intent intent = new Intent("com.zalvorio.roosterhouse.MisDatos");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public String getFechaCompleta(){
        // Builds a new formatter per call because SimpleDateFormat is not thread-safe. Uses the
        // device's default time zone and locale, giving text such as four-digit year, month, day,
        // then 24-hour time with seconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }

    @JavascriptInterface
    public String getFecha(){
        // Date only, same pattern prefix and zero-padding as getFechaCompleta.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date());
    }

    @JavascriptInterface
    public String getHoras(){
        // "HH" gives the 24-hour value zero-padded to two digits, "00" to "23". Each call reads
        // the clock on its own, so separate getHoras and getMinutos calls that straddle an hour
        // change can come from different moments.
        SimpleDateFormat df = new SimpleDateFormat("HH");
        return df.format(new Date());
    }

    @JavascriptInterface
    public String getMinutos(){
        // "mm" gives the minute zero-padded, "00" to "59".
        SimpleDateFormat df = new SimpleDateFormat("mm");
        return df.format(new Date());
    }

    @JavascriptInterface
    public void abrirWase(String latitud, String longitud){
        String wazeUrl = "waze://?ll=" + latitud + ", " + longitud + "&navigate=yes";
        // If no app handles the waze scheme, startActivity throws, and nothing here catches it.
        Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wazeUrl));
        wazeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(wazeIntent);
    }

    @JavascriptInterface
    public void irSeleccionVehiculo(){

        // Three stored values feed the extras below, with defaults "0", "0" and "8888" when unset.
        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String id = sharedpreferences.getString("usuario_id", "0");
        String status = sharedpreferences.getString("estado", "0");
        String cat = sharedpreferences.getString("grupo_generador", "8888");

        // Action with another namespace: the email and password extras are sent empty, with
        // recordarme "0", type "app" and cerrar_sesion "no".
        Intent intent=new Intent("sitiosweburuguay.remisat.SeleccionCategoria");
        intent.putExtra("id",id);
        intent.putExtra("type","app");
        intent.putExtra("recordarme", "0");
        intent.putExtra("usuario_email", "");
        intent.putExtra("usuario_password", "");
        intent.putExtra("cerrar_sesion", "no");
        intent.putExtra("grupo_generador", cat);
        intent.putExtra("estado", status);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irBusquedaClientes(){
        // Launches with no extras and no flags added.
        Intent intent=new Intent("sitiosweburuguay.remisat.BusquedaClientes");
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irModificarDatos(){
        // Launches with no extras and no flags added.
        Intent intent=new Intent("zalvorio.veniya.ModificarDatos");
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public boolean cerrarSesion() {

        // Same Inicio action as a login, but cerrar_sesion "si" with id "0" and empty texto tells
        // the receiver to end the session.
        Intent removeIntent = new Intent("com.zalvorio.roosterhouse.Inicio");
        removeIntent.putExtra("cerrar_sesion", "si");
        removeIntent.putExtra("texto", "");
        removeIntent.putExtra("id", "0");
        removeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(removeIntent);

        // Always true once startActivity returns; it means only that the launch was requested. If
        // startActivity throws, the exception propagates and nothing is returned.
        return true;
    }

    @JavascriptInterface
    public void irLoginFacebook(){

        // Plain launch with FLAG_ACTIVITY_NEW_TASK and no extras.
        Intent intent = new Intent("com.zalvorio.roosterhouse.FacebookLogin");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void irContenido(String html){

        // The whole html string travels as one intent extra, and no flags are added to this
        // launch.
        Intent intent = new Intent("sitiosweburuguay.remisat.Inicio");
        intent.putExtra("html", html);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void enviarSMS(String mensaje){

        // Every message goes to the one fixed destination passed here; the page supplies only the
        // text.
        sendSMS("090000000", mensaje);
    }

    /**
     * Needs the SEND_SMS permission to be granted, otherwise the platform rejects the send.
     */
    private void sendSMS(String phoneNumber, String message)
    {
        // Request code 0 with the same action matches any earlier PendingIntent with that action,
        // so calls share one. When sending finishes, it fires an ACTION_SMS_SENT broadcast, which
        // SmsResultReceiver checks for.
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
                new Intent(ACTION_SMS_SENT), 0);

        SmsManager sms = SmsManager.getDefault();
        // Passing null as the delivery intent means no delivery broadcast is requested, so
        // ACTION_SMS_DELIVERED is not triggered by this send.
        sms.sendTextMessage(phoneNumber, null, message, sentPI, null);
    }


    @JavascriptInterface
    public void openWhatsApp(String id_receta){
        // The two catch blocks split failures: NameNotFoundException from the package check gives
        // the "not installed" toast, and any other exception, such as a failing startActivity,
        // gives the auto-start toast.
        PackageManager pm= mContext.getPackageManager();
        try {
            // id_receta is inserted into the query text without encoding, so characters such as
            // spaces or "&" in it change the shared text.
            Uri uri = Uri.parse("https://api.whatsapp.com/send?text=https%3A//recipes.example/index.php/site_controller/verReceta/"+id_receta+"  RECETEANDING-Visita%20Receteanding%20cocinando%20con%20amor");
            // throws NameNotFoundException when WhatsApp is not installed
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            // No setPackage here, so the https link can resolve to WhatsApp or to any browser that
            // handles it.
            Intent waIntent = new Intent(Intent.ACTION_VIEW);

            waIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            waIntent.setData(uri);

            mContext.startActivity(waIntent);


        } catch (PackageManager.NameNotFoundException e) {
            emitirAlerta("Whatsapp no se encuentra instalado en tu teléfono");

            e.printStackTrace();
        } catch (Exception e) {
            emitirAlerta("Whatsapp no está configurado para auto inicio, por favor modifiquelos desde Configuración->Manejador de Aplciaciones->Inicio Automático");
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openTwitter(String texto){
        // texto goes into the status query unencoded; Uri.parse does not escape it, so spaces or
        // "&" reach the URL as typed.
        String twitterURL="https://twitter.com/home?status="+texto;

        PackageManager pm= mContext.getPackageManager();
        try {
            // Toasts the raw text before the installation check, so it shows even when the "not
            // installed" alert follows.
            emitirAlerta(texto);
            // throws NameNotFoundException when Twitter is not installed
            pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            // Opens an https link, which can resolve to the Twitter app or to a browser; the
            // installation check above only gates whether it is tried.
            Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
            twitterIntent.setData(Uri.parse(twitterURL));
            twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(twitterIntent);


        } catch (PackageManager.NameNotFoundException e) {
            emitirAlerta("Twitter no se encuentra instalado en tu teléfono");

            e.printStackTrace();
        } catch (Exception e) {
            emitirAlerta("Twitter no está configurado para auto inicio, por favor modifiquelos desde Configuración->Manejador de Aplciaciones->Inicio Automático");
            e.printStackTrace();
        }
    }

    /**
     * Action strings shared by the SMS PendingIntent and SmsResultReceiver; both sides must use
     * the same string for the broadcast to match.
     */
    public static final String ACTION_SMS_SENT="com.sitioswu.perdidos.ObjetoEnviado" ;
    public static final String ACTION_SMS_DELIVERED="com.sitioswu.perdidos.ObjetoEntregado" ;

    /**
     * Inner (non-static) receiver, so it can only be constructed through an enclosing
     * WebAppInterface instance. It branches on which SMS action arrived.
     */
    public class SmsResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getResultCode reports the outcome that the sender attached to the broadcast, for
            // example Activity.RESULT_OK when the SMS left the device.
            String action = intent.getAction();
            if (action.equals( ACTION_SMS_SENT )) {
                // Capturamos el resultado del envio del sms
                getResultCode();
            }
            else if (action.equals( ACTION_SMS_DELIVERED )) {
                // Capturamos el resultado del envio del sms
                getResultCode();
            }
        }
    }


}

package com.lanrelor.phonegap.plugins.Analytics;

import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class Analytics extends CordovaPlugin {
    public static final String OP_INIT = "init";
    public static final String OP_TRACK_SCREEN = "trackScreen";
    public static final String OP_TRACK_SOCIAL = "trackSocial";
    public static final String OP_TRACK_EVENT = "trackEvent";

    private final String LOG_TAG = "ANALYTICS_PLUGIN";
    private String deviceID;
    private Tracker tracker;
    private String gUID;

    /**
     * Main plugin method which receives the parameters and distributes into the proper functions.
     *
     * @param action
     * @param args
     * @param callback
     * @return
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callback) {
        boolean exito = false;
        Log.i(LOG_TAG,"EXECUTE: "+action);

        if(action.equals(OP_INIT)){
            // optString returns "" for a missing argument, never null, so the empty checks are the
            // ones that matter.
            exito = initTracker(args.optString(0),callback);
        } else if(action.equals(OP_TRACK_SCREEN)){
            exito = trackScreen(args.optString(0),callback);
        } else if(action.equals(OP_TRACK_SOCIAL)){
            exito = trackSocial(args,callback);
        }  else if(action.equals(OP_TRACK_EVENT)){
            exito = trackEvent(args,callback);
        } else {
            callback.error("Operacion no encontrada.");
        }

        // false tells Cordova the action was not handled; for unknown actions an error has already
        // been sent on the callback.
        return exito;
    }

    /**
     * Initialize tracker
     * @param uid
     * @param callback
     * @return
     */
    private boolean initTracker(String uid,CallbackContext callback){
        boolean exito = false;

        deviceID = Settings.Secure.getString(cordova.getActivity().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Log.i(LOG_TAG,"DEVICE ID: "+deviceID);

        if(uid==null || uid.length()==0){
            callback.error("Valor UID inválido: "+uid);
        } else {
            if(gUID != null){
                callback.error("UID ya inicializado.");
            } else {
                Log.i(LOG_TAG,"INIT TRACKER: "+uid);

                // Once gUID is set, a later init is rejected with "UID ya inicializado."
                gUID = uid;
                // The tracker is created on a pool thread and execute returns true before it
                // exists, so a track call made right after init can still get the "not
                // initialized" error.
                cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                        tracker = GoogleAnalytics.getInstance(cordova.getActivity()).newTracker(gUID);
                        // Automatic activity tracking is off, so screens are reported only through
                        // trackScreen.
                        tracker.enableAutoActivityTracking(false);
                        callback.success("Inicialización realizada con exito");
                    }
                });
                exito = true;
            }
        }
        return exito;
    }

    /**
     * Send single screen on start track.
     *
     * @param screenName
     * @param callback
     * @return
     */
    private boolean trackScreen(String screenName, CallbackContext callback){
        boolean exito = false;

        if(tracker==null){
            callback.error("No se ha inicializado el tracker. Debe iniciarse antes de realizar ningun track.");
        } else {
            if(screenName ==null || screenName.length()<=0){
                callback.error("View no válida. Vacia o null.");
            } else {
                Log.d(LOG_TAG,"TRACK SCREEN: "+screenName);

                tracker.setScreenName(screenName);
                // The screen name stays set on the tracker and is attached to later hits until
                // changed.
                tracker.send(new HitBuilders.AppViewBuilder().build());

                callback.success("Pantalla enviada con exito: "+screenName);
                exito = true;
            }
        }
        return exito;

    }

    /**
     * Track social event.
     *
     * @param extra Data map of social network, action and target.
     * @param callback
     * @return
     */
    private boolean trackSocial(JSONArray extra,CallbackContext callback){
        boolean exito = false;
        if(tracker==null){
            callback.error("No se ha inicializado el tracker. Debe iniciarse antes de realizar ningun track.");
        } else {
            String social_network = extra.optString(0);
            String social_action = extra.optString(1);
            String target = extra.optString(2);

            // Network, action and target must all be non-empty; a missing entry arrives as "".
            if( social_action==null || social_network==null || target==null ||
                    social_action.equals("") || "".equals(social_action) || "".equals(target) ||
                    social_action.length()==0 || social_network.length()==0 || target.length()==0   ){
                callback.error("Parámetros no válidos.");
            } else {
                tracker.send(new HitBuilders.SocialBuilder()
                        .setNetwork(social_network)
                        .setAction(social_action)
                        .setTarget(target)
                        .build()
                );
                callback.success("Track social enviado con exito.");
                exito = true;
            }
        }
        return exito;
    }

    /**
     * Track event.
     *
     * @param extra Data array of category, action and label.
     * @param callback
     * @return
     */
    private boolean trackEvent(JSONArray extra,CallbackContext callback){
        boolean exito = false;
        if(tracker==null){
            callback.error("No se ha inicializado el tracker. Debe iniciarse antes de realizar ningun track.");
        } else {
            String category = extra.optString(0);
            String action = extra.optString(1);
            String label = extra.optString(2);

            // Only category and action are required; an empty label is still sent.
            if( category == null || action==null ||
                    category.length()==0 || action.length()==0  ){
                callback.error("Category/action invalidos.");
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
                callback.success("Evento enviado con exito.");
                exito = true;
            }
        }
        return exito;
    }

    /**
     * Track commerce event.
     *
     * @param data
     * @param callback
     * @return
     */
    private boolean trackCommerce(JSONObject data,CallbackContext callback){
        boolean exito;
        // The ID joins ANDROID_ID and epoch millis, e.g. deviceID "a1" at 1400000000000 gives
        // "a1_1400000000000"; before initTracker, deviceID is null and the ID starts with "null_".
        String transactionId = deviceID+"_"+System.currentTimeMillis();
        Log.i(LOG_TAG,"TRANSACTION ID: "+transactionId);

        // Create the transaction and add it to the tracker.
        Map<String, String> transaction = new HitBuilders.TransactionBuilder()
                .setTransactionId(transactionId)  // (String) (Required) Unique transaction ID.
                .setAffiliation("app-movil")  // (String) Affiliation or store name.
                .setRevenue(1.00)  // (double) Order revenue (including tax and shipping).
                .setTax(0.00)  // (double) Total tax.
                .setShipping(0.00)  // (double) Total shipping.
                .build();
        sendTransactionInfo(transaction);

        try {
            // Build the item belonging to the transaction.
            Map<String, String> transactionItem = new HitBuilders.ItemBuilder()
                    .setTransactionId(transactionId)  // (String) (Required) Unique transaction ID
                    .setName(data.optString("producto"))  // (String) Product name.
                    .setSku(data.optString("sku"))  // (String) Product code.
                    .setCategory(data.optString("categoria"))  // (String) Product category.
                    .setPrice(data.optInt("precio"))  // (double) Product unit price.
                    .setQuantity(data.optInt("cantidad"))  // (long) Product quantity.
                    .build();

            // Note that only the transaction ID is passed here, not a transaction object returned by a prior call to build().
            sendTransactionInfo(transactionItem);
            callback.success("Datos enviados correctamente.");
            exito = true;
        } catch (Exception e){
            Log.e(LOG_TAG, "Exception sending transaction.");
            callback.error("Error al enviar transacción");
            exito = false;
        }
        return exito;
    }


    /**
     * Sending transaction
     *
     * @param hit
     */
    private void sendTransactionInfo(Map<String, String> hit){
        // tracker must already be initialized here.
        tracker.send(hit);
    }
}

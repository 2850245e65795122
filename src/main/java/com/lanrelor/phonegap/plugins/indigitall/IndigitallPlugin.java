package com.lanrelor.phonegap.plugins.indigitall;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.lanrelor.indigitall.Indigitall;
import com.lanrelor.indigitall.exception.IndigitallException;
import com.lanrelor.indigitall.helper.IndigitallResponseIntentFilter;
import com.lanrelor.indigitall.modelo.IndigitallPush;
import com.lanrelor.indigitall.modelo.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndigitallPlugin extends CordovaPlugin {

    // URL por defecto del dominio de Indigitall
    private static final String DEF_INDIGITALL_DOMAIN = "https://apiwebprueba.example";

    // Operaciones soportadas por el plugin
    private static final String OP_GET_URI = "getUri";
    private static final String OP_INIT = "init";
    private static final String OP_INIT_STATS = "initStats";
    private static final String OP_FETCH_ALL_TAGS = "fetchAllTags";
    private static final String OP_FETCH_SUBSCRIBED_TAGS = "fetchSubscribedTags";
    private static final String OP_SUBSCRIBE = "subscribe";
    private static final String OP_UNSUBSCRIBE = "unsubscribe";
    private static final String OP_GET_STATUS = "isDeviceEnabled";
    private static final String OP_ENABLE = "enableDevice";
    private static final String OP_DISABLE = "disableDevice";

    // Instancia de la librería
    private static Indigitall libIndigitall;

    // contextos de respuesta asíncronos
    private static Map<String,CallbackContext> asyncContext;

    // Campo static para conservar un valor entre llamadas
    private static int staticMinutes = 20;

    /**
     * Método de ejecución de las acciones en el plugin:
     * <p>
     * <ul>
     *     <li>INIT: inicializa la librería y los datos del plugin</li>
     *     <li>GET_URI: obtiene la URI de una notificación</li>
     *     <li>INIT_STATS: indicando los minutos, programa el envio automatico de
     *          los datos estadisticos de la ejecución de la app.</li>
     * </ul>
     *
     * @param action: acción que queremos ejecutar
     * @param args: array de cadenas con los argumentos para la acción
     * @param callbackContext: contexto para obtener la respuesta
     * @return respuesta del método si la hay
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext
            callbackContext) {
        boolean bResponse = false;
        if (action.equals(OP_INIT)) {
            bResponse = initIndigitall(args, callbackContext);
        } else if (action.equals(OP_GET_URI)) {
            bResponse = getUri(callbackContext);
        } else if (action.equals(OP_INIT_STATS)) {
            // When the JS side passes no minutes, 1440 is used.
            bResponse = initStats(args.optInt(0, 1440), callbackContext);
        } else if (action.equals(OP_FETCH_ALL_TAGS)) {
            bResponse = fetchAllTags(callbackContext);
        } else if (action.equals(OP_FETCH_SUBSCRIBED_TAGS)) {
            bResponse = fetchSubscribedTags(callbackContext);
        } else if (action.equals(OP_SUBSCRIBE)) {
            bResponse = subscribe(args, callbackContext);
        } else if (action.equals(OP_UNSUBSCRIBE)) {
            bResponse = unsubscribe(args, callbackContext);
        } else if (action.equals(OP_GET_STATUS)) {
            bResponse = isDeviceEnabled(callbackContext);
        } else if (action.equals(OP_ENABLE)) {
            bResponse = enableDevice(callbackContext);
        } else if (action.equals(OP_DISABLE)) {
            bResponse = disableDevice(callbackContext);
        } else {
            // Unknown actions send an error and return false. Handled actions that fail also
            // return false after sending their own error.
            callbackContext.error("Invalid action: " + action);
        }
        return bResponse;
    }

    /**
     * Método para incializar la librería Indigitall. Es obligatorio
     * iniciar la librería al arrancar la applicación
     *
     * @param args: Argumentos para iniciar la librería
     * @param callbackContext: el context en donde se resolverá la llamada
     *                         de la función indicando el resultado.
     * @return <code>true</code> si se ha podido inicializar la librería, <code>false</code>
     * en otro caso
     */
    private boolean initIndigitall(JSONArray args, CallbackContext
            callbackContext) {
        boolean bResponse = false;
        // Registered before the try block, so the receiver is in place even when reading the
        // options fails.
        registerReceiver();
        try {
            // getString throws for a missing senderID, appToken, pushwooshAppID, drawableOK or
            // drawableKO. That exception reaches the catch below and the call ends with an error.
            // The optional keys fall back to defaults.
            JSONObject options = args.getJSONObject(0);
            // Sender ID
            String strSenderID = options.getString("senderID");
            // Indigitall APP KEY
            String strAppToken = options.getString("appToken");
            // Pushwoosh APP ID
            String strPushwooshID = options.getString("pushwooshAppID");
            // Icono Aceptación
            String strDrawableOK = options.getString("drawableOK");
            // Icono Rechazo
            String strDrawableKO = options.getString("drawableKO");
            // Dominio Base si aplica
            String strBaseDomain = options.optString("domain",
                    DEF_INDIGITALL_DOMAIN);
            // Permitir que se pueda abrir app externa
            String strExternal = options.optString("useExternalApps", "true");
            // folderName
            String strFolderName = options.optString("downloadFolder");

            // A new map replaces the old one on every init. Callbacks still waiting from before
            // are dropped and never answered.
            asyncContext = Collections.synchronizedMap(new HashMap<String,CallbackContext> ());
            String strActivityName = cordova.getActivity().getClass().getName();
            Context context = cordova.getActivity().getApplicationContext();
            libIndigitall = new Indigitall(context, strBaseDomain, strSenderID,
                    strAppToken, strPushwooshID, strActivityName, strExternal);

            // getIdentifier returns 0 when no drawable has that name, and that 0 is passed to the
            // library unchanged.
            int iDrawableOK = context.getResources().getIdentifier(strDrawableOK,
                    "drawable", context.getPackageName());
            int iDrawableKO = context.getResources().getIdentifier(strDrawableKO,
                    "drawable", context.getPackageName());
            libIndigitall.getSetting().setIconButton1(iDrawableOK);
            libIndigitall.getSetting().setIconButton2(iDrawableKO);
            // An empty folder name gives "<external storage>/Download/" with a trailing slash. A
            // given name such as "Pics" is appended without one, giving "<external storage>/Pics".
            if (strFolderName.equals("")) {
                libIndigitall.getSetting().setDirectory( Environment.
                        getExternalStorageDirectory() + "/Download/");
            } else {
                libIndigitall.getSetting().setDirectory(Environment.
                        getExternalStorageDirectory() + "/" + strFolderName);
            }

            String strPushIcon = options.optString("pushIcon");
            // The push icon is set only when one is named. Otherwise the library keeps its own
            // setting. The small icon below follows the same rule.
            if (!strPushIcon.equals("")) {
                int iPushIcon = context.getResources().getIdentifier(strPushIcon,
                        "drawable", context.getPackageName());
                libIndigitall.getSetting().setPushIcon(iPushIcon);
            }

            String strSmallIcon = options.optString("smallIcon");
            if (!strSmallIcon.equals("")) {
                int iSmallIcon = context.getResources().getIdentifier(strSmallIcon,
                        "drawable", context.getPackageName());
                libIndigitall.getSetting().setSmallPushIcon(iSmallIcon);
            }

            bResponse = true;
            callbackContext.success("Creación correcta");
        } catch (Exception e) {
            callbackContext.error("Error inicializando librería: " + e.toString());
        }
        return bResponse;
    }

    /**
     * Método para obtener la URI de una notificación
     *
     * @param callbackContext: el context en donde se resolverá la llamada
     *                         de la función indicando el resultado.
     * @return <code>true</code> si se ha podido obtener la URI, <code>false</code>
     * en otro caso
     */
    private boolean getUri(CallbackContext callbackContext) {
        boolean bResponse = false;
        // Obtenemos el Intent con el que se ha arrancado la App
        Intent intent = cordova.getActivity().getIntent();
        // Obtenemos la info de la notificación si es de un tipo valido
        // para tener URI
        IndigitallPush push = intent.getParcelableExtra(IndigitallPush.class.getName());
        // Only pushes of type 9 or 10 are answered with a URI. Any other type, or a launch not
        // started by a push, ends with an error.
        if ((push != null)  && ((push.getType() == 9) ||
                (push.getType() == 10))) {
            callbackContext.success(push.getUri());
            bResponse = true;
        } else {
            callbackContext.error("ERROR: Not Push URI defined.");
        }
        return bResponse;
    }

    /**
     * Método para inicializar los tracking de estadísticas de la librería
     * Si la versión de Android del dispositivo es >= 6 se comprueban antes
     * lós permisos necesario y se solicitan de no estár contedidos
     *
     * @param minutes: minutos para los intervalos de envío
     * @param callbackContext: el context en donde se resolverá la llamada
     *                         de la función indicando el resultado.
     * @return <code>true</code> si se ha podido arrancar la programación
     * del envio, <code>false</code>en otro caso
     */
    private boolean initStats(int minutes, CallbackContext callbackContext) {
        boolean bResponse = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Kept in a static field because initialization is deferred to
            // onRequestPermissionResult, which receives no minutes of its own.
            staticMinutes = minutes;
            // The array always has four slots. READ_CONTACTS is always requested, and slots for
            // permissions already granted stay as empty strings.
            String[] strPermisos = { Manifest.permission.READ_CONTACTS,
                    "", "", ""};
            if (!cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                strPermisos[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            if (!cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                strPermisos[2] = Manifest.permission.ACCESS_FINE_LOCATION;
            }
            if (!cordova.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                strPermisos[3] = Manifest.permission.READ_PHONE_STATE;
            }
            // Como solicitamos todos los permisos de golpe, creo que debemos
            // usar 0. Si fuera necesario en más ocasiones, tendría más sentido
            // usar un código diferente para cada petición
            cordova.requestPermissions(this, 0, strPermisos);
        } else {
            // The library takes milliseconds, for example 20 minutes gives 20 * 60 * 1000 =
            // 1,200,000 and the 1440-minute default gives 86,400,000. The product is an int, so
            // values above 35791 minutes overflow.
            try {
                libIndigitall.inicialize(minutes * 60 * 1000);
            } catch (IndigitallException e) {
                callbackContext.error("Error inicializando librería: " + e.getMessage());
                return false;
            }
        }
        // Success is reported at once, even on API 23 and above where the library is only
        // initialized later, after the permission dialog is answered.
        callbackContext.success("Inicialización correcta");
        return bResponse;
    }

    /**
     * Callback incluido para comprobar el resultado de una petición de permisos a traves
     * de cordova. Activa en la librería los permisos concedidos y la inicializa.
     *
     * @see CordovaPlugin#onRequestPermissionResult(int, String[], int[])
     * @param requestCode: <code>int</code>
     * @param permissions: array <code>String</code> con el codigo de cada uno de los permisos
     * @param grantResults: array <code>int</code> con el resultado de cada uno de los permisos.
     * @throws JSONException
     */
    @Override
    public void onRequestPermissionResult(int requestCode,
                                          String[] permissions,
                                          int[] grantResults) throws JSONException {
        // requestCode and grantResults are ignored. Each permission is checked again here, and
        // library flags are only ever set to true, never cleared.
        if (cordova.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            libIndigitall.setPermissionAccessPhoneState(true);
        }
        if (cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            libIndigitall.setPermissionAccessLocation(true);
        }
        // Initialization runs whatever the user granted, using the minutes saved by initStats.
        try {
            libIndigitall.inicialize(staticMinutes * 60 * 1000);
        } catch (IndigitallException e) {
            e.printStackTrace();
        }
    }

    /**
     * Método para indicar las operaciones pendientes de un context para no
     * permitir la ejecución de accines en un contexto cuando tiene pendienteinformacion
     * de REST o resultados por devolver a la interface.
     *
     * @param operation: nombre de la operación de texo.
     * @param callbackContext: el context en donde se resolverá la llamada
     *                         de la función indicando el resultado.
     * @return <code>true</code> si se ha podido poder crear el contexto para la operación,
     * <code>false</code>en otro caso.
     */
    private boolean updateContextSituation(final String operation,
                                           final CallbackContext callbackContext) {
        boolean bResult = false;
        // Only one callback per operation may wait at a time. The key is the broadcast action the
        // library answers with, so the receiver can find this callback again; a second call for
        // the same operation fails until that answer arrives and the key is removed.
        if (asyncContext.get(operation) != null) {
            callbackContext.error("Pending operations. Retry after they finish");
        } else {
            bResult = true;
            asyncContext.put (operation, callbackContext);
        }
        return bResult;
    }

    /**
     * Método para llamar al fetch de tags de la librería
     *
     * @param callbackContext: el context en donde se resolverá la llamada
     *                         de la función indicando el resultado.
     * @return <code>true</code> si se ha podido poder la petición a la libreria,
     * <code>false</code>en otro caso.
     */
    private boolean fetchAllTags(CallbackContext callbackContext) {
        boolean bResult = false;
        if (updateContextSituation("com.lanrelor.indigitall.GET_ALL_TAGS_RESPONSE",
                callbackContext)) {
            libIndigitall.getAllSubscriptions(cordova.getActivity().getApplicationContext());
            bResult = true;
        }
        return bResult;
    }

    /**
     * Método para llamar al fetch de de las suscripciones realizadas en la libreria
     *
     * @param callbackContext: el context en donde se resolverá la llamada
     *                         de la función indicando el resultado.
     * @return <code>true</code> si se ha podido poder la petición a la libreria,
     * <code>false</code>en otro caso.
     */
    private boolean fetchSubscribedTags(CallbackContext callbackContext) {
        boolean bResult = false;
        if (updateContextSituation("com.lanrelor.indigitall.GET_SUBSCRIPTIONS_RESPONSE",
                callbackContext)) {
            libIndigitall.getMySubscriptions(cordova.getActivity().getApplicationContext());
            bResult = true;
        }
        return bResult;
    }

    /**
     * Método para convetir el Array de etiquetas de cordova a un array de Java
     * común para que podamos pasarlo a la librería
     *
     * @param multipleTags: etiquetas en formato de paramtero de cordova
     * @return <code>ArrayList<String></code> que contiene un array de etiquetas
     * listo para enviar a suscribir/borrar en la libreria
     */
    private ArrayList<String> prepareTags(JSONArray multipleTags) {
        ArrayList<String> etiquetas = null;
        // Returns null for a null or empty array, so callers can reject the request before taking
        // an operation slot.
        if ((multipleTags != null) && (multipleTags.length() != 0)) {
            etiquetas = new ArrayList<> ();
            int iTotal = multipleTags.length();
            for (int iTag = 0; iTag < iTotal; iTag++) {
                // An element that gives no string is sent as "-1".
                etiquetas.add (multipleTags.optString (iTag, "-1"));
            }
        }
        return etiquetas;
    }

    /**
     * Método para llamar a la suscripción de etiquetas
     *
     * @param multipleTags: etiquetas a dar de alta
     * @param callbackContext: el context en donde se resolverá la llamada
     *                         de la función indicando el resultado.
     * @return <code>true</code> si se ha podido poder la petición a la libreria,
     * <code>false</code>en otro caso.
     */
    private boolean subscribe(JSONArray multipleTags, CallbackContext callbackContext) {
        boolean bResult = false;
        ArrayList<String> etiquetas = prepareTags (multipleTags);
        // Invalid tags are rejected before updateContextSituation, so a bad request never blocks a
        // later valid one.
        if (etiquetas == null) {
            callbackContext.error("Array de etiquetas no válido");
        } else if (updateContextSituation("com.lanrelor.indigitall.SUBSCRIBE_TAG_RESPONSE",
                callbackContext)) {
            libIndigitall.subscribe (cordova.getActivity ().getApplicationContext (), etiquetas);
            bResult = true;
        }
        return bResult;
    }

    /**
     * Método para llamar a la eliminación de etiquetas
     *
     * @param multipleTags: etiquetas a eliminar
     * @param callbackContext: el context en donde se resolverá la llamada
     *                         de la función indicando el resultado.
     * @return <code>true</code> si se ha podido poder la petición a la libreria,
     * <code>false</code>en otro caso.
     */
    private boolean unsubscribe(JSONArray multipleTags, CallbackContext callbackContext) {
        boolean bResult = false;
        ArrayList<String> etiquetas = prepareTags (multipleTags);
        if (etiquetas == null) {
            callbackContext.error("Array de etiquetas no válido");
        } else if (updateContextSituation("com.lanrelor.indigitall.UNSUBSCRIBE_TAG_RESPONSE",
                callbackContext)) {
            libIndigitall.unsubscribe (cordova.getActivity ().getApplicationContext (), etiquetas);
            bResult = true;
        }
        return bResult;
    }

    /**
     * Método que llama a la libreria para indicarnos si el dispositivo ha sido desahsibilitado
     * remotamente
     *
     * @param callbackContext: el context en donde se resolverá la llamada
     *                         de la función indicando el resultado.
     * @return <code>true</code> se ha podido poder la petición a la libreria,
     * <code>false</code>en otro caso.
     */
    private boolean isDeviceEnabled(CallbackContext callbackContext) {
        boolean bResult = false;
        if (updateContextSituation("com.lanrelor.indigitall.CHECK_DISABLED_RESPONSE",
                callbackContext)) {
            libIndigitall.checkDisabled(cordova.getActivity().getApplicationContext());
            bResult = true;
        }
        return bResult;
    }

    /**
     * Método para llamar a la librería para hacer una llamada al servicio de activación
     * de dispositivos y devolvernos un mensaje
     *
     * @param callbackContext: el context en donde se resolverá la llamada
     *                         de la función indicando el resultado.
     * @return <code>true</code> se ha podido poder la petición a la libreria,
     * <code>false</code>en otro caso.
     */
    private boolean enableDevice(CallbackContext callbackContext) {
        boolean bResult = false;
        if (updateContextSituation("com.lanrelor.indigitall.ENABLE_DEVICE_RESPONSE", callbackContext)) {
            libIndigitall.enable(cordova.getActivity().getApplicationContext());
            bResult = true;
        }
        return bResult;
    }

    /**
     * Método para llamar a la librería para hacer una llamada al servicio de desactivación
     * de dispositivos y devolvernos un mensaje
     *
     * @param callbackContext: el context en donde se resolverá la llamada
     *                         de la función indicando el resultado.
     * @return <code>true</code> se ha podido poder la petición a la libreria,
     * <code>false</code>en otro caso.
     */
    private boolean disableDevice(CallbackContext callbackContext) {
        boolean bResult = false;
        if (updateContextSituation("com.lanrelor.indigitall.DISABLE_DEVICE_RESPONSE",
                callbackContext)) {
            libIndigitall.disable (cordova.getActivity ().getApplicationContext ());
            bResult = true;
        }
        return bResult;
    }

    /**
     * Método para registrar el localBroadcast en la app para poder recibir
     * los mensajes de Indigitall.
     */
    private void registerReceiver() {
        IndigitallResponseIntentFilter filterTest = new IndigitallResponseIntentFilter();
        LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext())
                .registerReceiver(actionResultReceiver, filterTest);
    }

    /**
     * Método para quitar el localBroadcast en la app. Se debe quitar en el onDestroy
     * del plugin
     */
    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext())
                .unregisterReceiver(actionResultReceiver);
    }

    /**
     * BroadcastReceiver que recibe los mensajes devueltos por Indigitall y procesa las
     * respuestas obtenidas.
     */
    private BroadcastReceiver actionResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no waiting callback are ignored, including any that arrive while the
            // map is still null before init.
            CallbackContext callbackContext = (asyncContext == null) ? null
                    : asyncContext.get(intent.getAction());
            if ((asyncContext == null) || (callbackContext == null)) {
                return;
            }

            Boolean status;
            String strContenido = null;
            JSONArray objArray = null;
            // A missing "status" reads as 0, which falls into the error branch below.
            int iStatus = intent.getIntExtra("status", 0);
            switch (iStatus) {
                // Correct data response
                case 200:
                    if (intent.getAction().equals("com.lanrelor.indigitall.CHECK_DISABLED_RESPONSE")) {
                        status = intent.getBooleanExtra("content", false);
                        // The library reports whether the device is disabled, but the JS call asks
                        // whether it is enabled, so the value is inverted: content true gives
                        // "false".
                        strContenido = status ? "false":"true";
                    } else if (intent.getAction().equals("com.lanrelor.indigitall.DISABLE_DEVICE_RESPONSE")) {
                        strContenido = "Dispositivo desactivado correctamente";
                    } else if (intent.getAction().equals("com.lanrelor.indigitall.ENABLE_DEVICE_RESPONSE")) {
                        strContenido = "Dispositivo activado correctamente";
                    } else if (intent.getAction().equals("com.lanrelor.indigitall.GET_ALL_TAGS_RESPONSE")) {
                        ArrayList<Tag> tags = intent.getParcelableArrayListExtra
                                ("content");
                        objArray = getJSONFromTags(tags);
                    } else if (intent.getAction().equals(
                            "com.lanrelor.indigitall.GET_SUBSCRIPTIONS_RESPONSE")) {
                        ArrayList<String> tags = intent.getStringArrayListExtra
                                ("content");
                        // Subscribed tags arrive as plain strings and are wrapped as they are. All
                        // tags arrive as Tag objects and need converting.
                        objArray = new JSONArray(tags);
                    } else if (intent.getAction().equals(
                            "com.lanrelor.indigitall.SUBSCRIBE_TAG_RESPONSE")) {
                        strContenido = "Suscripciones realizadas correctamente";
                    } else if (intent.getAction().equals(
                            "com.lanrelor.indigitall.UNSUBSCRIBE_TAG_RESPONSE")) {
                        strContenido = "Suscripciones eliminadas correctamente";
                    }
                    break;
            }
            // Status ok means the request ended correctly
            if (iStatus == 200) {
                // Tag fetches answer with a JSON array. Every other operation answers with a
                // message string, which stays null for an action not listed above.
                if (objArray == null) {
                    callbackContext.success(strContenido);
                } else {
                    callbackContext.success(objArray);
                }
            } else {
                // Otherwise a string with the error (in ArrayList<String> "content")
                // and the status code (in "status")
                callbackContext.error("Error al realizar la petición. " +
                        "Código: " + iStatus + "; Respuesta: " +
                        intent.getStringArrayListExtra("content"));
            }
            // Removing the key after answering frees the slot so the same operation can be
            // requested again. Early returns above leave the map untouched.
            asyncContext.remove (intent.getAction());
        }
    };

    /**
     * Método auxiliar para convertir los datos devuelto por libreria en un JSONArray propio de
     * cordova, para que luego podamos usarlo de forma natural desde la app responsible
     *
     * @param tags: ArrayList con las el conjunto de etiquetas
     * @return JSONArray con los elementos en un objeto JSON y luego metidos en el Array
     */
    private static JSONArray getJSONFromTags(ArrayList<Tag> tags) {
        JSONArray listaJSON;
        // A null or empty list gives an empty array, never null.
        if ((tags == null) || (tags.size() <= 0)) {
            listaJSON = new JSONArray();
        } else {
            try {
                listaJSON = new JSONArray();
                for (Tag item : tags) {
                    JSONObject itemJSON = new JSONObject();
                    itemJSON.put("id", item.getId());
                    itemJSON.put("name", item.getName());
                    itemJSON.put("parent", item.getParent());
                    listaJSON.put(itemJSON);
                }
            } catch (JSONException e) {
                // If one item fails to convert, the whole result becomes an empty array instead of
                // a partial one.
                listaJSON = new JSONArray();
            }
        }
        return listaJSON;
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in initIndigitall, so the receiver is not left registered
        // after the plugin is destroyed.
        unregisterReceiver();
    }

}

package com.lanrelor.indigitall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lanrelor.indigitall.exception.IndigitallException;
import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.indigitall.modelo.IndigitallPush;
import com.lanrelor.indigitall.modelo.Tag;
import com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.DeviceRegistrar;
import com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.PushManager;
import com.lanrelor.indigitall.service.CheckDisabledIS;
import com.lanrelor.indigitall.service.DisableDeviceIS;
import com.lanrelor.indigitall.service.GetAllTagsIS;
import com.lanrelor.indigitall.service.GetSubscriptionsIS;
import com.lanrelor.indigitall.service.HandleIndigitallPushIS;
import com.lanrelor.indigitall.service.IPushType;
import com.lanrelor.indigitall.service.RegisterIndigitallServerIS;
import com.lanrelor.indigitall.service.StatisticsIS;
import com.lanrelor.indigitall.service.SubscribeTagIdIS;
import com.lanrelor.indigitall.service.UnsubscribeTagIS;
import com.lanrelor.indigitall.utils.Utils;
import com.lanrelor.utils.logmanager.LogManager;

import java.util.ArrayList;

/**
 * SDK entry point. The constructors store configuration in shared preferences, and each operation
 * starts its own service with an Intent.
 */
public class Indigitall implements IPushType {
    /**
     * Tiempo de intervalo para enviar las estadisticas
     */
    public static final long TIEMPO_INTERVALO_ESTADISTICAS = 1000 * 60 * 60 * 24;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_READ_PHONE_STATE = 2;
    private static LogManager logManager = new LogManager(Indigitall.class.getName());
    private static Context contextStatic;
    public static boolean bAccessPhoneState = false;
    public static boolean bAccessLocation = false;
    public static boolean bExternalStorage = false;
    private Context context;
    private long ltime_milliseconds;

    private void saveS2MData(Context context, String indigitall_domain, String indigitall_sender_id, String indigitall_application_id,
                             String indigitall_pw_id, String indigitall_main_class_name, String indigitall_use_external_apps) {
        SharedPreferencesHelper shared = SharedPreferencesHelper.getInstance(context);
        // getIdentifier returns 0 when the app has no layout with that name, so "0" is stored in
        // that case.
        int s2m_normal_layout = context.getResources().getIdentifier("s2m_normal_notification", "layout", context.getPackageName());
        int s2m_big_layout = context.getResources().getIdentifier("s2m_special_notification", "layout", context.getPackageName());

        logManager.info("LAYOUT SPECIAL NOTIFICATION: " + s2m_big_layout);

        shared.add("indigitall_domain", indigitall_domain);
        shared.add("indigitall_sender_id", indigitall_sender_id);
        shared.add("indigitall_application_id", indigitall_application_id);
        shared.add("indigitall_pw_id", indigitall_pw_id);
        shared.add("s2m_normal_notification", String.valueOf(s2m_normal_layout));
        shared.add("s2m_special_notification", String.valueOf(s2m_big_layout));
        shared.add("indigitall_main_class_name", indigitall_main_class_name);
        shared.add("indigitall_use_external_apps", indigitall_use_external_apps);
        // The last known position is reset to empty on every construction.
        shared.add("OLDLATITUDE", "");
        shared.add("OLDLONGITUDE", "");

        shared.commit();
    }

    /**
     * Crea una instancia de Smart2Me inicializando los datos necesarios por defecto.
     *
     * @param context es el {@link Context} de la aplicacion.
     */
    public Indigitall(Context context) {
        logManager.info("S2M Constructor");
        this.context = context;
        // The context of the most recently constructed instance is kept statically. The static
        // permission and IMEI accessors read preferences through it.
        contextStatic = context;
        // Each of these string resources is looked up by name in the host app's package. If one is
        // missing, its identifier is 0 and getString throws.
        int sender_id_resource = context.getResources().getIdentifier("indigitall_sender_id", "string", context.getPackageName());
        String sender_id = context.getString(sender_id_resource);
        int domain_resource = context.getResources().getIdentifier("indigitall_domain", "string", context.getPackageName());
        String domain = context.getString(domain_resource);
        int application_id_resource = context.getResources().getIdentifier("indigitall_application_id", "string", context.getPackageName());
        String applicaiton_id = context.getString(application_id_resource);
        int pushwoosh_app_id_resource = context.getResources().getIdentifier("indigitall_pw_id", "string", context.getPackageName());
        String pw_id = context.getString(pushwoosh_app_id_resource);
        int mainclassname_resource = context.getResources().getIdentifier("indigitall_main_class_name", "string", context.getPackageName());
        String mainclassname = context.getString(mainclassname_resource);
        int use_external_apps_resource = context.getResources().getIdentifier("indigitall_use_external_apps", "string", context.getPackageName());
        String use_external_apps = context.getString(use_external_apps_resource);
        if (mainclassname == null) {
            mainclassname = "";
        }
        // An empty indigitall_use_external_apps resource is stored as "false".
        if (use_external_apps == null || use_external_apps.length() == 0) {
            use_external_apps = "false";
        }

        saveS2MData(context, domain, sender_id, applicaiton_id, pw_id, mainclassname, use_external_apps);
    }

    /**
     * Crea una instancia de Smart2Me inicializando los datos necesarios.
     *
     * @param context              es el {@link Context} de la aplicacion.
     * @param indigitall_domain    es el Dominio al cual pertenece la app.
     * @param indigitall_sender_id es el ID de proyecto de GCM.
     * @param indigitall_app_id    es el APP ID de Smart2Me para utilizar.
     * @param indigitall_pw_id     es el APP ID de Pushwoosh.
     **/
    public Indigitall(Context context, String indigitall_domain, String indigitall_sender_id, String indigitall_app_id, String indigitall_pw_id) {
        logManager.info("S2M Constructor");
        this.context = context;
        contextStatic = context;
        // This form stores an empty main class name and turns external apps off.
        saveS2MData(context, indigitall_domain, indigitall_sender_id, indigitall_app_id, indigitall_pw_id, "", "false");
    }

    /**
     * @param context
     * @param indigitall_domain
     * @param indigitall_sender_id
     * @param indigitall_app_id
     * @param indigitall_pw_id
     * @param indigitall_main_class_name
     * @param indigitall_use_external_apps
     */
    public Indigitall(Context context, String indigitall_domain, String indigitall_sender_id, String indigitall_app_id, String indigitall_pw_id, String indigitall_main_class_name, String indigitall_use_external_apps) {
        logManager.info("S2M Constructor");
        this.context = context;
        contextStatic = context;
        saveS2MData(context, indigitall_domain, indigitall_sender_id, indigitall_app_id, indigitall_pw_id, indigitall_main_class_name, indigitall_use_external_apps);
    }

    public void test() {
        Log.d("Debug", "Iniciando test");
    }

    /**
     * Inicializa el SDK.
     *
     * @param time_milliseconds
     * @throws IndigitallException
     **/
    public void inicialize(long time_milliseconds) throws IndigitallException {
        logManager.debug("Inicializamos Smart2Me");
        initializeWithPermissions(time_milliseconds);
    }

    /**
     * Inicializa el SDK dejando los permisos pedirlos de forma manual.
     *
     * @param time_milliseconds
     * @throws IndigitallException
     */
    public void initializeWithPermissions(long time_milliseconds) throws IndigitallException {
        // Statistics are scheduled before the push manager starts.
        setStatistics(time_milliseconds);


        SharedPreferencesHelper shared = SharedPreferencesHelper.getInstance(context);
        // These are read back from the values a constructor stored.
        String pw_id = shared.get("indigitall_pw_id", null);
        String sender_id = shared.get("indigitall_sender_id", null);


        if (pw_id == null || pw_id.length() == 0) {
            throw new IndigitallException("PushWoodId contiene un valor nulo o invalido");
        }

        if (sender_id == null || sender_id.length() == 0) {
            throw new IndigitallException("SenderId contiene un valor nulo o invalido");
        }


        PushManager p = new PushManager(context, pw_id, sender_id);
        p.onStartup(context);
        PushManager.setMultiNotificationMode(context);
        // The result code is included in the broadcast in both branches, so receivers can tell
        // what kind of failure occurred.
        int googlePlyServicesResult = Utils.comprobarGooglePlayService(context);


        logManager.debug("Google play services result: " + googlePlyServicesResult);

        // 0: Google Play services disponible
        if (googlePlyServicesResult == 0) {
            logManager.debug("Google Play services OK");
            // Receivers registered with LocalBroadcastManager for one of these two actions learn
            // the outcome. The code is under "com.lanrelor.s2me.MESSAGE".
            Intent result = new Intent("com.lanrelor.s2me.GOOGLE_PLAY_SERVICES_AVAILABLE");
            result.putExtra("com.lanrelor.s2me.MESSAGE", googlePlyServicesResult);
            LocalBroadcastManager.getInstance(context).sendBroadcast(result);
        } else {
            logManager.debug("Google play services KO");
            Intent result = new Intent("com.lanrelor.s2me.GOOGLE_PLAY_SERVICES_UNAVIABLE");
            result.putExtra("com.lanrelor.s2me.MESSAGE", googlePlyServicesResult);
            LocalBroadcastManager.getInstance(context).sendBroadcast(result);

        }


    }

    /**
     * Este metodo se llama al registrarse en GCM y envia los datos al servidor.
     *
     * @param context es el {@link Context} de la aplicacion.
     * @param regId   es el Token de registro.
     */
    public static void register(Context context, final String regId) {
        // The token is stored under "indigitall_reg_id", then RegisterIndigitallServerIS sends it,
        // with the device data, to the server.
        SharedPreferencesHelper.getInstance(context).add("indigitall_reg_id", regId);
        Intent intent = new Intent(context, RegisterIndigitallServerIS.class);
        intent.putExtra(String.class.getName(), regId);
        context.startService(intent);
    }

    /**
     * Este metodo se llama al deregistrarse de GCM.
     *
     * @param context es el {@link Context} de la aplicacion.
     * @param regId   es el Token de registro.
     */
    public static void unregister(final Context context, final String regId) {
        DeviceRegistrar.unregisterWithServer(context, regId);
    }

    /**
     * Metodo que comprueba si el Intent es una Notificacion de Smart2Me.
     *
     * @param intent is the intent to verify
     * @return A boolean that decide if has smart2Me PushNotification data
     */
    public static boolean isIndigitallPush(Intent intent) {
        // A push counts as an Indigitall push exactly when IndigitallPush.getPush returns
        // non-null.
        return IndigitallPush.getPush(intent) != null;
    }


    /**
     * Obtiene el Objeto IndigitallPush del Intent
     *
     * @param intent is the intent with the Smar2Me Push Notification data
     * @return an IndigitallPush object with the Smart2me Push Notification data
     */
    public static IndigitallPush getSmartPush(Intent intent) {
        return IndigitallPush.getPush(intent);
    }

    /**
     * Metodo que procesa el Intent pasado por el GCM Service.
     *
     * @param context Context of your Application
     * @param intent  Intent with the Smart2Me Push Notification data
     * @throws IndigitallException
     */
    public static void handleSmartPush(Context context, Intent intent) throws IndigitallException {
        // Intents without push data throw here, while a valid push of an unaccepted type is
        // ignored further on.
        if (isIndigitallPush(intent)) {
            handleSmartPush(context, getSmartPush(intent));
        } else {
            throw new IndigitallException("El Intent no contiene los datos necesarios para crear un SmartPush");
        }
    }


    /**
     * Metodo que procesa el push recibido si su tipo es valido.
     *
     * @param context is the activity or service that receive the push notification
     * @param push_us is the smart2Me push notification data
     */
    public static void handleSmartPush(Context context, IndigitallPush push_us) {
        logManager.debug("Handle Smartpush");
        // A push of an unaccepted type is dropped without an exception, unlike in the Intent
        // overload.
        if (checkTypePush(push_us)) {
            logManager.debug("Tipo correcto");
            Intent push_unvisited = new Intent(context, HandleIndigitallPushIS.class);
            // The push reaches the service as an extra keyed by the IndigitallPush class name. The
            // service must read it back under the same key.
            push_unvisited.putExtra(IndigitallPush.class.getName(), push_us);
            context.startService(push_unvisited);
        }

    }

    /**
     * Setea cada cuanto se enviará las estadisticas
     *
     * @param time_milliseconds
     */
    private void setStatistics(long time_milliseconds) {

        // Statistics are sent once right away, separate from the alarm scheduled below.
        Intent service = new Intent(context, StatisticsIS.class);
        context.startService(service);

        SharedPreferencesHelper shared = SharedPreferencesHelper.getInstance(context);


        // The interval is kept as text under "s2m_statistics".
        shared.add("s2m_statistics", String.valueOf(time_milliseconds));
        shared.commit();
        Intent alarmIntent = new Intent(context, StatisticsIS.class);
        // Request code 0 and flags 0 give a PendingIntent equal to the one from earlier calls. A
        // new alarm set with it replaces the previous alarm instead of adding a second one.
        PendingIntent pending = PendingIntent.getService(context, 0, alarmIntent, 0);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // On API 19 and above, one exact alarm fires a single time, one interval from now. Below
        // 19, a repeating alarm fires now and then every interval. With the default of 1000 * 60 *
        // 60 * 24 = 86400000 ms, that is once a day.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time_milliseconds, pending);
        } else {
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), time_milliseconds, pending);
        }

    }

    /**
     * Comprobamos que tipo de Push le llega.
     *
     * @param push_us Se trata del push de S2M que será comprobado
     * @return returns true si el push es correcto
     */
    private static boolean checkTypePush(IndigitallPush push_us) {
        boolean valid_push = true;
        // Types 0 to 7 and 9 to 12 are accepted as they are. Type 8 is accepted only with a button
        // configuration of 1 to 7, 11 or 12. Any other value rejects the push.
        switch (push_us.getType()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
                break;
            case 8: //NOTIFICACIONES CON BOTONES
                switch (push_us.getButtonIcon()) { //MIRAR TIPO DE CONFIGURACION DE BOTONES
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 11:
                    case 12:
                        break;
                    default:
                        valid_push = false;
                }
                break;
            default:
                valid_push = false;
        }
        return valid_push;

    }

    /**
     * Obtiene el {@link Setting} para modificar opciones como los iconos o el directorio del PUSH.
     *
     * @return {@link Setting}
     */
    public Setting getSetting() {
        // Returns the shared Setting, bound to whichever context first requested it.
        return Setting.getInstance(context);
    }

    /**
     * Solicita todas las suscripciones disponibles.
     *
     * @param context
     */
    public static void getAllSubscriptions(final Context context) {
        Intent service = new Intent(context, GetAllTagsIS.class);
        context.startService(service);
    }

    /**
     * Obtiene toda las suscripciones que tiene abonada el dispositivo.
     *
     * @param context
     */
    public static void getMySubscriptions(final Context context) {
        Intent service = new Intent(context, GetSubscriptionsIS.class);
        context.startService(service);
    }

    /**
     * Suscribe a un determinado usuario por TAG
     *
     * @param tagid TAG_ID
     */
    public static void subscribe(final Context context, final ArrayList<String> tagid) {
        Intent service = new Intent(context, SubscribeTagIdIS.class);
        // The tag id list is passed with the Tag class name as the extra key. The same keying is
        // used for unsubscribe.
        service.putStringArrayListExtra(Tag.class.getName(), tagid);
        context.startService(service);
    }

    /**
     * Desubscribe a un usuario de un determinado TAG
     *
     * @param tagid TAG_ID
     */
    public static void unsubscribe(final Context context, final ArrayList<String> tagid) {
        Intent service = new Intent(context, UnsubscribeTagIS.class);
        service.putStringArrayListExtra(Tag.class.getName(), tagid);
        context.startService(service);
    }

    public static void checkDisabled(final Context context) {
        Intent service = new Intent(context, CheckDisabledIS.class);
        context.startService(service);
    }

    public static void disable(Context context) {
        Intent service = new Intent(context, DisableDeviceIS.class);
        // The Integer extra selects the action: 1 disables the device and 0 enables it.
        service.putExtra(Integer.class.getName(), 1);
        context.startService(service);
    }

    public static void enable(Context context) {
        Intent service = new Intent(context, DisableDeviceIS.class);
        service.putExtra(Integer.class.getName(), 0);
        context.startService(service);
    }

    /**
     * Indica si se dispone del permiso necesario para acceder a leer los datos
     * phone state
     *
     * @return visibilidad del imei
     */
    public static boolean havePermissionAccessPhoneState() {

        try {
            String temp = SharedPreferencesHelper.getInstance(contextStatic).get("HAVEIMEI", "");
            // An unset value counts as no permission. Any text other than "true" (ignoring case)
            // also gives false, and so does any exception while reading.
            if (!temp.isEmpty()) {
                bAccessPhoneState = Boolean.valueOf(temp);
            } else {
                bAccessPhoneState = false;
            }
        } catch (Exception e) {
            bAccessPhoneState = false;
        }
        return bAccessPhoneState;
    }

    /**
     * Metodo para adjudicar permisos para acceder a los datos phone state
     *
     * @param hasPermissions
     */
    public void setPermissionAccessPhoneState(boolean hasPermissions) {
        // The static flag changes immediately. The stored "HAVEIMEI" value is what
        // havePermissionAccessPhoneState reads back.
        bAccessPhoneState = hasPermissions;
        SharedPreferencesHelper pref = SharedPreferencesHelper.getInstance(context);
        pref.add("HAVEIMEI", String.valueOf(hasPermissions));
    }

    /**
     * Indica si se dispone del permiso necesario para acceder a la localizacion
     *
     * @return permiso de localizacion
     */
    public static boolean havePermissionAccessLocation() {
        try {
            // Same rules as the phone-state check: an empty value, any text other than "true", or
            // an exception all give false.
            String temp = SharedPreferencesHelper.getInstance(contextStatic).get("LOCATION", "");

            if (!temp.isEmpty()) {
                bAccessLocation = Boolean.valueOf(temp);
            } else {
                bAccessLocation = false;
            }
        } catch (Exception e) {
            bAccessLocation = false;
        }

        return bAccessLocation;
    }

    /**
     * Metodo para adjudicar permisos para la localizacion
     *
     * @param hasPermissions
     */
    public void setPermissionAccessLocation(boolean hasPermissions) {
        // The flag is set before the write, so it holds the new value even if storing fails.
        bAccessLocation = hasPermissions;
        try {
            SharedPreferencesHelper.getInstance(this.context).add("LOCATION", String.valueOf(hasPermissions));
        } catch (Exception e) {
            bAccessLocation = hasPermissions;
        }
    }

    public static void setIMEI(String imei) {
        try {
            // A null imei is stored as the text "null", since String.valueOf turns null into that
            // text. Failures are ignored.
            SharedPreferencesHelper.getInstance(contextStatic).add("device", String.valueOf(imei));
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" when nothing is stored or reading fails.
     */
    public static String getIMEI() {
        String temp = "";
        try {
            temp = SharedPreferencesHelper.getInstance(contextStatic).get("device", "");
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * Patron de diseño Singleton, esta clase se encarga de la configuración de los iconos personalizados etc.
     */
    public static class Setting {

        /**
         * Only the context passed to the first getInstance call is kept. Later calls ignore their
         * argument.
         */
        private static Setting instance;
        private Context context;

        public static Setting getInstance(Context context) {
            if (instance == null) {
                instance = new Setting(context);
            }
            return instance;
        }

        private Setting(Context context) {
            this.context = context;
        }

        public void setPushIcon(int iconResource) {
            SharedPreferencesHelper.getInstance(context).add("indigitall_icon_settings", String.valueOf(iconResource));
        }

        public void setSmallPushIcon(int iconResource) {
            SharedPreferencesHelper.getInstance(context).add("indigitall_small_icon_settings", String.valueOf(iconResource));
        }

        public void setDirectory(String dir) {
            SharedPreferencesHelper.getInstance(context).add("indigitall_directory_settings", dir);
        }


        /**
         * A value that was never set gives 0. The setters store ints as text, so values written
         * through them always parse.
         */
        public int getPushIcon() {
            String iconResource = SharedPreferencesHelper.getInstance(context).get("indigitall_icon_settings", "");
            int ir = 0;
            if (!iconResource.equals("")) {
                ir = Integer.valueOf(iconResource);
            }
            return ir;
        }

        public int getSmallPushIcon() {
            String iconResource = SharedPreferencesHelper.getInstance(context).get("indigitall_small_icon_settings", "");
            int ir = 0;
            if (!iconResource.equals("")) {
                ir = Integer.valueOf(iconResource);
            }
            return ir;
        }

        /**
         * Returns "" when no directory has been set.
         */
        public String getDirectory() {
            String dir = SharedPreferencesHelper.getInstance(context).get("indigitall_directory_settings", "");
            return dir;
        }

        public void setIconButton1(int iconResource) {
            SharedPreferencesHelper.getInstance(context).add("indigitall_icon_button1", String.valueOf(iconResource));
        }

        /**
         * The three button icon getters follow the same rule: 0 when unset, otherwise the stored
         * int.
         */
        public int getIconButton1() {
            String iconResource = SharedPreferencesHelper.getInstance(context).get("indigitall_icon_button1", "");
            int ir = 0;
            if (!iconResource.equals("")) {
                ir = Integer.valueOf(iconResource);
            }
            return ir;
        }

        public void setIconButton2(int iconResource) {
            SharedPreferencesHelper.getInstance(context).add("indigitall_icon_button2", String.valueOf(iconResource));
        }

        public int getIconButton2() {
            String iconResource = SharedPreferencesHelper.getInstance(context).get("indigitall_icon_button2", "");
            int ir = 0;
            if (!iconResource.equals("")) {
                ir = Integer.valueOf(iconResource);
            }
            return ir;
        }

        public void setIconButton3(int iconResource) {
            SharedPreferencesHelper.getInstance(context).add("indigitall_icon_button3", String.valueOf(iconResource));
        }

        public int getIconButton3() {
            String iconResource = SharedPreferencesHelper.getInstance(context).get("indigitall_icon_button3", "");
            int ir = 0;
            if (!iconResource.equals("")) {
                ir = Integer.valueOf(iconResource);
            }
            return ir;
        }
    }


}

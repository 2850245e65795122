/*
 * Stores and reads string settings in the SharedPreferences returned by
 * Utils.getS2MSharedPreferences, through one shared instance that keeps a single editor for its
 * whole life. Every value is written as a string with add, which commits at once, and read back
 * with get. saveLastPosition and getLastLocation work as a pair, turning a LatLng into two string
 * entries and back again.
 */
package com.lanrelor.indigitall.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.lanrelor.indigitall.utils.Utils;

public class SharedPreferencesHelper {

    public static final String S2M_URL_BASE = "indigitall_domain";

    public static final String APPLICATION_ID = "indigitall_application_id";
    public static final String DIRECTORY_SETTINGS = "indigitall_directory_settings";
    public static final String USE_EXTERNAL_APPS = "indigitall_use_external_apps";
    public static final String PUSHWOOSH_APP_ID = "indigitall_pw_id";
    public static final String SENDER_ID = "indigitall_sender_id";
    public static final String REG_ID = "indigitall_reg_id";
    public static final String MAIN_CLASS_NAME = "indigitall_main_class_name";

    public static final String OLDLONGITUDE = "OLDLONGITUDE";
    public static final String OLDLATITUDE = "OLDLATITUDE";
    public static final String LOCATION = "LOCATION";

    public static final String DEVICEID ="device";
    public static final String HAVEIMEI = "HAVEIMEI";

    public static final String LAST_LATITUDE = "indigitall_last_latitude";
    public static final String LAST_LONGITUDE = "indigitall_last_longitude";

    public static final String INTERVALO_ESTADISTICAS = "s2m_statistics";

    public static final String ICON_SETTINGS = "indigitall_icon_settings";
    public static final String SMALL_ICON_SETTINGS = "indigitall_small_icon_settings";
    public static final String ICON_BUTTON1 = "indigitall_icon_button1";
    public static final String ICON_BUTTON2 = "indigitall_icon_button2";
    public static final String ICON_BUTTON3 = "indigitall_icon_button3";

    public static final String S2M_NORMAL_NOTIFICATION = "s2m_normal_notification";
    public static final String S2M_SPECIAL_NOTIFICATION = "s2m_special_notification";


    /**
     * Created by the first getInstance call, so the context passed to any later call is ignored.
     */
    private static SharedPreferencesHelper instance = null;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private SharedPreferencesHelper(Context context){
        sharedPreferences = Utils.getS2MSharedPreferences(context);
        editor = sharedPreferences.edit();
    }

    public static SharedPreferencesHelper getInstance(Context context){
        if(instance==null)
            instance = new SharedPreferencesHelper(context);
        return instance;
    }

    /**
     * Each call commits synchronously, so the value is already stored when add returns and a
     * following get sees it.
     */
    public void add(String name, String value){
        editor.putString(name,value);
        editor.commit();
    }

    /**
     * A null position writes nothing and leaves the coordinates stored earlier in place; latitude
     * 40.4 is stored as the string "40.4".
     */
    public void saveLastPosition(Context context,LatLng latLng){
        if (latLng!=null){
            add(LAST_LATITUDE,latLng.latitude+"");
            add(LAST_LONGITUDE,latLng.longitude+"");
        }
    }

    public LatLng getLastLocation(Context context){
        String latitudeStr = get(LAST_LATITUDE,"");
        String longtitudeStr = get(LAST_LONGITUDE,"");
        double latitude = 0;
        double longitude= 0;
        // If either coordinate was never stored, get returns the empty default and both stay 0, so
        // the result is LatLng(0.0, 0.0); callers cannot tell this apart from a position saved at
        // 0,0.
        if (latitudeStr.length()>0 && longtitudeStr.length()>0) {
            latitude = Double.valueOf(latitudeStr);
            longitude = Double.valueOf(longtitudeStr);
        }
        return new LatLng(latitude,longitude);
    }

    public String get(String name, String defaultValue){
        return sharedPreferences.getString(name,defaultValue);
    }

    public void commit(){
        editor.commit();
    }
}

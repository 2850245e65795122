/*
 * Static helpers for the SDK: a persistent device identifier, installed-package and API-level
 * checks, the shared-preferences file, drawable-to-bitmap conversion, a Play Services availability
 * check and the image loader setup. getIMEI is the most involved. It falls through several
 * identifier sources in order and stores whichever it settles on under the "device" key of
 * SharedPreferencesHelper.
 */
package com.lanrelor.indigitall.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanrelor.indigitall.Indigitall;
import com.lanrelor.indigitall.helper.DownloadHelper;
import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.utils.logmanager.LogManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.lang.reflect.Method;
import java.util.UUID;

public class Utils {
    private static LogManager logManager = new LogManager(Utils.class.getName());

    /**
     * Retrieve the IMEI from this device
     *
     * @return IMEI code
     */
	public static String getIMEI(Context context) {
		String deviceId = null;
        // From Android 6.0 (M) on, the phone-state permission must be granted at runtime; below M
        // the flag is ignored and the telephony branch always runs.
        Boolean havePerm = Indigitall.havePermissionAccessPhoneState();
        if (!havePerm && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            logManager.debug("### no tienes permisos de IMEI");
            deviceId = SharedPreferencesHelper.getInstance(context).get("device", "");
            // With no stored id, a random UUID prefixed with "AUTO-" is generated once and saved,
            // so later calls without permission return the same value.
            if (deviceId.isEmpty()) {
                UUID uuid = UUID.randomUUID();
                deviceId = "AUTO-" + uuid.toString();
                SharedPreferencesHelper.getInstance(context).add("device",deviceId);
            }
        } else{
            logManager.debug("### tienes permisos de IMEI");
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // When the telephony lookup gives null, the code tries the hidden SystemProperties
            // class by reflection for "ro.serialno", with "unknown" as its default. If that also
            // yields null or "unknown", it falls back to Settings.Secure.ANDROID_ID.
            deviceId = telephonyManager.getDeviceId();
            if (deviceId != null){
                SharedPreferencesHelper.getInstance(context).add("device",deviceId);
            } else {
                deviceId = null;
                try {
                    Class<?> c = Class
                            .forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class, String.class);
                    deviceId = (String) (get.invoke(c, "ro.serialno", "unknown"));
                    Log.d(Utils.class.getName(),"SERIAL NUM: "+deviceId);
                    SharedPreferencesHelper.getInstance(context).add("device",deviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (deviceId == null || deviceId.equals("unknown")) {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    Log.d(Utils.class.getName(),"ANDROID ID: "+deviceId);
                    SharedPreferencesHelper.getInstance(context).add("device",deviceId);
                }
            }
        }
		return deviceId;
	}


    /**
     * Checks if an application is installed on an android device
     *
     * @return boolean true if it's installed, false if its not
     */
    public static boolean isAppInstalled(Context ctx,String str_package) {
        // GET_ACTIVITIES is only a flag for the lookup; a missing package throws
        // NameNotFoundException, which maps to false.
        PackageManager pm = ctx.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(str_package, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean isJellyBean(){
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isLollipop(){
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }
    public static SharedPreferences getS2MSharedPreferences(Context context) {
        // The file is named after the Indigitall class.
        return context.getSharedPreferences(Indigitall.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * Helper para transformar un Drawable a un Bitmap
     *
     * @param drawable
     * @return el Bitmap, o null si el Drawable no tiene tamaño
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable returns its own bitmap at once. Any other drawable is drawn into a new
        // ARGB_8888 bitmap of its intrinsic size, and drawables reporting no size (width or height
        // of 0 or below, such as -1) give null.
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // Sets the drawable's bounds to the full canvas so it fills the bitmap; this leaves
            // the drawable with these new bounds afterwards.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Helper to check if there is Google Play Service
     *
     * @param context
     * @return the Google Play Services availability result code
     */
    public static int comprobarGooglePlayService(Context context) {
        // Returns a ConnectionResult code; callers compare it with ConnectionResult.SUCCESS rather
        // than treating it as a boolean.
        int resultado = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return resultado;
    }

    /**
     * Initialize Image Loader to download image and it will put in cache
     *
     * @param context
     */
    public static void initiImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();

        // Five download threads run at priority NORM_PRIORITY + 4, that is 5 + 4 = 9. LIFO order
        // serves the most recent requests first. The weak memory cache lets the garbage collector
        // reclaim bitmaps, and the disk cache has no size limit and lives in the directory from
        // Indigitall.Setting.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPoolSize(5)
                .discCache(new UnlimitedDiscCache(new File(Indigitall.Setting.getInstance(context).getDirectory())))
                .threadPriority(Thread.NORM_PRIORITY + 4)
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new DownloadHelper.MBaseImageDownloader(context))
                .writeDebugLogs()
                .build();

        // Inicializamos el ImageLoader
        ImageLoader.getInstance().init(config);
    }

}

// Stand-in for the push client's manager (the rest of the third-party push client is not in this
// project). onStartup registers the device with GCM as the client does: it gets a registration id
// from GoogleCloudMessaging and hands it to the app's GCM service in a REGISTRATION intent.
package com.lanrelor.indigitall.pushwoosh.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.exception.PushWooshException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushManager {

    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private String senderId;

    public PushManager(Context context, String pushwooshAppId, String senderId) {
        this.senderId = senderId;
    }

    public void onStartup(Context context) {
        Intent intent = new Intent(REGISTRATION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return;
        }
        intent.setClassName(context, services.get(0).serviceInfo.name);
        try {
            intent.putExtra("registration_id", GoogleCloudMessaging.getInstance(context).register(senderId));
        } catch (IOException e) {
            intent.putExtra("error", e.getMessage());
        }
        context.startService(intent);
    }

    public static void setMultiNotificationMode(Context context) {
        DeviceRegistrar.preferences(context).edit().putBoolean("multi_notification_mode", true).commit();
    }

    /**
     * Tags are sent for a device registered at the client's server; the stand-in keeps them with
     * the registration. Tags whose value is null are skipped.
     */
    public static Map<String, String> sendTagsFromBG(Context context, Map<String, Object> tags) throws PushWooshException {
        if (DeviceRegistrar.preferences(context).getString(DeviceRegistrar.REGISTERED_ID, null) == null) {
            throw new PushWooshException("Device is not registered");
        }
        Map<String, String> skipped = new HashMap<String, String>();
        for (Map.Entry<String, Object> tag : tags.entrySet()) {
            if (tag.getValue() == null) {
                skipped.put(tag.getKey(), "null value");
            } else {
                DeviceRegistrar.preferences(context).edit().putString("tag_" + tag.getKey(), tag.getValue().toString()).commit();
            }
        }
        return skipped;
    }
}

/*
 * Drives the SDK's Cordova plugins end to end without a device. It starts MainActivity under
 * Robolectric, takes its Cordova web view, then calls plugin actions in the order the page would
 * and prints each answer. Each call runs the main looper and the services started so far before it
 * waits, so the SDK's background work finishes in step. Initialisation comes first because it
 * points the SDK at the local server. Statistics follow once the permissions that initStats asked
 * for are granted.
 */
package com.lanrelor.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.lanrelor.indigitall.SdkTestCase;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the example (mvn -Pexample test): the push server stand-in on 127.0.0.1, the host app
 * under Robolectric, and the calls that its page would make through the plugins that Cordova
 * loaded, printing each answer. The services that the SDK starts run as Android would run them.
 */
public class ExampleApp extends SdkTestCase {

    /**
     * Set in run before the first call; call reaches every plugin through it.
     */
    private CordovaWebView webView;

    private void call(String service, String action, String args) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final PluginResult[] answer = new PluginResult[1];
        // The answer is stored before the latch is released, so after await the holder is seen
        // filled; super still delivers the result to the web view.
        CallbackContext callback = new CallbackContext(service + "." + action, webView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                answer[0] = pluginResult;
                super.sendPluginResult(pluginResult);
                done.countDown();
            }
        };
        // service must name a plugin that Cordova loaded, and args is JSON array text, e.g.
        // "[1440]" gives one element.
        webView.getPluginManager().getPlugin(service).execute(action, new JSONArray(args), callback);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        // The boolean from await is ignored, so after 10 s with no result answer[0] is still null
        // and "(no answer)" is printed. getStatus returns an int, hence the ordinal comparison;
        // any status other than OK, NO_RESULT included, prints as ERROR.
        done.await(10, TimeUnit.SECONDS);
        System.out.println(service + "." + action + " " + args + " -> "
                + (answer[0] == null ? "(no answer)" : (answer[0].getStatus() == PluginResult.Status.OK.ordinal() ? "OK " : "ERROR ")
                + answer[0].getMessage()));
    }

    @Test
    public void run() throws Exception {
        System.out.println("Push server stand-in at " + server.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // appView is not reachable from this class, so it is read by reflection from the created
        // activity.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        webView = (CordovaWebView) appView.get(activity);

        // domain is the local server's URL, so every request the SDK makes afterwards lands there.
        call("Indigitall", "init", new JSONArray().put(new JSONObject().put("senderID", "example-sender")
                .put("appToken", APP_TOKEN).put("pushwooshAppID", "example-pw").put("drawableOK", "ok")
                .put("drawableKO", "ko").put("domain", server.url())).toString());

        // the user grants what initStats asks for, on a phone that knows where it is
        installPlayServices();
        // Device id, operator name and a last known GPS fix are set before initStats, so the
        // statistics have something to send.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setNetworkOperatorName("Movistar");
        Location madrid = new Location(LocationManager.GPS_PROVIDER);
        madrid.setLatitude(40.4168);
        madrid.setLongitude(-3.7038);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, madrid);
        call("Indigitall", "initStats", "[1440]");
        // initStats asked the activity for permissions; its last request supplies the code and the
        // names to answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // One PERMISSION_GRANTED per requested permission, since the result arrays must match in
        // length; the grant in the shadow app above also lets later permission checks pass.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Runs what the permission result started, so the server holds the data printed next.
        runStartedServices();
        System.out.println("Registered at the server: " + server.received("/devicedata"));
        System.out.println("Statistics at the server: " + server.received("/operator") + " " + server.received("/position"));

        call("Indigitall", "fetchAllTags", "[]");
        call("Indigitall", "subscribe", "[\"1\",\"3\"]");
        call("Indigitall", "fetchSubscribedTags", "[]");
        call("Indigitall", "isDeviceEnabled", "[]");
        call("Analytics", "init", "[\"UA-000000-1\"]");
        call("Analytics", "trackEvent", "[\"ejemplo\",\"arranque\",\"example\"]");
        call("GPT", "loadBanner", "[\"/6499/example/banner\",\"320\",\"50\"]");
        // The id joins loadBanner's unit path and its size with "@@@": "/6499/example/banner" +
        // "@@@" + "320x50".
        call("GPT", "showBanner", "[\"/6499/example/banner@@@320x50\",\"0\",\"0\"]");
        // Prints the last URL that the WebView behind the Cordova view was told to load.
        System.out.println("Loaded into the web view: " + shadowOf((WebView) webView.getView()).getLastLoadedUrl());
    }
}

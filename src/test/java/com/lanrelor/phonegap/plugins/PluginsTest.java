/*
 * Boots a Cordova web view over a Robolectric activity with three plugin entries and calls each
 * plugin's execute as the bridge does, reading the PluginResult through Callback. Indigitall tests
 * run init, the statistics permission request, tag fetches and error answers against the test push
 * server. Analytics tests check that events are refused before init and logged after it. GPT tests
 * load, show, hide and reload a banner inside the web view, and load an interstitial. call idles
 * the main looper after execute, and answers sent later from other threads are waited for on the
 * latch.
 */
package com.lanrelor.phonegap.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.webkit.WebView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lanrelor.indigitall.SdkTestCase;
import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.indigitall.service.StatisticsIS;
import com.lanrelor.phonegap.plugins.Analytics.Analytics;
import com.lanrelor.phonegap.plugins.GPT.GPT;
import com.lanrelor.phonegap.plugins.indigitall.IndigitallPlugin;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The three plugins created by Cordova's PluginManager from their feature entries and
 * called as Cordova's bridge calls them.
 */
public class PluginsTest extends SdkTestCase {

    /** Keeps what a plugin sends back. */
    static final class Callback extends CallbackContext {
        /**
         * Released by the first result; later results still overwrite result but the latch stays
         * open.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because a result may be sent from a worker thread while the test thread reads
         * it after the latch opens.
         */
        volatile PluginResult result;

        Callback(CordovaWebViewImpl webView) {
            super("callback", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
            // Passes the result on so Cordova's own callback handling still runs.
            super.sendPluginResult(pluginResult);
            done.countDown();
        }

        boolean ok() throws InterruptedException {
            // Waits up to 10 seconds and fails the test if no result came.
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            // PluginResult keeps its status as an int, so it is compared with the OK ordinal.
            return result.getStatus() == PluginResult.Status.OK.ordinal();
        }

        String message() throws InterruptedException {
            ok();
            // String results are returned as is; any other result falls back to getMessage's
            // encoded form.
            return result.getStrMessage() != null ? result.getStrMessage() : result.getMessage();
        }
    }

    private Activity activity;
    private CordovaInterfaceImpl cordova;
    private SystemWebViewEngine engine;
    private CordovaWebViewImpl webView;

    @Before
    public void startCordova() {
        // setup() takes the activity through create, start and resume, so Cordova gets a running
        // activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cordova = new CordovaInterfaceImpl(activity);
        CordovaPreferences preferences = new CordovaPreferences();
        engine = new SystemWebViewEngine(activity, preferences);
        webView = new CordovaWebViewImpl(engine);
        // The false onload flag leaves each plugin to be created the first time getPlugin asks for
        // it.
        webView.init(cordova, Arrays.asList(
                new PluginEntry("Indigitall", IndigitallPlugin.class.getName(), false),
                new PluginEntry("Analytics", Analytics.class.getName(), false),
                new PluginEntry("GPT", GPT.class.getName(), false)), preferences);
    }

    private Callback call(String service, String action, String args) throws Exception {
        CordovaPlugin plugin = webView.getPluginManager().getPlugin(service);
        Callback callback = new Callback(webView);
        // execute's boolean return is ignored, so answers are read only from the callback.
        plugin.execute(action, new JSONArray(args), callback);
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }

    private String initOptions() throws Exception {
        // A one-element array holding the init options, with the domain set to the test server's
        // URL.
        return new JSONArray().put(new JSONObject().put("senderID", "sender-id").put("appToken", APP_TOKEN)
                .put("pushwooshAppID", "pw-id").put("drawableOK", "ok").put("drawableKO", "ko")
                .put("domain", server.url())).toString();
    }

    @Test
    public void indigitallInitialisesAndAnswersAllTags() throws Exception {
        assertTrue(call("Indigitall", "init", initOptions()).ok());
        assertTrue(call("Indigitall", "initStats", "[1]").ok());
        // The last permission request is answered with the first three results denied and the
        // fourth granted, while READ_PHONE_STATE is granted to the app itself; this must lead to
        // exactly one /devicedata post.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        cordova.onRequestPermissionResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // StatisticsIS is skipped because it can wait up to 30 seconds for a position.
        runStartedServices(StatisticsIS.class);
        assertEquals(1, server.received("/devicedata").size());

        // fetchAllTags only queues a service; its answer arrives while runStartedServices runs,
        // and message then waits on the latch for it.
        Callback tags = call("Indigitall", "fetchAllTags", "[]");
        runStartedServices();
        JSONArray all = new JSONArray(tags.message());
        assertEquals(3, all.length());
        assertEquals("Deportes", all.getJSONObject(0).getString("name"));
    }

    @Test
    public void indigitallRefusesBadCalls() throws Exception {
        // Init with only an app token is refused.
        assertFalse(call("Indigitall", "init", "[{\"appToken\":\"a\"}]").ok());
        assertTrue(call("Indigitall", "init", initOptions()).ok());
        assertEquals("Array de etiquetas no válido", call("Indigitall", "subscribe", "[]").message());
        // The first isDeviceEnabled sends no answer yet; a second call while it is pending is
        // answered with an error message.
        assertTrue(call("Indigitall", "isDeviceEnabled", "[]").done.getCount() == 1);
        assertEquals("Pending operations. Retry after they finish", call("Indigitall", "isDeviceEnabled", "[]").message());
        assertEquals("Invalid action: nada", call("Indigitall", "nada", "[]").message());
        assertTrue(call("Indigitall", "init", "[" + new JSONArray(initOptions()).getJSONObject(0).put("domain", null) + "]").ok());
        assertTrue(SharedPreferencesHelper.getInstance(app).get("indigitall_domain", null).startsWith("https://"));
    }

    @Test
    public void analyticsTracksEventsOnlyAfterInit() throws Exception {
        // trackEvent before init must fail.
        assertFalse(call("Analytics", "trackEvent", "[\"compras\",\"pagar\",\"\"]").ok());
        assertTrue(call("Analytics", "init", "[\"UA-1\"]").ok());
        assertTrue(call("Analytics", "trackEvent", "[\"compras\",\"pagar\",\"carrito\"]").ok());
        boolean sent = false;
        // The event shows up as an info log under tag GoogleAnalytics, with the category in ec and
        // the tracking id in tid.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            sent |= item.type == Log.INFO && item.msg.contains("ec=compras") && item.msg.contains("tid=UA-1");
        }
        assertTrue(sent);
        // A second init is refused with a message, and trackEvent with only a category fails with
        // another.
        assertEquals("UID ya inicializado.", call("Analytics", "init", "[\"UA-2\"]").message());
        assertEquals("Category/action invalidos.", call("Analytics", "trackEvent", "[\"compras\"]").message());
    }

    @Test
    public void gptShowsALoadedBannerInTheWebViewsLayout() throws Exception {
        // Loading unit /1234/home at 320x50 fires a bannerLoaded document event in the web view
        // with id /1234/home@@@320x50, the id that show and hide take.
        assertTrue(call("GPT", "loadBanner", "[\"/1234/home\",\"320\",\"50\"]").ok());
        WebView view = (WebView) engine.getView();
        assertEquals("javascript:cordova.fireDocumentEvent('DoubleClick:bannerLoaded',{unitId:'/1234/home@@@320x50'});",
                shadowOf(view).getLastLoadedUrl());

        assertTrue(call("GPT", "showBanner", "[\"/1234/home@@@320x50\",\"10\",\"20\"]").ok());
        // The banner shown is the web view's first child.
        PublisherAdView banner = (PublisherAdView) ((ViewGroup) view).getChildAt(0);
        // An unknown id is answered with an error naming it.
        assertEquals("No se ha encontrado el banner /9/otro", call("GPT", "showBanner", "[\"/9/otro\",\"0\",\"0\"]").message());

        assertTrue(call("GPT", "hideBanner", "[\"/1234/home@@@320x50\"]").ok());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // Showing a hidden banner again reuses its view: the child count stays the same, and with
        // arguments 30 and 40 the layout's x becomes 40.
        int children = ((ViewGroup) view).getChildCount();
        assertTrue(call("GPT", "showBanner", "[\"/1234/home@@@320x50\",\"30\",\"40\"]").ok());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(children, ((ViewGroup) view).getChildCount());
        assertEquals(40, ((AbsoluteLayout.LayoutParams) banner.getLayoutParams()).x);

        assertTrue(call("GPT", "hideAllBanners", "[]").ok());
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertTrue(call("GPT", "loadBanner", "[\"/1234/home\",\"320\",\"50\"]").ok());
        // After hideAllBanners, loading the same unit leaves one child fewer than when the banner
        // was shown.
        assertEquals(children - 1, ((ViewGroup) view).getChildCount());
    }

    @Test
    public void gptShowsALoadedInterstitial() throws Exception {
        // Loading an interstitial with targeting values must also show it, found by the exact log
        // line under tag PublisherInterstitialAd.
        assertTrue(call("GPT", "loadInterstitial", "[\"/1234/portada\",{\"seccion\":\"home\"}]").ok());
        boolean shown = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PublisherInterstitialAd")) {
            shown |= item.msg.equals("Interstitial shown: /1234/portada");
        }
        assertTrue(shown);
    }
}

/*
 * Sets up SDK tests under Robolectric. Before each test it nulls the static singletons of the SDK
 * helpers and of LocalBroadcastManager by reflection. It then starts a PushServer on a free port,
 * seeded from a JSON file, and records every local broadcast whose action either SDK filter lists.
 * Subclasses call configure to build an Indigitall against that server, trigger SDK calls, drain
 * the queued service intents with runStartedServices, and read answers with lastBroadcast. A
 * second HTTP server for a picture starts lazily in pictureUrl, and both servers are stopped after
 * each test.
 */
package com.lanrelor.indigitall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lanrelor.indigitall.broadcast.IndigitallIntentFilter;
import com.lanrelor.indigitall.helper.FileHelper;
import com.lanrelor.indigitall.helper.IndigitallResponseIntentFilter;
import com.lanrelor.indigitall.helper.ServiceHelper;
import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.indigitall.server.PushServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the SDK as an app does: a fresh process (its singletons cleared), the push server stand-in on
 * 127.0.0.1, and the services that the SDK starts run one after another as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    /**
     * The token the push server is built with; tests that configure any other token expect every
     * request to be answered with 400.
     */
    protected static final String APP_TOKEN = "app-token";
    protected Application app;
    protected PushServer server;
    /**
     * Filled by recorder as the main looper delivers local broadcasts, in delivery order, so a
     * test only sees a broadcast after the main looper has been idled.
     */
    protected final List<Intent> broadcasts = new ArrayList<Intent>();

    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void startSdkProcess() throws Exception {
        // These helpers keep their instance in a static field, so without nulling them one built
        // for an earlier test's Application would be reused here; LocalBroadcastManager is cleared
        // too, so recorder is registered on a manager bound to this app.
        clearSingleton(SharedPreferencesHelper.class, "instance");
        clearSingleton(ServiceHelper.class, "instance");
        clearSingleton(FileHelper.class, "instance");
        clearSingleton(Indigitall.Setting.class, "instance");
        clearSingleton(LocalBroadcastManager.class, "mInstance");
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 takes any free port; the JSON is read relative to the working directory and holds
        // the data the server answers with.
        server = new PushServer(0, APP_TOKEN,
                new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/push-server-data.json")), "UTF-8")));
        // One filter gets the response actions plus every SDK broadcast action, copied one by one,
        // so a single receiver records all of them.
        IntentFilter filter = new IndigitallResponseIntentFilter();
        for (Iterator<String> actions = new IndigitallIntentFilter().actionsIterator(); actions.hasNext(); ) {
            filter.addAction(actions.next());
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    }

    @After
    public void stopServer() {
        server.stop();
        // The picture server only exists if pictureUrl was called during the test.
        if (files != null) {
            files.stop(0);
        }
    }

    /**
     * Null until pictureUrl first runs; later calls in the same test reuse it.
     */
    private HttpServer files;

    /**
     * The address of a small PNG picture, served on 127.0.0.1 for GET and POST.
     */
    protected String pictureUrl() throws Exception {
        // Built once per test: a 64x48 image filled red, encoded as PNG in memory and sent with
        // status 200 and its exact byte length.
        if (files == null) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.RED);
            graphics.fillRect(0, 0, 64, 48);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            final byte[] picture = png.toByteArray();
            // Bound to loopback on a free port; a backlog of 0 leaves the system default.
            files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // The handler at / answers every path and method with the same bytes, so the path in
            // the returned URL is only for its file extension.
            files.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    exchange.sendResponseHeaders(200, picture.length);
                    exchange.getResponseBody().write(picture);
                    exchange.close();
                }
            });
            files.start();
        }
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/picture.png";
    }

    private static void clearSingleton(Class<?> type, String field) throws Exception {
        // Throws NoSuchFieldException if the class declares no field of that name, which fails
        // setup for every test.
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The SDK configured against the server stand-in, with its files in a folder of the test's.
     */
    protected Indigitall configure(String appToken) throws Exception {
        Indigitall indigitall = new Indigitall(app, server.url(), "sender-id", appToken, "pw-id",
                "android.app.Activity", "true");
        // Each call makes a new temporary directory, so SDK files from one test never show up in
        // another.
        File folder = Files.createTempDirectory("indigitall").toFile();
        indigitall.getSetting().setDirectory(folder.getAbsolutePath());
        return indigitall;
    }

    protected void installPlayServices() {
        // An empty package entry is enough for code that only checks the package is installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    /**
     * Runs every service started so far, and those that they start, in order, but the skipped ones
     * (StatisticsIS waits up to 30 s for a position). As on a device, each intent is handled on a
     * worker thread while the main thread goes on.
     */
    @SuppressWarnings("unchecked")
    protected List<Intent> runStartedServices(Class<?>... skipped) throws Exception {
        List<Intent> ran = new ArrayList<Intent>();
        // Polls the shadow's queue of started services until it is empty; services started while
        // handling one join the same queue and also run, in start order.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Skipped intents are still taken off the queue, so they never run later either.
            if (Arrays.asList(skipped).contains(Class.forName(intent.getComponent().getClassName()))) {
                continue;
            }
            Class<? extends IntentService> service =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            // create() runs the service's onCreate; onHandleIntent is protected, so it is reached
            // through reflection.
            final IntentService instance = Robolectric.buildIntentService(service, intent).create().get();
            final Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            final Intent handled = intent;
            final Throwable[] failure = new Throwable[1];
            // The worker plays IntentService's background thread, while the main thread idles the
            // main looper every 5 ms so that broadcasts and other posts from the handled code run
            // instead of waiting forever.
            Thread worker = new Thread(new Runnable() {
                public void run() {
                    try {
                        onHandleIntent.invoke(instance, handled);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflection wrapper so the error thrown below carries the
                        // service's own exception as its cause.
                        failure[0] = e.getCause();
                    } catch (IllegalAccessException e) {
                        failure[0] = e;
                    }
                }
            });
            worker.start();
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                worker.join(5);
            }
            if (failure[0] != null) {
                // Stops at the first failing service; intents after it stay queued.
                throw new AssertionError(service.getSimpleName() + " failed", failure[0]);
            }
            // Called only after the worker has finished, so a service is never torn down in the
            // middle of a request.
            instance.onDestroy();
            ran.add(intent);
        }
        // A last idle delivers whatever the final service posted.
        shadowOf(Looper.getMainLooper()).idle();
        return ran;
    }

    /**
     * The last local broadcast with this action, after the main looper has delivered them.
     */
    protected Intent lastBroadcast(String action) {
        // Idling first moves pending local broadcasts into broadcasts; returns null when no
        // broadcast with that action has arrived.
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = null;
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(action)) {
                last = intent;
            }
        }
        return last;
    }
}

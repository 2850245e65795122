/*
 * Tests how a push travels from its intent to a posted notification and then on through each tap.
 * Every test builds the push JSON with push() and hands it to Indigitall.handleSmartPush, the GCM
 * service or the message receiver. It then runs the started services so the notification with id
 * 42 is posted. Sending a notification's content or action intent and running the services again
 * plays the tap. The local server records the click reports, downloads and subscriptions that
 * follow, and a wallpaper shadow and a media store provider keep what the SDK saves.
 */
package com.lanrelor.indigitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelor.indigitall.exception.IndigitallException;
import com.lanrelor.indigitall.modelo.IndigitallPush;
import com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.MessageAlertReceiver;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Receive a push, tap it, its buttons, an Amazon push, the pre-Jelly Bean display.
 */
public class PushTest extends SdkTestCase {

    /**
     * Set before each test, so received() and the assertions read the notifications of the current
     * test.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUpPushes() throws Exception {
        // Configures the SDK against the local server, with APP_TOKEN, before every test.
        configure(APP_TOKEN);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A push as the server sends it, under "u": push 42 of the given type, with some fields set. */
    private static Intent push(int type, Object... fields) throws Exception {
        // Every field that the tests read is present with a default, and message_id 42 becomes the
        // notification id that received() looks up.
        JSONObject push = new JSONObject().put("s2m", true).put("icon", "").put("title", "Titulo")
                .put("message_id", 42).put("description", "Texto").put("background", "").put("ringtone", "")
                .put("type", type).put("uri", "http://127.0.0.1/web").put("wallpaper", "").put("wallpaperThumb", "")
                .put("text", "Ver").put("button", "Abrir").put("url1", "").put("url2", "");
        // fields are name, value pairs: even indices hold names, odd ones values, and put replaces
        // the default. For example, push(6, "wallpaperThumb", url) changes only that field. An odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            push.put((String) fields[i], fields[i + 1]);
        }
        // The push object is nested under "push" and sent as JSON text in the "u" extra.
        return new Intent().putExtra("u", new JSONObject().put("push", push).toString());
    }

    private Notification received(Intent push) throws Exception {
        // handleSmartPush only starts services, and running them posts the notification.
        // getNotification returns null when nothing was posted under 42.
        Indigitall.handleSmartPush(app, push);
        runStartedServices();
        return notifications.getNotification(42);
    }

    @Test
    public void aNormalPushIsPostedUnderItsId() throws Exception {
        // Type 4 gives a plain notification with the title, the description and a tap intent.
        Notification notification = received(push(4));
        assertEquals("Titulo", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Texto", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.contentIntent);
    }

    @Test
    public void aWallpaperPushShowsItsPictureWithTwoActions() throws Exception {
        // Type 6 downloads the thumbnail into the big picture and adds the Establecer and
        // Descargar actions, in that order.
        Notification notification = received(push(6, "wallpaperThumb", pictureUrl()));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Establecer", notification.actions[0].title);
        assertEquals("Descargar", notification.actions[1].title);
    }

    @Test
    public void aSpecialPushShowsItsButtons() throws Exception {
        // Type 8 with buttonIcon 4 titles its two actions with the push's "text" and "button"
        // values.
        Notification notification = received(push(8, "buttonIcon", 4, "wallpaperThumb", pictureUrl()));
        assertEquals("Ver", notification.actions[0].title);
        assertEquals("Abrir", notification.actions[1].title);
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void pushesOfRefusedTypesAreDropped() throws Exception {
        // Type 13, and type 8 with buttonIcon 9, are refused before any service starts.
        Indigitall.handleSmartPush(app, push(13));
        Indigitall.handleSmartPush(app, push(8, "buttonIcon", 9));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test(expected = IndigitallException.class)
    public void anIntentWithoutPushDataThrows() throws Exception {
        // An intent without the "u" extra is not a push, and handing it over anyway throws.
        assertFalse(Indigitall.isIndigitallPush(new Intent()));
        Indigitall.handleSmartPush(app, new Intent().putExtra("message", "hola"));
    }

    @Test
    public void aGcmMessageWithAPushIsPostedAndOneWithoutIsNot() throws Exception {
        // Delivered as a GCM RECEIVE intent to GCMIntentService, a type 2 push is posted like a
        // handled push.
        Intent message = push(2).setAction("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class);
        app.startService(message);
        runStartedServices();
        assertEquals("Titulo", notifications.getNotification(42).extras.getString(Notification.EXTRA_TITLE));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        app.startService(new Intent(message).putExtra("u", "{\"aps\":{}}"));
        runStartedServices();
        assertEquals(0, notifications.size());
    }

    @Test
    public void anAmazonMessageIsPostedLikeAGcmOne() throws Exception {
        // Sent through MessageAlertReceiver with that service's RECEIVE action, a type 5 push ends
        // up posted the same way.
        new MessageAlertReceiver().onReceive(app, push(5).setAction("com.amazon.device.messaging.intent.RECEIVE"));
        runStartedServices();
        assertEquals("Titulo", notifications.getNotification(42).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tappingAWebPushOpensItAndReportsTheClick() throws Exception {
        // Tapping a type 4 push opens its uri with ACTION_VIEW. It reports the click to /status
        // with message_id as the string "42" and no "clicked" field, unlike a button press.
        received(push(4, "uri", "http://127.0.0.1/oferta")).contentIntent.send();
        runStartedServices();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/oferta"), opened.getData());
        JSONObject click = server.received("/status").get(0);
        assertEquals("42", click.getString("message_id"));
        assertFalse(click.has("clicked"));
    }

    @Test
    public void tappingAnOpenAppPushOpensTheMainClass() throws Exception {
        // Type 9 opens the stored main class, here android.app.Activity, and passes it the
        // parcelled push with id 42.
        received(push(9)).contentIntent.send();
        runStartedServices();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("android.app.Activity", opened.getComponent().getClassName());
        assertEquals(42, ((IndigitallPush) opened.getParcelableExtra(IndigitallPush.class.getName())).getPush_id());
    }

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow does not load on SDK 35 (it names a class of
     * SDK 36), so this one keeps the wallpaper that is set. MediaStore decodes the saved picture,
     * which needs Robolectric's native graphics.
     */
    @Implements(WallpaperManager.class)
    public static class KeptWallpaper {
        /**
         * Static, so the test can read the bitmap without reaching the shadow instance.
         */
        static Bitmap wallpaper;

        /**
         * Replaces WallpaperManager.setBitmap, so the SDK's call lands here.
         */
        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }

    @Test
    @Config(shadows = KeptWallpaper.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theEstablecerButtonSavesAndSetsTheWallpaper() throws Exception {
        String picture = pictureUrl();
        // actions[0] is Establecer, and both picture fields name the same URL.
        received(push(6, "wallpaperThumb", picture, "wallpaper", picture)).actions[0].actionIntent.send();
        runStartedServices();
        assertNotNull(KeptWallpaper.wallpaper);
        File folder = new File(Indigitall.Setting.getInstance(app).getDirectory());
        // Afterwards the setting directory holds two files, and the notification has been removed.
        assertEquals(2, folder.list().length);
        assertNull(notifications.getNotification(42));
    }

    @Test
    public void failedDownloadsAreNotToldAsDone() throws Exception {
        // Loopback port 1 makes both downloads fail: first the Descargar action of a type 6 push,
        // then the first action of a type 11 push with categoryType 3. Neither may show a toast.
        received(push(6, "wallpaperThumb", pictureUrl(), "wallpaper", "http://127.0.0.1:1/fondo.png")).actions[1].actionIntent.send();
        runStartedServices();
        received(push(11, "categoryType", 3, "uri", "http://127.0.0.1:1/fichero.pdf")).actions[0].actionIntent.send();
        runStartedServices();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Keeps what is saved in the media store: Robolectric's own refuses writes of _data. */
    public static class SavedMedia extends ContentProvider {
        /**
         * The values of the last insert, which the test reads to check what the SDK saved.
         */
        ContentValues saved;

        public boolean onCreate() { return true; }
        /**
         * Answers with the given URI plus id 1, so the insert appears to succeed.
         */
        public Uri insert(Uri uri, ContentValues values) { saved = values; return ContentUris.withAppendedId(uri, 1); }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theGuardarButtonSavesTheRingtoneAndRemovesTheNotification() throws Exception {
        // Registered under the media store's authority, so the SDK's inserts into MediaStore reach
        // this provider.
        SavedMedia media = Robolectric.setupContentProvider(SavedMedia.class, MediaStore.AUTHORITY);
        // Type 7 takes its ringtone from the picture URL; only the saved file's size is checked,
        // not its content.
        Notification notification = received(push(7, "ringtone", pictureUrl()));
        assertEquals("Guardar", notification.actions[0].title);
        notification.actions[0].actionIntent.send();
        runStartedServices();
        assertEquals("audio/ogg", media.saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(media.saved.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The _data path names a non-empty downloaded file.
        assertTrue(new File(media.saved.getAsString(MediaStore.MediaColumns.DATA)).length() > 0);
        assertNull(notifications.getNotification(42));
    }

    @Test
    public void twoSharePushesKeepTheirOwnShareTexts() throws Exception {
        String picture = pictureUrl();
        // Two type 8 pushes with the share button, ids 42 and 43 with different titles, are both
        // posted before the first one's share action is pressed.
        Notification first = received(push(8, "buttonIcon", 7, "wallpaperThumb", picture));
        Indigitall.handleSmartPush(app, push(8, "buttonIcon", 7, "wallpaperThumb", picture, "message_id", 43, "title", "Otro"));
        runStartedServices();
        first.actions[1].actionIntent.send();
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals("Titulo - Texto - http://127.0.0.1/web", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theSecondOfTwoButtonsRemovesTheNotificationReportsAndOpensUrl2() throws Exception {
        // Type 11 with categoryType 1 has two buttons, and the second, Abrir, is the one pressed.
        Notification notification = received(push(11, "categoryType", 1, "url2", "http://127.0.0.1/mas"));
        assertEquals("Abrir", notification.actions[1].title);
        notification.actions[1].actionIntent.send();
        runStartedServices();
        assertNull(notifications.getNotification(42));
        // The click report's "clicked" names the pressed button, "2" here.
        assertEquals("2", server.received("/status").get(0).getString("clicked"));
        assertEquals(Uri.parse("http://127.0.0.1/mas"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void anInterestChannelButtonSubscribesThePushUri() throws Exception {
        // Type 12 with categoryType 5 uses its uri, "7", as the tag id that the first button
        // subscribes.
        Notification notification = received(push(12, "categoryType", 5, "uri", "7"));
        notification.actions[0].actionIntent.send();
        runStartedServices();
        List<JSONObject> subscribed = server.received("/tags/subscribe");
        // The subscribe request holds exactly one tag, the push's uri.
        assertEquals("[\"7\"]", subscribed.get(0).getJSONArray("tags").toString());
        assertNull(notifications.getNotification(42));
    }

    @Test
    public void theActivityShowsThePushAndItsPicture() throws Exception {
        // Downloaded into the setting directory so the activity has a real picture to decode.
        File picture = new File(Indigitall.Setting.getInstance(app).getDirectory(), "picture.png");
        com.lanrelor.indigitall.helper.DownloadHelper.downloadData(pictureUrl(), picture);
        // The extras are keyed by class names, which are the keys IndigitallActivity reads.
        Intent intent = new Intent(app, IndigitallActivity.class)
                .putExtra(IndigitallPush.class.getName(), IndigitallPush.getPush(push(6)))
                .putExtra(File.class.getName(), picture.getAbsolutePath());
        IndigitallActivity activity = Robolectric.buildActivity(IndigitallActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The activity's layout is the content's first child, holding the title, the description
        // and the picture in that order.
        LinearLayout shown = (LinearLayout) content.getChildAt(0);
        assertEquals("Titulo", ((TextView) shown.getChildAt(0)).getText().toString());
        assertEquals("Texto", ((TextView) shown.getChildAt(1)).getText().toString());
        assertTrue(shown.getChildAt(2) instanceof ImageView);
    }
}

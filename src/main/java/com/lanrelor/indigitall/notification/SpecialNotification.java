/*
 * Builds and posts rich notifications from an IndigitallPush. Wallpaper and ringtone pushes first
 * download their media into a new file named by the current millisecond time. Special pushes show
 * a big picture or, depending on the button-icon code, a two-buttons or interest-channel
 * notification, or fall back to a normal notification. Each launcher fills a
 * NotificationCompat.Builder through NotificationHelper, adds styles and action buttons only when
 * Utils.isJellyBean() holds, and posts with the push id as the notification id. A later push with
 * the same id therefore replaces the one already shown.
 */
package com.lanrelor.indigitall.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.lanrelor.indigitall.helper.DownloadHelper;
import com.lanrelor.indigitall.helper.FileHelper;
import com.lanrelor.indigitall.helper.NotificationHelper;
import com.lanrelor.indigitall.modelo.IndigitallPush;
import com.lanrelor.indigitall.service.ActionIndigitallPushIS;
import com.lanrelor.indigitall.service.IPushType;
import com.lanrelor.indigitall.service.RemoveNotificationIS;
import com.lanrelor.indigitall.utils.Utils;
import com.lanrelor.utils.logmanager.LogManager;

import java.io.File;

public class SpecialNotification implements IPushType {


    /**
     * One logger, named after this class, shared by every static launcher.
     */
    private static LogManager logManager = new LogManager(SpecialNotification.class.getName());


    /**
     * Downloads the wallpaper thumbnail and shows it as a big picture with two buttons. Both
     * buttons go to ActionIndigitallPushIS with the whole push attached, and only the Action extra
     * tells them apart: true for the set button, false for the download button.
     */
    public static void launchWallPaperNotification(Context context, IndigitallPush pushData) {
        logManager.info("WALLPAPER NOTIFICATION");
        File photoFile = FileHelper.getInstance(context).getNewFile(String.valueOf(System.currentTimeMillis()));
        boolean isCorrectedDownload = DownloadHelper.downloadData(pushData.getWallpaperThumb(), photoFile);
        // When the download fails nothing is built or posted, and the call returns silently.
        if (isCorrectedDownload) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            NotificationHelper.setBasicPushData(context, mBuilder, pushData, photoFile);
            NotificationHelper.setSmallIcon(context, mBuilder);

            // Below this check the notification is still posted, but only with basic data, the
            // small icon and the tap intent, and without the picture or any buttons.
            if (Utils.isJellyBean()) {
                logManager.debug("IS JELLY BEAN");

                //Cuerpo de la notificación
                NotificationHelper.setLargeIcon(context, mBuilder, pushData);

                NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
                // The downloaded file is read back into a Bitmap for the expanded view; decodeFile
                // returns null if the file cannot be decoded as an image.
                Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), null);
                bigStyle.bigPicture(myBitmap);
                bigStyle.setBigContentTitle(pushData.getTitle());
                bigStyle.setSummaryText(pushData.getDescription());
                mBuilder.setStyle(bigStyle);

                Intent intent_onClick = new Intent(context, ActionIndigitallPushIS.class);
                intent_onClick.putExtra(IndigitallPush.class.getName(), pushData);
                intent_onClick.putExtra("Action", true);
                // The request codes push_id*2 and push_id*2+1 keep the two PendingIntents apart,
                // and apart from those of any other push.
                // They target the same service, so with one code they would match, and
                // FLAG_UPDATE_CURRENT would overwrite the first's extras with the second's. The
                // "Action" extra tells the two buttons apart.
                PendingIntent pendingIntent_onClick = PendingIntent.getService(context, pushData.getPush_id() * 2,
                        intent_onClick, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(android.R.drawable.ic_menu_set_as, "Establecer", pendingIntent_onClick);

                //Creamos el intent
                Intent intent_download = new Intent(context, ActionIndigitallPushIS.class);
                intent_download.putExtra(IndigitallPush.class.getName(), pushData);
                intent_download.putExtra("Action", false);

                //Creamos el pendingIntent
                PendingIntent pendingIntent_download = PendingIntent.getService(context, pushData.getPush_id() * 2 + 1,
                        intent_download, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(android.R.drawable.ic_menu_save, "Descargar", pendingIntent_download);
            } else {
                logManager.warn("NOT IS JELLY BEAN");
            }

            // The tap intent is set on every API level and is built from the same downloaded file.
            PendingIntent pendingIntent = NotificationHelper.getPushVisitedPendingIntent(context, pushData, photoFile);
            mBuilder.setContentIntent(pendingIntent);
            // Grouping by package name puts every notification posted by these launchers in one
            // group.
            mBuilder.setGroup(context.getPackageName());

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = mBuilder.build();
            // Using the push id as the notification id means a repeat of the same push replaces
            // the notification instead of adding a second one.
            mNotificationManager.notify(pushData.getPush_id(), notification);
        }
    }



    /**
     * Follows the same flow as the wallpaper launcher but downloads the ringtone. Both buttons
     * also carry the absolute path of the audio file under the File class name, so the service can
     * reach the downloaded sound. Action false means save and true means play, the reverse of the
     * wallpaper buttons' order of request codes.
     */
    public static void launchRingToneNotification(Context context, IndigitallPush pushData) {
        logManager.info("WALLPAPER NOTIFICATION");
        File audioFile = FileHelper.getInstance(context).getNewFile(String.valueOf(System.currentTimeMillis()));
        boolean isCorrectedDownload = DownloadHelper.downloadData(pushData.getRingtone(), audioFile);

        // On a failed download no notification appears.
        if (isCorrectedDownload) {
            Intent intent_play_ringtone;
            Intent intent_play_ringtone_save;
            PendingIntent pendingIntent_RingtoneSave;
            PendingIntent pendingIntent_ringtone;

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            NotificationHelper.setBasicPushData(context, mBuilder, pushData, audioFile);
            NotificationHelper.setSmallIcon(context, mBuilder);

            if (Utils.isJellyBean()) {
                logManager.debug("IS JELLY BEAN");

                //Cuerpo de la notificación
                mBuilder.setContentTitle(pushData.getTitle());
                mBuilder.setContentText(pushData.getDescription());
                NotificationHelper.setLargeIcon(context, mBuilder, pushData);


                // Guardar el tono
                intent_play_ringtone_save = new Intent(context, ActionIndigitallPushIS.class);
                intent_play_ringtone_save.putExtra(IndigitallPush.class.getName(), pushData);
                // The service receives the path as a string, not the File, because the extra is
                // keyed by File's class name only.
                intent_play_ringtone_save.putExtra(File.class.getName(), audioFile.getAbsolutePath());
                intent_play_ringtone_save.putExtra("Action", false);

                // The distinct request codes (push_id*2 and push_id*2+1) stop the second
                // PendingIntent from replacing the first one's extras.
                pendingIntent_RingtoneSave = PendingIntent.getService(context, pushData.getPush_id() * 2, intent_play_ringtone_save,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(android.R.drawable.ic_menu_save, "Guardar", pendingIntent_RingtoneSave);

                //Creamos el intent
                intent_play_ringtone = new Intent(context, ActionIndigitallPushIS.class);
                intent_play_ringtone.putExtra(IndigitallPush.class.getName(), pushData);
                intent_play_ringtone.putExtra(File.class.getName(), audioFile.getAbsolutePath());
                intent_play_ringtone.putExtra("Action", true);

                //Creamos el pendingIntent
                pendingIntent_ringtone = PendingIntent.getService(context, pushData.getPush_id() * 2 + 1,
                        intent_play_ringtone, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(android.R.drawable.ic_media_play, "Reproducir", pendingIntent_ringtone);
            } else {
                logManager.warn("NOT IS JELLY BEAN");
            }

            //Pending intent
            PendingIntent pendingIntent = NotificationHelper.getPushVisitedPendingIntent(context, pushData, audioFile);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setGroup(context.getPackageName());

            Notification notification = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(pushData.getPush_id(), notification);
        }
    }

    /**
     * Checks the download of the wallpaper thumbnail, then routes by result, API level and
     * button-icon code. On success on Jelly Bean or later it posts a high-priority big-picture
     * notification. On success below Jelly Bean, codes 11 and 12 post nothing while other codes
     * become a normal notification. On a failed download, 11 goes to launchTwoButtonsNotification,
     * 12 to launchCanalInteresNotification, and anything else to a normal notification.
     */
    @TargetApi(16)
    public static void launchSpecialNotification(Context context, IndigitallPush pushData) {
        NotificationManager mNotificationManager;

        File file = FileHelper.getInstance(context).getNewFile(String.valueOf(System.currentTimeMillis()));
        boolean isCorrectedDownload = DownloadHelper.downloadDataUniversal(context, pushData.getWallpaperThumb());

        if (isCorrectedDownload) {
            if (Utils.isJellyBean()) {
                logManager.info("Especial Notification in JellyBean");
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                NotificationHelper.setBasicPushData(context, mBuilder, pushData, null);
                // The big picture is drawn from the local file created above and handed to the
                // helper, not from the downloaded URL itself.
                NotificationHelper.setBigPicture(mBuilder, file, pushData);

                // Codes 11 and 12 get no tap intent and no auto-cancel here. Every other code
                // opens the visited intent on tap and is dismissed by that tap.
                if (pushData.getButtonIcon() != 11 && pushData.getButtonIcon() != 12) {
                    logManager.debug("push pending intent");
                    PendingIntent pendingIntent = NotificationHelper.getPushVisitedPendingIntent(context, pushData, file);
                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.setAutoCancel(true);
                }


                NotificationHelper.setSpecialText(mBuilder, pushData, context);
                NotificationHelper.setSmallIcon(context, mBuilder);
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
                mBuilder.setGroup(context.getPackageName());

                Notification n = mBuilder.build();
                mNotificationManager.notify(pushData.getPush_id(), n);

            } else {
                // Below Jelly Bean, codes 11 and 12 fall through without posting anything.
                if (pushData.getButtonIcon() != 11 && pushData.getButtonIcon() != 12)
                    changeToNormalNotification(context, pushData);
            }


        } else {
            // A failed download still yields a notification for every code, just without the
            // picture.
            if (pushData.getButtonIcon() == 11) {
                launchTwoButtonsNotification(context, pushData);
            } else if (pushData.getButtonIcon() == 12) {
                launchCanalInteresNotification(context, pushData);
            } else {
                changeToNormalNotification(context, pushData);
            }
        }
    }

    /**
     * Posts a text notification whose buttons come from setTwoButtonsActions, chosen by the push's
     * category type. A tap on the body goes to RemoveNotificationIS. Below Jelly Bean it only logs
     * a warning and posts nothing, unlike the wallpaper and ringtone launchers.
     */
    public static void launchTwoButtonsNotification(Context context, IndigitallPush pushData) {
        NotificationManager mNotificationManager;
        logManager.info("TWO BUTTONS NOTIFICATION");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        NotificationHelper.setBasicPushData(context, mBuilder, pushData, null);
        NotificationHelper.setSmallIcon(context, mBuilder);

        if (Utils.isJellyBean()) {
            logManager.debug("IS JELLY BEAN");
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mBuilder.setContentTitle(pushData.getTitle());
            mBuilder.setContentText(pushData.getDescription());
            NotificationHelper.setLargeIcon(context, mBuilder, pushData);
            NotificationHelper.setTwoButtonsActions(context, pushData, mBuilder, pushData.getCategoryType());

            //Creamos el intent
            Intent intent_remove = new Intent(context, RemoveNotificationIS.class);
            intent_remove.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent_remove.putExtra(IndigitallPush.class.getName(), pushData);

            //Creamos el pendingIntent
            PendingIntent pendingIntent_remove = PendingIntent.getService(context, pushData.getPush_id(), intent_remove,
                    PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(pendingIntent_remove);
            // Auto-cancel removes the notification when its body is tapped.
            mBuilder.setAutoCancel(true);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setGroup(context.getPackageName());

            Notification notification = mBuilder.build();
            mNotificationManager.notify(pushData.getPush_id(), notification);

        } else {
            logManager.warn("NOT IS JELLY BEAN");
        }
    }

    /**
     * Identical to launchTwoButtonsNotification except that setCanalInteresActions supplies the
     * buttons, without a category type. It also posts nothing below Jelly Bean.
     */
    public static void launchCanalInteresNotification(Context context, IndigitallPush pushData) {
        NotificationManager mNotificationManager;
        logManager.info("TWO BUTTONS NOTIFICATION");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        NotificationHelper.setBasicPushData(context, mBuilder, pushData, null);
        NotificationHelper.setSmallIcon(context, mBuilder);

        if (Utils.isJellyBean()) {
            logManager.debug("IS JELLY BEAN");
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder.setContentTitle(pushData.getTitle());
            mBuilder.setContentText(pushData.getDescription());

            NotificationHelper.setLargeIcon(context, mBuilder, pushData);
            NotificationHelper.setCanalInteresActions(context, pushData, mBuilder);

            //Creamos el intent
            Intent intent_remove = new Intent(context, RemoveNotificationIS.class);
            intent_remove.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent_remove.putExtra(IndigitallPush.class.getName(), pushData);

            //Creamos el pendingIntent
            PendingIntent pendingIntent_remove = PendingIntent.getService(context, pushData.getPush_id(), intent_remove,
                    PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(pendingIntent_remove);
            mBuilder.setAutoCancel(true);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setGroup(context.getPackageName());

            Notification n = mBuilder.build();
            mNotificationManager.notify(pushData.getPush_id(), n);

        } else {
            logManager.warn("NOT IS JELLY BEAN");
        }
    }


    /**
     * Rewrites the push type in place from the button-icon code, then hands the same object to
     * NormalNotification. For example, codes 2, 4 and 7 all become type 4, while 1 becomes 0, 3
     * stays 3 and 5 stays 5. Any other code leaves the type as it arrived. The caller's pushData
     * keeps the changed type afterwards.
     */
    private static void changeToNormalNotification(Context context, IndigitallPush pushData) {

        logManager.debug("Transformamos en una notificaci\u00f3n normal");
        switch (pushData.getButtonIcon()) {
            case 1:
                logManager.debug("SmartPush Special Call");
                pushData.setType(0);
                break;

            case 2:
                logManager.debug("SmartPush Special News");
                pushData.setType(4);
                break;

            case 3:
                logManager.debug("SmartPush Special App");
                pushData.setType(3);
                break;

            case 4:
                pushData.setType(4);
                logManager.debug("SmartPush Special WEB");
                break;

            case 5:
                pushData.setType(5);
                logManager.debug("SmartPush Special Youtube");
                break;

            case 7:
                pushData.setType(4);
                logManager.debug("SmartPush Special Share");
                break;

        }
        NormalNotification.launchNormalNotification(context, pushData);
    }

}

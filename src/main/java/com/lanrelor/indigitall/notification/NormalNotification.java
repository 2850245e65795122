/*
 * Posts one push as a high-priority notification that closes when tapped, with its content, tap
 * action and small icon supplied by NotificationHelper. The push id doubles as the notification
 * id, so a later push with the same id replaces the one shown instead of adding another.
 */
package com.lanrelor.indigitall.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.lanrelor.indigitall.helper.NotificationHelper;
import com.lanrelor.indigitall.modelo.IndigitallPush;
import com.lanrelor.utils.logmanager.LogManager;

public class NormalNotification {


    public static void launchNormalNotification(Context context, IndigitallPush push) {
        LogManager log = new LogManager(NormalNotification.class.getName());
        log.info("Normal Notification");



        // Set as the content intent below, so tapping the notification fires it.
        PendingIntent pendingIntent = NotificationHelper.getPushVisitedPendingIntent(context,push,null);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        NotificationHelper.setBasicPushData(context, builder, push, null);
        NotificationHelper.setSmallIcon(context,builder);

        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentIntent(pendingIntent);

        builder.setGroup(context.getPackageName()); //Para los apilados

        Notification notification = builder.build();

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(push.getPush_id(), notification);
    }
}

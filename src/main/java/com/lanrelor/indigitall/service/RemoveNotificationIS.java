/*
 * Handles a secondary action on a shown push. It cancels the push's notification, reports the
 * click to NotificationHelper with the value 2, and opens the push's second URL when one is set.
 */
package com.lanrelor.indigitall.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrelor.indigitall.helper.NotificationHelper;
import com.lanrelor.indigitall.modelo.IndigitallPush;
import com.lanrelor.utils.logmanager.LogManager;

/**
 * Servicio para borrar una notificacion del sistema
 */
public class RemoveNotificationIS extends IntentService implements
		IPushType {

	private LogManager logManager = new LogManager(RemoveNotificationIS.class.getName());

	public RemoveNotificationIS() {
		super(RemoveNotificationIS.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		logManager.debug("Remove intent service");
		IndigitallPush indigitallPush = intent.getParcelableExtra(IndigitallPush.class.getName());
		if (indigitallPush != null) {
			removeNotificacion(indigitallPush.getPush_id());
		}

		// Runs even when the extra is missing, so NotificationHelper receives null in that case.
		NotificationHelper.notificationClicked(getApplicationContext(),
				indigitallPush, 2);

		// Null, empty and the literal text "null" are all rejected, so only a real value opens a
		// viewer.
		if (indigitallPush != null && indigitallPush.getUrl2() != null
				&& indigitallPush.getUrl2().length() > 0 && !indigitallPush.getUrl2().equals("null")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(indigitallPush.getUrl2()));
			// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	private void removeNotificacion(int push_id) {
		logManager.debug("Remove notification: " + push_id);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(push_id);
	}
}

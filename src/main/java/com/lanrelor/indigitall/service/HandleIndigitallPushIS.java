/*
 * Turns an incoming push, passed as a parcelable extra, into a system notification by choosing a
 * launcher from its numeric type. onHandleIntent stores the push in a field that showNotification
 * and getBigNotification then read. This works because an IntentService handles one intent at a
 * time on its worker thread. Types in the big set go to a SpecialNotification launcher, and all
 * others go to NormalNotification.
 */
package com.lanrelor.indigitall.service;

import android.app.IntentService;
import android.content.Intent;

import com.lanrelor.indigitall.modelo.IndigitallPush;
import com.lanrelor.indigitall.notification.NormalNotification;
import com.lanrelor.indigitall.notification.SpecialNotification;
import com.lanrelor.utils.logmanager.LogManager;

/**
 * Intent Service que se encarga de gestionar la creacion del mensaje de la
 * notificacion del sistema
 */
public class HandleIndigitallPushIS extends IntentService implements
		IPushType {

	/**
	 * Overwritten on every intent, so it holds the push of the current intent only.
	 */
	private IndigitallPush indigitallPush;
	private LogManager logManager = new LogManager(HandleIndigitallPushIS.class.getName());

	public HandleIndigitallPushIS() {
		super(HandleIndigitallPushIS.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Obtener los datos desde el intent que ha activado el servicio
		indigitallPush = intent
				.getParcelableExtra(IndigitallPush.class.getName());
		// A missing extra is only logged, and no notification is shown.
		if (indigitallPush == null) {
			logManager.debug("nulllll");
		} else {
			showNotification();
		}
	}

	private void showNotification() {
		// Types 6, 7, 8, 10, 11 and 12 take the big path and all others the normal layout. 7 is
		// also PUSH_SPECIAL_SHARE.
		if (indigitallPush.getType() == PUSH_SPECIAL
				|| indigitallPush.getType() == PUSH_RINGTONE
				|| indigitallPush.getType() == PUSH_WALLPAPER
				|| indigitallPush.getType() == PUSH_SPECIAL_IMAGE_OPENAPP
				|| indigitallPush.getType() == PUSH_TWO_BUTTONS
				|| indigitallPush.getType() == PUSH_CANAL_INTERES) {
			logManager.debug("Big notification");
			getBigNotification();
		} else {
			getNormalNotification();
		}
	}

	private void getNormalNotification() {
		NormalNotification.launchNormalNotification(getApplicationContext(),
				indigitallPush);
	}

	private void getBigNotification() {
		// Wallpaper (6) and ringtone (7) are exclusive branches. The remaining big types, 8, 10,
		// 11 and 12, are tested by separate ifs, and at most one of them can match.
		if (indigitallPush.getType() == PUSH_WALLPAPER) {
			logManager.info("SmartPush Type: WallPaper");
			SpecialNotification.launchWallPaperNotification(
					getApplicationContext(), indigitallPush);
		} else if (indigitallPush.getType() == PUSH_RINGTONE) {
			logManager.info("SmartPush Type: RingTone");
			SpecialNotification.launchRingToneNotification(
					getApplicationContext(), indigitallPush);
		} else {
			if (indigitallPush.getType() == PUSH_TWO_BUTTONS) {
				logManager.info("Smartpush type: TWO BUTTONS");
				SpecialNotification.launchTwoButtonsNotification(getApplicationContext(), indigitallPush);
			}
			if (indigitallPush.getType() == PUSH_CANAL_INTERES) {
				logManager.info("SmartPush type: CANAL DE INTERES");
				SpecialNotification.launchCanalInteresNotification(getApplicationContext(), indigitallPush);
			}
			// Types 8 and 10 share the same special launcher.
			if (indigitallPush.getType() == PUSH_SPECIAL || indigitallPush.getType() == PUSH_SPECIAL_IMAGE_OPENAPP) {
				logManager.info("SmartPush Type: Espcial");
				// With a null or empty uri, a type 8 or 10 push shows nothing at all, neither
				// special nor normal; for example, type 10 with uri "" only logs.
				if (indigitallPush.getUri() != null
						&& !indigitallPush.getUri().equals("")) {
					SpecialNotification.launchSpecialNotification(
							getApplicationContext(), indigitallPush);
				}
			}
		}
	}

}

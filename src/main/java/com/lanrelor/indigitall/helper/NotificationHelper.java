/*
 * Builds the parts of an Android notification for an IndigitallPush on a
 * NotificationCompat.Builder supplied by the caller, and reports taps back to the server.
 * setBasicPushData fills in the title, the text, the large icon and the tap PendingIntent.
 * setSmallIcon, setLargeIcon and setBigPicture add visuals. setSpecialText adds action buttons
 * chosen by the push's button icon code, and hands codes 11 and 12 to setTwoButtonsActions and
 * setCanalInteresActions. Most taps start TapSmartPushIS or RemoveNotificationIS with the push
 * attached as an extra under IndigitallPush's class name, and notificationClicked sends a status
 * GET to the URL from ServiceHelper.getPUSH_STATUS().
 */
package com.lanrelor.indigitall.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanrelor.indigitall.Indigitall;
import com.lanrelor.indigitall.modelo.IndigitallPush;
import com.lanrelor.indigitall.service.IPushType;
import com.lanrelor.indigitall.service.RemoveNotificationIS;
import com.lanrelor.indigitall.service.TapSmartPushIS;
import com.lanrelor.indigitall.utils.Utils;
import com.lanrelor.utils.logmanager.LogManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Has only static members, so callers use it without creating an instance.
 */
public class NotificationHelper implements IPushType {

	/**
	 * Shared by every static method here; all debug, info and warn output goes through it.
	 */
	public static LogManager logManager = new LogManager(
			NotificationHelper.class.getName());

	/**
	 * Returns a plain Intent, not a PendingIntent, chosen by push.getButtonIcon(); callers wrap it
	 * themselves. A code not listed below gives null, and so does a failed class lookup in case 6.
	 */
	public static Intent getSpecialActionPendingIntent(Context context,
			IndigitallPush push) {
		Intent intent = null;
		switch (push.getButtonIcon()) {

		case 6:
			// Abre la actividad principal configurada
			String className = SharedPreferencesHelper.getInstance(context)
					.get("indigitall_main_class_name", "");
			logManager.debug("Class name: " + className);
			// The empty default from SharedPreferencesHelper means no main class was stored, so
			// the result stays null.
			if (className.equals("")) {
				logManager.debug("Class name empty");
			} else {
				try {
					intent = new Intent(context, Class.forName(className));
					// CLEAR_TASK together with NEW_TASK starts the activity as the only one in a
					// fresh task and drops the app's existing stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(IndigitallPush.class.getName(), push);
				} catch (ClassNotFoundException e) {
					logManager.debug("Error al abrir la actividad");
					e.printStackTrace();
				}

			}
			break;
		case 2:
		case 4:
		case 5:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(push.getUri()));
			break;
		case 3:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=" + push.getUri()));
			break;
		case 7:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(push.getUri()));
			break;
		// Uri.fromParts puts the number in the scheme-specific part of a tel: URI. ACTION_DIAL
		// opens the dialer with that number but does not place the call.
		case 1:
			intent = new Intent(Intent.ACTION_DIAL);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.fromParts("tel", push.getUri(), null));
			break;
		default:
			break;
		}

		return intent;
	}

	/**
	 * Returns the application's icon resource id, or 0 when the package lookup fails; setSmallIcon
	 * treats 0 as absent.
	 */
	public static int getAppIcon(Context context) {
		int icon = 0;
		String pkg = context.getPackageName();
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(pkg, 0);
			icon = appInfo.icon;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return icon;
	}

	/**
	 * Sets the title, the text, the large icon and, for most pushes, the content intent. The large
	 * icon is tried in this order: the downloaded push icon, the push icon from Setting, then the
	 * application icon. A small icon is set here only on the Setting path. zip is passed on to the
	 * tap intent and may be null.
	 */
	public static void setBasicPushData(Context context,
			NotificationCompat.Builder notBuilder, IndigitallPush push, File zip) {
		logManager.info(NotificationHelper.class.getName(),
				"SetBasicPushData");
		notBuilder.setContentTitle(push.getTitle());
		notBuilder.setContentText(push.getDescription());

		// Proceso de cargar el icono para una notificación BigIcon
		Bitmap iconBitmap = null;
		// Downloads only when an icon URL is present; a null or empty string goes straight to the
		// fallbacks.
		if (push.getIcon() != null && push.getIcon().length() > 0) {
			iconBitmap = DownloadHelper.downloadIconUniversal(context,
					push.getIcon());
		}		
		
		if (iconBitmap == null) {
			// Pongo como icono el de los
			// Settings
			int idIconSetting = Indigitall.Setting.getInstance(context).getPushIcon();
			// An id of 0 means no icon resource was configured in Setting.
			if (idIconSetting != 0) {
				notBuilder.setLargeIcon(Utils
						.drawableToBitmap(context.getResources().getDrawable(
								idIconSetting)));

				// Por debajo de LOLLIPOP el icono de Setting es también el icono pequeño
				if (!Utils.isLollipop()) {
					logManager.debug("Put icon from Setting");
					// Before Lollipop the Setting icon serves as both the large and the small
					// icon. From Lollipop on, a small icon is set only if Setting holds a separate
					// non-zero one.
					notBuilder.setSmallIcon(idIconSetting);
				} else {

					// Si está el icono pequeño metido por setting
					int idSmallIconSetting = Indigitall.Setting.getInstance(context)
							.getSmallPushIcon();
					if (idSmallIconSetting != 0) {
						logManager.debug("Put small icon from Setting");
						notBuilder.setSmallIcon(idSmallIconSetting);
					}
				}
			} else {
				// Pongo como icono el icono de
				// la app
				logManager.debug("Put icon of application");
				String pkg = context.getPackageName();
				try {
					Drawable drawable = context.getPackageManager()
							.getApplicationIcon(pkg);
					notBuilder.setLargeIcon(Utils.drawableToBitmap(drawable));
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(NotificationHelper.class.getName(),
							"Package name not found");
					e.printStackTrace();
				}
			}

		} else {
			notBuilder.setLargeIcon(iconBitmap);
		}

		// Las push de dos botones y de categorías no llevan contentIntent
		if (push.getType() != 11
				&& push.getType() != 12
				&& push.getButtonIcon() != 11
				&& push.getButtonIcon() != 12) {
			// The condition above skips pushes whose type or button icon code is 11 or 12; their
			// taps come from the action buttons built in setTwoButtonsActions and
			// setCanalInteresActions.
			notBuilder.setContentIntent(getPushVisitedPendingIntent(context, push, zip));
		}
	}

	/**
	 * Wraps a start of the TapSmartPushIS service. The intent carries the push and, when zip is
	 * given, the zip's absolute path under File's class name.
	 */
	public static PendingIntent getPushVisitedPendingIntent(Context context,
			IndigitallPush push, File zip) {
		Intent resultIntent = new Intent(context, TapSmartPushIS.class);
		resultIntent.putExtra(IndigitallPush.class.getName(), push);
		if (zip != null) {
			resultIntent.putExtra(File.class.getName(), zip.getAbsolutePath());
		}
		// The request code is the current time cut down to an int, so each call gets a new code.
		// With flags 0, reusing a code for an equal intent would return the earlier PendingIntent
		// along with its older push extra.
		PendingIntent ret = PendingIntent.getService(context,
				(int) System.currentTimeMillis(), resultIntent, 0);
		return ret;
	}

	/**
	 * Shows the push's wallpaper thumbnail as an expanded big picture, with the description as the
	 * summary. It only reads the ImageLoader disk cache under the key push.getWallpaperThumb(), so
	 * the image must already be downloaded. A cache miss or an undecodable file leaves the
	 * builder's style unchanged.
	 */
	public static void setBigPicture(NotificationCompat.Builder notBuilder,
			File zip, IndigitallPush push) {

		// Para una notificación con imagen
		NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();

		// Cargar la imagen sin reescalar
		File file = ImageLoader.getInstance().getDiskCache()
				.get(push.getWallpaperThumb());

		if (file != null) {
			// Null options decode the file at its full stored size, without downscaling.
			Bitmap bImage = BitmapFactory.decodeFile(file.getAbsolutePath(),
					null);
			if (bImage != null) {
				style.bigPicture(bImage);
				style.setSummaryText(push.getDescription());

				notBuilder.setStyle(style);
			}
		}
	}

	/**
	 * Adds the action buttons. Unless the button icon code is 11 or 12, it first adds an action
	 * showing push.getText() with a null intent, then a second action chosen by the code. Codes 11
	 * and 12 are handed to the two helpers below, and the other actions are also added to a
	 * WearableExtender that is applied at the end.
	 */
	public static void setSpecialText(NotificationCompat.Builder notBuilder,
			IndigitallPush push, final Context context) {

		// Puede ser un caso de category two buttons
		if (push.getButtonIcon() != 11 && push.getButtonIcon() != 12) {
			notBuilder.addAction(0, push.getText(), null);
		}

		PendingIntent pendingIntent;
		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();

		// Acción según el tipo de botón
		switch (push.getButtonIcon()) {
		// Wraps the ACTION_DIAL intent from getSpecialActionPendingIntent using request code 0 and
		// FLAG_UPDATE_CURRENT. A later push with this code therefore overwrites the earlier
		// PendingIntent's data.
		case 1:
			pendingIntent = PendingIntent.getActivity(context, 0,
					getSpecialActionPendingIntent(context, push),
					PendingIntent.FLAG_UPDATE_CURRENT);
			notBuilder.addAction(android.R.drawable.ic_menu_call,
					push.getButton(), pendingIntent);

			wearableExtender.addAction(new NotificationCompat.Action.Builder(
					android.R.drawable.ic_menu_call, push.getButton(),
					pendingIntent).build());

			break;
		case 7:
			// The shared text is title, description and URI joined by " - "; for example, title
			// "A", description "B" and URI "C" give "A - B - C".
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.putExtra(
					Intent.EXTRA_TEXT,
					push.getTitle() + " - " + push.getDescription() + " - "
							+ push.getUri());

			// Using the push id as the request code keeps the share actions of different pushes
			// apart, while FLAG_UPDATE_CURRENT refreshes the text when the same id repeats.
			pendingIntent = PendingIntent.getActivity(context, push.getPush_id(), shareIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notBuilder.addAction(android.R.drawable.ic_menu_share,
					push.getButton(), pendingIntent);

			wearableExtender.addAction(new NotificationCompat.Action.Builder(
					android.R.drawable.ic_menu_share, push.getButton(),
					pendingIntent).build());

			break;
		case 11:
			// With auto-cancel off, tapping a button does not dismiss the notification by itself.
			notBuilder.setAutoCancel(false);
			setTwoButtonsActions(context, push, notBuilder,
					push.getCategoryType());
			break;
		case 12:
			notBuilder.setAutoCancel(false);
			setCanalInteresActions(context, push, notBuilder);
			break;
		default:
			// Covers every other code: the button starts TapSmartPushIS with the push, the URI as
			// data and Integer extra 1.
			Intent intent = new Intent(context, TapSmartPushIS.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(IndigitallPush.class.getName(), push);
			intent.setData(Uri.parse(push.getUri()));
			intent.putExtra(Integer.class.getName(), 1);

			// With the push id as the request code and FLAG_UPDATE_CURRENT, two notifications for
			// the same push id share one PendingIntent, and its extras are refreshed.
			PendingIntent resultPendingIntent = PendingIntent.getService(
					context, push.getPush_id(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notBuilder.addAction(android.R.drawable.ic_menu_view,
					push.getButton(), resultPendingIntent);

			wearableExtender.addAction(new NotificationCompat.Action.Builder(
					android.R.drawable.ic_menu_view, push.getButton(),
					resultPendingIntent).build());
			break;
		}

		// Must run after the switch, so that the extender already holds the actions added above.
		notBuilder.extend(wearableExtender);
	}

	/**
	 * Picks the small icon in order of preference. On Lollipop or later it uses the Setting small
	 * icon if that is non-zero; otherwise the Setting push icon; then the application icon; then
	 * the system alert icon. For example, on Lollipop with a small icon of 0 and a push icon set,
	 * the push icon is used.
	 */
	public static void setSmallIcon(Context context,
			NotificationCompat.Builder notBuilder) {
		// En LOLLIPOP o superior se usa el icono pequeño de Setting, si existe
		int idSmallIconSetting = Indigitall.Setting.getInstance(context)
				.getSmallPushIcon();
		if (Utils.isLollipop() && idSmallIconSetting != 0) {
			notBuilder.setSmallIcon(idSmallIconSetting);
		} else {
			// Si no, el icono de los Setting

			int idIcon = Indigitall.Setting.getInstance(context).getPushIcon();
			if (idIcon != 0) {
				notBuilder.setSmallIcon(idIcon);
			} else {
				// Si tampoco, ponemos el icono de la app
				int icon = NotificationHelper.getAppIcon(context);
				// getAppIcon returns 0 when the lookup fails; that 0 is replaced with a system
				// drawable, so the builder always gets a non-zero resource here.
				if (icon == 0) {
					icon = android.R.drawable.ic_dialog_alert;
				}
				notBuilder.setSmallIcon(icon);
			}

		}
	}

	/**
	 * Uses the same large-icon fallback as setBasicPushData, but tries the download even when
	 * push.getIcon() is null or empty, and never sets the small icon.
	 */
	public static void setLargeIcon(Context context,
			NotificationCompat.Builder notBuilder, IndigitallPush push) {

		// Se descarga el icono de la push
		Bitmap bitmap = DownloadHelper.downloadIconUniversal(context,
				push.getIcon());
		if (bitmap != null) {
			notBuilder.setLargeIcon(bitmap);

		} else {
			int idIcon = Indigitall.Setting.getInstance(context).getPushIcon();

			// Buscamos si hay un icono en Setting
			if (idIcon != 0) {
				notBuilder.setLargeIcon(Utils.drawableToBitmap(context
						.getResources().getDrawable(idIcon)));
			} else {

				// Si no tenemos nada, ponemos el icono de la app
				String pkg = context.getPackageName();
				try {
					Drawable drawable = context.getPackageManager()
							.getApplicationIcon(pkg);
					notBuilder.setLargeIcon(Utils.drawableToBitmap(drawable));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Reports a status for the push with a blocking GET on the calling thread, so it must not run
	 * on the main thread. Failures are only logged or printed; nothing is returned or thrown.
	 */
	public static void notificationClicked(Context context,
			IndigitallPush push, int actionType) {
		HttpResponse response = null;
		HttpClient httpclient = new DefaultHttpClient();
		String url = null;
		// The query carries the stored application id, the value from Utils.getIMEI, the push id
		// and push_status fixed at 1. For example, push id 42 with actionType -1 ends in
		// "message_id=42&push_status=1".
		url = ServiceHelper.getInstance(context).getPUSH_STATUS() + "?"
				+ "app_token"
				+ "="
				+ SharedPreferencesHelper.getInstance(context).get(
						"indigitall_application_id", "")
				+ "&"
				+ "device_id"
				+ "="
				+ Utils.getIMEI(context)
				+ "&"
				+ "message_id"
				+ "="
				+ String.valueOf(push.getPush_id()) + "&" + "push_status"
				+ "=" + String.valueOf(1);

		// -1 means no action was given; any other value is appended, so actionType 2 adds
		// "&clicked=2".
		if (actionType != -1) {
			url += "&" + "clicked" + "=" + String.valueOf(actionType);
		}

		HttpGet httpget = new HttpGet(url);

		try {
			response = httpclient.execute(httpget);
			int status = response.getStatusLine().getStatusCode();
			// Only 200 counts as success; any other code is logged as a warning together with the
			// response body.
			if (status == HttpStatus.SC_OK) {
				logManager.debug("Send SmartPush Status Visited Succesfull");
			} else {
				logManager.warn(
						"Error sending SmartPush Status: "
								+ status
								+ "  "
								+ EntityUtils.toString(response.getEntity()));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Sits after the try, so the client's connections are released whether the request
		// succeeded or threw one of the caught exceptions.
		httpclient.getConnectionManager().shutdown();
	}

	/**
	 * Adds buttons chosen by type. Types 1 and 2 add the same pair: push.getText(), which starts
	 * TapSmartPushIS, and push.getButton(), which starts RemoveNotificationIS. Types 3 and 4 add
	 * one TapSmartPushIS button with the system save or share icon. Type 5 adds one button with
	 * iconButton1, and other types add nothing.
	 */
	public static void setTwoButtonsActions(Context context,
			IndigitallPush push, NotificationCompat.Builder notBuilder,
			int type) {
		// Intency por defecto
		Intent intentDefault = new Intent(context, TapSmartPushIS.class);
		intentDefault.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentDefault.putExtra(IndigitallPush.class.getName(), push);
		intentDefault.setData(Uri.parse(push.getUri()));

		// Intency para borrar la push
		Intent intentRemove = new Intent(context, RemoveNotificationIS.class);
		intentRemove.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentRemove.putExtra(IndigitallPush.class.getName(), push);

		// FLAG_ONE_SHOT lets this PendingIntent fire only once. It uses the same push id request
		// code as the default intent, but the two target different service classes, so they remain
		// separate PendingIntents.
		PendingIntent pendingIntentRemove = PendingIntent.getService(context, push.getPush_id(),
				intentRemove, PendingIntent.FLAG_ONE_SHOT);

		int iconButton1 = Indigitall.Setting.getInstance(context).getIconButton1();
		int iconButton2 = Indigitall.Setting.getInstance(context).getIconButton2();
		Log.d("Debug", "###push type: " + type);
		NotificationCompat.WearableExtender notificationExtender = new NotificationCompat.WearableExtender();
		// Que tipo de push es?
		PendingIntent pendingIntentDefault;
		switch (type) {
		case 1:
			intentDefault.putExtra(Integer.class.getName(), 1);
			pendingIntentDefault = PendingIntent.getService(context,
					push.getPush_id(), intentDefault,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notBuilder.addAction(
					iconButton1,
					push.getText(),
					pendingIntentDefault);

			notificationExtender.addAction(
					new NotificationCompat.Action.Builder(iconButton1, push
							.getText(),
							pendingIntentDefault).build());

			notBuilder.addAction(iconButton2, push.getButton(), pendingIntentRemove);

			notificationExtender.addAction(
					new NotificationCompat.Action.Builder(iconButton2, push
							.getButton(), pendingIntentRemove).build());
			break;
		case 2:
			intentDefault.putExtra(Integer.class.getName(), 1);
			pendingIntentDefault = PendingIntent.getService(context,
					push.getPush_id(), intentDefault,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notBuilder.addAction(iconButton1, push.getText(),
					pendingIntentDefault);

			notificationExtender.addAction(
					new NotificationCompat.Action.Builder(iconButton1, push
							.getText(),
							pendingIntentDefault).build());

			notBuilder.addAction(iconButton2, push.getButton(), pendingIntentRemove);

			notificationExtender.addAction(
					new NotificationCompat.Action.Builder(iconButton2, push
							.getButton(), pendingIntentRemove).build());
			break;
		case 3:
			intentDefault.putExtra(Integer.class.getName(), 1);
			pendingIntentDefault = PendingIntent.getService(context,
					push.getPush_id(), intentDefault,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notBuilder.addAction(
					android.R.drawable.ic_menu_save,
					push.getText(),
					pendingIntentDefault);

			notificationExtender.addAction(
					new NotificationCompat.Action.Builder(
							android.R.drawable.ic_menu_save, push.getText(),
							pendingIntentDefault).build());
			break;
		case 4:
			intentDefault.putExtra(Integer.class.getName(), 1);
			pendingIntentDefault = PendingIntent.getService(context,
					push.getPush_id(), intentDefault,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notBuilder.addAction(
					android.R.drawable.ic_menu_share,
					push.getText(),
					pendingIntentDefault);

			notificationExtender.addAction(
					new NotificationCompat.Action.Builder(
							android.R.drawable.ic_menu_share, push.getText(),
							pendingIntentDefault).build());
			break;
		case 5:
			intentDefault.putExtra(Integer.class.getName(), 1);
			pendingIntentDefault = PendingIntent.getService(context,
					push.getPush_id(), intentDefault,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notBuilder.addAction(iconButton1, push.getText(),
					pendingIntentDefault);

			notificationExtender.addAction(
					new NotificationCompat.Action.Builder(iconButton1, push
							.getText(),
							pendingIntentDefault).build());
			break;
		default:
			break;
		}

	}

	/**
	 * Works like types 1, 2 and 5 of setTwoButtonsActions, but is keyed by push.getCategoryType().
	 * Both PendingIntents are built first, even when the code then adds no buttons.
	 */
	public static void setCanalInteresActions(Context context,
			IndigitallPush push, NotificationCompat.Builder notBuilder) {
		// Intency por defecto
		Intent intentDefault = new Intent(context, TapSmartPushIS.class);
		intentDefault.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentDefault.putExtra(IndigitallPush.class.getName(), push);
		intentDefault.setData(Uri.parse(push.getUri()));
		intentDefault.putExtra(Integer.class.getName(), 1);

		PendingIntent pendingIntentDefault = PendingIntent.getService(context,
				push.getPush_id(), intentDefault,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Intency para borrar la push
		Intent intentRemove = new Intent(context, RemoveNotificationIS.class);
		intentRemove.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentRemove.putExtra(IndigitallPush.class.getName(), push);

		PendingIntent pendingIntentRemove = PendingIntent.getService(context, push.getPush_id(),
				intentRemove, PendingIntent.FLAG_ONE_SHOT);

		int iconButton1 = Indigitall.Setting.getInstance(context).getIconButton1();
		int iconButton2 = Indigitall.Setting.getInstance(context).getIconButton2();

		NotificationCompat.WearableExtender notificationExtender = new NotificationCompat.WearableExtender();
		// Que tipo de push es?
		switch (push.getCategoryType()) {
		case 1:
			notBuilder.addAction(iconButton1, push.getText(),
					pendingIntentDefault);

			notificationExtender.addAction(new NotificationCompat.Action.Builder(
					iconButton1, push.getText(),
					pendingIntentDefault).build());

			notBuilder.addAction(iconButton2, push.getButton(), pendingIntentRemove);

			notificationExtender.addAction(new NotificationCompat.Action.Builder(
					iconButton2, push.getButton(), pendingIntentRemove).build());
			break;

		case 2:
			notBuilder.addAction(iconButton1, push.getText(),
					pendingIntentDefault);

			notificationExtender.addAction(new NotificationCompat.Action.Builder(
					iconButton1, push.getText(),
					pendingIntentDefault).build());

			notBuilder.addAction(iconButton2, push.getButton(), pendingIntentRemove);

			notificationExtender.addAction(new NotificationCompat.Action.Builder(
					iconButton2, push.getButton(), pendingIntentRemove).build());
			break;
		// Type 5 adds only the TapSmartPushIS button; the remove PendingIntent built above goes
		// unused here.
		case 5:
			notBuilder.addAction(iconButton1, push.getText(),
					pendingIntentDefault);

			notificationExtender.addAction(new NotificationCompat.Action.Builder(
					iconButton1, push.getText(),
					pendingIntentDefault).build());
			break;
		default:
			break;
		}

	}
}

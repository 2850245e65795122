/*
 * Turns a tapped push notification into an action: the intent carries the push, a button index and
 * a file path, and the push's type picks what is launched. onHandleIntent stores the push and path
 * in fields, runs handler, then reports the click to NotificationHelper. handler's type switch
 * either starts an activity or view intent itself, or hands off to twoButtonsActions or
 * canalInteresActions. Those two read the same fields and switch on the push's category type.
 * Several branches also cancel the notification by its push id.
 */
package com.lanrelor.indigitall.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.lanrelor.indigitall.IndigitallActivity;
import com.lanrelor.indigitall.helper.NotificationHelper;
import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.indigitall.modelo.IndigitallPush;
import com.lanrelor.indigitall.utils.Utils;
import com.lanrelor.utils.logmanager.LogManager;

import java.io.File;
import java.lang.reflect.Method;

public class TapSmartPushIS extends IntentService implements IPushType
{
	private LogManager logManager;
	
	/**
	 * Set on each onHandleIntent call before handler runs, and read by the helper methods instead
	 * of being passed in. IntentService handles intents one at a time on its worker thread, so
	 * these are not replaced while a push is being handled.
	 */
	private IndigitallPush indigitallPush;
	/**
	 * Forwarded to IndigitallActivity under the File class name key by type 6 and 7 pushes and by
	 * category 3 of twoButtonsActions.
	 */
	private String filePath;

	public TapSmartPushIS()
	{
		super(TapSmartPushIS.class.getName());
		logManager = new LogManager(TapSmartPushIS.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		logManager.onHandleIntent();
		// Extras are keyed by class names: the push under IndigitallPush, the button index under
		// Integer (-1 when absent), and the file path under File.
		indigitallPush = intent.getParcelableExtra(IndigitallPush.class.getName());
		int buttonClicked = intent.getIntExtra(Integer.class.getName(), -1);

		filePath = intent.getStringExtra(File.class.getName());
		if(indigitallPush == null)
		{
			logManager.error("SmartPush is null");
		}
		else
		{
			// The action runs before the click is reported, so both happen even when handler
			// launches nothing (for example an unmatched type).
			this.handler(this.indigitallPush);
			NotificationHelper.notificationClicked(getApplicationContext(), this.indigitallPush, buttonClicked);
		}
	}

	private void handler(IndigitallPush indigitallPush)
	{
		Intent it;
		logManager.warn("SmartPush Type: " + indigitallPush.getType());

		// Types not listed here fall through the switch without any action; only the log line
		// above is written.
		switch(indigitallPush.getType())
		{
			case 2:
				logManager.debug("Text Notification Visited");
				// Types 2, 6 and 7 open IndigitallActivity only when Utils.isJellyBean() is false;
				// otherwise nothing is started here.
				if(!Utils.isJellyBean())
				{
					it = new Intent(this.getApplicationContext(), IndigitallActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required because a Service context has no task to
					// start an activity in.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra(IndigitallPush.class.getName(), indigitallPush);
					
					startActivity(it);
				}
				break;
				
			case 3:  // Intent.ACTION_VIEW, "market://details?id=" + uri
				logManager.debug("Play Link Notification Visited");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW);
				goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				goToMarket.setData(Uri.parse("market://details?id=" + indigitallPush.getUri()));
				startActivity(goToMarket);
				break;
				
			case 4: // Intent.ACTION_VIEW, uri
				logManager.debug("Web Link Notification Visited");
				Intent itWeb = new Intent(Intent.ACTION_VIEW);
				itWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				itWeb.setData(Uri.parse(indigitallPush.getUri()));
				startActivity(itWeb);
				break;
				
			case 5: // Intent.ACTION_VIEW, uri
				logManager.debug("Youtube Link Notification Visited");
				Intent itYt = new Intent(Intent.ACTION_VIEW);
				itYt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				itYt.setData(Uri.parse(indigitallPush.getUri()));
				startActivity(itYt);
				break;
				
			case 6:
				logManager.debug("Background Notification Visited");
				if (!Utils.isJellyBean())
				{
					it = new Intent(this.getApplicationContext(), IndigitallActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra(IndigitallPush.class.getName(), indigitallPush);
					it.putExtra(File.class.getName(), filePath);
					startActivity(it);
				}
				break;
				
			case 7:
				logManager.debug("Ringtone Notification Visited");
				if (!Utils.isJellyBean())
				{
					it = new Intent(this.getApplicationContext(), IndigitallActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra(IndigitallPush.class.getName(), indigitallPush);
					it.putExtra(File.class.getName(), filePath);
					startActivity(it);

				}
				break;

			case 8:
				logManager.debug("Espcial SmartPush Visited");
				// A button icon of 11 or 12 reuses the type 11 or type 12 handling; any other
				// value builds the special action intent.
				if(indigitallPush.getButtonIcon() == 11){
					twoButtonsActions(indigitallPush.getCategoryType());
				}
				else if(indigitallPush.getButtonIcon() == 12)
				{
					canalInteresActions(indigitallPush.getCategoryType());
				}
				else if(indigitallPush.getButtonIcon() != 11 && indigitallPush.getButtonIcon() != 12)
				{
					logManager.debug("Notificacion especial de dos botones");
					Intent aux = NotificationHelper.getSpecialActionPendingIntent(getApplicationContext(),
							indigitallPush);

					// Quitamos notificacion
					NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
					// The push id doubles as the notification id, so this removes the notification
					// that was tapped.
					mNotificationManager.cancel(indigitallPush.getPush_id());

					// Cerramos el drawer
					try {
						Object statusbarService = getApplicationContext().getSystemService("statusbar");
						// StatusBarManager is reached by reflection: "collapse" on SDK levels up
						// to JELLY_BEAN, "collapsePanels" above. A failure is only printed, so the
						// activity launch below still happens.
						Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
						if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN) { Method collapse = statusbarManager.getMethod("collapse"); collapse.setAccessible(true); collapse.invoke(statusbarService);
						} else { Method collapse2 = statusbarManager.getMethod("collapsePanels"); collapse2.setAccessible(true); collapse2.invoke(statusbarService); }
					} catch (Exception ex)  {
						ex.printStackTrace();
					}

					// When getSpecialActionPendingIntent returns null, the notification is still
					// cancelled but nothing is launched.
					if(aux != null)
					{
						startActivity(aux);
					}
				}
				break;

			case 9:
				logManager.debug("Push especial: abrir en aplicacion");
				logManager.debug(indigitallPush.getUri());
				// The class to open comes from preferences; the empty default ends the case
				// without launching anything.
				String clasname = SharedPreferencesHelper.getInstance(getApplicationContext()).get("indigitall_main_class_name", "");
				logManager.debug("Class name: " + clasname);
				if (clasname.equals("")) {
					logManager.debug("Class name empty");
					break;
				}
				try {
					Intent iNotice = new Intent(getApplicationContext(), Class.forName(clasname));
					// CLEAR_TASK together with NEW_TASK clears the activity's existing task before
					// the activity starts.
					iNotice.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					iNotice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					iNotice.putExtra(IndigitallPush.class.getName(), indigitallPush);
					logManager.debug("Launching activity: " + clasname);
					startActivity(iNotice);
				} catch (ClassNotFoundException e) {
					logManager.debug("Error al abrir la actividad");
					e.printStackTrace();
				}
				break;

			case 10:
				logManager.debug("PUSH IMAGE OPEN IN APP");
				logManager.debug(indigitallPush.getUri());
				String classnameP = SharedPreferencesHelper.getInstance(getApplicationContext()).get("indigitall_main_class_name", "");
				if(!classnameP.equals("")){
					Intent iNotice = null;
					// Unlike type 8, the cancel, drawer collapse and launch share one try. If the
					// class lookup or the reflection throws, startActivity is skipped.
					try {
						iNotice = new Intent(getApplicationContext(), Class.forName(classnameP));
						iNotice.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						iNotice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						iNotice.putExtra(IndigitallPush.class.getName(), indigitallPush);
						//Quitamos notificacion
						NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.cancel(indigitallPush.getPush_id());

						// Cerramos el drawer
						Object statusbarService = getApplicationContext().getSystemService("statusbar");
						Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
						if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN) { Method collapse = statusbarManager.getMethod("collapse"); collapse.setAccessible(true); collapse.invoke(statusbarService);
						} else { Method collapse2 = statusbarManager.getMethod("collapsePanels"); collapse2.setAccessible(true); collapse2.invoke(statusbarService); }

						startActivity(iNotice);
					}  catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case 11:
				logManager.debug("PUSH TWO BUTTONS");
				logManager.debug("Background Notification Visited");
				twoButtonsActions(indigitallPush.getCategoryType());
				break;

			case 12:
				logManager.debug("CANAL DE INTERES");
				canalInteresActions(indigitallPush.getCategoryType());
				break;
		}
	}

	/**
	 * ID is the push's category type. IDs 1 and 2 open url1 and remove the notification. ID 5
	 * starts NewSuscriptionIS and opens url1 but leaves the notification. Any other ID does
	 * nothing.
	 */
	private void canalInteresActions(int ID)
	{
		Intent intentCanal;
		switch(ID)
		{
			case 1:
			case 2:
				// url1 counts as usable only when it is non-null, non-empty and not the literal
				// text "null".
				if(indigitallPush.getUrl1() != null && indigitallPush.getUrl1().length() > 0 && !indigitallPush.getUrl1().equals("null"))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(indigitallPush.getUrl1()));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
				removeNotificacion(indigitallPush.getPush_id());
				break;
			case 5:
				intentCanal = new Intent(getApplication(), NewSuscriptionIS.class);
				intentCanal.putExtra(IndigitallPush.class.getName(), indigitallPush);
				startService(intentCanal);
				if(indigitallPush.getUrl1() != null && indigitallPush.getUrl1().length() > 0 && !indigitallPush.getUrl1().equals("null"))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(indigitallPush.getUrl1()));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
				break;
		}
	}
	/**
	 * ID is the push's category type. Unlisted IDs do nothing, and only IDs 1, 2, 4 and 5 cancel
	 * the notification.
	 */
	private void twoButtonsActions(int ID)
	{
		logManager.debug("Background Notification Visited");
		Intent intentShare;
		Intent intentTwoButton;
		Intent downloadBackgroundIntent;
		switch(ID)
		{
			case 5:
				removeNotificacion(indigitallPush.getPush_id());
				break;
			case 1:
			case 2:
				logManager.debug("URLLLL: " + indigitallPush.getUrl1());
				if(indigitallPush.getUrl1() != null && indigitallPush.getUrl1().length() > 0 && !indigitallPush.getUrl1().equals("null"))
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(indigitallPush.getUrl1()));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);

				}
				removeNotificacion(indigitallPush.getPush_id());

				break;

			case 3:
			{
				// When Utils.isJellyBean() is false, the push and file path go to
				// IndigitallActivity; otherwise ActionIndigitallPushIS handles the push in the
				// background with "Action" set to false.
				if (!Utils.isJellyBean())
				{
					intentTwoButton = new Intent(getApplicationContext(), IndigitallActivity.class);
					intentTwoButton.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentTwoButton.putExtra(IndigitallPush.class.getName(), indigitallPush);
					intentTwoButton.putExtra(File.class.getName(), filePath);

					startActivity(intentTwoButton);
				}
				else
				{
					downloadBackgroundIntent = new Intent(getApplicationContext(), ActionIndigitallPushIS.class);
					downloadBackgroundIntent.putExtra(IndigitallPush.class.getName(), indigitallPush);
					downloadBackgroundIntent.putExtra("Action", false);
					startService(downloadBackgroundIntent);
				}

				break;
			}
			case 4:
				intentShare = new Intent(Intent.ACTION_SEND);
				intentShare.setType("text/plain");
				intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Shared text joins title, description and uri with " - ", so "A", "B" and "C"
				// become "A - B - C".
				intentShare.putExtra(Intent.EXTRA_TEXT, indigitallPush.getTitle() + " - " + indigitallPush.getDescription() + " - " + indigitallPush.getUri());
				intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentShare);
				removeNotificacion(indigitallPush.getPush_id());

				break;
		}

	}
	/**
	 * Uses this service's NotificationManager; the callers pass the push id, which is the id the
	 * notification is cancelled under.
	 */
	private void removeNotificacion(int notificacionID)
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notificacionID);
	}
}

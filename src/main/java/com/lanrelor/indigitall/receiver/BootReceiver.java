/*
 * On any received broadcast, reads a statistics interval from shared preferences, starts the
 * statistics service once at once, and schedules it again through AlarmManager using that
 * interval.
 */
package com.lanrelor.indigitall.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.indigitall.service.StatisticsIS;
import com.lanrelor.indigitall.utils.Utils;
import com.lanrelor.utils.logmanager.LogManager;

/**
 * Clase que recibe el sysstem boot y activa el servicio de estadisticas
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		LogManager logManager = new LogManager(BootReceiver.class.getName());
		logManager.info("BOOT RECEIVED");

		Utils.getS2MSharedPreferences(context);
		// Interval in milliseconds from key s2m_statistics, defaulting to one day (86400000); a
		// stored value that is not a whole number makes Long.valueOf throw NumberFormatException.
		long time_milliseconds=Long.valueOf(SharedPreferencesHelper.getInstance(context).get("s2m_statistics",DateUtils.DAY_IN_MILLIS+""));
		logManager.debug("INTERVALO: "+time_milliseconds);

		context.startService(new Intent(context,StatisticsIS.class));

		Intent intentStatistics = new Intent(context,StatisticsIS.class);
		// Request code 0 and no flags, so later calls with an equal intent get back the same
		// PendingIntent and the alarm below replaces the earlier one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intentStatistics, 0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// From KitKat, setWindow fires once, somewhere between now and now plus the interval;
		// earlier versions repeat every interval starting now.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), time_milliseconds, pendingIntent);
		}else{
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), time_milliseconds , pendingIntent);
		}
	}

}

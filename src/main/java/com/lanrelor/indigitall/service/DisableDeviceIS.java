/*
 * Sends an enable or disable request for this device as a GET whose query holds the app token,
 * device id and a disabled value taken from the intent. Success needs both an HTTP 200 and a JSON
 * status field of 200. The outcome is broadcast locally with status 200 or 400, under an ENABLE
 * action when disabled is 0 and a DISABLE action otherwise.
 */
package com.lanrelor.indigitall.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanrelor.indigitall.helper.ServiceHelper;
import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.indigitall.utils.Utils;
import com.lanrelor.utils.logmanager.LogManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DisableDeviceIS extends IntentService {

	private LogManager logManager;
	/**
	 * Disabled value of the current intent, read afterwards by both broadcast helpers to choose
	 * the action.
	 */
	private int disabled = 0;

	public DisableDeviceIS() {
		super(DisableDeviceIS.class.getName());
		logManager = new LogManager(DisableDeviceIS.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		logManager.onHandleIntent();

		String appToken = SharedPreferencesHelper.getInstance(getApplicationContext()).get("indigitall_application_id", null);
		String deviceId = Utils.getIMEI(getApplicationContext());
		// Extra stored under the Integer class name; when absent it is 0, which is sent and
		// broadcast as an enable request.
		disabled = intent.getIntExtra(Integer.class.getName(), 0);

		try {
			HttpClient client = new DefaultHttpClient();
			String url =ServiceHelper.getInstance(getApplicationContext()).getURLDisable()+ "?apptoken=" + appToken + "&deviceid=" + deviceId + "&disabled=" + disabled;

			// The query carries the app token and device id, so only the base URL is logged
			logManager.info("URL: "+url.substring(0, url.indexOf('?')));

			HttpGet httpGet = new HttpGet(url);

			HttpResponse response = client.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			String respuesta = EntityUtils.toString(response.getEntity());

			int codeResponse = 0;

			try {
				JSONObject obj = new JSONObject(respuesta);
				codeResponse = obj.getInt("status");
			} catch (JSONException e) {
				// codeResponse stays 0, so the error is reported below
				e.printStackTrace();
			}
			
			if (statusCode == HttpStatus.SC_OK && codeResponse == HttpStatus.SC_OK) {
				logManager.debug("Disabled OK");
				sendGoodNotification();
			} else {
				logManager.warn("Disabled Error");
				sendBadNotification();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sendBadNotification();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			sendBadNotification();
		} catch (IOException e) {
			e.printStackTrace();
			sendBadNotification();
		}

	}
	
	private void sendGoodNotification() {
		Intent intentResponse;
		// disabled 0 maps to ENABLE_DEVICE_RESPONSE; any other value, e.g. 1 or -1, maps to
		// DISABLE_DEVICE_RESPONSE.
		if(disabled==0){
			intentResponse = new Intent("com.lanrelor.indigitall.ENABLE_DEVICE_RESPONSE");
		}else{
			intentResponse = new Intent("com.lanrelor.indigitall.DISABLE_DEVICE_RESPONSE");
		}
		intentResponse.putExtra("status", HttpStatus.SC_OK);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentResponse);
	}

	/**
	 * Chooses the action the same way as sendGoodNotification but reports status 400.
	 */
	private void sendBadNotification() {
		Intent intentResponse;
		if(disabled==0){
			intentResponse = new Intent("com.lanrelor.indigitall.ENABLE_DEVICE_RESPONSE");
		}else{
			intentResponse = new Intent("com.lanrelor.indigitall.DISABLE_DEVICE_RESPONSE");
		}
		intentResponse.putExtra("status", HttpStatus.SC_BAD_REQUEST);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentResponse);
	}

}

/*
 * Asks the server whether this device is disabled, through a GET whose query holds the device id
 * and the stored application id. The answer goes out as a local broadcast with action
 * CHECK_DISABLED_RESPONSE: status 200 with the parsed flag when the HTTP code and the JSON status
 * are both 200 and data has an entry, otherwise status 400. JSON and I/O failures are caught and
 * also send the 400 broadcast.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckDisabledIS extends IntentService {

	private LogManager logManager;
	/**
	 * Parsed disabled flag; false until a response is parsed, and sent unchanged in the content
	 * extra of error broadcasts.
	 */
	private boolean status;

	public CheckDisabledIS() {
		super(CheckDisabledIS.class.getName());
		logManager = new LogManager(CheckDisabledIS.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		logManager.onHandleIntent();

		// Null when the application id was never stored; string concatenation then puts the text
		// null in the query.
		String appToken = SharedPreferencesHelper.getInstance(getApplicationContext()).get("indigitall_application_id", null);
		String deviceId = Utils.getIMEI(getApplicationContext());

		try {
			HttpClient client = new DefaultHttpClient();
			String url = ServiceHelper.getInstance(getApplicationContext()).getURLCheckDisabled()+
					"?deviceid=" + deviceId +
					"&apptoken=" + appToken;

			// The query carries the app token and device id, so only the base URL is logged
			logManager.info("URL: "+url.substring(0, url.indexOf('?')));

			HttpGet httpGet = new HttpGet(url);

			HttpResponse response = client.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			String respuesta = EntityUtils.toString(response.getEntity());

			try {
				JSONObject obj = new JSONObject(respuesta);
				int codeResponse = obj.getInt("status");

				// The HTTP status code and the status field of the JSON body must both be 200.
				if (statusCode == HttpStatus.SC_OK && codeResponse == HttpStatus.SC_OK) {
					logManager.debug("Disabled OK");

					JSONArray jsonArray = obj.getJSONArray("data");
					// Only the first entry of data is read; an empty array makes get throw
					// JSONException, which leads to the 400 broadcast.
					JSONObject statusJson=(JSONObject) jsonArray.get(0);

					if(statusJson!=null){
						String statusString=statusJson.getString("status");
						// A status string of 0 gives false and any other integer, e.g. 1 or 2,
						// gives true.
						status=Integer.valueOf(statusString)==0?false:true;
						sendGoodNotification();
					}else{
						sendBadNotification();
					}

				} else {
					logManager.warn("Disabled Error");
					sendBadNotification();
				}

			} catch (JSONException e) {
				e.printStackTrace();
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

	/**
	 * Sends the parsed flag with status 200 as a local broadcast, so only receivers registered in
	 * this app process get it.
	 */
	private void sendGoodNotification() {
		Intent intentResponse;
		intentResponse = new Intent("com.lanrelor.indigitall.CHECK_DISABLED_RESPONSE");
		intentResponse.putExtra("status", HttpStatus.SC_OK);
		intentResponse.putExtra("content", status);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentResponse);
	}

	private void sendBadNotification() {
		Intent intentResponse;
		intentResponse = new Intent("com.lanrelor.indigitall.CHECK_DISABLED_RESPONSE");
		intentResponse.putExtra("status", HttpStatus.SC_BAD_REQUEST);
		intentResponse.putExtra("content", status);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentResponse);
	}

}

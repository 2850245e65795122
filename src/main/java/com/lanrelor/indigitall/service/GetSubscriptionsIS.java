/*
 * Asks the server which tags this device is subscribed to and reports the tag ids to in-process
 * listeners by local broadcast. The request is a GET whose query carries the stored application id
 * and the device id. A response counts only when the HTTP status and the JSON "status" field are
 * both 200. The "tag_id" of each element of "data" goes into a string list sent on
 * GET_SUBSCRIPTIONS_RESPONSE with status 200, while any failure caught here sends status 400 with
 * no content.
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
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intent service que obtiene las subscripciones del dispositivo desde el
 * servidor
 */
public class GetSubscriptionsIS extends IntentService {

	private LogManager logManager = new LogManager(GetSubscriptionsIS.class.getName());

	public GetSubscriptionsIS() {
		super(GetSubscriptionsIS.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		logManager.onHandleIntent();
		String apptoken = SharedPreferencesHelper.getInstance(
				getApplicationContext()).get("indigitall_application_id", null);
		String deviceID = Utils.getIMEI(getApplicationContext());
		try {
			HttpClient httpClient = new DefaultHttpClient();
			String urlToGet = ServiceHelper.getInstance(
					getApplicationContext()).getURLGetSubscriptions()
					+ "?apptoken="
					+ apptoken
					+ "&deviceid=" + deviceID;
			// The query above always adds a '?', so cutting there logs only the endpoint.
			logManager.info("URL: " + urlToGet.substring(0, urlToGet.indexOf('?')));
			HttpGet get = new HttpGet(urlToGet);
			HttpResponse response = httpClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			String respuesta = EntityUtils.toString(response.getEntity());
			logManager.debug("response: " + respuesta);
			try {
				JSONObject jObject = new JSONObject(respuesta);
				// A body without an integer "status" field throws JSONException here and leads to
				// the failure broadcast, even when the HTTP status was 200.
				int codeResponse = jObject.getInt("status");
				if (statusCode == 200 && codeResponse == 200) {
					logManager.debug("Get Subscriptions Tags OK");
					JSONArray array = jObject.getJSONArray("data");
					ArrayList<String> idsTag = new ArrayList<String>();
					// An empty "data" array still counts as success, so listeners receive status
					// 200 with an empty list.
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						String id = object.getString("tag_id");
						idsTag.add(id);
					}
					// A missing "tag_id" in any element aborts the loop through JSONException, so
					// no partial list is ever sent.
					sendTags(idsTag);
				} else {
					logManager.warn("Error getting all tags");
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

	private void sendTags(ArrayList<String> tags) {
		// Intent para el broadcast manager
		Intent intentResponse = new Intent(
				"com.lanrelor.indigitall.GET_SUBSCRIPTIONS_RESPONSE");
		intentResponse.putExtra("status", 200);
		// The ids travel as a string list under "content", the same key the all-tags service uses,
		// but on a different action.
		intentResponse.putStringArrayListExtra(
				"content", tags);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intentResponse);
	}
	
	private void sendBadNotification() {
		// Intent para el broadcast manager
		Intent intentResponse = new Intent(
				"com.lanrelor.indigitall.GET_SUBSCRIPTIONS_RESPONSE");
		intentResponse.putExtra("status", 400);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intentResponse);
	}

}

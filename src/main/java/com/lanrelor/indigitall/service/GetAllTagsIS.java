/*
 * Fetches the full tag catalogue for this app and device from the server on the IntentService
 * worker thread, and answers through a local broadcast. onHandleIntent builds a GET URL from the
 * stored application id and the device id. It checks both the HTTP status and the "status" field
 * of the JSON body, then turns each element of "data" into a Tag. Success and each failure caught
 * here end in one broadcast on GET_ALL_TAGS_RESPONSE: sendTags sends status 200 with the list, and
 * sendBadNotification sends status 400 with no content.
 */
package com.lanrelor.indigitall.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanrelor.indigitall.helper.ServiceHelper;
import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.indigitall.modelo.Tag;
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
 * Intent service que obtiene todos los tags desde el servidor
 */
public class GetAllTagsIS extends IntentService {

	private LogManager logManager = new LogManager(GetAllTagsIS.class.getName());

	public GetAllTagsIS() {
		super(GetAllTagsIS.class.getName());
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
					getApplicationContext()).getURLAllTags()
					+ "?apptoken="
					+ apptoken
					+ "&deviceid=" + deviceID;
			// The query appended above guarantees a '?', so the substring keeps only the endpoint
			// and the app token and device id stay out of the info log.
			logManager.info("URL: " + urlToGet.substring(0, urlToGet.indexOf('?')));
			HttpGet get = new HttpGet(urlToGet);
			HttpResponse response = httpClient.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			// The body is read and parsed before the HTTP status is checked. A non-JSON error page
			// therefore fails in the JSONException handler and still yields the 400 broadcast.
			String respuesta = EntityUtils.toString(response.getEntity());
			logManager.debug("response: " + respuesta);
			try {
				JSONObject jObject = new JSONObject(respuesta);
				int codeResponse = jObject.getInt("status");
				// Both codes must be 200. For example, an HTTP 200 whose body has "status": 404 is
				// treated as a failure.
				if (statusCode == 200 && codeResponse == 200) {
					logManager.debug("Get All Tags OK");
					JSONArray array = jObject.getJSONArray("data");
					ArrayList<Tag> tags = new ArrayList<Tag>();
					// A missing "id", "name" or "parent" in any element throws JSONException,
					// which discards the whole list instead of sending part of it.
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						String id = object.getString("id");
						String name = object.getString("name");
						String parent = object.getString("parent");
						Tag etiqueta = new Tag(id, name, parent);
						tags.add(etiqueta);
					}
					sendTags(tags);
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

	private void sendTags(ArrayList<Tag> tags) {
		// Intent para el broadcast manager
		Intent intentResponse = new Intent(
				"com.lanrelor.indigitall.GET_ALL_TAGS_RESPONSE");
		// Receivers tell success from failure by this extra, 200 here and 400 in
		// sendBadNotification; it is a local signal, not the server's own code.
		intentResponse.putExtra("status", 200);
		intentResponse.putParcelableArrayListExtra(
				"content", tags);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intentResponse);
	}
	
	private void sendBadNotification() {
		// Intent para el broadcast manager
		Intent intentResponse = new Intent(
				"com.lanrelor.indigitall.GET_ALL_TAGS_RESPONSE");
		intentResponse.putExtra("status", 400);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intentResponse);
	}

}

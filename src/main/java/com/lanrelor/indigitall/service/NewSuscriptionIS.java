/*
 * Subscribes the device to the tag carried by a push, in response to an intent holding that push.
 * It first cancels that push's notification. It then POSTs a JSON body with the stored application
 * id, the device id and a one-element "tags" array to the follow-channel endpoint. The outcome is
 * only logged: no broadcast or retry follows, on success or failure.
 */
package com.lanrelor.indigitall.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanrelor.indigitall.helper.ServiceHelper;
import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.indigitall.modelo.IndigitallPush;
import com.lanrelor.indigitall.utils.Utils;
import com.lanrelor.utils.logmanager.LogManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intent service que gestiona la accion de subscribirse a un nuevo tag contra
 * el servidor
 */
public class NewSuscriptionIS extends IntentService {

	private LogManager logManager = new LogManager(NewSuscriptionIS.class.getName());

	public NewSuscriptionIS() {
		super(NewSuscriptionIS.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		logManager.onHandleIntent();
		IndigitallPush indigitallPush = intent
				.getParcelableExtra(IndigitallPush.class.getName());
		// An intent without the push extra does nothing, and no notification is cancelled.
		if (indigitallPush != null) {
			// Cancelling comes before the network call, so the notification disappears even if the
			// request later fails.
			removeNotificacion(indigitallPush.getPush_id());
			JSONObject jsonToSend = new JSONObject();
			try {
				jsonToSend
						.put("apptoken",
								SharedPreferencesHelper
										.getInstance(getApplicationContext())
										.get("indigitall_application_id",
												null));
				jsonToSend.put("deviceid",
						Utils.getIMEI(getApplicationContext()));
				JSONArray tagsJSONEliminar = new JSONArray();
				// The push's uri is the value sent as the tag; for example, uri "42" gives
				// "tags":["42"].
				tagsJSONEliminar.put(indigitallPush.getUri());
				jsonToSend.put("tags", tagsJSONEliminar);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			logManager.debug("JsonToSend: " + jsonToSend.toString());

			try {
				HttpClient httpClient = new DefaultHttpClient();
				String urlToPost = ServiceHelper.getInstance(
						getApplicationContext()).getURLFollowChannel();
				logManager.info("URL: " + urlToPost);
				HttpPost post = new HttpPost(urlToPost);
				// No content type or charset is set here, so the entity's defaults apply to the
				// JSON text.
				StringEntity entity = new StringEntity(jsonToSend.toString());
				post.setEntity(entity);
				HttpResponse response = httpClient.execute(post);
				int statusCode = response.getStatusLine().getStatusCode();

				// Only a 200 response body is read and logged. Any other status logs a warning and
				// leaves the body unread.
				if (statusCode == 200) {
					logManager.debug("Subscripcion realizada correctamente");
					String respuesta = EntityUtils.toString(response.getEntity());
					logManager.debug("Response: " + respuesta);
				}
				else{
					logManager.warn("Error en la subscripci\u00f3n");
				}
				httpClient.getConnectionManager().shutdown();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void removeNotificacion(int push_id) {
		// Cancels by id alone, which removes the notification posted under this push id without a
		// tag.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(push_id);
	}

}

/*
 * Reads a tag id list from the intent extra keyed by Tag's class name and posts it, with the app
 * token and device id, to the follow-channel URL. It always ends by sending the broadcast,
 * whatever happened before. JSON and I/O errors are caught, so they too end in status 400.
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
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a tag id list to the subscribe URL and reports the result as a local broadcast
 * SUBSCRIBE_TAG_RESPONSE with "status" 200 or 400.
 */
public class SubscribeTagIdIS extends IntentService
{
	private LogManager logManager;

	public SubscribeTagIdIS()
	{
		super(SubscribeTagIdIS.class.getName());
		logManager = new LogManager(SubscribeTagIdIS.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		logManager.onHandleIntent();
		// A missing list sends no request and broadcasts 400.
		ArrayList<String> listaEtiquetas = intent.getStringArrayListExtra(Tag.class.getName());
		// Stays 400 on every path that does not reach the success branch, exceptions included.
		int status = 400;
		if(listaEtiquetas != null)
		{
			try
			{
				JSONObject petitionData = new JSONObject();
				petitionData.put("apptoken", SharedPreferencesHelper.getInstance(getApplicationContext()).get("indigitall_application_id", null));
				petitionData.put("deviceid", Utils.getIMEI(getApplicationContext()));
				// The list keeps its order, e.g. ["1","3"] becomes "tags":["1","3"].
				petitionData.put("tags", new JSONArray(listaEtiquetas));
				logManager.debug("JsonToSend: " + petitionData.toString());

				String url = ServiceHelper.getInstance(getApplicationContext()).getURLFollowChannel();
				logManager.info("URL: " + url);
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new StringEntity(petitionData.toString()));
				// A new client is made for each intent.
				HttpResponse response = new DefaultHttpClient().execute(httpPost);
				String respuesta = EntityUtils.toString(response.getEntity());
				// Success needs both HTTP 200 and "status" 200 in the body.
				if(response.getStatusLine().getStatusCode() == 200 && new JSONObject(respuesta).getInt("status") == 200)
				{
					logManager.debug("Response: " + respuesta);
					status = 200;
				}
				else
				{
					logManager.warn("Error en la peticion");
				}
			}
			catch (JSONException e) { e.printStackTrace(); }
			catch (IOException e) { e.printStackTrace(); }
		}
		else
		{
			logManager.debug("tags null");
		}
		// Sent after the try on every path, so a listener gets one answer per intent;
		// LocalBroadcastManager delivers it only inside this process.
		Intent intentResponse = new Intent("com.lanrelor.indigitall.SUBSCRIBE_TAG_RESPONSE");
		intentResponse.putExtra("status", status);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentResponse);
	}
}

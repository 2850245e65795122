/*
 * Sends a list of tag ids to the unsubscribe endpoint as a JSON POST, then broadcasts the result
 * locally. onHandleIntent builds the body from the stored application id, the device IMEI and the
 * tags, sends it, and reads the reply. One of two local broadcasts reports the outcome under
 * action com.lanrelor.indigitall.UNSUBSCRIBE_TAG_RESPONSE: status 200 for success, 400 for every
 * handled failure.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeTagIS extends IntentService
{
	private LogManager logManager;
	
	public UnsubscribeTagIS()
	{
		super(UnsubscribeTagIS.class.getName());
		logManager = new LogManager(UnsubscribeTagIS.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		logManager.onHandleIntent();
		// The tag ids arrive under the Tag class name key; a missing list produces only the 400
		// broadcast, with no request made.
		ArrayList<String> listaEtiquetas = intent.getStringArrayListExtra(Tag.class.getName());
		if(listaEtiquetas != null)
		{
			String addTagsReponseString = null;
			JSONObject petitionData = new JSONObject();
			JSONArray tags;
			try
			{
				petitionData.put("apptoken", SharedPreferencesHelper.getInstance(getApplicationContext()).get("indigitall_application_id", null));
				petitionData.put("deviceid", Utils.getIMEI(getApplicationContext()));
				tags = this.getArrayTags(listaEtiquetas);
				petitionData.put("tags", tags);
			}
			catch (JSONException e) { e.printStackTrace(); }
			
			logManager.debug("JsonToSend: " + petitionData.toString());
			
			try
			{
				HttpClient client = new DefaultHttpClient();
				String url = ServiceHelper.getInstance(getApplicationContext()).getURLUnsusbcribe();
				logManager.info("URL: " + url);
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new StringEntity(petitionData.toString()));
				HttpResponse response = client.execute(httpPost);
				int statusCode = response.getStatusLine().getStatusCode();
				// The body is read before the status is checked, so a failing HTTP status with a
				// JSON body is still parsed.
				addTagsReponseString = EntityUtils.toString(response.getEntity());

				try
				{
					JSONObject jObject = new JSONObject(addTagsReponseString);
					int codeResponse = jObject.getInt("status");
					// Success needs both the HTTP status and the JSON "status" field to be 200. A
					// 200 response with "status" 500 goes to the 400 branch, and a body without
					// "status" or not JSON is reported the same way.
					if(statusCode == 200 && codeResponse == 200)
					{
						logManager.debug("Petición realizada correctamente");
						logManager.debug("Response: " + addTagsReponseString);
						sendGoodNotification();
					}
					else
					{
						logManager.warn("Error en la peticion");
						sendBadNotification();
					}

				}
				catch (JSONException e) 
				{
					e.printStackTrace();
					sendBadNotification();
				}			 
			}
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				sendBadNotification();
			}
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
				sendBadNotification();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				sendBadNotification();
			}
			
		}
		else
		{
			logManager.debug("tags null");
			sendBadNotification();
		}
	}
	private void sendGoodNotification()
	{
		Intent intentResponse = new Intent("com.lanrelor.indigitall.UNSUBSCRIBE_TAG_RESPONSE");
		intentResponse.putExtra("status", 200);

		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentResponse);
	}
	private void sendBadNotification()
	{
		Intent intentResponse = new Intent("com.lanrelor.indigitall.UNSUBSCRIBE_TAG_RESPONSE");
		intentResponse.putExtra("status", 400);

		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentResponse);
	}
	/**
	 * Copies the ids in order into a JSON array, keeping duplicates; an empty list yields [].
	 */
	private JSONArray getArrayTags(ArrayList<String> listaEtiquetas)
	{
		JSONArray jsonArray = new JSONArray();

		for (String tagId: listaEtiquetas)
		{
			jsonArray.put(tagId);
		}

		return jsonArray;
	}
}

/*
 * Registers the device with the backend using the GCM registration id passed in the intent, then
 * reports the result by local broadcast. The form POST carries the device id, the registration id
 * and the stored application id, encoded as UTF-8. On status 200 it hands the id to
 * DeviceRegistrar and broadcasts REGISTER_IN_SERVER_FINISHED with the id. On any other status it
 * unregisters from GCM and broadcasts REGISTER_IN_SERVER_FAIL, and caught exceptions also end in
 * that fail broadcast.
 */
package com.lanrelor.indigitall.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanrelor.indigitall.helper.ServiceHelper;
import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.DeviceRegistrar;
import com.lanrelor.indigitall.utils.Utils;
import com.lanrelor.utils.logmanager.LogManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Servicio para registrar el dispositivo en el servidor de indigitall
 */
public class RegisterIndigitallServerIS extends IntentService {

	private LogManager logManager = new LogManager(RegisterIndigitallServerIS.class.getName());

	public RegisterIndigitallServerIS() {
		super(RegisterIndigitallServerIS.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The registration id is read under the extra key String.class.getName(), so senders must
		// use that same key; a missing extra gives null.
		String regid = intent.getStringExtra(String.class.getName());
		// The initial capacity matches the three form fields added below.
		List<NameValuePair> list = new ArrayList<NameValuePair>(3);
		list.add(new BasicNameValuePair("imei", Utils
				.getIMEI(getApplicationContext())));
		list.add(new BasicNameValuePair("registration_id", regid));
		list.add(new BasicNameValuePair("app_token", SharedPreferencesHelper
				.getInstance(getApplicationContext())
				.get("indigitall_application_id", null)));
		try {
			HttpClient clienteHttp = new DefaultHttpClient();
			// URI.create throws IllegalArgumentException for a malformed URL. That runtime
			// exception is not among the catches below, so neither broadcast is sent in that case.
			URI urlFinal = URI.create(ServiceHelper.getInstance(
					getApplicationContext()).getREGISTER_IN_SERVER());
			logManager.info("URL: " + urlFinal.toString());
			HttpPost peticionPost = new HttpPost(urlFinal);
			peticionPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			HttpResponse respuesta = clienteHttp.execute(peticionPost);
			int status = respuesta.getStatusLine().getStatusCode();

			if (status == 200) {
				logManager.debug("Registered in Smart2Me Server Succesfull");
				// DeviceRegistrar is called only after this server accepted the device, and before
				// listeners hear of success.
				DeviceRegistrar.registerWithServer(getApplicationContext(),
						regid);
				// Intent para el broadcast manager
				Intent configServiceIntent = new Intent(
						"com.lanrelor.s2me.REGISTER_IN_SERVER_FINISHED");
				configServiceIntent
						.putExtra("com.lanrelor.s2me.MESSAGE", regid);
				LocalBroadcastManager.getInstance(getApplicationContext())
						.sendBroadcast(configServiceIntent);
			} else {
				logManager.warn("Register in Smart2Me FAILED");
				logManager.error("Status code: " + status);
				// A rejected registration also drops the GCM registration. unregister is a
				// blocking network call, which fits here because onHandleIntent runs on the worker
				// thread.
				GoogleCloudMessaging.getInstance(getApplicationContext())
						.unregister();
				// Intent para el broadcast manager
				sendFailSignal("Status Code: " + status);
			}
			// Reached after either branch, but only when no exception was thrown.
			clienteHttp.getConnectionManager().shutdown();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			logManager.error(e.getMessage());
			sendFailSignal(e.getMessage());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			logManager.error(e.getMessage());
			sendFailSignal(e.getMessage());
		} catch (IOException e) {
			// An IOException, including one thrown by the unregister call above, is reported like
			// the other failures.
			e.printStackTrace();
			logManager.error(e.getMessage());
			sendFailSignal(e.getMessage());
		}
	}

	/**
	 * Listeners get the status code text or the exception message under
	 * com.lanrelor.s2me.MESSAGE. It is null when the exception has no message.
	 */
	private void sendFailSignal(String message) {
		// Intent para el broadcast manager
		Intent configServiceIntent = new Intent(
				"com.lanrelor.s2me.REGISTER_IN_SERVER_FAIL");
		// For example, a 500 reply yields the message "Status Code: 500".
		configServiceIntent.putExtra("com.lanrelor.s2me.MESSAGE", message);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(configServiceIntent);
	}

}

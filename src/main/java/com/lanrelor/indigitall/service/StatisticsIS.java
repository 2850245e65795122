/*
 * Sends three kinds of device statistics on the service's worker thread, one after another. First
 * the network operator name, then the position when it differs from the last one sent, then, when
 * the stored flag says so, which of the server's listed apps are installed. One HTTP client, kept
 * in a field, serves post and the apps request, and it is shut down in finally. A JSON or I/O
 * failure in any step ends the run, so the steps after it are skipped.
 */
package com.lanrelor.indigitall.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.lanrelor.indigitall.helper.ServiceHelper;
import com.lanrelor.indigitall.helper.SharedPreferencesHelper;
import com.lanrelor.indigitall.utils.MyLocation;
import com.lanrelor.indigitall.utils.Utils;
import com.lanrelor.utils.logmanager.LogManager;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intent service que envia las estadisticas: el operador, la posicion y las apps externas
 * instaladas. Lo arrancan la inicializacion, su alarma y el BootReceiver.
 */
public class StatisticsIS extends IntentService {

	private LogManager logManager = new LogManager(StatisticsIS.class.getName());
	/**
	 * Written by the MyLocation callback and read after the latch wait. It is a field because the
	 * anonymous callback cannot assign a local.
	 */
	private Location location;
	private DefaultHttpClient httpClient;

	public StatisticsIS() {
		super(StatisticsIS.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		logManager.onHandleIntent();
		Context context = getApplicationContext();
		SharedPreferencesHelper shared = SharedPreferencesHelper.getInstance(context);
		ServiceHelper serviceHelper = ServiceHelper.getInstance(context);
		// One client serves the run's requests and is shut down at its end.
		httpClient = new DefaultHttpClient();
		try {
			// Operador
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The result is not checked, so the position step runs whether or not this send
			// succeeded.
			post(serviceHelper.getOPERATOR(), newData().put("operator", telephonyManager.getNetworkOperatorName()));

			// Posicion: MyLocation answers with a fix or, after 30 s, with the last saved one
			final CountDownLatch latch = new CountDownLatch(1);
			new MyLocation().getLocation(context, new MyLocation.LocationResult() {
				@Override
				public void gotLocation(Location loc) {
					location = loc;
					latch.countDown();
				}
			});
			// await's result is ignored. If no fix has come in 35 s, location keeps its earlier
			// value, and a null skips the position step.
			latch.await(35, TimeUnit.SECONDS);
			if (location != null) {
				// Coordinates are compared as the text that String.valueOf gives, e.g. 40.4168
				// becomes "40.4168". With nothing stored yet the default "" differs, so the first
				// fix is always sent.
				String latitude = String.valueOf(location.getLatitude());
				String longitude = String.valueOf(location.getLongitude());
				// Only a position that differs from the last one sent is sent again
				if (!latitude.equals(shared.get("OLDLATITUDE", "")) || !longitude.equals(shared.get("OLDLONGITUDE", ""))) {
					// The stored pair moves only when the server accepts, so a refused position is
					// sent again on the next run.
					if (post(serviceHelper.getPOSITION(), newData().put("latitude", latitude).put("longitude", longitude))) {
						shared.add("OLDLATITUDE", latitude);
						shared.add("OLDLONGITUDE", longitude);
					}
				}
			}

			// Apps externas instaladas
			if (shared.get("indigitall_use_external_apps", "false").equals("true")) {
				// apptoken and deviceid are appended to the query string as they are.
				String url = serviceHelper.getEXTERNAL_APPS() + "?apptoken=" + shared.get("indigitall_application_id", null)
						+ "&deviceid=" + Utils.getIMEI(context);
				HttpResponse response = httpClient.execute(new HttpGet(url));
				// The body must be a JSON object with a "data" array of strings; otherwise a
				// JSONException ends the run before the post.
				JSONArray externalApps = new JSONObject(EntityUtils.toString(response.getEntity())).getJSONArray("data");
				JSONArray installed = new JSONArray();
				// When none of the listed apps is installed, an empty array is still posted as
				// "apps": [].
				for (int i = 0; i < externalApps.length(); i++) {
					if (Utils.isAppInstalled(context, externalApps.getString(i))) {
						installed.put(externalApps.getString(i));
					}
				}
				post(serviceHelper.getINSTALLED_APSS(), newData().put("apps", installed));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			logManager.error("Statistics error: " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			logManager.error("Statistics error: " + e.getMessage());
		} catch (InterruptedException e) {
			logManager.error("Statistics interrupted");
		} finally {
			// Runs on every path; httpClient is assigned before the try, so it is never null here.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Rebuilt for each request, so the app token is read from preferences each time.
	 */
	private JSONObject newData() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("apptoken", SharedPreferencesHelper.getInstance(getApplicationContext()).get("indigitall_application_id", null));
		data.put("deviceid", Utils.getIMEI(getApplicationContext()));
		return data;
	}

	/**
	 * Success needs both HTTP 200 and "status" 200 in the body.
	 */
	private boolean post(String url, JSONObject data) throws IOException, JSONException {
		logManager.info("URL: " + url);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new StringEntity(data.toString()));
		HttpResponse response = httpClient.execute(httpPost);
		String respuesta = EntityUtils.toString(response.getEntity());
		// && short-circuits, so a non-200 HTTP code fails without parsing the body. With HTTP 200,
		// a body that is not JSON or lacks "status" throws instead of returning false.
		boolean ok = response.getStatusLine().getStatusCode() == 200 && new JSONObject(respuesta).getInt("status") == 200;
		if (!ok) {
			logManager.warn("Error sending statistics: " + respuesta);
		}
		return ok;
	}
}

/*
 * Handles a request that carries a parcelled IndigitallPush and picks an action from the push type
 * and a boolean Action extra. Types 6, 8 and 11 download content over HTTP into a new file,
 * showing an indeterminate progress notification keyed by the push id while the download runs and
 * cancelling it afterwards; type 6 can also set the downloaded image as the device wallpaper. Type
 * 7 either plays an audio file at a given path or registers it in MediaStore as a ringtone. Toasts
 * are posted through a main-looper Handler, since onHandleIntent runs on a worker thread.
 */
package com.lanrelor.indigitall.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.lanrelor.indigitall.helper.FileHelper;
import com.lanrelor.indigitall.modelo.IndigitallPush;
import com.lanrelor.utils.logmanager.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Servicio que se encarga de realizar las acciones del Push Indigitall Normal
 */

public class ActionIndigitallPushIS extends IntentService implements IPushType {

	/**
	 * Push from the current intent; set in onHandleIntent and read by downloadBackground and
	 * saveRingtone, so those must only run after it is set.
	 */
	private IndigitallPush indigitallPush;
	private LogManager logManager;
	/**
	 * Built on the main looper in onCreate so the toast runnables run on the UI thread.
	 */
	private Handler handler;
	/**
	 * Fetched again for each intent, before any helper posts or cancels a notification with it.
	 */
	private NotificationManager mNotificationManager;

	public ActionIndigitallPushIS() {
		super(ActionIndigitallPushIS.class.getName());
		logManager = new LogManager(ActionIndigitallPushIS.class.getName());
	}

	@Override
	public void onCreate() {
		handler = new Handler(getMainLooper());
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// The push is stored under the IndigitallPush class name; a missing extra gives null and
		// the request is ignored.
		indigitallPush = intent.getParcelableExtra(IndigitallPush.class.getName());
		
		if(indigitallPush!=null){
			switch (indigitallPush.getType()) {
				case 6:
					// Action defaults to true when absent: for type 6 that sets the wallpaper,
					// while false only downloads it and shows a toast.
					if(intent.getBooleanExtra("Action", true))
					{
						logManager.info("Set Wall Paper Background In Device");
						setWallPaperBackgroundInDevice();
					}else{
						logManager.info("DownloadBackground");
						if (downloadBackground() != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "WallPaper Descargado", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
					
					break;
				case 7:
					// Path extra stored under the File class name; it is passed on without a null
					// check.
					String ringtone_file_path=intent.getStringExtra(File.class.getName());
					
					if(intent.getBooleanExtra("Action", true))
					{
						logManager.info("Audio Player");
						audioPlayer(ringtone_file_path);
					}else{
						logManager.info("Save RingTone");
						saveRingtone(ringtone_file_path);
					}

					break;
				case 8:
					// Type 8 acts only when its button icon value is 11, and then takes the same
					// two branches as type 11.
					if(indigitallPush.getButtonIcon()== 11){
						if(intent.getBooleanExtra("Action", true))
						{
							// With Action true nothing is downloaded; only a log line is written.
							logManager.info("Descargado");
						}else{
							logManager.info("DownloadBackground");
							if (downloadFileBackground(indigitallPush) != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "Descargado", Toast.LENGTH_LONG).show();
									}
								});
							}
						}

					}

					break;
				case 11:
					if(intent.getBooleanExtra("Action", true))
					{
						logManager.info("Descargado");
					}else{
						logManager.info("DownloadBackground");
						if (downloadFileBackground(indigitallPush) != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "Descargado", Toast.LENGTH_LONG).show();
								}
							});
						}
					}

					break;

				default:
					break;
			}
		}
	}

	/**
	 * Downloads the push's wallpaper URL into a new file, adds it to the system image store and
	 * returns the file, or returns null when the push has no wallpaper URL or the request or write
	 * throws.
	 */
	private File downloadBackground(){

		// The new file is named with the current time in milliseconds as a decimal string.
		File file = FileHelper.getInstance(getApplicationContext()).getNewFile(String.valueOf(System.currentTimeMillis()));
		logManager.debug("Directorio:  " + file.getAbsolutePath());

		// On Honeycomb and later, any notification with this push id is replaced by a
		// high-priority, indeterminate progress notification that does not clear itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			mNotificationManager.cancel(indigitallPush.getPush_id());
			//Construimos la notificación
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
			mBuilder.setProgress(0, 0, true);
			mBuilder.setAutoCancel(false);
			mBuilder.setSmallIcon(android.R.drawable.ic_menu_upload);
			mBuilder.setContentTitle(indigitallPush.getTitle());
			mBuilder.setContentText(indigitallPush.getDescription());
			mBuilder.setPriority(Notification.PRIORITY_HIGH);
			mNotificationManager .notify(indigitallPush.getPush_id(), mBuilder.build());
		}

		if (indigitallPush.getWallpaper() == null) {
			file = null;
		} else {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// The wallpaper URL is fetched with a POST without a body, and the whole response
				// is buffered in memory before it is written.
				HttpPost httpPost = new HttpPost(indigitallPush.getWallpaper());
				HttpResponse response = httpclient.execute(httpPost);
				HttpEntity entity = response.getEntity();

				byte[] image = EntityUtils.toByteArray(entity);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(image);
				} finally {
					fos.close();
				}

				// The saved file is also inserted into the image MediaStore with a time-based
				// title; the return value is not used and the local file is still returned.
				MediaStore.Images.Media.insertImage(getContentResolver(),
						file.getAbsolutePath(), "background_" + System.currentTimeMillis(), null);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					mNotificationManager.cancel(indigitallPush.getPush_id());
				}

				return file;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only after a caught exception: the progress notification is removed and null
			// is returned.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				mNotificationManager.cancel(indigitallPush.getPush_id());
			}
			file = null;
		}

		return file;
	}

	/**
	 * Same flow as downloadBackground, but it takes the push as a parameter, fetches its URI, also
	 * catches any other Exception, and does not add the file to MediaStore.
	 */
	private File downloadFileBackground(IndigitallPush indigitallPush){

		File file = FileHelper.getInstance(getApplicationContext()).getNewFile(String.valueOf(System.currentTimeMillis()));
		logManager.debug("Directorio:  " + file.getAbsolutePath());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			mNotificationManager.cancel(indigitallPush.getPush_id());
			//Construimos la notificación
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
			mBuilder.setProgress(0, 0, true);
			mBuilder.setAutoCancel(false);
			mBuilder.setSmallIcon(android.R.drawable.ic_menu_upload);
			mBuilder.setContentTitle(indigitallPush.getTitle());
			mBuilder.setContentText(indigitallPush.getDescription());
			mBuilder.setPriority(Notification.PRIORITY_HIGH);
			mNotificationManager .notify(indigitallPush.getPush_id(), mBuilder.build());
		}

		if (indigitallPush.getUri() == null) {
			file = null;
		} else {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(indigitallPush.getUri());
				HttpResponse response = httpclient.execute(httpPost);
				HttpEntity entity = response.getEntity();

				byte[] image = EntityUtils.toByteArray(entity);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(image);
				} finally {
					fos.close();
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					mNotificationManager.cancel(indigitallPush.getPush_id());
				}

				return file;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				mNotificationManager.cancel(indigitallPush.getPush_id());
			}
			file = null;
		}
		return file;
	}

	/**
	 * Downloads the wallpaper and, when a file comes back, decodes it and sets it as the system
	 * wallpaper, posting a toast on success; an IOException from setBitmap is only printed.
	 */
	private void setWallPaperBackgroundInDevice(){

		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		File file = downloadBackground();

		if(file!=null){
			try {
				wallpaperManager.setBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));

				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ActionIndigitallPushIS.this, "Wallpaper Establecido", Toast.LENGTH_LONG).show();
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers the existing audio file at the given path in MediaStore as a ringtone,
	 * notification and alarm sound, showing the progress notification during the insert and a
	 * toast for the result.
	 */
	private void saveRingtone(String ringtone_file_path) {

		logManager.warn("File RingTone: " + ringtone_file_path);
		File file = new File(ringtone_file_path);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			mNotificationManager.cancel(indigitallPush.getPush_id());
			//Construimos la notificación
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
			mBuilder.setProgress(0, 0, true);
			mBuilder.setAutoCancel(false);
			mBuilder.setSmallIcon(android.R.drawable.ic_menu_upload);
			mBuilder.setContentTitle(indigitallPush.getTitle());
			mBuilder.setContentText(indigitallPush.getDescription());
			mBuilder.setPriority(Notification.PRIORITY_HIGH);
			mNotificationManager .notify(indigitallPush.getPush_id(), mBuilder.build());
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, ringtone_file_path);
		// Title is the text after the first underscore of the last slash-separated part of the
		// ringtone URL: for a/b/12_tone.ogg the part is 12_tone.ogg and the title tone.ogg; with
		// no underscore, indexOf gives -1 and the whole part is kept.
		String[] split_nombre_fichero= indigitallPush.getRingtone().split("\\/");
		String nombre_fichero_incorrecto=split_nombre_fichero[split_nombre_fichero.length - 1];
		String nombre_fichero=nombre_fichero_incorrecto.substring(nombre_fichero_incorrecto.indexOf("_")+1);
		values.put(MediaStore.MediaColumns.TITLE, nombre_fichero);
		// The MIME type is set to audio/ogg whatever the file holds.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
		// File.length() is 0 when the path does not exist.
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// The audio table, internal or external, is chosen from the path; a null result from
		// insert selects the error toast.
		Uri uri = MediaStore.Audio.Media
				.getContentUriForPath(ringtone_file_path);
		Uri newUri=getContentResolver().insert(uri, values);

		if(newUri!=null)
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),"El tono se ha guardado con exito", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),"Error al guardar el tono", Toast.LENGTH_SHORT).show();
				}
			});
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			mNotificationManager.cancel(indigitallPush.getPush_id());
		}


	}

	/**
	 * Prepares the player synchronously on the worker thread and then starts it; any exception is
	 * printed and the player released.
	 */
	private void audioPlayer(String path) {
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			mp.release();
		}
	}

}

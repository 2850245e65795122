/*
 * Fetches images and files over HTTP for pushes. Notification icons are downloaded and scaled to a
 * square size picked from the screen density. Backgrounds are decoded at full size. Any other URL
 * is either saved to a file or prefetched through the shared Universal Image Loader instance.
 * Every public method returns null or false on a missing, empty or "error" URL and on caught I/O
 * failures, rather than throwing. The nested downloader plugs into that loader, reads each
 * response fully into memory and re-requests on a 404 up to a per-instance limit.
 */
package com.lanrelor.indigitall.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrelor.indigitall.modelo.IndigitallPush;
import com.lanrelor.indigitall.utils.Utils;
import com.lanrelor.utils.logmanager.LogManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class DownloadHelper {

    /**
     * The nested downloader uses this logger too, so its messages appear under DownloadHelper's
     * class name.
     */
    private static final LogManager logManager = new LogManager(DownloadHelper.class.getName());

    /**
     * Downloads push.getIcon() over a blocking HttpURLConnection, so it must not run on the main
     * thread. Returns null when the URL is blank or "error" in any case, when decoding yields
     * nothing, or on any IOException, including a malformed URL.
     */
    public static Bitmap downloadNotificationIcon(Context context, IndigitallPush push){
        Bitmap bitmap = null;
        if (push.getIcon() != null && !push.getIcon().equals("") && !push.getIcon().equalsIgnoreCase("error") ) {
            try {
                URL url = new URL(push.getIcon());
                logManager.debug("url download icon: " + url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for bytes that aren't an image, and the null check
                // below turns that into a null result instead of a failure in createScaledBitmap.
                Bitmap auxBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                logManager.debug("id null bitmap? " + (auxBitmap == null ? "true" : "false"));
                if(auxBitmap != null){
                    // Density is matched exactly against the standard buckets: 0.75 gives 48 px, 1
                    // gives 64, 1.5 gives 96 and 2 gives 128. Any other value, such as 3.0 or
                    // 2.625, falls through to 256. The aspect ratio is not kept, and filter=false
                    // skips bilinear smoothing.
                    float density =context.getResources().getDisplayMetrics().density;
                    logManager.debug("density: " + density);
                    if( density == 0.75 ){
                        bitmap = Bitmap.createScaledBitmap(auxBitmap, 48, 48, false);
                    }else if( density == 1 ){
                        bitmap = Bitmap.createScaledBitmap(auxBitmap, 64, 64, false);
                    }else if( density == 1.5 ){
                        bitmap = Bitmap.createScaledBitmap(auxBitmap, 96, 96, false);
                    }else if( density == 2 ){
                        bitmap = Bitmap.createScaledBitmap(auxBitmap, 128, 128, false);
                    }else{
                        bitmap = Bitmap.createScaledBitmap(auxBitmap, 256, 256, false);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Uses the same density-to-size table as downloadNotificationIcon, but fetches through
     * loadImageSync, which blocks until the image is loaded. With cacheOnDisk(true) the loader
     * keeps the file in its disk cache for later calls. Returns null for a blank or "error" URL,
     * which is logged as an error, or when the loader returns no bitmap.
     */
    public static Bitmap downloadIconUniversal(Context context, String urlIcon){
        Bitmap bitmap = null;
        if (urlIcon != null && !urlIcon.equals("") && !urlIcon.equalsIgnoreCase("error") ) {
            logManager.debug("URL download: "+ urlIcon);
            // Must run before ImageLoader.getInstance() is used below.
            Utils.initiImageLoader(context);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .build();
            Bitmap auxBitmap = ImageLoader.getInstance().loadImageSync(urlIcon, options);

            if(auxBitmap != null){
                float density =context.getResources().getDisplayMetrics().density;
                logManager.debug("density: " + density);
                if( density == 0.75 ){
                    bitmap = Bitmap.createScaledBitmap(auxBitmap, 48, 48, false);
                }else if( density == 1 ){
                    bitmap = Bitmap.createScaledBitmap(auxBitmap, 64, 64, false);
                }else if( density == 1.5 ){
                    bitmap = Bitmap.createScaledBitmap(auxBitmap, 96, 96, false);
                }else if( density == 2 ){
                    bitmap = Bitmap.createScaledBitmap(auxBitmap, 128, 128, false);
                }else{
                    bitmap = Bitmap.createScaledBitmap(auxBitmap, 256, 256, false);
                }
            }
        }else{
            logManager.error( "DownloadData null" );
        }
        return bitmap;
    }

    /**
     * Works like downloadNotificationIcon but for push.getBackground() and returns the decoded
     * bitmap at its original size. Returns null on a blank or "error" URL, on undecodable data or
     * on an IOException.
     */
    public static Bitmap downloadBackground(Context context, IndigitallPush push){
        Bitmap bitmap = null;
        if (push.getBackground() != null && !push.getBackground().equals("")&& !push.getBackground().equalsIgnoreCase("error")) {
            try {
                URL url = new URL(push.getBackground());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Works as a prefetch: it loads the URL through the image loader with disk caching on and
     * reports only whether a bitmap came back. The bitmap itself is dropped.
     */
    public static boolean downloadDataUniversal( Context context, String url ) {
        boolean result = false;
        if ( url != null && !url.equals("")&& !url.equalsIgnoreCase("error") ) {

            Utils.initiImageLoader(context);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .build();
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url, options);

            if ( bitmap != null ) {
                result = true;
            }
        } else {
            logManager.error( "DownloadData null" );
        }
        return result;
    }

    /**
     * Downloads the URL with Apache HttpClient and writes the whole body to saveFile, replacing
     * its contents. Returns true only after the write completes. A blank or "error" URL, a
     * protocol error or any IOException gives false.
     */
    public static boolean downloadData( String url, File saveFile ) {
        boolean result = false;
        if ( url != null && !url.equals("")&& !url.equalsIgnoreCase("error") ) {
            try {
                // Double-quote characters are stripped first, so a value such as "\"x.jpg\""
                // becomes x.jpg.
                url = url.replace( "\"", "" );
                logManager.info( "Url Download Data: " + url );

                HttpClient httpclient = new DefaultHttpClient();
                HttpGet get = new HttpGet( url );
                get.setHeader( "Content-Type", "image/jpeg" );
                HttpResponse response = httpclient.execute( get );
                HttpEntity entity = response.getEntity();
                // The body is read fully into memory before shutdown, because shutting down the
                // connection manager releases the connection the entity streams from.
                byte[] res = EntityUtils.toByteArray( entity );
                httpclient.getConnectionManager().shutdown();
                logManager.warn( "Size: " + res.length );

                // Write the downloaded bytes to the file.
                FileOutputStream fos = new FileOutputStream( saveFile );
                // close runs in the finally block, so the file handle is released even when write
                // throws. That IOException still reaches the catch below, and result stays false.
                try {
                    fos.write( res );
                } finally {
                    fos.close();
                }
                result = true;
            } catch ( ClientProtocolException e ) {
                // ClientProtocolException extends IOException, so it must be caught before the
                // IOException clause to get its own message.
                logManager.warn( "Download Data Exception: ClientProtocolException" );
                e.printStackTrace();
            } catch ( IOException e ) {
                logManager.warn( "Donwload Data Exception: IOException" );
                e.printStackTrace();
            }
        } else {
            logManager.error( "DownloadData null" );
        }
        return result;
    }

    /**
     * A Universal Image Loader downloader that does its network fetching with Apache HttpClient.
     * numFails belongs to the instance, so the 404 retry budget is shared by every image that
     * instance loads.
     */
    public static class MBaseImageDownloader extends BaseImageDownloader {

        /**
         * Counts consecutive 404 re-requests. It is reset to 0 on a 200 and stops growing at 7.
         */
        private int numFails = 0;

        public MBaseImageDownloader( Context context ) {
            super( context );

        }

        /**
         * Returns the body of a 200 response as an in-memory stream, or null for other codes. On a
         * 404 it calls itself again while numFails is below 7, so one image can cost up to eight
         * requests. Once the counter sits at 7, a 404 returns null without retrying until a later
         * 200 resets it.
         */
        @Override
        protected InputStream getStreamFromNetwork( String imageUri, Object extra ) throws IOException {
            InputStream stream = null;
            logManager.debug( "Get Stream from network " + imageUri );
            HttpUriRequest request = new HttpGet( imageUri );
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The handler decides transport-level retries inside execute, where true means retry.
            // Timeouts, refused connections and FileNotFoundException are retried while
            // executionCount is under 5. Unknown host, SSL errors and any other exception are not
            // retried.
            httpClient.setHttpRequestRetryHandler( new HttpRequestRetryHandler() {
                @Override
                public boolean retryRequest( IOException exception, int executionCount, HttpContext context ) {
                    boolean result = false;
                    // This check comes first so the cap always wins: from the fifth execution on,
                    // nothing is retried, whatever the exception.
                    if ( executionCount >= 5 ) {
                        // Do not retry if over max retry count
                        logManager.error( "MAXIMAS REPETICIONES" );
                    } else if ( exception instanceof InterruptedIOException ) {
                        // Timeout
                        logManager.error( "MAXIMAS REPETICIONES" );
                        result = true;
                    } else if ( exception instanceof UnknownHostException ) {
                        // Unknown host
                        logManager.error( "UNKNOWN HOST" );
                    } else if ( exception instanceof ConnectException ) {
                        logManager.error( "CONNECTEXCEPTION" );
                        result = true;
                        // Connection refused
                    } else if ( exception instanceof SSLException ) {
                        logManager.error( "SSLEXCEPTION" );
                        // SSL handshake exception
                    } else if ( exception instanceof FileNotFoundException ) {
                        logManager.error( "FILE NOT FOUND EXCEPTION" );
                        result = true;
                    }
                    return result;
                }
            } );
            // Once the handler declines a retry, execute throws the IOException out of this
            // method.
            HttpResponse response = httpClient.execute( request );
            StatusLine status = response.getStatusLine();
            int statusCode = status.getStatusCode();
            logManager.debug( "Status code: " + statusCode );
            switch ( statusCode ) {
                case HttpStatus.SC_OK:
                    HttpEntity httpEntity = response.getEntity();
                    // read the entire entity or else the stream may be blocked
                    byte[] bytes = EntityUtils.toByteArray( httpEntity );
                    stream = new ByteArrayInputStream( bytes );
                    // A success clears the 404 counter for the next image.
                    numFails = 0;
                    break;
                case HttpStatus.SC_NOT_FOUND:
                    if( numFails < 7 ) {
                        numFails++;
                        // Each nested call builds and shuts down its own client. Its result is a
                        // ByteArrayInputStream, so the outer shutdown below does not affect it.
                        stream = getStreamFromNetwork(imageUri, extra);
                    }
                    break;
                default:
                    // Any other status, such as 403 or 500, is logged and yields null.
                    logManager.error( "Download failed, HTTP response code " + statusCode + " - " + status.getReasonPhrase() );
            }
            // Closes this client's connection, and with it a body left unread.
            httpClient.getConnectionManager().shutdown();

            return stream;
        }
    }
}

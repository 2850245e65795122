package com.lanrelor.phonegap.plugins.GPT;

import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class GPT extends CordovaPlugin {
	
	private static final String BANNER_LOADED = "DoubleClick:bannerLoaded";
	private static final String BANNER_LOAD_FAILED = "DoubleClick:bannerLoadFailed";
	private static final String INTERSTITIAL_LOADED = "DoubleClick:interstitialLoaded";
	private static final String INTERSTITIAL_EXITED_APP = "DoubleClick:interstitialExitedApp";
	private static final String INTERSTITIAL_OPENING = "DoubleClick:interstitialOpening";
	private static final String INTERSTITIAL_CLOSED = "DoubleClick:interstitialClosed";
	private static final String INTERSTITIAL_LOAD_FAILED = "DoubleClick:interstitialLoadFailed";
	
	private static final String LOG_TAG = "Ads_GPT";
	
	private PublisherInterstitialAd interstitial;
	
	DisplayMetrics metrics = null;
	
	private HashMap<String, PublisherAdView> banners = new HashMap<String, PublisherAdView>();
	
	/**
	 * Submit an event to the DoubleClick plugin.
	 * 
	 * @param action The action to execute.
	 * @param args JSONArry of arguments for the plugin.
	 * @param callbackContext The callback context used when calling back into JavaScript.
	 * @return True if the action was valid.
	 */
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
		
		boolean ret_value = false;
		// Arguments are read with optString and optJSONObject, so missing entries arrive as "" or
		// null rather than throwing here.
		if (action.equals("loadInterstitial")) {
			ret_value = loadInterstitial(args.optString(0), args.optJSONObject(1), callbackContext);
		} else if (action.equals("showInterstitial")) {
			ret_value = showInterstitial(callbackContext);
		} else if (action.equals("loadBanner")) {
			ret_value = loadBanner(args.optString(0), args.optString(1), args.optString(2), callbackContext);
		} else if (action.equals("hideBanner")) {
			ret_value = hideBanner(args.optString(0), callbackContext);
		} else if (action.equals("hideAllBanners")) {
			ret_value = hideAllBanners(callbackContext);
		} else if (action.equals("showBanner")) {
			ret_value = showBanner(args.optString(0), args.optString(1), args.optString(2), callbackContext);
		} else if (action.equals("updateBannerPosition")) {
			ret_value = updateBannerPosition(args.optString(0), args.optString(1), args.optString(2), callbackContext);
		} else if (action.equals("getAdDeviceId")) {
			ret_value = getAdDeviceId(callbackContext);
		} else {
			// Unknown actions report an error and return false.
			callbackContext.error("Invalid action");
		}
		return ret_value;
	}
	
	/**
	 * Obtencion del ID de publicidad Google Ads en Android
	 */
	private boolean getAdDeviceId(final CallbackContext callbackContext) {
		// AdvertisingIdClient blocks and must not be called on the main thread, so the lookup runs
		// in the background. The method returns true at once, and the id or error arrives later
		// through the callback.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				AdvertisingIdClient.Info info = null;
				try {
					info = AdvertisingIdClient.getAdvertisingIdInfo( cordova.getActivity().getApplicationContext() );
				} catch (GooglePlayServicesNotAvailableException e) {
					Log.e(LOG_TAG, "Google Play Services Not Availables");
				} catch (GooglePlayServicesRepairableException e) {
					Log.e(LOG_TAG, "Google Play Services Reiparable exception");
				} catch (IOException e) {
					Log.e(LOG_TAG, "IOException");
				}
				if (info!=null) {
					callbackContext.success(info.getId());
				} else {
					callbackContext.error("Advertiser id not available");
				}
				return null;
			}
		};
		task.execute();
		return true;
	}
	
	/*
	* ------------- INTERSTITIAL ---------------
	*/

	/**
	* Prueba de carga de un interstitial *
	* @param adUnit
	* @param extras
	* @param callbackContext
	* @return
	*/
	private boolean loadInterstitial(final String adUnit, final JSONObject extras, final CallbackContext callbackContext) {
		Log.d(LOG_TAG, "LOAD INTERSTITIAL: "+adUnit);
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Each load creates a new instance and drops any interstitial still pending.
				interstitial = new PublisherInterstitialAd(cordova.getActivity());
				interstitial.setAdUnitId(adUnit);
				PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
				// add extras
				if (extras!=null) {
					Iterator<String> keys = extras.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// Non-string extras are converted to text by optString, so every value is
						// sent as string targeting.
						String value = extras.optString(key, "");
						Log.d(LOG_TAG, "KEY: "+key+", VALUE: "+value);
						builder.addCustomTargeting(key, value);
					}
				}
				final PublisherAdRequest interRequest = builder.build();
				interstitial.setAdListener(new InterstitialListener());
				interstitial.loadAd(interRequest);
				// Success here only means the request was issued. Loading completes later in
				// InterstitialListener.
				callbackContext.success("Interstitial solicitado."); // Thread-safe.
			}
		});
		return true;
	}

	/**
	* Prueba de llamada a mostrado de un interstitial
	* @param callbackContext
	* @return
	*/
	private boolean showInterstitial(final CallbackContext callbackContext) {
		boolean ret_value = false;
		// The null check runs on the calling thread, and success is reported before the UI-thread
		// show has run.
		if (interstitial!=null) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// One that is still loading is kept, and InterstitialListener shows it once
					// loaded. Clearing the field means each loaded interstitial can be shown only
					// once.
					if (interstitial!=null && interstitial.isLoaded()) {
						interstitial.show();
						interstitial = null;
					}
				}
			});
			callbackContext.success("Interstitial mostrado."); // Thread-safe.
			ret_value = true;
		} else {
			callbackContext.error("Interstitial no disponible."); // Thread-safe.
			ret_value = false;
		}
		return ret_value;
	}	
	
	
	public int getDipFromPx(int px){
	    if(px == 0) return 0;
	    int ret_value = 0;
	    
	    if(metrics == null){
	        // Display metrics are read once and then reused for every later conversion.
	        metrics = cordova.getActivity().getApplicationContext( ).getResources( ).getDisplayMetrics();
	    }
	    // Treats the argument as dp and returns pixels scaled by screen density. For example, 10
	    // at density 2.0 gives 20. Fractions are truncated by the int cast.
	    ret_value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, metrics);
	    return ret_value;
	}	

	/*
	* ------------ BANNER --------------
	*/	

	/**
	* Prueba de carga de un banner
	* @param adUnit
	* @param width
	* @param height
	* @param callbackContext
	* @return
	*/
	private boolean loadBanner(final String adUnit, final String width, final String height, final CallbackContext callbackContext) {
	
		Log.i("Ads", "LOAD BANNER: "+adUnit);
		final String unidad = adUnit;
		// Banners are keyed by unit, width and height, e.g. "unit@@@320x50". The other banner
		// actions and the unitId sent with banner events use this composite key, not the bare ad
		// unit. Loading the same unit and size again replaces the stored view.
		final String unidad_id = adUnit + "@@@" + width + "x" + height;
		// width and height must be integer strings. A missing argument arrives as "" from
		// optString and makes parseInt throw NumberFormatException.
		final AdSize size = new AdSize(Integer.parseInt(width), Integer.parseInt(height));

		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				PublisherAdView banner = new PublisherAdView(cordova.getActivity());
				banner.setAdUnitId(unidad);
				banner.setAdSizes(size);
				banner.setAdListener(new BannerListener(unidad_id));
				
				// The success callback below runs only after this put. A caller should wait for it
				// before calling showBanner, or the key lookup on the calling thread may not find
				// the banner yet. A banner it replaces leaves the layout.
				PublisherAdView anterior = banners.put(unidad_id, banner);
				if (anterior != null && anterior.getParent() != null) {
					((ViewGroup) anterior.getParent()).removeView(anterior);
				}
		
				// Request Gen
				PublisherAdRequest bannerRequest = new PublisherAdRequest.Builder().build();
				// Solicitar el nuevo anuncio
				banner.loadAd(bannerRequest);
		
				callbackContext.success("Banner solicitado"); // Thread-safe.
			}
		});		
		return true;
	}

		/**
	* Prueba de mostrado de un Banner
	* @param unitId
	* @param top
	* @param left
	* @param callbackContext
	* @return
	*/
	private boolean showBanner(final String unitId, final String top, final String left, final CallbackContext callbackContext) {
		boolean ret_value = false;
		Log.i(LOG_TAG, "SHOW_BANNER - Unit: "+unitId+", TOP: "+top+", LEFT: "+left);
		
		if (banners.containsKey( unitId )) {

			final int izq = Integer.parseInt(left);
			final int arriba = Integer.parseInt(top);
			final String unidad = unitId;

			try {
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// top and left are scaled by getDipFromPx, so they are given in dp and
						// become pixel offsets.
						AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
																						 LayoutParams.WRAP_CONTENT, 
																						 getDipFromPx(izq), 
																						 getDipFromPx(arriba)); 
		
						PublisherAdView adview = banners.get(unidad);
						adview.setLayoutParams(lp);
		
						// Add to the webview layout
						AbsoluteLayout vw = (AbsoluteLayout)webView.getView();		
						// Index 0 places the banner first among the layout's children, so it is
						// drawn before the others. A hidden banner is still attached and is only
						// shown again.
						if (adview.getParent() == null) {
							vw.addView(adview, 0);
						}
		
						// Mostrar el banner
						adview.setVisibility(View.VISIBLE);
		
						// Enviar respuesta
						callbackContext.success( "Banner "+unidad+" mostrado." ); // Thread-safe.
					}
				});
				ret_value = true;
			} catch (Exception e) {
				Log.i(LOG_TAG, "ERROR SHOWING BANNER");
				e.printStackTrace();
				hideAllBanners();
				ret_value = false;
			}			
		} else {
			// Error en no existencia del objeto
			callbackContext.error("No se ha encontrado el banner " + unitId); // Thread-safe.
			ret_value = false;
		}
		return ret_value;
	}


	// --------- updateBannerPosition ------------
	private boolean updateBannerPosition(final String unitId, final String top, final String left, final CallbackContext callbackContext) {
		boolean ret_value = false;
		Log.i(LOG_TAG, "Update Banner - Unit: "+unitId+", TOP: "+top+", LEFT: "+left);
		
		if (banners.containsKey( unitId )) {
			final int izq = Integer.parseInt(left);
			final int arriba = Integer.parseInt(top);
			final String unidad = unitId;
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
																					 LayoutParams.WRAP_CONTENT,
																					 getDipFromPx(izq),
																					 getDipFromPx(arriba));
					
					banners.get( unidad ).setLayoutParams( lp );
					
					callbackContext.success( "Banner "+unidad+" actualizado." ); // Thread-safe.
				}
			});
			ret_value = true;
		} else {
			callbackContext.error( "ERROR: no se ha encontrado el banner " + unitId ); // Thread-safe.
			ret_value = false;
		}
		return ret_value;
	}

	/**
	* Prueba de ocultamiento de un Banner
	* @param unitId
	* @param callbackContext
	* @return
	*/
	private boolean hideBanner(final String unitId, final CallbackContext callbackContext) {
		Log.d( LOG_TAG, "Hide Banner: "+unitId );
		boolean ret_value = false;
		if ( banners.containsKey( unitId ) ) {
			final String unidad = unitId;
			cordova.getActivity().runOnUiThread( new Runnable() {
				public void run() {
					// INVISIBLE keeps the view attached and its layout space reserved. It only
					// stops drawing.
					banners.get( unidad ).setVisibility(View.INVISIBLE);
					callbackContext.success( "OK: Banner "+unidad+" ocultado con exito." ); // Thread-safe.
				}
			});
			ret_value = true;
		} else {
			callbackContext.error( "ERROR: no se ha encontrado el banner " + unitId ); // Thread-safe.
			ret_value = false;
		}
		return ret_value;
	}	

	/**
	 * The banners are hidden on the UI thread, after this returns. It returns true even when no
	 * banners exist.
	 */
	private boolean hideAllBanners() {
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				for (Map.Entry<String, PublisherAdView> entry : banners.entrySet()) {
					PublisherAdView banner = entry.getValue();
					banner.setVisibility(View.INVISIBLE);
				}
			}
		});
		return true;
	}

	/**
	* Prueba de ocultamiento de todos los Banners
	* @param callbackContext
	* @return
	*/
	private boolean hideAllBanners(final CallbackContext callbackContext) {
		boolean ret_value = false;
		ret_value = hideAllBanners();
		callbackContext.success( "OK: Ocultados todos los banners encontrados." ); // Thread-safe.
		return ret_value;
	}


	// ------------ EVENTS TRIGGER ---------------
	private void triggerEvent(final String event) {
		// The event name is placed inside a single-quoted JavaScript string, so it must not
		// contain a quote.
		final String jsRunnable = "javascript:cordova.fireDocumentEvent('" + event + "');";
		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
			webView.loadUrl(jsRunnable);
			}
		});
	}

	//  ---------- EVENTOS DE LOS BANNERS --------------
	/**
	* Listen for banner lifecycle events and trigger DoubleClick plugin events.
	*/
	private class BannerListener extends AdListener {
		private String id;
	
		public BannerListener(String unitId) {
			id = unitId;
		}
		
		@Override
		public void onAdLoaded() {
			Log.i(LOG_TAG, "BANNER CARGADO: "+id);
			trigger(BANNER_LOADED, id);
		}
	
		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Failures are only logged, and JavaScript receives no event for them.
			Log.i(LOG_TAG, "BANNER ERROR: "+id+", ERROR_CODE: "+errorCode);
		}
		
		
		private void trigger(String event, String unidad) {
			Log.d(LOG_TAG, "javascript:cordova.fireDocumentEvent('"+event+"',{"+ "unitId" + ":'"+unidad+"''});");
			// The payload is {unitId:'<composite key>'}, so listeners get the "unit@@@WxH" form.
			final String jsRunnable = "javascript:cordova.fireDocumentEvent('"+event+"',{"+ "unitId" + ":'"+unidad+"'});";
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					webView.loadUrl(jsRunnable);
				}
			});
		}
	}

	/**
	* Listen for interstitial lifecycle events and show the interstitial once it is loaded.
	*/
	private class InterstitialListener extends AdListener {
		@Override
		public void onAdLoaded() {
			// A loaded interstitial is shown immediately and the field is cleared. A later
			// showInterstitial therefore reports "not available" until another load is made.
			if (interstitial!=null) {
				Log.i(LOG_TAG, "INTERSTITIAL CARGADO");
				interstitial.show();
				interstitial = null;
			}
		}
	
		@Override
		public void onAdFailedToLoad(int errorCode) {
			Log.i(LOG_TAG, "INTERSTITIAL ERROR, CODE: "+errorCode);
		}
	}
}

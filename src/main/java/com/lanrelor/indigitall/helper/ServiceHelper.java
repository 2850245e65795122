package com.lanrelor.indigitall.helper;

import android.content.Context;

import com.lanrelor.indigitall.exception.IndigitallException;

/**
 * Lazily created singleton that builds endpoint URLs from the domain stored in preferences.
 */
public class ServiceHelper {

	private static ServiceHelper instance;
	private String urlBase;

	private final String REGISTER_IN_SERVER  = "/devicedata";
	private final String PUSH_STATUS         = "/status";
	private final String EXTERNAL_APPS       = "/externalapps";
	private final String INSTALLED_APSS      = "/externalapps";
	private final String OPERATOR            = "/operator";
	private final String POSITION            = "/position";
	private final String FOLLOW_CHANNEL      = "/tags/subscribe";
	private final String GET_SUBSCRIPTIONS_TAGS   = "/tags/getsubscriptions";
	private final String GET_ALL_TAGS   	 = "/tags/get";
	private final String UNSUBSCRIBE  		= "/tags/unsubscribe";
	private final String DISABLED    		= "/disable";
	private final String CHECK_DISABLED  	= "/checkdisabled";

	private Context context;

	// Inyecto el context
	private ServiceHelper(Context context) {
		this.context = context;
		// The domain is read once. Changes made to it after the first getInstance call that found
		// one are not seen.
		urlBase = SharedPreferencesHelper.getInstance(context).get("indigitall_domain", null);

		if(urlBase == null || urlBase.length() == 0){
			new IndigitallException("Url base contiene un valor nulo o no valido");
		}
	}

	// Pido la instancia con el context
	// Si no existe instancia la creo del servicehelper
	// Si existe, se devuelve directamente
	public static ServiceHelper getInstance(Context context) {
		// The first caller's context is kept. Contexts passed later are ignored. An instance made
		// before a domain was stored is made again.
		if (instance == null || instance.urlBase == null || instance.urlBase.length() == 0) {
			instance = new ServiceHelper(context);
		}
		return instance;
	}

	/* Get actual REGISTER_IN_SERVER */
	public String getREGISTER_IN_SERVER() {
		return urlBase + REGISTER_IN_SERVER;
	}

	/* Get actual PUSH_STATUS */
	public String getPUSH_STATUS() {
		return urlBase + PUSH_STATUS;
	}

	/* Get actual EXTERNAL_APPS */
	public String getEXTERNAL_APPS() {
		return urlBase + EXTERNAL_APPS;
	}

	/* Get actual INSTALLED_APSS */
	public String getINSTALLED_APSS() {
		// Resolves to the same path as getEXTERNAL_APPS.
		return urlBase + INSTALLED_APSS;
	}

	/* Get actual OPERATOR */
	public String getOPERATOR() {
		return urlBase + OPERATOR;
	}

	/* Get actual POSITION */
	public String getPOSITION() {
		return urlBase + POSITION;
	}

	public String getURLFollowChannel() {
		return urlBase + FOLLOW_CHANNEL;
	}

	public String getURLGetSubscriptions() {
		return urlBase + GET_SUBSCRIPTIONS_TAGS;
	}

	public String getURLAllTags() {
		return urlBase + GET_ALL_TAGS;
	}

	public String getURLUnsusbcribe() {
		return urlBase + UNSUBSCRIBE;
	}
	public String getURLDisable() {
		return urlBase + DISABLED;
	}
	public String getURLCheckDisabled() {
		return urlBase + CHECK_DISABLED;
	}
}

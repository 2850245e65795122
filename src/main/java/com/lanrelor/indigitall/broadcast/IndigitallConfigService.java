/*
 * Holds the broadcast action names for server registration results, Google Play services
 * availability and messages. IndigitallIntentFilter subscribes to the first four of them.
 */
package com.lanrelor.indigitall.broadcast;

public class IndigitallConfigService {

    public final static String S2M_REGISTER_IN_SERVER_FINISHED= "com.lanrelor.s2me.REGISTER_IN_SERVER_FINISHED";
    public final static String S2M_REGISTER_IN_SERVER_FAIL = "com.lanrelor.s2me.REGISTER_IN_SERVER_FAIL";
    public final static String S2M_GOOGLE_PLAY_SERVICES_UNAVAILABLE = "com.lanrelor.s2me.GOOGLE_PLAY_SERVICES_UNAVIABLE";
    public final static String S2M_GOOGLE_PLAY_SERVICES_AVAILABLE = "com.lanrelor.s2me.GOOGLE_PLAY_SERVICES_AVAILABLE";
    public final static String S2M_MESSAGE = "com.lanrelor.s2me.MESSAGE";

}

/*
 * Defines the seven response action names that IndigitallResponseIntentFilter registers, covering
 * tags, subscriptions and enabling or disabling the device. Two short key strings, status and
 * content, sit beside them.
 */
package com.lanrelor.indigitall.helper;

public class IndigitallResponse {

    public static final String GET_ALL_TAGS_RESPONSE = "com.lanrelor.indigitall.GET_ALL_TAGS_RESPONSE";
    public static final String GET_SUBSCRIPTIONS_RESPONSE = "com.lanrelor.indigitall.GET_SUBSCRIPTIONS_RESPONSE";
    public static final String SUBSCRIBE_TAG_RESPONSE = "com.lanrelor.indigitall.SUBSCRIBE_TAG_RESPONSE";
    public static final String UNSUBSCRIBE_TAG_RESPONSE = "com.lanrelor.indigitall.UNSUBSCRIBE_TAG_RESPONSE";
    public static final String CHECK_DISABLED_RESPONSE = "com.lanrelor.indigitall.CHECK_DISABLED_RESPONSE";
    public static final String DISABLE_DEVICE_RESPONSE = "com.lanrelor.indigitall.DISABLE_DEVICE_RESPONSE";
    public static final String ENABLE_DEVICE_RESPONSE = "com.lanrelor.indigitall.ENABLE_DEVICE_RESPONSE";

    public static final String STATUS = "status";
    public static final String CONTENT = "content";
}

package com.lanrelor.example;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The smallest Cordova host app: it loads its page, and Cordova loads the plugins that
 * res/xml/config.xml names.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}

package com.lanrelor.utils.logmanager;

import android.util.Log;

/**
 * Writes the SDK's log lines to android.util.Log under the name it was created with.
 */
public class LogManager {

    private String name;

    public LogManager(String name) {
        this.name = name;
    }

    public void debug(String message) {
        Log.d(name, message);
    }

    public void info(String message) {
        Log.i(name, message);
    }

    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    public void warn(String message) {
        Log.w(name, message);
    }

    public void error(String message) {
        Log.e(name, message);
    }

    /**
     * Notes that an IntentService has started handling an intent.
     */
    public void onHandleIntent() {
        Log.d(name, "onHandleIntent");
    }
}

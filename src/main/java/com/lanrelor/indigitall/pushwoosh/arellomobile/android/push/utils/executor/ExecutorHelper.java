/*
 * Runs a no-argument AsyncTask, ignoring a null task, and picks the start method by the running
 * platform version.
 */
package com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.utils.executor;

import android.os.AsyncTask;
import android.os.Build;

public class ExecutorHelper {
    public static void executeAsyncTask(AsyncTask<Void, Void, Void> task) {
        if(task != null) {
            // From Honeycomb on, the task is handed to the thread-pool helper; older versions call
            // execute with a single null argument.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                V11ExecutorHelper.executeOnExecutor(task);
            } else {
                task.execute((Void) null);
            }
        }
    }
}

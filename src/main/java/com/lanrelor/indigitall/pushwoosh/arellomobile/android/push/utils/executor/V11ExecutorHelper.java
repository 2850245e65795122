/*
 * Starts a task on AsyncTask's shared thread pool, passing one null argument.
 */
package com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.utils.executor;

import android.os.AsyncTask;

public class V11ExecutorHelper {
    public static void executeOnExecutor(AsyncTask<Void, Void, Void> asyncTask) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }
}

/*
 * Sends a tag map through PushManager.sendTagsFromBG off the main thread and reports through the
 * SendPushTagsCallBack methods that subclasses implement. taskStarted runs first on the UI thread.
 * After the background work, either onSentTagsError or onSentTagsSuccess receives the result.
 */
package com.lanrelor.indigitall.pushwoosh.arellomobile.android.push;

import android.content.Context;
import android.os.AsyncTask;

import com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.exception.PushWooshException;

import java.util.Map;

abstract class SendPushTagsAbstractAsyncTask extends AsyncTask<Map<String, Object>, Void, Map<String, String>> implements SendPushTagsCallBack
{

    /**
     * Holds a failure from the background thread until onPostExecute can report it on the UI
     * thread.
     */
    private PushWooshException mError;

    private Context mContext;

    public SendPushTagsAbstractAsyncTask(Context context)
    {
        mContext = context;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        taskStarted();
    }

    @Override
    protected Map<String, String> doInBackground(Map<String, Object>... args)
    {
        try
        {
            // execute must be given exactly one map; zero or several maps are turned into an error
            // rather than thrown.
            if (args.length != 1)
                throw new PushWooshException("Wrong parameters");

            return PushManager.sendTagsFromBG(mContext, args[0]);
        }
        catch (PushWooshException e)
        {
            mError = e;
        }
        finally
        {
            // The context is released once the single background run ends, whether it succeeded or
            // failed.
            mContext = null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Map<String, String> skippedTags)
    {
        super.onPostExecute(skippedTags);
        // An error takes precedence, and success is reported only when no exception was caught.
        if (mError != null)
            onSentTagsError(mError);
        else
            onSentTagsSuccess(skippedTags);
    }

}

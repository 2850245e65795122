/*
 * Callbacks for a tag-sending task: one start notice, then the skipped tags on success or the
 * exception on failure.
 */
package com.lanrelor.indigitall.pushwoosh.arellomobile.android.push;

import com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.exception.PushWooshException;

import java.util.Map;

public interface SendPushTagsCallBack
{

    void taskStarted();

    void onSentTagsSuccess(Map<String, String> skippedTags);

    void onSentTagsError(PushWooshException e);
}

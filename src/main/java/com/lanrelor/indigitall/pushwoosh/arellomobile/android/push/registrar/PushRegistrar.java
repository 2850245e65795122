/*
 * Declares three device-level operations, each taking an Android Context: a device check,
 * registration and unregistration.
 */
package com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.registrar;

import android.content.Context;

public interface PushRegistrar {
    void checkDevice(Context context);

    void registerPW(Context context);

    void unregisterPW(Context context);
}

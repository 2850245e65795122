// Stand-in for the push client's exception (the rest of the third-party push client is not in this
// project): an error of the push client.
package com.lanrelor.indigitall.pushwoosh.arellomobile.android.push.exception;

public class PushWooshException extends Exception {

    public PushWooshException(String message) {
        super(message);
    }
}

// Stand-in for Google Play services' connection result codes (Play services are not on this
// machine; the stand-ins in com.google.android.gms let the SDK's code run).
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}

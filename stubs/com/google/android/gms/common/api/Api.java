// Stand-in for Google Play services' API key type, which GoogleApiClient.Builder.addApi takes.
package com.google.android.gms.common.api;

public class Api {

    private String name;

    public Api(String name) {
        this.name = name;
    }
}

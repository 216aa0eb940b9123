/*
 * Stand-in for Google Mobile Ads, an ad service that can't be had here: only the members the app
 * calls. It never has an ad: loads report a failure to the listener, views stay empty.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

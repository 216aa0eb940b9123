/*
 * Stand-in for Google Mobile Ads, an ad service that can't be had here: only the members the app
 * calls. It never has an ad: loads report a failure to the listener, views stay empty.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}

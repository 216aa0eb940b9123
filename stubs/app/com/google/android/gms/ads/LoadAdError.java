/*
 * Stand-in for Google Mobile Ads, an ad service that can't be had here: only the members the app
 * calls. It never has an ad: loads report a failure to the listener, views stay empty.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Tells the listener, on the main thread, that no ad came; it is read when the report runs,
     * so a listener set just after loadAd hears it.
     */
    static void reportNoFill(java.util.function.Supplier<AdListener> listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (listener.get() != null) {
                listener.get().onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No ad to show."));
            }
        });
    }

    @Override
    public String toString() {
        return "Code: " + code + " Message: " + message;
    }
}

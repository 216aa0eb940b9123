package com.drarirel.moviesvideoplayer.model;

/**
 * The API's answer to the update check: the newest version and where to get it.
 */
public class ResponseUpdateURL {
    private int currentAppVersion;
    private String appUrl;

    public int getCurrentAppVersion() {
        return currentAppVersion;
    }

    public String getAppUrl() {
        return appUrl;
    }
}

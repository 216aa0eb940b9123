package com.drarirel.moviesvideoplayer.utils;

/**
 * Names shared by every screen.
 */
public class AppConstant {
    /**
     * The name of the preferences file that holds "currentSelectedTheme" and "ListviewType".
     */
    public static final String SharedPreference = "MVPlayerPreferences";
}

package com.drarirel.moviesvideoplayer.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients of the app's API and of the video URL resolver. Their base URLs are
 * settings: the system properties "mvplayer.api.url" and "mvplayer.video.api.url", by default the
 * API server on this machine.
 */
public class APIClient {
    private static final String DEFAULT_URL = "http://localhost:8080/";

    public static Retrofit getClient() {
        return build(System.getProperty("mvplayer.api.url", DEFAULT_URL));
    }

    public static Retrofit getClientVideoURl() {
        return build(System.getProperty("mvplayer.video.api.url", DEFAULT_URL));
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}

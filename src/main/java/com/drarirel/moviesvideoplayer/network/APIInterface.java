package com.drarirel.moviesvideoplayer.network;

import com.drarirel.moviesvideoplayer.model.ResponseURL;
import com.drarirel.moviesvideoplayer.model.ResponseUpdateURL;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The app's web API. getVideoUrl answers with the resolved video URL as plain text.
 */
public interface APIInterface {

    @GET("video")
    Call<ResponseBody> getVideoUrl(@Query("url") String url);

    @GET("update")
    Call<ResponseUpdateURL> getUpdateUrl();

    @GET("title")
    Call<ResponseURL> getMainUrl(@Query("title") String title);
}

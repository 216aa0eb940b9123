package com.drarirel.moviesvideoplayer.model;

/**
 * The API's answer to a title look-up: success "1" with the title's URL in urldata, or "0".
 */
public class ResponseURL {
    private String success;
    private String urldata;

    public String getSuccess() {
        return success;
    }

    public String getUrldata() {
        return urldata;
    }
}

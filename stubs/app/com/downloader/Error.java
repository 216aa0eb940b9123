/*
 * Working replacement for the PRDownloader library, which is not served here: only the members the
 * app calls. It downloads over HTTP on a background thread and reports on the main thread.
 */
package com.downloader;

public class Error {
    private final String serverErrorMessage;

    Error(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}

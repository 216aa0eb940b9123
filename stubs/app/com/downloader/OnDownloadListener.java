/*
 * Working replacement for the PRDownloader library, which is not served here: only the members the
 * app calls. It downloads over HTTP on a background thread and reports on the main thread.
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}

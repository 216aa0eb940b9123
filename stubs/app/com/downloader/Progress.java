/*
 * Working replacement for the PRDownloader library, which is not served here: only the members the
 * app calls. It downloads over HTTP on a background thread and reports on the main thread.
 */
package com.downloader;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}

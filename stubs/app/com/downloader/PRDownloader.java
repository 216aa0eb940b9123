/*
 * Working replacement for the PRDownloader library, which is not served here: only the members the
 * app calls. It downloads over HTTP on a background thread and reports on the main thread.
 */
package com.downloader;

import android.content.Context;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PRDownloader {
    static OkHttpClient client = new OkHttpClient();
    /**
     * Every download started in this process, by id, until cleanUp drops it.
     */
    static final Map<Integer, DownloadRequest> records = new ConcurrentHashMap<>();

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        client = new OkHttpClient.Builder()
                .connectTimeout(downloaderConfig.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(downloaderConfig.readTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = records.get(downloadId);
        return request == null ? Status.UNKNOWN : request.status;
    }

    public static void pause(int downloadId) {
        DownloadRequest request = records.get(downloadId);
        if (request != null) {
            request.pause();
        }
    }

    public static void resume(int downloadId) {
        DownloadRequest request = records.get(downloadId);
        if (request != null) {
            request.resume();
        }
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = records.get(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Drops the records of downloads not touched for the given number of days, with the partial
     * files of those that never finished.
     */
    public static void cleanUp(int days) {
        long oldest = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        for (Iterator<DownloadRequest> it = records.values().iterator(); it.hasNext(); ) {
            DownloadRequest request = it.next();
            if (request.lastModified < oldest && request.status != Status.RUNNING) {
                new File(request.tempPath()).delete();
                it.remove();
            }
        }
    }
}

package com.drarirel.moviesvideoplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File and network helpers shared by the screens and adapters.
 */
public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The last-modified date of a file or folder: mode 0 with the time, for the details dialog,
     * any other mode the date alone, for a list row.
     */
    public static String getFileDate(String path, int mode) {
        String pattern = mode == 0 ? "dd MMM yyyy, hh:mm a" : "dd MMM yyyy";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(new File(path).lastModified()));
    }

    public static String getFileSize(String path) {
        return getBytesToMBString(new File(path).length());
    }

    /**
     * Renames the file. MediaStore lists files as they are on the storage, so it follows.
     */
    public static boolean rename(File from, File to) {
        return !to.exists() && from.renameTo(to);
    }

    /**
     * Deletes the file and its MediaStore row, and tells the user whether it went.
     */
    public static void deleteFile(String path, Context context) {
        boolean deleted = new File(path).delete();
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{path});
        Toast.makeText(context, deleted ? "File Deleted" : "File not Deleted", Toast.LENGTH_SHORT).show();
    }

    /**
     * For example 1572864 of 6291456 bytes gives "1.50 MB / 6.00 MB".
     */
    public static String getProgressDisplayLine(long currentBytes, long totalBytes) {
        return getBytesToMBString(currentBytes) + " / " + getBytesToMBString(totalBytes);
    }

    private static String getBytesToMBString(long bytes) {
        return String.format(Locale.ENGLISH, "%.2f MB", bytes / (1024.00 * 1024.00));
    }
}

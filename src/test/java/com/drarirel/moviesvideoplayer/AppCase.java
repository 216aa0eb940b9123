/*
 * Base for Robolectric tests. The two @Before methods prepare each test's device, and stopServer
 * shuts down any server that a test started. The protected helpers then drive the app: video
 * copies the test clip into storage, startServer points both API base URLs at ApiServer, waitFor
 * pumps the main looper while other threads work, and row, chooseFromMenu, latestDialog and
 * pressOk act on lists, popup menus and dialogs as taps would.
 */
package com.drarirel.moviesvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import mediastore.VideoMediaProvider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device for each test: a storage folder with the MediaStore stand-in over it, the storage
 * permission granted, a video decoder, and the API server replacement when a test asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /**
     * A new folder for each test, deleted afterwards, so files from one test never reach the next.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File storage;
    /**
     * Null unless the test called startServer.
     */
    protected HttpServer server;

    @Before
    public void setUpDevice() throws IOException {
        // As on a device, where Retrofit then answers on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        storage = temp.newFolder("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Both roots point at the same folder, so scanned videos and downloads both live below
        // storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        VideoMediaProvider.register();
        // Granted before any activity starts, so MainActivity lists folders at once and never asks
        // for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The host's H.264 decoder: Robolectric has none, and the player needs one to show video.
     */
    @Before
    public void installVideoDecoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "video/avc");
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        // The profile and level set here are the ones the decoder advertises for H.264.
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        // Both buffers are 65536 bytes, and each input buffer is copied to the output unchanged.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /**
     * Starts the API server over the folder and points the app's clients at it.
     */
    protected String startServer(File folder, int version, String appUrl) throws IOException {
        // Port 0 takes a free port, which is then read back from the server's address.
        server = ApiServer.start(0, folder, version, appUrl);
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        // APIClient reads these properties on each call, so any client built after this reaches
        // the server.
        System.setProperty("mvplayer.api.url", base);
        System.setProperty("mvplayer.video.api.url", base);
        return base;
    }

    /**
     * Puts the test clip (40 s of video, and audio in English) at the path below the storage.
     */
    protected File video(String path) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        // Read from the test classpath. REPLACE_EXISTING lets a test write the same path twice.
        try (InputStream in = getClass().getResourceAsStream("/media/clip.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    protected static File downloads() {
        // The folder that DownloadedVideoLists shows, under the public Downloads directory that
        // setUpDevice put in storage.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MVPLAYER");
    }

    /**
     * Runs the main looper until the condition holds, while background threads do their work.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up with an assertion failure after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        // Idles once before the first check, so tasks already posted run even when the condition
        // already holds.
        shadowOf(getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives worker threads, such as HTTP calls, time to progress between
            // looper runs.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Lays the list out and returns the view of the row at the position.
     */
    protected static View row(RecyclerView list, int position) {
        // A fixed 1080 × 1920 layout makes the RecyclerView bind its rows, so only positions that
        // fit on that screen have a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Opens the row's menu and picks the item with the title, as a tap on it does.
     */
    protected static void chooseFromMenu(View row, String title) {
        row.findViewById(R.id.ivMore).performClick();
        // The row's menu opens as a PopupWindow, and its first ListView is found by walking the
        // content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findView(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                // Each item whose title matches is clicked; when none matches, nothing happens.
                list.performItemClick(null, i, i);
            }
        }
        // Runs the work that the menu click posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    protected static <T extends View> T findView(View view, Class<T> type) {
        // Depth-first: first the view itself, then its children in order. Returns null when
        // nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static AlertDialog latestDialog() {
        // The latest dialog must be an androidx AlertDialog, such as the theme list in
        // MainActivity.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void pressOk(AlertDialog dialog) {
        // Clicks OK, then idles so the work posted by the button's handler runs before the test
        // goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

}

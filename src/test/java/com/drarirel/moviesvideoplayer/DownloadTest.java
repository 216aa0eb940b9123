/*
 * Robolectric tests of streaming and downloading a URL. They cover the URL dialog on the home and
 * downloaded-files screens, and DownloadingActivity's progress, pause, resume, cancel and error
 * toasts. They also cover the downloaded-files list with its play, details, rename and delete
 * actions. Before each test the clip is read into memory and served from a local server. Tests
 * that need to catch a download halfway replace that server with a gated one, which sends half the
 * clip and holds back the rest until a latch opens. Results are checked by comparing saved bytes
 * with the clip and by the drawable the play/pause button shows.
 */
package com.drarirel.moviesvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarirel.moviesvideoplayer.activities.CustomDialogClass;
import com.drarirel.moviesvideoplayer.activities.DownloadedVideoLists;
import com.drarirel.moviesvideoplayer.activities.DownloadingActivity;
import com.drarirel.moviesvideoplayer.activities.MainActivity;
import com.drarirel.moviesvideoplayer.activities.NewVideoActivity;
import com.drarirel.moviesvideoplayer.fragments.FragmentDownloadVideoList;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppCase {
    /**
     * The test clip's bytes, compared byte for byte with every saved file.
     */
    private byte[] clip;
    /**
     * Server address; the clip is reached as base + files/clip.mp4.
     */
    private String base;

    @Before
    public void serveClip() throws IOException {
        File served = temp.newFolder("served");
        clip = Files.readAllBytes(video("clip.mp4").toPath());
        Files.write(new File(served, "clip.mp4").toPath(), clip);
        base = startServer(served, 0, null);
    }

    private static CustomDialogClass urlDialog(Activity screen, String url) {
        // The streamit icon opens the URL dialog, taken here as the latest dialog shown.
        screen.findViewById(R.id.streamit).performClick();
        CustomDialogClass dialog = (CustomDialogClass) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_url)).setText(url);
        return dialog;
    }

    @Test
    public void streamPlaysTheUrlAndAnEmptyUrlIsRefused() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty URL only toasts; nextStarted stays null because no activity is started.
        urlDialog(home, "").findViewById(R.id.stream_url).performClick();
        assertEquals("URL cannot be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(home));

        String url = base + "files/clip.mp4";
        urlDialog(home, url).findViewById(R.id.stream_url).performClick();
        Intent play = nextStarted(home);
        assertEquals(NewVideoActivity.class.getName(), play.getComponent().getClassName());
        // playOnline "1" is the extra that marks the started player as a stream.
        assertEquals("1", play.getStringExtra("playOnline"));
        ActivityController<NewVideoActivity> player = Robolectric.buildActivity(NewVideoActivity.class, play).setup();
        PlayerView view = player.get().findViewById(R.id.demo_player_view);
        assertEquals(url, view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        assertNotNull("next shows its image", ((ImageView) view.findViewById(R.id.btn_next)).getDrawable());
        player.pause().stop().destroy();
    }

    @Test
    public void downloadSavesTheFileShowsProgressAndListsIt() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The download button swaps home's container to the download list fragment.
        // executePendingTransactions commits that swap now, so findFragmentById can see it.
        urlDialog(home, base + "files/clip.mp4").findViewById(R.id.download_url).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.flActivityMainContainer) instanceof FragmentDownloadVideoList);

        File saved = new File(downloads(), "clip.mp4");
        RecyclerView list = home.findViewById(R.id.rvDownloadedFileListFragment);
        // The test waits for the list to get its adapter, then expects the whole clip to be saved.
        waitFor(() -> list.getAdapter() != null);
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
        // Progress reads as done over total in MB; the clip rounds to 0.05 MB, so both sides show
        // 0.05.
        assertEquals("0.05 MB / 0.05 MB", ((TextView) home.findViewById(R.id.textViewProgressOne)).getText().toString());
        assertEquals("clip.mp4", text(row(list, 0), R.id.txtVideoTitle));

        home.findViewById(R.id.llDownloadActivityPlayVideo).performClick();
        assertEquals(DownloadedVideoLists.class.getName(), nextStarted(home).getComponent().getClassName());

        // Back returns to the folder list, and idling the main looper runs the work that back
        // queues.
        home.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(getMainLooper()).idle();
        RecyclerView folders = home.findViewById(R.id.rvFolders);
        assertEquals("the download is listed", 2, folders.getAdapter().getItemCount());
        // The saved file's folder appears as Download/MVPLAYER in the second row.
        assertEquals("Download/MVPLAYER", text(row(folders, 1), R.id.txtVideoTitle1));
    }

    @Test
    public void streamIconOnTheDownloadedFilesWorksAsAtHome() throws Exception {
        DownloadedVideoLists screen = Robolectric.buildActivity(DownloadedVideoLists.class).setup().get();
        // Download refuses an empty URL with the same toast that stream gives.
        urlDialog(screen, "").findViewById(R.id.download_url).performClick();
        assertEquals("URL cannot be empty", ShadowToast.getTextOfLatestToast());

        String url = base + "files/clip.mp4";
        urlDialog(screen, url).findViewById(R.id.stream_url).performClick();
        Intent play = nextStarted(screen);
        assertEquals(NewVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra("url"));
        assertEquals("1", play.getStringExtra("playOnline"));

        urlDialog(screen, url).findViewById(R.id.download_url).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        // The download fragment is found in the same container id that home uses.
        View download = screen.getSupportFragmentManager().findFragmentById(R.id.flActivityMainContainer).getView();
        RecyclerView list = download.findViewById(R.id.rvDownloadedFileListFragment);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("clip.mp4", text(row(list, 0), R.id.txtVideoTitle));
    }

    /**
     * A server that sends the first half of the clip, and the rest only once the gate opens; a
     * range request gets the rest at once.
     */
    private String gatedServer(CountDownLatch gate) throws IOException {
        // Replaces the shared server field, so whatever later stops server stops this gated one.
        server.stop(0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Stripping every non-digit turns a header such as bytes=500- into 500; without a
            // Range header the body starts at byte 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A first request writes only the first half before waiting, while a range request
            // writes all it owes before the gate.
            int until = range == null ? clip.length / 2 : clip.length;
            // The announced length is always the full remainder. For a 1000-byte clip, a plain
            // request gets 200 with length 1000, then 500 bytes, then the wait. Range bytes=500-
            // gets 206 with length 500 and all 500 bytes at once.
            exchange.sendResponseHeaders(range == null ? 200 : 206, clip.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(clip, from, until - from);
                out.flush();
                // Waits up to 20 seconds. If the client closes the connection, the next write
                // throws and the handler ends quietly.
                gate.await(20, TimeUnit.SECONDS);
                out.write(clip, until, clip.length - until);
            } catch (IOException | InterruptedException e) {
                // the client has gone
            }
        });
        // A cached pool lets a resumed range request be served while the first handler is still
        // waiting on the gate.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // The path ends in clip.mp4, so the download is saved under that name.
        return "http://localhost:" + server.getAddress().getPort() + "/clip.mp4";
    }

    private ActivityController<DownloadingActivity> downloading(String url) throws Exception {
        // DownloadingActivity takes the address from the url extra and starts the download itself.
        ActivityController<DownloadingActivity> screen = Robolectric.buildActivity(DownloadingActivity.class,
                new Intent().putExtra("url", url)).setup();
        TextView progress = screen.get().findViewById(R.id.textViewProgressOne);
        // The first progress text shows that the download has begun.
        waitFor(() -> progress.getText().length() > 0);
        return screen;
    }

    private static boolean shows(ImageView button, int drawable) {
        // Compares the resource id the button's current drawable was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == drawable;
    }

    @Test
    public void pauseThenResumeEndsWithTheWholeFile() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        DownloadingActivity screen = downloading(gatedServer(gate)).get();
        ImageView button = screen.findViewById(R.id.buttonOne);
        // The first tap pauses the download, and the button shows the play icon once it is paused.
        button.performClick();
        waitFor(() -> shows(button, R.drawable.ic_play_player));
        // Releases the waiting server thread so it can finish.
        gate.countDown();
        // While paused, the .temp file holds exactly the first half that was sent before the gate.
        assertEquals(clip.length / 2, new File(downloads(), "clip.mp4.temp").length());

        // The second tap resumes with a range request for the rest; the checkmark shows once the
        // whole file is saved.
        button.performClick();
        waitFor(() -> shows(button, R.drawable.ic_checkmark_holo_light));
        assertArrayEquals(clip, Files.readAllBytes(new File(downloads(), "clip.mp4").toPath()));
    }

    @Test
    public void cancelRemovesThePartialFile() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        DownloadingActivity screen = downloading(gatedServer(gate)).get();
        ImageView button = screen.findViewById(R.id.buttonOne);
        // Cancel sets the button back to the download icon.
        screen.findViewById(R.id.buttonCancelOne).performClick();
        waitFor(() -> shows(button, R.drawable.ico_download));
        gate.countDown();
        // After cancel neither the partial .temp file nor the final file is left.
        assertFalse(new File(downloads(), "clip.mp4.temp").exists());
        assertFalse(new File(downloads(), "clip.mp4").exists());

        // The gate is already open, so the restarted download receives the whole clip.
        button.performClick();
        waitFor(() -> shows(button, R.drawable.ic_checkmark_holo_light));
        assertArrayEquals("a tap starts it again", clip, Files.readAllBytes(new File(downloads(), "clip.mp4").toPath()));
    }

    @Test
    public void aDownloadFailingAfterTheScreenIsLeftShowsItsError() throws Exception {
        // The screen is gone while the download waits on the gate. Stopping the server then makes
        // the download fail, and its error is still toasted.
        downloading(gatedServer(new CountDownLatch(1))).pause().stop().destroy();
        server.stop(0);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Some Error occured 1"));
    }

    @Test
    public void aMissingFileShowsTheServersError() throws Exception {
        // The server answers 404 for missing.mp4, and that status appears in the toast text.
        Robolectric.buildActivity(DownloadingActivity.class, new Intent().putExtra("url", base + "files/missing.mp4")).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Some Error occured 1"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
    }

    @Test
    public void downloadedFilesPlayAndTheirMenuWorks() throws Exception {
        // A file placed straight in the downloads folder is listed without any download taking
        // place.
        File saved = new File(downloads(), "saved.mp4");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), clip);
        DownloadedVideoLists screen = Robolectric.buildActivity(DownloadedVideoLists.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvDownloadedFileListFragment);
        assertEquals(1, list.getAdapter().getItemCount());

        // Idling the looper lets the RecyclerView lay out its rows.
        shadowOf(getMainLooper()).idle();
        assertEquals("the row is laid out below the empty ad", 1, list.getChildCount());
        assertTrue(list.getChildAt(0).getHeight() > 0);
        list.getChildAt(0).findViewById(R.id.ivThumbnail).performClick();
        assertEquals(saved.getPath(), nextStarted(screen).getStringExtra("url"));

        chooseFromMenu(row(list, 0), "Details");
        String details = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(details, details.startsWith("File Name: saved.mp4\nPath: " + saved.getPath()));

        chooseFromMenu(row(list, 0), "Rename");
        // The rename field takes the name without its extension; the .mp4 is kept, giving
        // kept.mp4.
        findView(latestDialog().getWindow().getDecorView(), EditText.class).setText("kept");
        pressOk(latestDialog());
        File kept = new File(downloads(), "kept.mp4");
        assertTrue(kept.exists());
        assertEquals("kept.mp4", text(row(list, 0), R.id.txtVideoTitle));

        // Delete removes both the file and its row, and toasts File Deleted.
        chooseFromMenu(row(list, 0), "Delete");
        pressOk(latestDialog());
        assertFalse(kept.exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("the list no longer shows it", 0, list.getAdapter().getItemCount());
    }
}

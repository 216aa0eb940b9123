/*
 * Robolectric tests of how the app handles VIEW links. Each test resolves a link through the
 * package manager to confirm which activity's intent filter takes it, then builds that activity
 * with the resolved intent. It then checks the toast, dialog, started intent or player that
 * results. Before each test, a folder is filled with a copy of the test clip and an HTML page that
 * embeds it, and tests serve that folder from a local server. Work that finishes in the background
 * is awaited with waitFor, and shown dialogs and toasts are read through Robolectric shadows.
 */
package com.drarirel.moviesvideoplayer;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarirel.moviesvideoplayer.activities.DeepLinkActivity;
import com.drarirel.moviesvideoplayer.activities.DownloadingActivity;
import com.drarirel.moviesvideoplayer.activities.MainActivity;
import com.drarirel.moviesvideoplayer.activities.NewVideoActivity;
import com.drarirel.moviesvideoplayer.utils.AppConstant;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DeepLinkTest extends AppCase {
    /**
     * Folder handed to startServer; its files are reached as the server base plus files/, e.g.
     * base + files/page.html.
     */
    private File served;

    @Before
    public void servePageWithVideo() throws Exception {
        // Made under the per-test temporary folder, so each test starts from a fresh copy of the
        // clip and page.
        served = temp.newFolder("served");
        Files.copy(video("clip.mp4").toPath(), new File(served, "clip.mp4").toPath());
        // The src is relative, so the video URL must be resolved against the page's own address;
        // for base + files/page.html that gives base + files/clip.mp4, as asserted below.
        Files.writeString(new File(served, "page.html").toPath(),
                "<html><body><video controls src=\"clip.mp4\"></video></body></html>");
    }

    /**
     * The VIEW intent as Android delivers it: to the one activity whose filter takes the link.
     */
    private static Intent link(String uri, String type, Class<?> expected) {
        // setDataAndType keeps both values, because setData on its own clears the type and setType
        // on its own clears the data. A null type leaves a plain data intent.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uri), type);
        ResolveInfo handler = handler(intent);
        // Checks the manifest filter itself. If no filter matches, handler is null and the test
        // stops here with an exception instead of a failed assertion.
        assertEquals(expected.getName(), handler.activityInfo.name);
        // Pinning the component makes the built activity receive exactly the data and type that
        // the package manager routed.
        return intent.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
    }

    private static ResolveInfo handler(Intent intent) {
        // Flags 0 adds no extra match restrictions. The result is null when no activity's filter
        // takes the intent, and the assertNull checks below rely on that.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
    }

    private static DeepLinkActivity openLink(String url) {
        // Uri.encode escapes the target's colon, slashes and any query, so the whole address
        // arrives as a single url parameter value.
        return Robolectric.buildActivity(DeepLinkActivity.class,
                link("https://mvplayer.example/?url=" + Uri.encode(url), null, DeepLinkActivity.class)).setup().get();
    }

    private static void waitForAnswer() throws Exception {
        // Finished once no recorded dialog is still showing, that is, once the screen has closed
        // whatever it opened while checking the link. With no dialogs recorded, noneMatch is true
        // at once.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void linkWithUrlResolvesItsVideoForDownload() throws Exception {
        String base = startServer(served, 0, null);
        // The server has no missing.html, so no video URL is found and the download button only
        // toasts.
        DeepLinkActivity screen = openLink(base + "files/missing.html");
        waitForAnswer();
        screen.findViewById(R.id.llDeepLinkActivityDownloadVideo).performClick();
        assertEquals("Url is empty", ShadowToast.getTextOfLatestToast());

        screen = openLink(base + "files/page.html");
        waitForAnswer();
        screen.findViewById(R.id.llDeepLinkActivityDownloadVideo).performClick();
        // With page.html the button starts the download screen, passing the clip's absolute
        // address in the url extra.
        Intent download = nextStarted(screen);
        assertEquals(DownloadingActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(base + "files/clip.mp4", download.getStringExtra("url"));
        assertFalse("version 0: no update dialog", ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void updateDialogOpensTheAppAddress() throws Exception {
        // The second argument is the version the server reports: 0 above brings no dialog, while 5
        // together with an app address makes the screen offer an update.
        String base = startServer(served, 5, "https://mvplayer.example/app.apk");
        DeepLinkActivity screen = openLink(base + "files/page.html");
        // The update check answers in the background, so the test polls until the latest dialog is
        // an AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Update Is Available", ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // OK passes the app address to a plain VIEW intent with no component, leaving it for
        // another app to open.
        pressOk(latestDialog());
        Intent update = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://mvplayer.example/app.apk", update.getDataString());
    }

    @Test
    public void videoFileLinkPlaysItsPath() throws Exception {
        File clip = new File(storage, "clip.mp4");
        DeepLinkActivity screen = Robolectric.buildActivity(DeepLinkActivity.class,
                link(Uri.fromFile(clip).toString(), "video/mp4", DeepLinkActivity.class)).setup().get();
        Intent play = nextStarted(screen);
        assertEquals(NewVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getPath(), play.getStringExtra("url"));
        assertTrue(screen.isFinishing());
        assertNull("the code plays only a file link's path", handler(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("content://media/external/video/media/1"), "video/mp4")));
    }

    @Test
    public void drawerThemeSwitchAndItems() {
        // Built with no intent, the screen only shows its drawer; with no stored theme the
        // light-theme switch starts unchecked.
        DeepLinkActivity screen = Robolectric.buildActivity(DeepLinkActivity.class).setup().get();
        NavigationView drawer = screen.findViewById(R.id.nav_view);
        CompoundButton lightTheme = (CompoundButton) drawer.getMenu().findItem(R.id.checkbox).getActionView();
        assertFalse(lightTheme.isChecked());
        // Checking the switch stores the white theme colour, then restarts into MainActivity and
        // finishes this screen.
        lightTheme.setChecked(true);
        assertEquals("#ffffff", screen.getSharedPreferences(AppConstant.SharedPreference, 0).getString("currentSelectedTheme", null));
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // A fresh screen reads the stored theme, so its switch starts checked this time.
        screen = Robolectric.buildActivity(DeepLinkActivity.class).setup().get();
        drawer = screen.findViewById(R.id.nav_view);
        assertTrue(((CompoundButton) drawer.getMenu().findItem(R.id.checkbox).getActionView()).isChecked());
        // Picking the videos drawer item hides the deep-link layout frame.
        drawer.getMenu().performIdentifierAction(R.id.nav_videos, 0);
        assertEquals(View.GONE, screen.findViewById(R.id.flDeeplLinkActivityLayout).getVisibility());
    }

    private PlayerView openTitle(String title) {
        // A watch/<title> link routes to the player itself, which looks the title up before it can
        // play.
        return Robolectric.buildActivity(NewVideoActivity.class,
                link("https://mvplayer.example/watch/" + title, null, NewVideoActivity.class)).setup().get()
                .findViewById(R.id.demo_player_view);
    }

    @Test
    public void titleLinkPlaysTheServedFile() throws Exception {
        String base = startServer(served, 0, null);
        PlayerView player = openTitle("clip.mp4");
        // The lookup finishes in the background, and the player view only gets a player once an
        // address comes back.
        waitFor(() -> player.getPlayer() != null);
        // clip.mp4 is in the served folder, so the lookup answers with its files/ address.
        assertEquals(base + "files/clip.mp4", player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());

        PlayerView nothing = openTitle("unknown.mp4");
        // Nothing marks a failed lookup as finished, so the test sleeps to let it complete and
        // then checks that nothing happened.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertNull(nothing.getPlayer());
        assertNull("no error shown", ShadowToast.getLatestToast());
        assertNull("a link with no title", handler(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mvplayer.example/watch/"))));
    }

    private static String playing(PlayerView view) {
        // Reads the URI of the media item the view's player is on; it throws if the view has no
        // player yet.
        return view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void titleAnsweredWhileStoppedPlaysOnceTheScreenIsBack() throws Exception {
        String base = startServer(served, 0, null);
        // Holds every lookup answer until the test opens it, so the answer can be made to arrive
        // while the screen is stopped.
        CountDownLatch gate = new CountDownLatch(1);
        // Answers each request under /gated/ with a redirect once the gate opens or 20 seconds
        // pass.
        server.createContext("/gated/", exchange -> {
            try {
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // answer now
            }
            // substring(7) drops the seven characters of /gated/, so a request for /gated/X is
            // redirected to base + X.
            exchange.getResponseHeaders().set("Location", base + exchange.getRequestURI().toString().substring(7));
            // Status 302 with length -1 sends the headers and no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        // Points the title lookup at the gated context, so the answer waits on the latch.
        System.setProperty("mvplayer.api.url", base + "gated/");
        // setup().pause().stop() leaves the screen stopped before any answer can arrive.
        ActivityController<NewVideoActivity> screen = Robolectric.buildActivity(NewVideoActivity.class,
                link("https://mvplayer.example/watch/clip.mp4", null, NewVideoActivity.class)).setup().pause().stop();
        PlayerView view = screen.get().findViewById(R.id.demo_player_view);
        // Opened only after the stop, so the redirect and its result reach a stopped screen.
        gate.countDown();
        Thread.sleep(1000);
        waitFor(() -> true);
        // A stopped screen builds no player from an answer that arrives while it is stopped.
        assertNull(view.getPlayer());
        // Coming back plays the address that arrived during the stop.
        screen.restart().resume();
        assertEquals(base + "files/clip.mp4", playing(view));

        // Kept so the next check can show that a stop and restart builds a new player that still
        // plays the same address.
        Object released = view.getPlayer();
        screen.pause().stop().restart().resume();
        assertNotSame(released, view.getPlayer());
        assertEquals(base + "files/clip.mp4", playing(view));
        // Destroying the screen releases the player so it does not keep playing after the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void playerLinkWithoutATitlePlaysItsUrlParameter() throws Exception {
        String url = startServer(served, 0, null) + "files/clip.mp4";
        ActivityController<NewVideoActivity> screen = Robolectric.buildActivity(NewVideoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://mvplayer.example/watch?url=" + Uri.encode(url)))).setup();
        assertEquals(url, playing(screen.get().findViewById(R.id.demo_player_view)));
        screen.pause().stop().destroy();
    }
}

/*
 * Robolectric tests of NewVideoActivity's player. They cover playing a folder's videos with next
 * and previous, the lock and mute controls, double-tap and swipe gestures for seeking and
 * brightness, and the audio and quality track dialogs. Most tests open the player the way a tap in
 * AllVideosActivity does. The started intent's "set" array, the controller, activity and
 * PlayerView are kept in fields so helpers can read the current player and media item. After each
 * test, any controller that was built is paused, stopped and destroyed.
 */
package com.drarirel.moviesvideoplayer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.drarirel.moviesvideoplayer.activities.AllVideosActivity;
import com.drarirel.moviesvideoplayer.activities.NewVideoActivity;
import com.drarirel.moviesvideoplayer.presentation.player.util.MyTrackSelectionView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppCase {
    /**
     * Paths passed to the player in the "set" extra, in the order the player steps through with
     * next and previous.
     */
    private String[] set;
    /**
     * Left null by tests that build the activity without open, such as
     * qualityBeforeTracksAreKnownSaysNoTrack, so leavePlayer skips them.
     */
    private ActivityController<NewVideoActivity> controller;
    private NewVideoActivity activity;
    private PlayerView playerView;

    /**
     * Stops the player, as leaving the screen does, so that it does not play on into the next test.
     */
    @After
    public void leavePlayer() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Taps one of the two videos of a folder, the first unless told, and opens the player as
     * Android would.
     */
    private SimpleExoPlayer openFromFolder() throws Exception {
        return openFromFolder(0);
    }

    /**
     * Writes a.mp4 and b.mp4 to Movies, so position 0 is the first video and position 1 the last.
     */
    private SimpleExoPlayer openFromFolder(int position) throws Exception {
        video("Movies/a.mp4");
        video("Movies/b.mp4");
        AllVideosActivity list = Robolectric.buildActivity(AllVideosActivity.class,
                new Intent().putExtra("folderName", "Movies")).setup().get();
        // Tapping a row's thumbnail is what starts the player intent.
        row(list.findViewById(R.id.rvVideos), position).findViewById(R.id.ivThumbnail).performClick();
        return open(nextStarted(list));
    }

    private SimpleExoPlayer open(Intent play) {
        set = play.getStringArrayExtra("set");
        controller = Robolectric.buildActivity(NewVideoActivity.class, play).setup();
        activity = controller.get();
        playerView = activity.findViewById(R.id.demo_player_view);
        return player();
    }

    private SimpleExoPlayer player() {
        // Cast because the tests need SimpleExoPlayer's volume, video format and track selector.
        return (SimpleExoPlayer) playerView.getPlayer();
    }

    private String playing() {
        return player().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private void click(int id) {
        playerView.findViewById(id).performClick();
    }

    @Test
    public void playsTheTappedFileThenNextAndPrevious() throws Exception {
        openFromFolder();
        assertEquals(2, set.length);
        // The tapped file is the first entry in set and plays first.
        assertEquals(set[0], playing());
        ImageButton next = activity.findViewById(R.id.btn_next);
        assertNotNull("next shows its image", next.getDrawable());
        assertTrue(next.isEnabled());

        click(R.id.btn_next);
        assertEquals(set[1], playing());
        assertFalse("next is disabled on the last video", next.isEnabled());
        // A stop and restart comes back on the same video, not the first one in set.
        controller.pause().stop().restart().resume();
        assertEquals("back on the video it left", set[1], playing());

        click(R.id.btn_prev);
        assertEquals(set[0], playing());
        assertTrue(next.isEnabled());

        controller.pause().stop().destroy();
        openFromFolder(1);
        assertEquals(set[1], playing());
        next = activity.findViewById(R.id.btn_next);
        assertNotNull(next.getDrawable());
        assertFalse("opened on the last video, next is disabled", next.isEnabled());
    }

    @Test
    public void lockMuteAndBack() throws Exception {
        SimpleExoPlayer player = openFromFolder();
        View unlock = playerView.findViewById(R.id.btn_unLock);
        click(R.id.btn_lock);
        // Locking hides the controller and shows the unlock button, and showController cannot
        // bring it back while locked.
        assertFalse(playerView.isControllerVisible());
        assertEquals(View.VISIBLE, unlock.getVisibility());
        playerView.showController();
        assertFalse("the controller stays hidden while locked", playerView.isControllerVisible());
        click(R.id.btn_unLock);
        assertTrue(playerView.isControllerVisible());
        assertEquals(View.GONE, unlock.getVisibility());

        click(R.id.btn_mute);
        // Mute sets the volume to 0 and swaps the mute button for unmute; unmute restores 1.
        assertEquals(0f, player.getVolume(), 0f);
        assertEquals(View.GONE, playerView.findViewById(R.id.btn_mute).getVisibility());
        assertEquals(View.VISIBLE, playerView.findViewById(R.id.btn_unMute).getVisibility());
        click(R.id.btn_unMute);
        assertEquals(1f, player.getVolume(), 0f);
        assertEquals(View.VISIBLE, playerView.findViewById(R.id.btn_mute).getVisibility());

        click(R.id.btn_back);
        assertTrue("no ad, so back leaves at once", activity.isFinishing());
    }

    /**
     * Two down/up pairs 100 ms apart, each held 50 ms, at height 100, form one double tap at x.
     */
    private void doubleTap(float x) {
        long t = SystemClock.uptimeMillis();
        playerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        playerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
        playerView.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, 100, 0));
        playerView.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, 100, 0));
    }

    @Test
    public void doubleTapSeeksFifteenSecondsOnEachHalf() throws Exception {
        SimpleExoPlayer player = openFromFolder();
        // The seek needs a known duration, so the test waits until the media is prepared.
        waitFor(() -> player.getDuration() != C.TIME_UNSET);
        // Pausing keeps the position fixed while it is checked.
        player.setPlayWhenReady(false);
        player.seekTo(20000);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The right half seeks forward 15 s, so 20000 becomes 35000.
        doubleTap(width - 10);
        assertEquals(35000, player.getCurrentPosition());
        // Two double taps on the left half seek back 15 s each: 35000 − 15000 − 15000 = 5000.
        doubleTap(10);
        doubleTap(10);
        assertEquals(5000, player.getCurrentPosition());
    }

    private void swipe(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        playerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // A single MOVE halfway along carries the gesture between the down and up events.
        playerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        playerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void swipesSeekAndSetTheBrightness() throws Exception {
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 120);
        SimpleExoPlayer player = openFromFolder();
        waitFor(() -> player.getDuration() != C.TIME_UNSET);
        player.setPlayWhenReady(false);
        player.seekTo(20000);
        // A 240 px swipe to the right moves 20000 to 35000, and the matching swipe left returns it
        // to 20000.
        swipe(10, 200, 250, 200);
        assertEquals(35000, player.getCurrentPosition());
        swipe(250, 200, 10, 200);
        assertEquals(20000, player.getCurrentPosition());

        // A 200 px downward swipe on the left half lowers brightness from 120 to 70, and the same
        // swipe upward restores 120.
        swipe(10, 100, 10, 300);
        assertEquals("down on the left half dims", 70, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        swipe(10, 300, 10, 100);
        assertEquals(120, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void trackDialogsOnceTracksAreKnown() throws Exception {
        File file = new File(storage, "two-tracks.mp4");
        // Copies the two-track sample from the test classpath into storage.
        try (InputStream in = getClass().getResourceAsStream("/media/two-tracks.mp4")) {
            Files.copy(in, file.toPath());
        }
        SimpleExoPlayer player = open(new Intent().putExtra("url", file.getPath()));
        waitFor(() -> player.getVideoFormat() != null);
        // Of the two video tracks, the 96-pixel-high one plays.
        assertEquals("the larger of two video tracks with no bitrate", 96, player.getVideoFormat().height);

        // The settings button opens the audio track list, whose first entry is the English track.
        click(R.id.btn_settings);
        AlertDialog audio = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Audio Tracks", shadowOf(audio).getTitle().toString());
        assertEquals("Track en", shadowOf(audio).getItems()[0].toString());

        activity.setSelectedQuality(activity);
        AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quality.isShowing());
        MyTrackSelectionView view = (MyTrackSelectionView) shadowOf(quality).getView();
        // Child 0 is the disable option and child 1 is the first video track.
        CheckedTextView none = (CheckedTextView) view.getChildAt(0);
        CheckedTextView small = (CheckedTextView) view.getChildAt(1);
        assertEquals("setShowDisableOption(false) hides none", View.GONE, none.getVisibility());
        assertEquals("64 × 48", small.getText().toString());
        assertFalse("an unknown bitrate marks no track", small.isChecked());
        // OK with nothing picked leaves no override, so the playing track stays.
        quality.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DefaultTrackSelector selector = (DefaultTrackSelector) player.getTrackSelector();
        assertFalse("OK alone keeps the playing track", selector.getParameters()
                .hasSelectionOverride(0, selector.getCurrentMappedTrackInfo().getTrackGroups(0)));

        activity.setSelectedQuality(activity);
        quality = ShadowAlertDialog.getLatestAlertDialog();
        ((MyTrackSelectionView) shadowOf(quality).getView()).getChildAt(0).performClick();
        quality.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the selector apply the new parameters before they are read.
        shadowOf(getMainLooper()).idle();
        assertTrue(selector.getParameters().getRendererDisabled(0));
    }

    @Test
    public void qualityBeforeTracksAreKnownSaysNoTrack() {
        // The file does not exist, so no tracks are ever known and the quality request toasts No
        // Track.
        activity = Robolectric.buildActivity(NewVideoActivity.class,
                new Intent().putExtra("url", new File(storage, "missing.mp4").getPath())).setup().get();
        activity.setSelectedQuality(activity);
        assertEquals("No Track", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Full-screen ExoPlayer screen that picks a video from one of three sources: a link whose second
 * path segment is a title resolved to a URL through a Retrofit call, a link's "url" query
 * parameter, or intent extras ("url", or a "set" array with a starting "position"). onCreate
 * builds a first player, wires the controller buttons and installs a gesture detector. The
 * lifecycle callbacks rebuild the player in initializePlayer and release it in releasePlayer,
 * carrying playWhenReady, window and position across in fields. Touches on the player view seek by
 * 15 seconds, change system brightness on the left half and stream volume on the right. An
 * interstitial ad is requested once in onCreate and shown on back if it has loaded by then.
 */
package com.drarirel.moviesvideoplayer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.drarirel.moviesvideoplayer.R;
import com.drarirel.moviesvideoplayer.model.ResponseURL;
import com.drarirel.moviesvideoplayer.network.APIClient;
import com.drarirel.moviesvideoplayer.network.APIInterface;
import com.drarirel.moviesvideoplayer.presentation.player.util.MyTrackSelectionView;
import com.drarirel.moviesvideoplayer.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewVideoActivity extends BaseActivity {
    private static final String TAG = "New Video Activity";

    private InterstitialAd mInterstitialAd;
    PlayerView playerView;
    /**
     * Returns the activity_new_video layout; the findViewById calls in onCreate look for
     * demo_player_view and the controller buttons in it.
     */
    @Override
    int getResourceId() {
        return R.layout.activity_new_video;
    }
    AudioManager manager;
    private ContentResolver cResolver;
    private Window window;
    /**
     * System brightness on the 0..255 scale, read in onCreate when settings can be written and
     * then updated by vertical flings on the left half, which clamp it into that range.
     */
    private int brightness;
    /**
     * Set by onDown from the half of the screen a touch starts in, and read by onFling to choose
     * brightness (left) or volume (right); both stay false until the first touch.
     */
    private boolean intLeft, intRight;
    private FirebaseAnalytics mFirebaseAnalytics;
    ImageButton lock, unlock, back,nextBtn,preBtn,mute,unmute, setting,subtitle,retry;
    APIInterface apiInterface;
    CountDownTimer countDownTimer;
    /**
     * URL handed to buildMediaSource; filled from the link lookup, the link's query parameter or
     * the "url" extra, and replaced in initializePlayer whenever the intent has extras.
     */
    String videoUrl = "";
    /**
     * Last URL returned by the title lookup; getMainUrl returns this field, and its response
     * callback copies the same value into videoUrl.
     */
    String apiUrl = "";
    /**
     * Playlist from the "set" extra; index is its current entry, and seekToNext and seekToPrevious
     * move it by one only while it stays within 0..length-1.
     */
    String[] vidData;
    private int index;
    MediaPlayer mediaPlayer;
    ConstraintLayout video_layout;
    /**
     * For a link, video_title is its second path segment and shareUrl is the link rebuilt from its
     * first two segments; for a plain launch video_title comes from the "video_title" extra.
     */
    String shareUrl = "", video_title = "";
    /**
     * Filled only when both the "url" and "playOnline" extras are present and non-empty; otherwise
     * it stays "".
     */
    String originalVideoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Hides the status bar for the whole window; hideSystemUi later also hides navigation on
        // the player view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Retrofit service used by getMainUrl to turn a link title into a playable URL.
        apiInterface = APIClient.getClient().create(APIInterface.class);

        // The ad is requested once here; nothing else in this class loads it again, so
        // onBackPressed can show it only if this single request has finished.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstial_id));

        mInterstitialAd.loadAd(new AdRequest.Builder().build());



        // Every callback here only logs under the tag "AADD"; closing or failing ad loads no new
        // one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("AADD", "AD LOADED");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                Log.d("AADD", "AD ERROR: " + adError.toString());
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.d("AADD", "AD OPENED");
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.d("AADD", "AD CLICKED");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d("AADD", "AD LEFT APP");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                Log.d("AADD", "AD CLOSED");
            }
        });

        // The link the activity was opened with, or null for a plain launch; it decides below
        // which source fills videoUrl.
        Uri data = getIntent().getData();

        Intent incomingIntent = getIntent();
        if (incomingIntent.hasExtra("url") && incomingIntent.hasExtra("playOnline")) {
            try {
                // hasExtra is true even when the value is null, and getStringExtra gives null for
                // a non-String value, so isEmpty can throw here; the catch leaves originalVideoUrl
                // as "" in that case.
                if (!getIntent().getStringExtra("url").isEmpty() && !getIntent().getStringExtra("playOnline").isEmpty()) {
                    originalVideoUrl = getIntent().getStringExtra("url");
                }
            }catch (Exception e){

            }


        }



        // Logs one select_content event each time onCreate runs, including when the activity is
        // created again.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("item_id", "video_player");

        params.putString("item_name", "Playing Video");
        params.putString("content_type", "video");
        mFirebaseAnalytics.logEvent("select_content", params);


        if (incomingIntent != null) {
            // A playlist launch: "set" gives the URLs and "position" the starting entry, 0 when
            // absent.
            if (incomingIntent.getStringArrayExtra("set") != null) {
                vidData = incomingIntent.getStringArrayExtra("set");
                index = incomingIntent.getIntExtra("position", 0);
            }

        }



        cResolver = getContentResolver();
        window = getWindow();
        // From Android M, with permission to write system settings, brightness is switched to
        // manual and its current level cached; without permission nothing happens here, and the
        // first vertical fling on the left half asks for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Check whether the app has permission to write to system settings
            if (Settings.System.canWrite(NewVideoActivity.this)) {
                try {
                    // To handle the auto
                    Settings.System.putInt(cResolver,
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    // To get the value of the system brightness.
                    brightness = Settings.System.getInt(cResolver,
                            Settings.System.SCREEN_BRIGHTNESS);

                    Log.e("Good", "Can access system brightness");
                } catch (Settings.SettingNotFoundException e) {
                    //Log an error in case it couldn't be retrieved
                    Log.e("Error", "Cannot access system brightness");
                    e.printStackTrace();
                }
            }
        } else {
            //Otherwise redirect the user to Android Settings, where the system has that screen
            Intent actionWriteIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            actionWriteIntent.setData(Uri.parse("package:" + this.getPackageName()));
            actionWriteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity guards startActivity, which throws ActivityNotFoundException when no
            // activity handles the action.
            if (actionWriteIntent.resolveActivity(getPackageManager()) != null)
                startActivity(actionWriteIntent);
        }



        // This player is not attached to playerView here. When the intent has extras or videoUrl
        // is set, initializePlayer releases it and builds a replacement; for a link with no extras
        // it stays, and getMainUrl's response attaches and prepares it.
        this.trackSelector = new DefaultTrackSelector(this);
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(this.trackSelector).build();

        playerView = findViewById(R.id.demo_player_view);
        manager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        setting = playerView.findViewById(R.id.btn_settings);
        back = playerView.findViewById(R.id.btn_back);
        lock = playerView.findViewById(R.id.btn_lock);
        unlock = playerView.findViewById(R.id.btn_unLock);
        mute = playerView.findViewById(R.id.btn_mute);
        unmute = playerView.findViewById(R.id.btn_unMute);
        subtitle = playerView.findViewById(R.id.btn_subtitle);
        subtitle.setImageResource(R.drawable.exo_no_subtitle_btn);
        retry = playerView.findViewById(R.id.retry_btn);
        // Next and previous are looked up from the root view, the other buttons inside playerView.
        nextBtn = playerView.getRootView().findViewById(R.id.btn_next);
        preBtn = playerView.getRootView().findViewById(R.id.btn_prev);

        // Sets the next button for the starting entry: a set of three opened at position 2, or a
        // set of one, disables it; position 0 of three enables it. Status 0 disables, 1 enables.
        if (vidData != null) {
            // it will be call when multiple video will play
            if (vidData.length == 1) {
                disableNextButtonOnLastVideo(0);
            } else {
                if (isLastVideo()) {
                    disableNextButtonOnLastVideo(0);
                } else {
                    disableNextButtonOnLastVideo(1);
                }
            }
        }

        // Both buttons go through setMute, which acts only when the volume is not already in the
        // requested state.
        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMute(true);
            }
        });
        unmute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMute(false);
            }
        });

        subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Locking hides the controller and blocks back; unlocking restores both.
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLockMode(true);
            }
        });
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLockMode(false);
            }
        });
        // The back button uses onBackPressed, so while locked it does nothing.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Next and previous act only for a playlist launch; for a single URL the taps are ignored.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vidData != null) {
                    seekToNext();
                }

            }
        });
        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vidData != null) {
                    seekToPrevious();
                }

            }
        });

        // Opens the audio track dialog built from the tracks of the current player.
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addMultiAudioTrack();
            }
        });
        // Installs the gesture detector as the player view's touch listener.
        seekToOnDoubleTap();

        // While locked, every attempt to show the controller is undone at once; the back button is
        // shown only when the controller is visible and the screen unlocked.
        playerView.setControllerVisibilityListener(visibility -> {
            if (isLock())
                playerView.hideController();

            back.setVisibility(visibility == View.VISIBLE && !isLock() ? View.VISIBLE : View.GONE);

        });


        if (data != null) {
            List<String> segments = data.getPathSegments();
            if (segments.size() > 1) {
                Log.e("ffff", String.valueOf(data.getPathSegments().size()));

                String scheme = data.getScheme();
                String host = data.getHost();
                video_title = segments.get(1);
                shareUrl = scheme + "://" + host + "/" + segments.get(0) + "/" + video_title;
                Log.d("MVPlayer", shareUrl);
                // Without a network the title is not looked up and videoUrl stays "", so
                // initializePlayer plays nothing unless the intent has extras.
                if (Utils.isNetworkAvailable(this)) {
                    videoUrl = getMainUrl(video_title);
                }
            } else {
                // A link without a title segment falls back to its "url" query parameter, if it is
                // present and non-empty.
                if (!(data.getQueryParameter("url") == null || data.getQueryParameter("url").isEmpty())) {
                    videoUrl = data.getQueryParameter("url");
                }
            }
        } else if (getIntent() != null) {
            videoUrl = getIntent().getStringExtra("url");

            if (getIntent().getIntExtra("id", 1) != 0) {
                video_title = getIntent().getStringExtra("video_title");

            }
        }
        onShareClick();
    }

    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (imageUri != null) {

            this.trackSelector = new DefaultTrackSelector(this);
            trackSelector.setParameters(this.trackSelector.buildUponParameters());
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(this.trackSelector).build();
            playerView.setPlayer(player);
            mediaSource = buildMediaSource(imageUri, new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer-codelab")));
            player.prepare(mediaSource, false, false);
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(currentWindow, playbackPosition);

        }
    }


    /**
     * Read by the controller visibility listener; changed only through lockScreen.
     */
    public boolean isLock() {
        return isLock;
    }

    /**
     * Mutes only from a volume above 0 and unmutes only from exactly 0. Example: at 0.6, muting
     * sets 0; unmuting then sets 1, not 0.6.
     */
    public void setMute(boolean isMute) {

        final float progress = player.getVolume();
        if (progress > 0 && isMute) {
            player.setVolume(0);
            setMuteMode(true);
        } else if (!isMute && progress == 0) {
            player.setVolume(1);
            setMuteMode(false);
        }
    }
    /**
     * Swaps the two buttons: when muted the unmute button shows, otherwise the mute button; does
     * nothing before both player and view exist.
     */
    public void setMuteMode(boolean isEnable) {
        if (player != null && playerView != null) {

            if (isEnable) {
                mute.setVisibility(View.GONE);
                unmute.setVisibility(View.VISIBLE);
            } else {
                unmute.setVisibility(View.GONE);
                mute.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showAdWithDelay() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing while the screen is locked. Otherwise a loaded interstitial is shown, but the
     * activity still goes back right after.
     */
    @Override
    public void onBackPressed() {
        Log.d("AADD", "ON BACK PRESSED");
        if (disableBackPress)
            return;
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        super.onBackPressed();

    }
    /**
     * Lock state, set only through lockScreen from updateLockMode.
     */
    private boolean isLock;
    public void lockScreen(boolean isLock) {

        this.isLock = isLock;
    }

    /**
     * Mirrors the lock state so onBackPressed can return early while locked.
     */
    private boolean disableBackPress = false;

    /**
     * Does nothing while player is null, as between releasePlayer and the next initializePlayer.
     * Locking hides the controller and shows the unlock button; unlocking shows the controller and
     * hides that button.
     */
    private void updateLockMode(boolean isLock) {
        if (player != null && playerView != null) {

            lockScreen(isLock);

            if (isLock) {
                disableBackPress = true;
                playerView.hideController();
                unlock.setVisibility(View.VISIBLE);
            } else {
                disableBackPress = false;
                playerView.showController();
                unlock.setVisibility(View.GONE);

            }
        }
    }

    private void showHeaders() {
        countDownTimer.start();
    }
    /**
     * Replaced in each initializePlayer; the audio track dialog writes its parameters to whichever
     * selector is current.
     */
    private DefaultTrackSelector trackSelector;

    /**
     * Looks at only the first format of each current track group; groups whose MIME type contains
     * "audio" and whose format has both an id and a language add that language. Two groups with
     * the same language give two rows that set the same preference.
     */
    private void addMultiAudioTrack() {
        ArrayList<String> audioTracksIndex = new ArrayList<>();
        for (int i = 0; i < player.getCurrentTrackGroups().length; i++) {
            String sampleType = player.getCurrentTrackGroups().get(i).getFormat(0).sampleMimeType;
            String audioLangCode = player.getCurrentTrackGroups().get(i).getFormat(0).language;
            String audioFmtId = player.getCurrentTrackGroups().get(i).getFormat(0).id;

            System.out.println(player.getCurrentTrackGroups().get(i).getFormat(0));

            if (sampleType.contains("audio")) {
                if ((audioFmtId != null) && (audioLangCode != null)) {
                    audioTracksIndex.add(audioLangCode);
                }
            }
        }

        // With no qualifying tracks the dialog opens with an empty list.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Audio Tracks");
        String[] audioTracks = new String[audioTracksIndex.size()];
        for (int j = 0; j < audioTracksIndex.size(); j++)
            audioTracks[j] = "Track " + audioTracksIndex.get(j);


        // selected survives between openings, so the dialog marks the row chosen last. Picking a
        // row prefers that row's language and also caps video at SD size; the toast shows the row
        // index, not the language.
        builder.setSingleChoiceItems(audioTracks, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected = which;
                trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd().
                        setPreferredAudioLanguage(audioTracksIndex.get(which)));
                Toast.makeText(NewVideoActivity.this, "Track " + which + " Selected", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        builder.show();

    }
    /**
     * Measured once, when the gesture detector is installed.
     */
    private int widthOfScreen;
    public void seekToOnDoubleTap() {
        getWidthOfScreen();

        // Both thresholds are compared with pixel distances and pixels-per-second velocities of
        // the fling.
        GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;


            @Override
            public boolean onDoubleTap(MotionEvent e) {


                // Integer halving: on a 1080-pixel-wide screen a double tap left of x 540 goes
                // back 15 s, at 540 or right of it forward 15 s.
                if (e.getX() < widthOfScreen / 2) {
                    // rewind
                    player.seekTo(player.getCurrentPosition() - 15000);
                } else {
                    // forward
                    player.seekTo(player.getCurrentPosition() + 15000);

                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Remembers the half where the touch began, so a fling that crosses the middle is
                // still judged by its start.
                if (e.getX() < widthOfScreen / 2) {
                    intLeft = true;
                    intRight = false;
                } else {
                    intLeft = false;
                    intRight = true;
                }
                return super.onDown(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // Horizontal wins when |dx| > |dy|. Example: dx 300, dy 40, vx 800 passes both
                // thresholds and seeks forward 15 s. A horizontal-dominant fling under a threshold
                // returns false and is not tried as vertical.
                boolean result = false;
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            {
                                if (diffX > 0) {
                                    // right swipe : forward
                                    player.seekTo(player.getCurrentPosition() + 15000);

                                } else {
                                    // left swipe: Rewind
                                    player.seekTo(player.getCurrentPosition() - 15000);

                                }

                            }
                            result = true;
                        }
                    } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // vertical swipe
                        if (intLeft) {
                            // Screen y grows downward, so a positive diffY is a downward swipe.
                            if (diffY > 0) {
                                // down
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    //Check whether the app has permission to write to system settings
                                    if (Settings.System.canWrite(NewVideoActivity.this)) {
                                        // Manual brightness mode keeps automatic brightness from
                                        // overwriting the level written below.
                                        Settings.System.putInt(cResolver,
                                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                                        // Down starts from the cached field, not a fresh read: 120
                                        // becomes 70, and 30 would give -20, clamped to 0.
                                        brightness = brightness - 50;
                                        if (brightness < 0)
                                            brightness = 0;
                                        Settings.System.putInt(cResolver,
                                                Settings.System.SCREEN_BRIGHTNESS, brightness);
                                        Log.e("Good", "Can access system brightness");
                                    } else {
                                        // Without permission the swipe only opens this package's
                                        // write-settings page; brightness is unchanged.
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                // up
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    //Check whether the app has permission to write to system settings
                                    if (Settings.System.canWrite(NewVideoActivity.this)) {
                                        Settings.System.putInt(cResolver,
                                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                                        // To get the value of the system brightness.
                                        brightness = Settings.System.getInt(cResolver,
                                                Settings.System.SCREEN_BRIGHTNESS);
                                        brightness = brightness + 50;
                                        if (brightness > 255)
                                            brightness = 255;
                                        Settings.System.putInt(cResolver,
                                                Settings.System.SCREEN_BRIGHTNESS, brightness);
                                        Log.e("Good", "Can access system brightness");
                                    } else {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            }

                        } else if (intRight) {
                            if (diffY > 0) {
                                // down
                                manager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                            } else {
                                // up
                                manager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                            }
                        }
                        // Any vertical fling past the thresholds reports handled, even when no
                        // action runs, such as before Android M.
                        result = true;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }


                return result;
            }
        });

        // When the detector returns true, the view's own touch handling, such as toggling the
        // controller, is skipped for that event.
        playerView.setOnTouchListener((view, motionEvent) -> gestureDetector.onTouchEvent(motionEvent));
    }

    /**
     * Reads the full pixel width of the default display into widthOfScreen.
     */
    private void getWidthOfScreen() {
        Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        widthOfScreen = displayMetrics.widthPixels;
    }

    // exo functionalities
    private SimpleExoPlayer player;
    /**
     * Playback state saved by releasePlayer and restored by initializePlayer and getMainUrl
     * through seekTo; all start at the beginning with autoplay on.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;
    /**
     * Row checked in the audio track dialog.
     */
    private int selected = 0;
    private MediaSource mediaSource;

    /**
     * Applied to the player view on each onResume, so the immersive flags are set again whenever
     * the screen comes back.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        if (playerView != null)
            playerView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onStart() {
        super.onStart();
        // From Android N an activity can be visible yet paused in multi-window mode, so the player
        // lives from onStart to onStop; before N it lives from onResume to onPause.
        if (Util.SDK_INT >= Build.VERSION_CODES.N && playerView != null) {
            initializePlayer();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // Before N this is where the player is built; from N it catches the case where none
        // exists, since on N and later a successful build in onStart leaves player set.
        if (Util.SDK_INT < Build.VERSION_CODES.N || player == null) {
            if (playerView != null)
                initializePlayer();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Before N the player is released on pause, the mirror of the build in onResume.
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            if (playerView != null)
                releasePlayer();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // From N the player is released on stop, the mirror of the build in onStart.
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            if (playerView != null)
                releasePlayer();
        }

    }

    /**
     * Saves autoplay, window and position before releasing; setting player to null marks it
     * released for onResume, updateLockMode and getMainUrl.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
        }

    }

    public void setSelectedQuality(Activity activity) {
        if (trackSelector != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                int rendererIndex = 0;

                int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                boolean allowAdaptiveSelections =
                        rendererType == C.TRACK_TYPE_VIDEO
                                || (rendererType == C.TRACK_TYPE_AUDIO
                                && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                                == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);


                Pair<AlertDialog, MyTrackSelectionView> dialogPair =
                        MyTrackSelectionView.getDialog(activity, trackSelector, rendererIndex, player.getVideoFormat().bitrate);

                dialogPair.second.setShowDisableOption(false);
                dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
                dialogPair.second.animate();
                Log.d(TAG, "dialogPair.first.getListView()" + dialogPair.first.getListView());


                dialogPair.first.show();
            } else {
                Toast.makeText(this, "No Track", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * inferContentType looks at the URI, e.g. an ".m3u8" path selects HLS and an ".mpd" path DASH;
     * anything not recognised is TYPE_OTHER and played progressively. Any other type value reaches
     * the default branch and throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri videoUrl, DefaultDataSourceFactory factory) {

        int type = Util.inferContentType(videoUrl);
        switch (type) {
            case C.TYPE_DASH:
                Log.d(TAG, "buildMediaSource() C.TYPE_DASH = [" + C.TYPE_DASH + "]");
                return new DashMediaSource.Factory(factory).createMediaSource(videoUrl);
            case C.TYPE_SS:
                Log.d(TAG, "buildMediaSource() C.TYPE_SS = [" + C.TYPE_SS + "]");
                return new SsMediaSource.Factory(factory).createMediaSource(videoUrl);
            case C.TYPE_HLS:
                Log.d(TAG, "buildMediaSource() C.TYPE_HLS = [" + C.TYPE_HLS + "]");
                return new HlsMediaSource.Factory(factory).createMediaSource(videoUrl);
            case C.TYPE_OTHER:
                Log.d(TAG, "buildMediaSource() C.TYPE_OTHER = [" + C.TYPE_OTHER + "]");
                return new ProgressiveMediaSource.Factory(factory).createMediaSource(videoUrl);
            default:
                throw new IllegalStateException("Unsupported type: " + videoUrl);
        }

    }

    /**
     * Runs when the intent carries extras, or once a link or its title has given videoUrl.
     * Extras give the video of "set" that next and previous reached, else the "url" extra,
     * replacing whatever videoUrl onCreate derived from a link.
     */
    private void initializePlayer() {
        if (getIntent().getExtras() != null || !TextUtils.isEmpty(videoUrl)) {
            if (getIntent().getExtras() != null)
                videoUrl = vidData != null ? vidData[index] : getIntent().getStringExtra("url");
            this.trackSelector = new DefaultTrackSelector(NewVideoActivity.this);
            trackSelector.setParameters(trackSelector.buildUponParameters());
            // The player that onCreate built is replaced here, so it is released first.
            if (player != null)
                player.release();
            player = new SimpleExoPlayer.Builder(NewVideoActivity.this).setTrackSelector(this.trackSelector).build();
            playerView.setPlayer(player);
            mediaSource = buildMediaSource(Uri.parse(videoUrl), new DefaultDataSourceFactory(NewVideoActivity.this,
                    Util.getUserAgent(NewVideoActivity.this,
                            "exoplayer-codelab")));
            // Prepares without resetting position or state; seekTo then restores what
            // releasePlayer saved, window 0 and position 0 on the first start.
            player.prepare(mediaSource, false, false);
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(currentWindow, playbackPosition);
        }
    }

    // for short cut next backward
    public void seekToSelectedPosition(long position, boolean isBackward) {
        // Backward ignores position and steps back 15 s; forward takes position in seconds, so 90
        // seeks to 90000 ms.
        if (isBackward) {
            player.seekTo(player.getCurrentPosition() - 15000);
        } else {
            player.seekTo(position * 1000);
        }
    }

    /**
     * Status 0 disables the next button and tints it gray; any other value enables it and tints it
     * white. Both use the same drawable, so only tint and enabled state differ.
     */
    public void disableNextButtonOnLastVideo(int status) {

        if (nextBtn != null) {
            if (status == 0) {
                nextBtn.setImageResource(R.drawable.exo_disable_next_btn);
                nextBtn.setEnabled(false);
                nextBtn.setColorFilter(Color.GRAY);
            } else {
                nextBtn.setImageResource(R.drawable.exo_disable_next_btn);
                nextBtn.setEnabled(true);
                nextBtn.setColorFilter(Color.WHITE);
            }
        }
    }

    /**
     * Example: a set of three at index 1 moves to 2 and next is disabled; at the last entry
     * nothing happens. prepare resets position and state, so the new entry starts from its
     * beginning.
     */
    public void seekToNext() {

        if (index < vidData.length - 1) {
            ++index;
            mediaSource = buildMediaSource(Uri.parse(vidData[index]), new DefaultDataSourceFactory(NewVideoActivity.this,
                    Util.getUserAgent(NewVideoActivity.this,
                            "exoplayer-codelab")));
            player.prepare(mediaSource, true, true);

            if (isLastVideo()) {
                disableNextButtonOnLastVideo(0);
            } else {
                disableNextButtonOnLastVideo(1);
            }
        }
    }

    /**
     * Also true for a set of one at index 0.
     */
    private boolean isLastVideo() {
        return index == vidData.length - 1;
    }

    public void seekToPrevious() {
        // Moving back always leaves a later entry, so next is enabled first.
        disableNextButtonOnLastVideo(1);

        // At the first entry there is no earlier one, so the current video restarts at 0 s;
        // otherwise the previous entry is prepared from its start.
        if (index == 0) {
            seekToSelectedPosition(0, false);
        } else if (index > 0) {
            --index;
            mediaSource = buildMediaSource(Uri.parse(vidData[index]), new DefaultDataSourceFactory(NewVideoActivity.this,
                    Util.getUserAgent(NewVideoActivity.this,
                            "exoplayer-codelab")));
            player.prepare(mediaSource, true, true);
        }
    }

    /**
     * enqueue returns at once, and Retrofit on Android calls back on the main thread after
     * onCreate has finished, so this returns apiUrl as it stood, "" on the first call. The URL
     * reaches videoUrl in onResponse.
     */
    private String getMainUrl(String title) {

        apiInterface.getMainUrl(title).enqueue(new Callback<ResponseURL>() {
            @Override
            public void onResponse(@NonNull Call<ResponseURL> call, @NonNull Response<ResponseURL> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Playback starts only when the body reports success as the string "1". On an
                    // unsuccessful response, a null body or any other flag, nothing happens and no
                    // error is shown; a request that fails shows its error.
                    if (response.body().getSuccess().equals("1")) {
                        // The same URL goes into videoUrl for later calls to initializePlayer and
                        // into apiUrl for the return value of the next getMainUrl.
                        videoUrl = apiUrl = response.body().getUrldata();
                        // Once onStop has released the player, initializePlayer plays videoUrl when
                        // the screen starts again, or now if it has already resumed.
                        if (player == null) {
                            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                                initializePlayer();
                            return;
                        }
                        // For a link without extras the player built in onCreate is not yet on the
                        // view, so it is attached here before preparing.
                        playerView.setPlayer(player);
                        Uri vidUri = Uri.parse(apiUrl);
                        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(NewVideoActivity.this, Util.getUserAgent(NewVideoActivity.this, "exoplayer-codelab"));

                        mediaSource = buildMediaSource(vidUri, factory);
                        player.prepare(mediaSource, false, false);
                        player.setPlayWhenReady(playWhenReady);
                        // Restores the autoplay setting, window and position saved by
                        // releasePlayer.
                        player.seekTo(currentWindow, playbackPosition);

                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseURL> call, @NonNull Throwable t) {
                // Objects.toString falls back to the throwable's own string when it has no
                // message.
                Toast.makeText(NewVideoActivity.this, "" + Objects.toString(t.getMessage(), t.toString()), Toast.LENGTH_SHORT).show();

            }
        });


        return apiUrl;
    }

    private void onShareClick() {

    }

}

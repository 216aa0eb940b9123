/*
 * Lists every file under the public Downloads/MVPLAYER folder and its subfolders in a two-column
 * grid through VideoAdapterDownloadedFiles, and when the arguments carry a non-empty "url",
 * downloads that URL into the same folder with PRDownloader. onViewCreated reads the arguments,
 * fills the grid first, loads a native ad, then starts the download and wires the play/pause and
 * cancel buttons to its status. The download callbacks drive the progress bar, text and button
 * icons, and a finished download rescans the folder so the new file joins the grid. The shared
 * downloadId field ties both buttons to the current request and is reset to 0 on cancel or error.
 */
package com.drarirel.moviesvideoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.downloader.Status;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.drarirel.moviesvideoplayer.R;
import com.drarirel.moviesvideoplayer.activities.DownloadedVideoLists;
import com.drarirel.moviesvideoplayer.adapters.VideoAdapterDownloadedFiles;
import com.drarirel.moviesvideoplayer.utils.AppConstant;
import com.drarirel.moviesvideoplayer.utils.FontAwesomeSolid;
import com.drarirel.moviesvideoplayer.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentDownloadVideoList extends Fragment {
    /**
     * Id returned by PRDownloader for the current request; both buttons pass it to getStatus,
     * pause, resume and cancel.
     */
    int downloadId;
    ProgressDialog progressDialog;
    /**
     * Starts empty but becomes null when the "url" argument is missing, which the check before the
     * download allows for.
     */
    String videoUrl = "";
    /**
     * Set from the "fromDeep" argument; Bundle.getInt gives 0 when the key is absent, and 0 makes
     * onGetAllVideos hide the toolbar's search and view-by icons and show streamit.
     */
    int argType = 0;
    Toolbar toolbar;

    NativeExpressAdView mAdView;
    VideoController mVideoController;
    private static String LOG_TAG = "MVPLAYER";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_downloaded_video_lists, container, false);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            argType = bundle.getInt("fromDeep");

            videoUrl = bundle.getString("url");
        }
        // The grid is filled before any download starts, so files already saved show at once.
        onGetAllVideos(view);

        progressDialog = new ProgressDialog(getActivity(), R.style.AppCompatAlertDialogStyle);
        final ProgressBar progressBarOne = view.findViewById(R.id.progressBarOne);
        final TextView textViewProgressOne = view.findViewById(R.id.textViewProgressOne);
        final ImageView buttonCancelOne = view.findViewById(R.id.buttonCancelOne);
        final ImageView buttonOne = view.findViewById(R.id.buttonOne);
        TextView tvAactivityDownloadText = view.findViewById(R.id.tvActivityDownloadText);
        // Must match the folder onGetAllVideos scans, or finished downloads would not appear in
        // the grid.
        final String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "MVPLAYER";
        tvAactivityDownloadText.setText("Files Saving Location: " + dirPath);
        LinearLayout llDownloadActivityPlayVideo = view.findViewById(R.id.llDownloadActivityPlayVideo);
        llDownloadActivityPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DownloadedVideoLists.class));
            }
        });
        mAdView = view.findViewById(R.id.adView);
        // Any exception during ad setup is caught and ignored, so an ad failure never stops the
        // download setup below.
        try {
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            mAdView.setVideoOptions(videoOptions);
            mVideoController = mAdView.getVideoController();
            mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @SuppressLint("LongLogTag")
                @Override
                public void onVideoEnd() {
                    Log.d(LOG_TAG, "Video playback is finished.");
                    super.onVideoEnd();
                }
            });
            mAdView.setAdListener(new AdListener() {
                @SuppressLint("LongLogTag")
                @Override
                public void onAdLoaded() {
                    // Only logs whether the loaded ad carries a video asset.
                    if (mVideoController.hasVideoContent()) {
                        Log.d(LOG_TAG, "Received an ad that contains a video asset.");
                    } else {
                        Log.d(LOG_TAG, "Received an ad that does not contain a video asset.");
                    }
                }

            });
            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setEnabled(true);
        } catch (Exception e) {
        }

        Bundle arg1 = getArguments();
        if (arg1 != null) {
            // The test passes whenever the argument is non-null, so videoUrl takes its value even
            // when empty; the next check then skips the download for an empty or null value.
            if (!TextUtils.isEmpty(arg1.getString("url")) || arg1.getString("url") != null) {
                videoUrl = arg1.getString("url");
            }
        }
        if (videoUrl != null && !videoUrl.isEmpty()) {
            // Connect and read timeouts are both 30000 ms, i.e. 30 seconds.
            PRDownloaderConfig config = PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).setReadTimeout(30000).setConnectTimeout(30000).build();
            PRDownloader.initialize(getActivity(), config);
            final String[] nameOfFile = videoUrl.split("/");
            String fileName = nameOfFile[nameOfFile.length - 1];
            Toast.makeText(getActivity(), "New File Created" + fileName, Toast.LENGTH_SHORT).show();
            // All listeners are attached before start(), which begins the request and returns the
            // id kept in downloadId.
            downloadId = PRDownloader.download(videoUrl, dirPath, fileName).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                @Override
                public void onStartOrResume() {
                    // A start or resume shows the pause icon and enables both buttons, undoing the
                    // disabled state the main button sets while it waits.
                    progressBarOne.setIndeterminate(false);
                    buttonOne.setEnabled(true);
                    buttonOne.setImageResource(R.drawable.ic_pause_player);
                    buttonCancelOne.setEnabled(true);
                }
            }).setOnPauseListener(new OnPauseListener() {
                @Override
                public void onPause() {
                    // Pausing only swaps the icon to play; the button stays enabled so the next
                    // tap resumes.
                    buttonOne.setImageResource(R.drawable.ic_play_player);
                }
            }).setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                    // Cancel returns the controls to the idle state with empty progress text and
                    // clears downloadId.
                    buttonOne.setImageResource(R.drawable.ico_download);
                    buttonCancelOne.setEnabled(false);
                    progressBarOne.setProgress(0);
                    textViewProgressOne.setText("");
                    downloadId = 0;
                    progressBarOne.setIndeterminate(false);
                }
            }).setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(Progress progress) {
                    // An unknown total (0 or less) shows 0. Example: 5,242,880 of 20,971,520
                    // bytes gives 25.
                    long progressPercent = progress.totalBytes > 0 ? progress.currentBytes * 100 / progress.totalBytes : 0;
                    progressBarOne.setProgress((int) progressPercent);
                    textViewProgressOne.setText(Utils.getProgressDisplayLine(progress.currentBytes, progress.totalBytes));
                    textViewProgressOne.setTextColor(Color.parseColor("#000000"));
                    progressBarOne.setIndeterminate(false);
                }
            }).start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    // On completion both buttons are disabled and a checkmark shown, so this
                    // request can no longer be paused or restarted here.
                    buttonOne.setEnabled(false);
                    buttonCancelOne.setEnabled(false);
                    buttonOne.setImageResource(R.drawable.ic_checkmark_holo_light);
                    try {
                        // Rescanning adds the new file to the grid; any exception from it, such as
                        // one from a fragment no longer attached to its activity, is swallowed.
                        onGetAllVideos(view);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(com.downloader.Error error) {
                    // Resets the same controls as cancel but leaves the main button enabled, so a
                    // tap starts a new download.
                    buttonOne.setImageResource(R.drawable.ico_download);
                    // The view's context stays when the user has left this screen.
                    Toast.makeText(view.getContext(), "Some Error occured 1" + error.getServerErrorMessage(), Toast.LENGTH_SHORT).show();
                    textViewProgressOne.setText("");
                    progressBarOne.setProgress(0);
                    downloadId = 0;
                    buttonCancelOne.setEnabled(false);
                    progressBarOne.setIndeterminate(false);
                    buttonOne.setEnabled(true);
                }
            });
            PRDownloader.cleanUp(10);
            buttonOne.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    // While running, a tap pauses. Otherwise the button is disabled and a blue
                    // spinner shows until onStartOrResume enables it again: a paused download
                    // resumes, and a cancelled or failed one starts again.
                    if (Status.RUNNING == PRDownloader.getStatus(downloadId)) {
                        PRDownloader.pause(downloadId);
                        // Returning here keeps a pause tap from also disabling the button and
                        // showing the spinner.
                        return;
                    }
                    buttonOne.setEnabled(false);
                    progressBarOne.setIndeterminate(true);
                    progressBarOne.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
                    if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
                        PRDownloader.resume(downloadId);
                        return;
                    }
                    // Neither running nor paused: rerunning onViewCreated rebuilds the grid and ad
                    // and creates a new request for videoUrl with the same folder and file name,
                    // attaching new listeners to these same views.
                    onViewCreated(view, savedInstanceState);
                }
            });
            buttonCancelOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling fires the onCancel listener above, which resets the controls.
                    PRDownloader.cancel(downloadId);
                }
            });
        }
    }


    /**
     * Gives the fragment an empty argument Bundle, so argType stays 0 and videoUrl becomes null:
     * the screen only lists files and starts no download.
     */
    public static FragmentDownloadVideoList newInstance() {
        Bundle args = new Bundle();
        FragmentDownloadVideoList fragment = new FragmentDownloadVideoList();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * this function we are defined of getting all downloaded videos and showing in recyclerView
     * we have defined the Video adapter of DownloadedFiles
     *
     * @param view
     */
    @SuppressLint("ResourceType")
    private void onGetAllVideos(View view) {
        // Absolute paths of all files found, in the order getListFiles returns them.
        ArrayList<String> strings = new ArrayList<>();

        ProgressBar pbAllVideoActivity = view.findViewById(R.id.pbVideos);
        RecyclerView rvAllVideoActivity = view.findViewById(R.id.rvDownloadedFileListFragment);
        RecyclerView rvSearchHolder = view.findViewById(R.id.rvDownloadedFileListActivity);
        // The layout's second list and its own toolbar stay hidden; this screen uses the
        // activity's toolbar instead.
        rvSearchHolder.setVisibility(View.GONE);
        Toolbar toolbarDownloadActivity = view.findViewById(R.id.ActivityAllVideoToolbar);
        toolbarDownloadActivity.setVisibility(View.GONE);
        // Needs the fragment attached, since getActivity() supplies both the toolbar and the
        // preferences.
        toolbar = getActivity().findViewById(R.id.toolbar);
        FontAwesomeSolid hit_search = toolbar.findViewById(R.id.hitsearch);
        FontAwesomeSolid ico_view_by = toolbar.findViewById(R.id.fasActivityMainViewByOption);
        FontAwesomeSolid streamit = toolbar.findViewById(R.id.streamit);
        if (argType == 0) {
            hit_search.setVisibility(View.GONE);
            ico_view_by.setVisibility(View.GONE);
            streamit.setVisibility(View.VISIBLE);
        }
        LinearLayout clAllVideoActivity = view.findViewById(R.id.clAllVideoActivity);
        final SharedPreferences preferences = getActivity().getSharedPreferences(AppConstant.SharedPreference, Context.MODE_PRIVATE);
        String currentThemeSelected = preferences.getString("currentSelectedTheme", "#1C2939");
        //get the video file path from SD card and showing in recycler view.
        String videoStoragePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "MVPLAYER";
        File file = new File(videoStoragePath);
        Log.e("rrrrrrrr", "rrrrrrrr" + getListFiles(file).size());
        for (int i = 0; i < getListFiles(file).size(); i++) {
            strings.add("" + getListFiles(file).get(i).getAbsolutePath());
            Log.e("Name of the File", "" + getListFiles(file).get(i).getAbsolutePath());
        }
        // With no files no adapter is set and the loading spinner is left as the layout defines
        // it.
        if (strings.size() > 0) {

            VideoAdapterDownloadedFiles adapter = new VideoAdapterDownloadedFiles(strings, getActivity());
            rvAllVideoActivity.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            rvAllVideoActivity.setAdapter(adapter);
            // This second manager replaces the first; its onLayoutCompleted hides the spinner once
            // the grid has been laid out.
            rvAllVideoActivity.setLayoutManager(new GridLayoutManager(getActivity(), 2) {
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);
                    pbAllVideoActivity.setVisibility(View.GONE);
                }
            });
        }
        FontAwesomeSolid fasAllVideoActivityBack = view.findViewById(R.id.fasAllVideoActivityBack);
        fasAllVideoActivityBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the top entry off the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * this funtion to get the list of all files in the given folder and its subfolders
     *
     * @param parentDir
     */
    List<File> getListFiles(File parentDir) {
        // Walks the tree depth-first: directories recurse and every other entry is collected, so
        // folders themselves never appear in the result.
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        // listFiles returns null when the path is missing, not a directory, or unreadable; that
        // case adds nothing, so a missing MVPLAYER folder yields an empty list.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    inFiles.addAll(getListFiles(file));
                } else {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }



}

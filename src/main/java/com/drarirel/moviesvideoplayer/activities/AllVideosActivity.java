/*
 * Shows a two-column grid of the device's videos that sit directly in one folder, whose name
 * arrives as the "folderName" intent extra. onCreate binds the views, then onGetAllVideos asks
 * getAllMedia for every existing video path in the media store, keeps those in that folder and
 * hands them to VideoAdapter, with this activity as its click listener. A search box, revealed by
 * the more-options icon, filters the adapter as its text changes. When the adapter reports a
 * deletion through onDelete, the whole scan and grid rebuild run again for the same folder.
 */
package com.drarirel.moviesvideoplayer.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarirel.moviesvideoplayer.R;
import com.drarirel.moviesvideoplayer.adapters.VideoAdapter;
import com.drarirel.moviesvideoplayer.utils.AppConstant;
import com.drarirel.moviesvideoplayer.utils.FontAwesomeSolid;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class AllVideosActivity extends BaseActivity implements VideoAdapter.OnVideoClick {

    ProgressBar pbVideos;
    RecyclerView rvVideo;
    EditText etActivityAllVideoSearch;
    /**
     * Kept so onDelete can rescan the same folder after the adapter reports a deletion.
     */
    String folderName;
    /**
     * Every existing video path from the latest scan, across all folders; replaced on each call to
     * onGetAllVideos.
     */
    ArrayList<String> allVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up after super.onCreate, because BaseActivity sets the layout there;
        // earlier lookups would return null.
        initialization();
        if (getIntent() != null) {
            folderName = getIntent().getStringExtra("folderName");
            // The scan uses rvVideo and the search field, so it must follow initialization; it
            // runs on the main thread inside onCreate.
            onGetAllVideos(folderName);
            TextView tvFolderName = findViewById(R.id.tvActivityAllVideoFolderName);
            tvFolderName.setText("" + folderName);
        }


        SharedPreferences sharedPreferences = getSharedPreferences(AppConstant.SharedPreference, Context.MODE_PRIVATE);
        String theme = sharedPreferences.getString("currentSelectedTheme", "#1C2939");


        Toolbar toolbar = findViewById(R.id.ActivityAllVideoToolbar);
        LinearLayout linearLayout = findViewById(R.id.clAllVideoActivity);

        FontAwesomeSolid fasAllVideoActivityBack = findViewById(R.id.fasAllVideoActivityBack);
        fasAllVideoActivityBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllVideosActivity.this.finish();
            }
        });

        FontAwesomeSolid fasActivityAllVideosMoreOption = findViewById(R.id.fasActivityAllVideosMoreOption);
        fasActivityAllVideosMoreOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etActivityAllVideoSearch.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation takes the same route as the system Back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void initialization() {
        pbVideos = findViewById(R.id.pbVideos);
        rvVideo = findViewById(R.id.rvVideos);
        etActivityAllVideoSearch = findViewById(R.id.etActivityAllVideoSearch);
    }

    /**
     * Keeps a video when its path, with the "/storage/emulated/0/" prefix removed, ends in
     * folderName plus "/" plus its own file name, where folderName starts that path or follows a
     * "/", so only whole folder names match. For example, "/storage/emulated/0/Movies/a.mp4"
     * becomes "Movies/a.mp4", which matches folderName "Movies", and "Home Movies/a.mp4" does not.
     */
    private void onGetAllVideos(String folderName) {
        allVideos = getAllMedia(this);
        ArrayList<String> allVideosData = new ArrayList<>();
        for (int i = 0; i < allVideos.size(); i++) {
            // replaceFirst removes the first occurrence of the prefix; paths under other roots
            // stay whole, which still works because only the tail of the path is tested.
            String path = allVideos.get(i).replaceFirst("/storage/emulated/0/", "");

            String[] name = path.split("/");
            String fileName = name[name.length - 1];
            if (("/" + path).endsWith("/" + folderName + "/" + fileName)) {
                allVideosData.add(allVideos.get(i));
                Log.e("DFDFDFDDFDFC", ""+ allVideos.get(i));
            }
        }
        // When nothing matches, the grid is emptied and no search watcher is attached.
        if (allVideosData.size() > 0) {

            VideoAdapter videoAdapter = new VideoAdapter(allVideosData, AllVideosActivity.this, this);
            rvVideo.setLayoutManager(new GridLayoutManager(this, 2));
            rvVideo.setAdapter(videoAdapter);
            // This manager replaces the one set two lines up; once the grid finishes a layout pass
            // it hides the progress bar, so the spinner stays until items are laid out.
            rvVideo.setLayoutManager(new GridLayoutManager(this, 2) {
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);
                    pbVideos.setVisibility(View.GONE);
                }
            });

            etActivityAllVideoSearch.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s,
                                              int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // A deletion calls resetData before filtering: removing one character gives
                    // before 1 and count 0, so 0 < 1 resets; typing one character gives before 0
                    // and count 1 and filters at once.
                    if (count < before) {
                        videoAdapter.resetData();
                    }
                    videoAdapter.getFilter().filter(s.toString());
                }
            });
        } else {
            rvVideo.setAdapter(null);
        }
    }

    @Override
    int getResourceId() {
        return R.layout.activity_all_videos;
    }

    /**
     * Queries the media store for every video row and returns the paths whose files still exist,
     * with duplicates merged by the HashSet.
     */
    public static ArrayList<String> getAllMedia(Context context) {
        HashSet<String> videoGall = new HashSet<>();

        String[] projs = {MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME};

        Cursor videocursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projs, null, null, null);

        // Any exception while reading, including from an empty or null cursor, is caught and
        // printed, and the paths gathered so far are returned, possibly none.
        try {
            videocursor.moveToFirst();
            do {
                String url = videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // Rows whose file is no longer on disk are skipped, though their paths are still
                // logged below.
                if (new File(url).exists()) {
                    videoGall.add(videocursor.getString(videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                }
                Log.d("URLVideo", url);

            } while (videocursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (videocursor != null)
                videocursor.close();
        }

        // The list follows HashSet iteration order, not media store order.
        return new ArrayList<>(videoGall);
    }

    @Override
    public void onDelete() {
        // Reruns the scan and rebuilds the grid for the same folder, so the deleted video drops
        // out.
        onGetAllVideos(folderName);
    }
}

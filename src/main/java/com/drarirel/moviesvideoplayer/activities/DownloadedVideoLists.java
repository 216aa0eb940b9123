package com.drarirel.moviesvideoplayer.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drarirel.moviesvideoplayer.R;
import com.drarirel.moviesvideoplayer.fragments.FragmentDownloadVideoList;

/**
 * Lists the files in Downloads/MVPLAYER through FragmentDownloadVideoList, with no download. The
 * toolbar's stream icon works as on the home screen.
 */
public class DownloadedVideoLists extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.listenToStream(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flActivityMainContainer, createFragment())
                    .commit();
        }
    }

    Fragment createFragment() {
        return FragmentDownloadVideoList.newInstance();
    }

    @Override
    int getResourceId() {
        return R.layout.activity_downloading;
    }
}

package com.drarirel.moviesvideoplayer.activities;

import androidx.fragment.app.Fragment;

/**
 * Downloads the "url" extra through FragmentDownloadVideoList, which also lists the downloaded
 * files.
 */
public class DownloadingActivity extends DownloadedVideoLists {

    @Override
    Fragment createFragment() {
        Fragment fragment = super.createFragment();
        fragment.getArguments().putString("url", getIntent().getStringExtra("url"));
        return fragment;
    }
}

/*
 * Base for the app's activities: onCreate inflates the layout whose resource id each subclass
 * returns from getResourceId, so views exist once super.onCreate returns.
 */
package com.drarirel.moviesvideoplayer.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResourceId());
    }

    abstract int getResourceId();
}

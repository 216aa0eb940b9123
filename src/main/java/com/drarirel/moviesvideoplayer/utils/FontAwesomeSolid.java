package com.drarirel.moviesvideoplayer.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView used for the toolbar and row icons. No icon font ships with the app, so each icon
 * shows the short word or symbol its layout gives it.
 */
public class FontAwesomeSolid extends AppCompatTextView {

    public FontAwesomeSolid(Context context) {
        super(context);
    }

    public FontAwesomeSolid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontAwesomeSolid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

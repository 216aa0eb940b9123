package com.drarirel.moviesvideoplayer.fragments;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.drarirel.moviesvideoplayer.R;

/**
 * An Activity despite its name. It shows a banner ad and loads the about page into a WebView.
 */
public class AboutUsFragment extends AppCompatActivity {
    private PublisherAdView mPublisherAdView;

    /**
     * About Us Activity gives detailed information about App and various function
     * Admob banner Integrated to Show banner ad
     * WebViewClient is applied for the about us page
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //for fullscreen mode
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //check if the version of android lolipop or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //for fullscreen mode
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Fullscreen is set only on API 21 and above. Both no-title requests must come before
            // setContentView, or the window throws.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        //set the view to fragment_about_us
        setContentView(R.layout.fragment_about_us);

        // The banner uses a default PublisherAdRequest with no targeting.
        mPublisherAdView = findViewById(R.id.publisherAdView);

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mPublisherAdView.loadAd(adRequest);

        WebView webView = findViewById(R.id.web1);
        // This bar is raised above the WebView when each page starts and hidden when the page
        // finishes.
        ProgressBar pbAboutUs = findViewById(R.id.pbAboutUs);
        //to allow javascript in it
        webView.getSettings().setJavaScriptEnabled(true);
        //set the page having zoom out strategy
        webView.getSettings().setLoadWithOverviewMode(true);
        //he WebView to use pre-IceCreamSandwich wide viewport.
        webView.getSettings().setUseWideViewPort(true);
        //gesture that initiate the zooming is sensed and handle zooming accordingly
        webView.getSettings().setBuiltInZoomControls(true);
        //allow the embedding of third party plugin like flush
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        //override the URL in the WebView instead of asking the activity manager
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbAboutUs.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //The goal is to get the ProgressBar on top of the WebView if web page requires time to load
                pbAboutUs.bringToFront();
                pbAboutUs.setVisibility(View.VISIBLE);
            }
        });
        //for ready to load the desired webview page
        webView.loadUrl("https://about-page.example/MVPlayer_Aboutus.html");
        LinearLayout adContainer = findViewById(R.id.banner_containerBottom);
    }

}

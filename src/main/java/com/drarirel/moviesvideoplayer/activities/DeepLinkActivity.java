/*
 * Handles a link that opens the app: it styles the screen from the stored "currentSelectedTheme",
 * then either resolves a video URL or forwards a bare path. A link with a non-empty "url" query
 * parameter is sent to the video API, whose reply text becomes originalVideoUrl, while an update
 * check runs silently alongside; a link without that parameter passes its path to NewVideoActivity
 * and finishes. Intent extras "url" and "playOnline" can also supply originalVideoUrl directly.
 * The download button hands originalVideoUrl to DownloadingActivity, and the theme switch in the
 * drawer saves the new theme and restarts at MainActivity.
 */
package com.drarirel.moviesvideoplayer.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.drarirel.moviesvideoplayer.R;
import com.drarirel.moviesvideoplayer.model.ResponseUpdateURL;
import com.drarirel.moviesvideoplayer.network.APIClient;
import com.drarirel.moviesvideoplayer.network.APIInterface;
import com.drarirel.moviesvideoplayer.utils.AppConstant;

import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeepLinkActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The link's "url" query parameter as received, or the link path when that parameter is
     * absent.
     */
    String videoUrl = "";
    /**
     * URL handed to the download screen; set from the API reply or from the "url" extra, and empty
     * until one of them arrives.
     */
    String originalVideoUrl = "";
    /**
     * Built from APIClient.getClientVideoURl and used only to resolve the link's URL;
     * apiInterface, from APIClient.getClient, serves the update check.
     */
    APIInterface videoApiInterface;
    ProgressDialog progressDialog;
    APIInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);

        LinearLayout llDeepLinkActivityPlayVideo = findViewById(R.id.llDeepLinkActivityPlayVideo);
        LinearLayout llDeepLinkActivityDownloadVideo = findViewById(R.id.llDeepLinkActivityDownloadVideo);
        LinearLayout llDeepaActivityMainMiddleLayout = findViewById(R.id.llDeepaActivityMainMiddleLayout);

        apiInterface = APIClient.getClient().create(APIInterface.class);
        videoApiInterface = APIClient.getClientVideoURl().create(APIInterface.class);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        View view = navigationView.getHeaderView(0);
        LinearLayout llNavHeadearHomeMainLayout = view.findViewById(R.id.llNavHeadearHomeMainLayout);
        TextView tvNavBarHeaderAppName = view.findViewById(R.id.tvNavBarHeaderAppName);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // Falls back to "#1C2939" when no theme has been saved yet.
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstant.SharedPreference, Context.MODE_PRIVATE);
        String theme = sharedPreferences.getString("currentSelectedTheme", "#1C2939");

        // Only the exact string "#ffffff" picks the light styling; any other stored value takes
        // the dark branch, so "#FFFFFF" in upper case would be treated as dark.
        if (theme.equals("#ffffff")) {
            toolbar.setBackgroundColor(Color.parseColor("#00afff"));
            // Window.setStatusBarColor exists from API 21 on, hence the check; the system-bar flag
            // must be set and the translucent flag cleared for the color to show.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Status bar color change 
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.parseColor("#00afff"));
            }

        } else {
            toolbar.setBackgroundColor(Color.parseColor("#1C2939"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Status bar color change  
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.parseColor("#1C2939"));
            }
        }

        // The toggle puts the drawer button on the toolbar; syncState matches its icon to the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        MenuItem menuItem = navigationView.getMenu().findItem(R.id.checkbox);

        // The checkbox item's action view must be a CompoundButton, or this cast fails during
        // onCreate.
        CompoundButton switcher = (CompoundButton) menuItem.getActionView();
        ColorStateList colorStateList;
        // theme is parsed as a color here, so the stored value must be a string Color.parseColor
        // accepts; both values written by the switch below are.
        navigationView.setBackgroundColor(Color.parseColor(theme));
        if (theme.equals("#ffffff")) {
            // The switch state is set in both branches before its listener is attached further
            // down, so this initial setChecked neither saves the theme nor restarts the app.
            switcher.setChecked(true);
            llDeepaActivityMainMiddleLayout.setBackgroundColor(Color.parseColor(theme));
            llNavHeadearHomeMainLayout.setBackground(getResources().getDrawable(R.drawable.side_bar_nav_white));
            tvNavBarHeaderAppName.setTextColor(Color.parseColor("#1C2939"));
            // Every listed state maps to the same color, so icons keep one tint whatever their
            // state; the list is applied after the branch through setItemIconTintList.
            colorStateList = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_focused},
                    new int[]{android.R.attr.state_pressed}
            },
                    new int[]{
                            Color.parseColor("#1C2939"),
                            Color.parseColor("#1C2939"),
                            Color.parseColor("#1C2939"),
                            Color.parseColor("#1C2939"),
                            Color.parseColor("#1C2939")
                    }
            );
            navigationView.setItemTextColor(ColorStateList.valueOf(Color.parseColor("#1C2939")));
        } else {
            llDeepaActivityMainMiddleLayout.setBackgroundColor(Color.parseColor("#000000"));
            switcher.setChecked(false);
            llNavHeadearHomeMainLayout.setBackground(getResources().getDrawable(R.drawable.side_nav_bar));
            colorStateList = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_focused},
                    new int[]{android.R.attr.state_pressed}
            },
                    new int[]{
                            Color.parseColor("#ffffff"),
                            Color.parseColor("#ffffff"),
                            Color.parseColor("#ffffff"),
                            Color.parseColor("#ffffff"),
                            Color.parseColor("#ffffff")
                    }
            );
            navigationView.setItemTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            tvNavBarHeaderAppName.setTextColor(Color.parseColor("#ffffff"));
        }


        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The theme is saved synchronously with commit before MainActivity starts, so the
                // new screen reads the new value. This activity then finishes.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Unchecked stores "#1C2939" and checked stores "#ffffff", the two values onCreate
                // tests for.
                if (!b) {
                    editor.putString("currentSelectedTheme", "#1C2939");
                } else {
                    editor.putString("currentSelectedTheme", "#ffffff");
                }
                editor.commit();
                startActivity(new Intent(DeepLinkActivity.this,MainActivity.class));
                DeepLinkActivity.this.finish();
            }
        });


        navigationView.setItemIconTintList(colorStateList);
        getSupportActionBar();

        Uri data = getIntent().getData();
        // Intents without data, such as a plain launch, go straight to the extras check below.
        if (data != null) {
            // A non-empty "url" parameter starts URL resolution and a silent update check.
            if (data.getQueryParameter("url") != null) {
                // A "url" parameter that is present but empty does nothing: no resolution and no
                // forwarding.
                if (!data.getQueryParameter("url").isEmpty()) {
                    videoUrl = data.getQueryParameter("url");
                    Log.e("pathdsdsdhhh", videoUrl);
                    getVideoUrl();
                    checkAppUpdate(0);
                }
            } else {
                // For example, a link with path "/videos/a.mp4" and no "url" parameter gives
                // NewVideoActivity "/videos/a.mp4" as its "url" extra.
                videoUrl = data.getPath();
                Log.e("pathhhh", data.getPath());
                Intent intent = new Intent(DeepLinkActivity.this, NewVideoActivity.class);
                intent.putExtra("url", videoUrl);
                startActivity(intent);
                // finish does not return from onCreate, so the extras check and button wiring
                // below still run.
                this.finish();
            }
        }


        Intent myIntent = getIntent(); // gets the previously created intent
        // Both extras must exist and be non-empty. enqueue returns at once and its callback runs
        // later, so a successful reply from getVideoUrl overwrites the value set here.
        if (myIntent.hasExtra("url") && myIntent.hasExtra("playOnline")) {
            if (!getIntent().getStringExtra("url").isEmpty() && !getIntent().getStringExtra("playOnline").isEmpty()) {
                Log.e("eeeeeeeeee", "" + getIntent().getStringExtra("url"));
                originalVideoUrl = getIntent().getStringExtra("url");
            }
        }
        LinearLayout mBannerContainer = findViewById(R.id.banner_containerBottomDeepLink);
        LinearLayout top_banner_container = findViewById(R.id.banner_containerTopDeepLink);

        llDeepLinkActivityDownloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the API reply or the extras fill originalVideoUrl, a tap only shows a
                // toast.
                if (!originalVideoUrl.equals("")) {
                    Intent intent = new Intent(DeepLinkActivity.this, DownloadingActivity.class);
                    intent.putExtra("url", originalVideoUrl);
                    startActivity(intent);
                } else {
                    Toast.makeText(DeepLinkActivity.this, "Url is empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();
        // Any selected item, whatever its id, hides the deep-link frame and closes the drawer;
        // returning true shows the item as selected.
        FrameLayout DeepLinkLayout = findViewById(R.id.flDeeplLinkActivityLayout);
        DeepLinkLayout.setVisibility(View.GONE);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    int getResourceId() {
        return R.layout.deep_link_activity;
    }

    private void getVideoUrl() {
        // The last argument makes the dialog non-cancelable, so it stays until onResponse or
        // onFailure dismisses it.
        ProgressDialog loading = ProgressDialog.show(this, null, "Please Wait", false, false);
        Call<ResponseBody> call = videoApiInterface.getVideoUrl(videoUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    // Dismissal comes first so the dialog closes even if reading the body throws.
                    loading.dismiss();
                    // The whole body text becomes the URL as is. For an unsuccessful HTTP status
                    // body() is null, the resulting exception is caught, and originalVideoUrl
                    // keeps its earlier value.
                    originalVideoUrl = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                loading.dismiss();
                // The message falls back to the throwable's toString when getMessage is null.
                Toast.makeText(DeepLinkActivity.this, "" + Objects.toString(t.getMessage(), t.toString()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * showMessageorNot 1 reports "No Updates Available" when nothing is offered; 0, as passed from
     * onCreate, stays silent then. Network failures show a toast either way.
     */
    private void checkAppUpdate(int showMessageorNot) {
        Call<ResponseUpdateURL> call = apiInterface.getUpdateUrl();
        call.enqueue(new Callback<ResponseUpdateURL>() {
            @Override
            public void onResponse(@NonNull Call<ResponseUpdateURL> call, @NonNull Response<ResponseUpdateURL> response) {
                // Unsuccessful replies and empty bodies end here without any message.
                if (response.isSuccessful() && response.body() != null) {
                    // Any positive currentAppVersion counts as an update: a reply of 3 opens the
                    // dialog, a reply of 0 does not.
                    if (response.body().getCurrentAppVersion() > 0) {
                        updateVersion(response.body().getCurrentAppVersion(), response.body().getAppUrl());
                    } else {
                        if (showMessageorNot == 1)
                            Toast.makeText(DeepLinkActivity.this, "No Updates Available", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseUpdateURL> call, @NonNull Throwable t) {
                Toast.makeText(DeepLinkActivity.this, "" + Objects.toString(t.getMessage(), t.toString()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a dialog that Back and outside taps cannot dismiss; OK opens update_url through
     * ACTION_VIEW and finishes this activity. A newVersion at or below zero shows nothing.
     */
    public void updateVersion(int newVersion, final String update_url) {

        if (newVersion > 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            dialog.setTitle("Update Is Available");
            dialog.setMessage("An update for the application is available. Click 'OK' to upgrade now!");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update_url)));
                    dialog.dismiss();
                    DeepLinkActivity.this.finish();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}

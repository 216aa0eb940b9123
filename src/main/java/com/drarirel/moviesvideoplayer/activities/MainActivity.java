/*
 * Builds the home screen's folder list from the video paths that AllVideosActivity.getAllMedia
 * returns, counting each folder's videos in a sorted map and handing the names and counts to
 * FolderAdapter in the layout chosen by the "ListviewType" preference. The list is rebuilt
 * whenever it may be stale: at start once read permission is held or granted, in onRestart, after
 * the view-by toggle, and when the back stack empties after a download. The search field filters
 * the current adapter in place. The static pair listenToStream and onDialogCallback is shared with
 * DownloadedVideoLists, so any activity whose layout has the stream icon and
 * flActivityMainContainer can stream or download.
 */
package com.drarirel.moviesvideoplayer.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarirel.moviesvideoplayer.Elements.ElementSelectTheme;
import com.drarirel.moviesvideoplayer.R;
import com.drarirel.moviesvideoplayer.adapters.AdapterPopupSelectTheme;
import com.drarirel.moviesvideoplayer.adapters.FolderAdapter;
import com.drarirel.moviesvideoplayer.fragments.AboutUsFragment;
import com.drarirel.moviesvideoplayer.fragments.FragmentDownloadVideoList;
import com.drarirel.moviesvideoplayer.utils.AppConstant;
import com.drarirel.moviesvideoplayer.utils.FontAwesomeSolid;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The launcher: lists every folder that holds videos, with its count, as a grid or a list. The
 * toolbar searches the folders, switches the view, opens the stream dialog, and its menu offers
 * the theme list and About.
 */
public class MainActivity extends BaseActivity {

    /**
     * Called by CustomDialogClass: action 0 downloads the URL, action 1 streams it.
     */
    public interface DialogCallback {
        /**
         * onDialogCallback checks only for 1; any other action value takes the download route.
         */
        void onDialogCallback(int action, String url);
    }

    /**
     * Checked in onRequestPermissionsResult so that only this request's answer triggers a listing.
     */
    private static final int STORAGE_REQUEST = 1;

    Toolbar toolbar;
    RecyclerView rvFolders;
    EditText etActivityMainSearch;
    /**
     * Null until listFolders first runs, which can be after the user has already typed if
     * permission is still pending; the search watcher checks for this.
     */
    FolderAdapter folderAdapter;
    /**
     * Opened once in onCreate; holds "ListviewType" (0 grid, 1 list) and "currentSelectedTheme".
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before applyTheme and any listFolders call, since both read it.
        sharedPreferences = getSharedPreferences(AppConstant.SharedPreference, Context.MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Needs the toolbar already assigned, because it sets the toolbar's colour.
        applyTheme();
        rvFolders = findViewById(R.id.rvFolders);
        etActivityMainSearch = findViewById(R.id.etActivityMainSearch);

        FontAwesomeSolid hitsearch = findViewById(R.id.hitsearch);
        FontAwesomeSolid viewBy = findViewById(R.id.fasActivityMainViewByOption);
        hitsearch.setOnClickListener(v -> etActivityMainSearch.setVisibility(View.VISIBLE));
        viewBy.setOnClickListener(v -> {
            // Flips the stored value: 0 becomes 1, and 1 or any other value becomes 0. The list is
            // then rebuilt in the new layout.
            int type = sharedPreferences.getInt("ListviewType", 0) == 0 ? 1 : 0;
            sharedPreferences.edit().putInt("ListviewType", type).apply();
            listFolders();
        });
        // This activity's layout holds the streamit icon, so the dialog opens from the home
        // toolbar too.
        listenToStream(this);
        etActivityMainSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (folderAdapter == null) {
                    return;
                }
                // As in AllVideosActivity: a shorter query starts again from the whole list.
                if (count < before) {
                    // Deleting one character fires with before 1 and count 0, so the reset runs;
                    // typing one fires with before 0 and count 1 and filters without it.
                    folderAdapter.resetData();
                }
                folderAdapter.getFilter().filter(s.toString());
            }
        });
        // The download screen hides the search and view-by icons; they come back with the list,
        // which is listed again for the downloaded file.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // Zero entries means the last pushed download fragment has been popped.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                hitsearch.setVisibility(View.VISIBLE);
                viewBy.setVisibility(View.VISIBLE);
                listFoldersIfAllowed();
            }
        });

        // Both permissions are requested together. Until the answer comes the list stays empty.
        if (!listFoldersIfAllowed()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST);
        }
    }

    /**
     * Back from a folder, the player or a download, the videos may have changed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        listFoldersIfAllowed();
    }

    /**
     * Lists the folders when the storage permission is held, and tells whether it is.
     */
    private boolean listFoldersIfAllowed() {
        // Only read access is checked, which is all that listing needs.
        boolean allowed = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (allowed) {
            listFolders();
        }
        return allowed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled, hence the length check. Index 0 is
        // READ_EXTERNAL_STORAGE, the first permission requested in onCreate.
        if (requestCode == STORAGE_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listFolders();
        }
    }

    @Override
    int getResourceId() {
        return R.layout.activity_main;
    }

    /**
     * Groups the videos by folder. A folder's name is its path below the external storage root,
     * which is what AllVideosActivity matches.
     */
    private void listFolders() {
        // The trailing separator is kept so that stripping it leaves "Movies/Trips" rather than
        // "/Movies/Trips".
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        TreeMap<String, Integer> counts = new TreeMap<>();
        for (String path : AllVideosActivity.getAllMedia(this)) {
            String folder = new File(path).getParent();
            // Folders outside external storage keep their absolute path as their name.
            if (folder.startsWith(root)) {
                folder = folder.substring(root.length());
            }
            // Example: root+"Movies/a.mp4", root+"Movies/b.mp4" and root+"DCIM/c.mp4" give
            // {"DCIM"=1, "Movies"=2}. The TreeMap keeps the names sorted, so keySet and values
            // come out in the same order and index i of both lists refers to one folder.
            counts.put(folder, counts.getOrDefault(folder, 0) + 1);
        }
        int viewType = sharedPreferences.getInt("ListviewType", 0);
        // 0 gives two columns and any other value a single list; the same viewType is also passed
        // to FolderAdapter.
        rvFolders.setLayoutManager(viewType == 0 ? new GridLayoutManager(this, 2) : new LinearLayoutManager(this));
        // A new adapter on each call drops any active filter, while the search text stays in the
        // field.
        folderAdapter = new FolderAdapter(new ArrayList<>(counts.keySet()), new ArrayList<>(counts.values()), this, viewType);
        rvFolders.setAdapter(folderAdapter);
    }

    /**
     * Colours the toolbar as DeepLinkActivity does: only "#ffffff" is the light theme.
     */
    private void applyTheme() {
        // The default is the dark colour, used when no theme has been chosen.
        String theme = sharedPreferences.getString("currentSelectedTheme", "#1C2939");
        // Any stored value other than the exact lower-case "#ffffff", including an unknown one,
        // gives the dark toolbar.
        toolbar.setBackgroundColor(Color.parseColor(theme.equals("#ffffff") ? "#00afff" : "#1C2939"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_theme) {
            showThemes();
            return true;
        } else if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, AboutUsFragment.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showThemes() {
        // Rebuilt on each call; the dialog's which indexes this list, so its order is the order of
        // the rows.
        ArrayList<ElementSelectTheme> themes = new ArrayList<>();
        themes.add(new ElementSelectTheme("Dark", "#1C2939"));
        themes.add(new ElementSelectTheme("Light", "#ffffff"));
        new AlertDialog.Builder(this)
                .setTitle("Select Theme")
                .setAdapter(new AdapterPopupSelectTheme(this, R.layout.element_popup_select_theme, themes), (dialog, which) -> {
                    // The stored colour string is exactly what applyTheme compares, so the light
                    // entry must keep the spelling "#ffffff".
                    sharedPreferences.edit().putString("currentSelectedTheme", themes.get(which).getColor()).apply();
                    applyTheme();
                })
                .show();
    }

    /**
     * Makes the toolbar's stream icon open CustomDialogClass, on the home screen and on the screens
     * that host FragmentDownloadVideoList in flActivityMainContainer.
     */
    static void listenToStream(AppCompatActivity activity) {
        // The activity's layout must already contain streamit; both callers call this after
        // super.onCreate.
        activity.findViewById(R.id.streamit).setOnClickListener(v ->
                new CustomDialogClass(activity, (action, url) -> onDialogCallback(activity, action, url)).show());
    }

    static void onDialogCallback(AppCompatActivity activity, int action, String url) {
        // playOnline is passed as the string "1", not as a boolean.
        if (action == 1) {
            Intent intent = new Intent(activity, NewVideoActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("playOnline", "1");
            activity.startActivity(intent);
        } else {
            Fragment fragment = FragmentDownloadVideoList.newInstance();
            // Relies on newInstance having set an arguments Bundle, and the URL is put into it
            // before the transaction commits.
            fragment.getArguments().putString("url", url);
            // The fragment is added over the list in flActivityMainContainer, which the caller's
            // layout must contain. addToBackStack lets Back remove it, and that empties the back
            // stack, so the listener in onCreate brings the icons back and lists again.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.flActivityMainContainer, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }
}

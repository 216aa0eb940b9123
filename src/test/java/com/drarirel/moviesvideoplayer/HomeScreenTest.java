/*
 * Robolectric tests of the home screen's video folder list and of a single folder's video list.
 * They cover grouping into folders with counts, the grid/list switch, search, the storage
 * permission request, the refresh after a delete, each video's details/rename/delete menu, the
 * theme choice and the about page. Videos are written to storage at relative folder paths before
 * each activity is built, so the screens list exactly what the test wrote. Searches are polled
 * with waitFor until the expected item count appears before rows are read.
 */
package com.drarirel.moviesvideoplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarirel.moviesvideoplayer.activities.AllVideosActivity;
import com.drarirel.moviesvideoplayer.activities.MainActivity;
import com.drarirel.moviesvideoplayer.fragments.AboutUsFragment;
import com.drarirel.moviesvideoplayer.utils.AppConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppCase {

    /**
     * Three videos in two folders: Movies holds 2 and DCIM/Camera holds 1.
     */
    private MainActivity home() throws Exception {
        video("Movies/a.mp4");
        video("Movies/b.mp4");
        video("DCIM/Camera/c.mp4");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void listsVideoFoldersWithCountsInGridAndList() throws Exception {
        MainActivity home = home();
        RecyclerView folders = home.findViewById(R.id.rvFolders);
        assertEquals(2, folders.getAdapter().getItemCount());
        assertTrue(folders.getLayoutManager() instanceof GridLayoutManager);
        // DCIM/Camera is the first row and Movies the second.
        assertEquals("DCIM/Camera", text(row(folders, 0), R.id.txtVideoTitle1));
        assertEquals("Videos 1", text(row(folders, 0), R.id.txtVideoTitle2));
        assertEquals("Videos 2", text(row(folders, 1), R.id.txtVideoTitle2));

        // The view-by button switches the grid to a plain list, whose rows use their own views.
        home.findViewById(R.id.fasActivityMainViewByOption).performClick();
        assertFalse(folders.getLayoutManager() instanceof GridLayoutManager);
        View movies = row(folders, 1);
        assertEquals(View.VISIBLE, movies.findViewById(R.id.llFolderItemList).getVisibility());
        assertEquals("Movies", text(movies, R.id.txtVideoTitle1List));
        assertEquals("Videos 2", text(movies, R.id.txtVideoTitle2List));

        // Tapping a folder opens its videos, passing the folder name in folderName.
        movies.performClick();
        Intent open = nextStarted(home);
        assertEquals(AllVideosActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Movies", open.getStringExtra("folderName"));
    }

    @Test
    public void searchKeepsMatchingFoldersWithTheirOwnCounts() throws Exception {
        MainActivity home = home();
        RecyclerView folders = home.findViewById(R.id.rvFolders);
        EditText search = home.findViewById(R.id.etActivityMainSearch);
        home.findViewById(R.id.hitsearch).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());

        // "mov" matches Movies regardless of case, and the row keeps that folder's own count of 2.
        search.setText("mov");
        waitFor(() -> folders.getAdapter().getItemCount() == 1);
        assertEquals("Movies", text(row(folders, 0), R.id.txtVideoTitle1));
        assertEquals("Videos 2", text(row(folders, 0), R.id.txtVideoTitle2));
        // "dcim" also matches regardless of case, leaving DCIM/Camera alone.
        search.setText("dcim");
        waitFor(() -> folders.getAdapter().getItemCount() == 1);

        // Clearing the search brings back both folders.
        search.setText("");
        waitFor(() -> folders.getAdapter().getItemCount() == 2);
    }

    @Test
    public void asksForStorageAndListsOnceGranted() throws Exception {
        // With storage denied, the screen sets no adapter and asks for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = home();
        RecyclerView folders = home.findViewById(R.id.rvFolders);
        assertEquals(null, folders.getAdapter());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // Answers the last request as granted, with its own request code, after which the folders
        // are listed straight away.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, folders.getAdapter().getItemCount());
    }

    @Test
    public void backFromADeleteInAFolderListsTheFoldersAgain() throws Exception {
        video("Movies/a.mp4");
        video("Movies/b.mp4");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView folders = home.get().findViewById(R.id.rvFolders);
        row(folders, 0).performClick();
        // Pausing and stopping home mirrors the folder screen covering it.
        home.pause().stop();
        AllVideosActivity folder = Robolectric.buildActivity(AllVideosActivity.class, nextStarted(home.get())).setup().get();
        chooseFromMenu(row(folder.findViewById(R.id.rvVideos), 0), "Delete");
        pressOk(latestDialog());
        folder.finish();

        // Coming back reloads the counts, so Movies now shows 1 after one delete.
        home.restart().resume();
        assertEquals("Videos 1", text(row(folders, 0), R.id.txtVideoTitle2));
    }

    private AllVideosActivity movies() throws Exception {
        video("Movies/a.mp4");
        video("Movies/b.mp4");
        // "Home Movies" ends in Movies but is a different folder, and its video must not be
        // listed.
        video("Home Movies/c.mp4");
        return Robolectric.buildActivity(AllVideosActivity.class, new Intent().putExtra("folderName", "Movies")).setup().get();
    }

    @Test
    public void folderShowsItsVideosSearchAndBack() throws Exception {
        AllVideosActivity folder = movies();
        RecyclerView videos = folder.findViewById(R.id.rvVideos);
        assertEquals("not Home Movies/c.mp4", 2, videos.getAdapter().getItemCount());
        assertEquals("Movies", ((TextView) folder.findViewById(R.id.tvActivityAllVideoFolderName)).getText().toString());

        EditText search = folder.findViewById(R.id.etActivityAllVideoSearch);
        folder.findViewById(R.id.fasActivityAllVideosMoreOption).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        // "b." matches only b.mp4, and "a.m" matches only a.mp4.
        search.setText("b.");
        waitFor(() -> videos.getAdapter().getItemCount() == 1);
        assertEquals("b.mp4", text(row(videos, 0), R.id.txtVideoTitle));
        search.setText("a.m");
        waitFor(() -> videos.getAdapter().getItemCount() == 1);
        assertEquals("a.mp4", text(row(videos, 0), R.id.txtVideoTitle));

        folder.findViewById(R.id.fasAllVideoActivityBack).performClick();
        assertTrue(folder.isFinishing());
    }

    @Test
    public void videoMenuShowsDetailsRenamesAndDeletes() throws Exception {
        AllVideosActivity folder = movies();
        RecyclerView videos = folder.findViewById(R.id.rvVideos);
        // The name is read from the first row, so the test makes no assumption about order.
        String name = text(row(videos, 0), R.id.txtVideoTitle);
        File file = new File(storage, "Movies/" + name);

        chooseFromMenu(row(videos, 0), "Details");
        String details = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(details, details.startsWith("File Name: " + name + "\nPath: " + file.getPath() + "\nDate: "));
        // The clip is about 0.05 MB, which is the size shown.
        assertTrue(details, details.contains("\nSize: 0.05 MB"));

        chooseFromMenu(row(videos, 0), "Rename");
        EditText newName = findView(latestDialog().getWindow().getDecorView(), EditText.class);
        // An empty name is refused with a toast, and the same field is then given a valid name.
        newName.setText("");
        pressOk(latestDialog());
        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
        newName.setText("renamed");
        pressOk(latestDialog());
        // The extension is kept, giving renamed.mp4; the old file is gone and the row shows the
        // new name.
        assertTrue(new File(storage, "Movies/renamed.mp4").exists());
        assertFalse(file.exists());
        assertEquals("renamed.mp4", text(row(videos, 0), R.id.txtVideoTitle));

        File other = new File(storage, "Movies/" + text(row(videos, 1), R.id.txtVideoTitle));
        chooseFromMenu(row(videos, 1), "Delete");
        pressOk(latestDialog());
        assertFalse(other.exists());
        assertEquals("the grid no longer shows it", 1, videos.getAdapter().getItemCount());
        chooseFromMenu(row(videos, 0), "Delete");
        pressOk(latestDialog());
        // After the last delete, no row views are left in the grid.
        assertEquals("nor the last one", 0, videos.getChildCount());
    }

    @Test
    public void themeChoiceIsSavedAndShown() throws Exception {
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_theme);
        ListView themes = latestDialog().getListView();
        // Position 1 is the Light entry; getView inflates its row so its name and colour circle
        // can be read.
        View light = themes.getAdapter().getView(1, null, themes);
        assertEquals("Light", text(light, R.id.tvElementPopupSelectThemeName));
        // The circle's text colour is the theme's colour, here opaque white.
        assertEquals(0xffffffff, ((TextView) light.findViewById(R.id.fasElementPopupSelectThemeCircle)).getCurrentTextColor());

        // Choosing Light stores #ffffff and changes the toolbar colour to 0xff00afff.
        themes.performItemClick(light, 1, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals("#ffffff", home.getSharedPreferences(AppConstant.SharedPreference, 0).getString("currentSelectedTheme", null));
        assertEquals(0xff00afff, ((ColorDrawable) home.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void aboutOpensThePage() throws Exception {
        MainActivity home = home();
        // The about item starts AboutUsFragment as an activity through an intent.
        shadowOf(home).clickMenuItem(R.id.action_about);
        Intent about = nextStarted(home);
        assertEquals(AboutUsFragment.class.getName(), about.getComponent().getClassName());
        AboutUsFragment screen = Robolectric.buildActivity(AboutUsFragment.class, about).setup().get();
        // Idling lets the page load and the layout run before their results are read.
        shadowOf(getMainLooper()).idle();
        WebView page = screen.findViewById(R.id.web1);
        assertEquals("https://about-page.example/MVPlayer_Aboutus.html", shadowOf(page).getLastLoadedUrl());
        // The banner gets zero height and its frame takes the rest of the window.
        assertEquals("the empty banner takes no room", 0, screen.findViewById(R.id.publisherAdView).getHeight());
        assertEquals("the page's frame has the rest", screen.getWindow().getDecorView().getHeight(), ((View) page.getParent()).getHeight());
    }
}

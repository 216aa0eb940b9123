package com.drarirel.moviesvideoplayer;

import android.content.Context;
import android.net.ConnectivityManager;

import com.drarirel.moviesvideoplayer.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void progressLineAndSizeInMegabytes() throws Exception {
        assertEquals("1.50 MB / 6.00 MB", Utils.getProgressDisplayLine(1572864, 6291456));
        File file = temp.newFile("a.mp4");
        Files.write(file.toPath(), new byte[3 * 1024 * 1024]);
        assertEquals("3.00 MB", Utils.getFileSize(file.getPath()));
    }

    @Test
    public void dateWithTheTimeForDetailsAndWithoutForTheList() throws Exception {
        File file = temp.newFile("a.mp4");
        String listDate = Utils.getFileDate(file.getPath(), 1);
        String details = Utils.getFileDate(file.getPath(), 0);
        assertTrue(details, details.startsWith(listDate + ", "));
        assertTrue(details, details.endsWith("M"));
    }

    @Test
    public void renameKeepsAnExistingFile() throws Exception {
        File a = temp.newFile("a.mp4");
        File b = temp.newFile("b.mp4");
        assertFalse(Utils.rename(a, b));
        assertTrue(a.exists());
        assertTrue(Utils.rename(a, new File(temp.getRoot(), "c.mp4")));
    }

    @Test
    public void networkIsAvailableOnlyWhenConnected() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Utils.isNetworkAvailable(context));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Utils.isNetworkAvailable(context));
    }
}

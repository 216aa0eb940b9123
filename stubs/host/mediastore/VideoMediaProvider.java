/*
 * Stand-in for the device's media provider (MediaStore), which Robolectric lacks: it does the media
 * scanner's work on the spot, listing the video files under the external storage, and deletes rows
 * by path. The start and the tests register it; on a device Android provides the real one.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class VideoMediaProvider extends ContentProvider {
    private static final Set<String> VIDEO_EXTENSIONS = Set.of("mp4", "m4v", "mkv", "webm", "3gp", "avi", "mov", "ts", "flv", "wmv");

    public static void register() {
        Robolectric.setupContentProvider(VideoMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> videos = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), videos);
        for (int i = 0; i < videos.size(); i++) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case MediaStore.Video.Media._ID:
                        row[c] = i + 1;
                        break;
                    case MediaStore.Video.Media.DATA:
                        row[c] = videos.get(i).getAbsolutePath();
                        break;
                    case MediaStore.Video.Media.DISPLAY_NAME:
                        row[c] = videos.get(i).getName();
                        break;
                    default:
                        break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void scan(File dir, List<File> videos) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                scan(file, videos);
            } else if (VIDEO_EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1))) {
                videos.add(file);
            }
        }
    }

    /**
     * Takes "_data=?" with the path: as on a device, deleting the row deletes the file.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!(MediaStore.Video.Media.DATA + "=?").equals(selection)) {
            throw new UnsupportedOperationException("selection " + selection);
        }
        return new File(selectionArgs[0]).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

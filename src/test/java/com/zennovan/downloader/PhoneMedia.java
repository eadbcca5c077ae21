/*
 * A content provider for the tests, registered under authority media, that answers each query with
 * at most one row built from a static map keyed by file path. Tests call install to clear the map
 * and register the provider, call know once for each file, then run code that queries the media
 * store. Inserts, updates and deletes change nothing and report no result.
 */
package com.zennovan.downloader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's media store for authority "media" (Robolectric's own can't index a file by its
 * path): a query for _data=? answers with the size and duration put here for that file.
 */
public class PhoneMedia extends ContentProvider {

    /**
     * Maps a path to {size in bytes, duration in ms}. It is static so that know and the provider
     * instance Robolectric creates read the same map.
     */
    private static final Map<String, long[]> KNOWN = new HashMap<>();

    public static void install() {
        KNOWN.clear();
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
    }

    public static void know(File file, long size, long durationMs) {
        KNOWN.put(file.getPath(), new long[] {size, durationMs});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // The uri and the selection text are ignored; only the first selection argument is read,
        // and it is taken as the file path.
        long[] known = KNOWN.get(args[0]);
        if (known != null) {
            // The cursor's columns come from the caller's projection, and MatrixCursor drops
            // values for columns not in it. An unknown path yields an empty cursor.
            cursor.newRow().add(Media._ID, 1).add(Media.DATA, args[0]).add(Media.SIZE, known[0])
                    .add(Media.DURATION, known[1]);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}

/*
 * Lets album screens find pictures in tests. install prepares the card and registers the provider,
 * and picture writes image files onto the card. query rebuilds its cursor from a full walk of the
 * card on every call and keeps no state in between, so files written or touched after install
 * still appear.
 */
package com.torbero.superpower;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Stand-in for the device's media store, which Robolectric has none of (a query for pictures answers null there, so
 * the album screens list nothing): {@link #install} mounts the SD card, with free space, and registers this provider,
 * which answers an image query with the picture files on the card, newest first, each in the bucket of its folder.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * These are the columns used when a query passes no projection.
     */
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED};

    public static void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the card's directory a total of 1<<20 blocks, of which 1<<19 are free and 1<<19
        // available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Registering under MediaStore.AUTHORITY sends content-resolver queries for media URIs to
        // this provider.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
    }

    /** A PNG of one colour at path on the SD card (needs native graphics). */
    public static File picture(String path, int width, int height, int color) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates folders such as DCIM/Camera so the output stream can open the file.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> pictures = new ArrayList<>();
        // The uri, selection, arguments and sort order are all ignored. Every query lists all
        // pictures on the card.
        collect(Environment.getExternalStorageDirectory(), pictures);
        // Newest first by lastModified. Ties keep the walk order, because List.sort is stable.
        pictures.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        // A given projection is honoured column by column, in its own order.
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < pictures.size(); i++) {
            File picture = pictures.get(i);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                // DATE_MODIFIED is given in seconds. Any other column, _ID included, gets the
                // 1-based row index, so the newest picture has id 1.
                switch (columns[c]) {
                    case MediaStore.Images.Media.DATA: row[c] = picture.getPath(); break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = picture.getParentFile().getName(); break;
                    case MediaStore.Images.Media.SIZE: row[c] = picture.length(); break;
                    case MediaStore.Images.Media.DATE_MODIFIED: row[c] = picture.lastModified() / 1000; break;
                    default: row[c] = i + 1;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File dir, List<File> pictures) {
        File[] files = dir.listFiles();
        // listFiles returns null for a directory it cannot read, and the null check then ends the
        // loop.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                collect(files[i], pictures);
            } else if (files[i].getName().toLowerCase().matches(".*\\.(png|jpe?g|gif)")) {
                pictures.add(files[i]);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // Only query gives real answers. The other operations return null or 0.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

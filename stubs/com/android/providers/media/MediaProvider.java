/*
 * Stand-in for the device's media store (com.android.providers.media.MediaProvider, authority
 * "media") as it was before Android 10: rows keep their "_data" path, and inserts, queries,
 * updates and deletes may name it. Robolectric's own handling refuses that column, so the tests
 * and the app's start register this one in its place:
 *     Robolectric.setupContentProvider(MediaProvider.class, "media");
 * Each table (e.g. content://media/external/video/media) is an SQLite table made on first use; a
 * trailing number in the uri selects that row's _id; columns a caller inserts are added as needed.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    /** Table of a uri: its path without a trailing row id, e.g. external_video_media. */
    private String table(Uri uri) {
        List<String> segments = new ArrayList<>(uri.getPathSegments());
        if (!segments.isEmpty() && TextUtils.isDigitsOnly(segments.get(segments.size() - 1))) {
            segments.remove(segments.size() - 1);
        }
        String name = TextUtils.join("_", segments).replaceAll("[^A-Za-z0-9_]", "_");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _data TEXT, _display_name TEXT, title TEXT, _size INTEGER, mime_type TEXT,"
                + " duration INTEGER, date_added INTEGER, date_modified INTEGER, mini_thumb_magic INTEGER,"
                + " artist TEXT, album TEXT)");
        return name;
    }

    /** The caller's selection, narrowed to the row id the uri names, if any. */
    private String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !TextUtils.isDigitsOnly(last)) return selection;
        String byId = "_id=" + last;
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    private void addMissingColumns(String table, ContentValues values) {
        Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            for (String key : values.keySet()) {
                if (c.getColumnIndex(key) < 0) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key.replace("\"", "") + "\"");
                }
            }
        } finally {
            c.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey("date_added")) row.put("date_added", now);
        if (!row.containsKey("date_modified")) row.put("date_modified", now);
        addMissingColumns(table, row);
        long id = db.insert(table, null, row);
        if (id < 0) return null;
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        addMissingColumns(table, values);
        return db.update(table, values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

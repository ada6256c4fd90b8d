package org.alrerio.renotify;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The host's part in tests: a system provider (call log, SMS, MMS) as one SQLite table, named by
 * the URI's first path segment.
 */
class TableProvider extends ContentProvider {
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    TableProvider(String createTable) {
        db.execSQL(createTable);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db.insert(uri.getPathSegments().get(0), null, values);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

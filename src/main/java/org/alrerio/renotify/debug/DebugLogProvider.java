/*
 * Serves one virtual text file through a content URI. query reports its name with an unknown size,
 * getType reports plain text, and openFile streams the content through a pipe that LogPipeWriter
 * fills on a separate thread. insert, update and delete change nothing. The matcher is filled in
 * onCreate, so every lookup depends on that having run first.
 */
package org.alrerio.renotify.debug;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;

public class DebugLogProvider extends ContentProvider {

    private static final int DEBUG_LOG = 0;

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        // Only the exact path debug.log under this authority matches; any other URI gives
        // NO_MATCH, so query and getType return null and openFile throws.
        uriMatcher.addURI("org.alrerio.renotify.debuglog", "debug.log", DEBUG_LOG);
        return true;
    }

    @Override
    protected boolean isTemporary() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        MatrixCursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case DEBUG_LOG: {
                cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
                // The size is null because the pipe's length is unknown until logcat finishes.
                cursor.addRow(new Object[] { uri.getLastPathSegment(), null });
                break;
            }
        }

        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        switch (uriMatcher.match(uri)) {
            case DEBUG_LOG: {
                // Returns the read end at once while the writer fills the write end in the
                // background; closing that end marks end of file.
                return openPipeHelper(uri, "text/plain", null, null, new LogPipeWriter(this));
            }

            default: {
                throw new FileNotFoundException();
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        String type = null;

        switch (uriMatcher.match(uri)) {
            case DEBUG_LOG: {
                type = "text/plain";
                break;
            }
        }

        return type;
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

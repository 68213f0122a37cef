/*
 * Wraps an Android Cursor. Callers loop while next() is true, read columns by index, then call
 * dispose.
 */
package org.welnovel.SQLite;

import android.database.Cursor;

/**
 * Rows of a query, read column by column (from 0) after each next().
 */
public class SQLiteCursor {

    private final Cursor cursor;

    SQLiteCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * The cursor begins before the first row, so the first call moves to row 0. It returns false
     * once past the last row, or at once for an empty result.
     */
    public boolean next() {
        return cursor.moveToNext();
    }

    public int intValue(int column) {
        return cursor.getInt(column);
    }

    public long longValue(int column) {
        return cursor.getLong(column);
    }

    public String stringValue(int column) {
        return cursor.getString(column);
    }

    public byte[] byteArrayValue(int column) {
        return cursor.getBlob(column);
    }

    public boolean isNull(int column) {
        return cursor.isNull(column);
    }

    public void dispose() {
        cursor.close();
    }
}

/*
 * Wraps a compiled SQLiteStatement. Callers bind values, run step or stepThis, then call requery
 * to reuse it with fresh values, and call dispose when done.
 */
package org.welnovel.SQLite;

import android.database.sqlite.SQLiteStatement;

/**
 * A compiled statement whose values are bound by index (from 1) before each step.
 */
public class SQLitePreparedStatement {

    private final SQLiteStatement statement;

    SQLitePreparedStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    /**
     * Only clears the bindings and does not re-run the statement; any index left unbound
     * afterwards runs as NULL.
     */
    public void requery() {
        statement.clearBindings();
    }

    /**
     * SQLite keeps integers as 64-bit, so an int is bound through bindLong.
     */
    public void bindInteger(int index, int value) {
        statement.bindLong(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindByteArray(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void step() {
        statement.execute();
    }

    /**
     * Same as step but returns this, so a call such as stepThis().dispose() chains.
     */
    public SQLitePreparedStatement stepThis() {
        statement.execute();
        return this;
    }

    public void dispose() {
        statement.close();
    }
}

package org.welnovel.SQLite;

import android.database.sqlite.SQLiteStatement;

import java.io.File;

/**
 * The storage database of one account: a thin layer over android.database.sqlite that gives
 * prepared statements and cursors the calls the storage code makes on them.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(File file) {
        db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    public SQLitePreparedStatement executeFast(String sql) {
        SQLiteStatement statement = db.compileStatement(sql);
        return new SQLitePreparedStatement(statement);
    }

    public SQLiteCursor queryFinalized(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int a = 0; a < args.length; a++) {
            values[a] = String.valueOf(args[a]);
        }
        return new SQLiteCursor(db.rawQuery(sql, values));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void commitTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void close() {
        db.close();
    }
}

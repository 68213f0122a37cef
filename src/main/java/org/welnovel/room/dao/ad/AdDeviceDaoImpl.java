/*
 * Stores and reads the ad_device table through Room. insert writes any number of AdDevice rows
 * with insert-or-replace inside one transaction. getDevice maps the first row of an unfiltered,
 * unordered select into an AdDevice, or returns null when the table is empty.
 */
package org.welnovel.room.dao.ad;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.AdDevice;

import java.util.Collections;
import java.util.List;

public final class AdDeviceDaoImpl implements AdDeviceDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<AdDevice> insertionAdapter;

    public AdDeviceDaoImpl(@NonNull final RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<AdDevice>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // nullif(?, 0) writes NULL instead of an id of 0; OR REPLACE overwrites a row that
                // conflicts on a unique key.
                return "INSERT OR REPLACE INTO `ad_device` (`uuid`,`id`) VALUES (?,nullif(?, 0))";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final AdDevice entity) {
                // uuid may be null and is then bound as SQL NULL.
                if (entity.getUuid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getUuid());
                }
                statement.bindLong(2, entity.getId());
            }
        };
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final AdDevice... adDevice) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // All the given devices are written in one transaction, so one failure rolls back the
            // whole batch.
            insertionAdapter.insert(adDevice);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public AdDevice getDevice() {
        // The query has no WHERE and no ORDER BY, so when several rows exist, the row returned is
        // whichever SQLite yields first.
        final String _sql = "SELECT * FROM ad_device";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final AdDevice _result;
            // Only the first row is mapped; an empty table yields null.
            if (_cursor.moveToFirst()) {
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _result = new AdDevice(_tmpUuid);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}

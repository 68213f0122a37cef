/*
 * Reads and writes rows of the ad_detail table through Room, keyed by intro_hash. The constructor
 * prepares one insert-or-replace adapter and three shared UPDATE statements, each setting one
 * close-time column; these are reused across calls through acquire and release. getByIntroHash
 * maps the first matching row to an AdDetail. Each write runs in its own transaction, which
 * commits only when the statement finishes without throwing. Every method first asserts that it is
 * not running inside a suspending transaction.
 */
package org.welnovel.room.dao.ad;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.AdDetail;

import java.util.Collections;
import java.util.List;

public final class AdDetailDaoImpl implements AdDetailDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<AdDetail> insertionAdapter;
    private final SharedSQLiteStatement closeChatAdTimeUpdate;
    private final SharedSQLiteStatement closeTimeLineAdTimeUpdate;
    private final SharedSQLiteStatement closeNearbyAdTimeUpdate;

    public AdDetailDaoImpl(@NonNull final RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<AdDetail>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // nullif(?, 0) stores NULL rather than 0 in id, so an entity whose id is still 0
                // is never written with id 0. OR REPLACE makes a row that conflicts on a unique
                // key overwrite the old row instead of failing.
                return "INSERT OR REPLACE INTO `ad_detail` (`intro_hash`,`detail`,`closeChatAdTime`,`closeTimeLineAdTime`,`closeNearbyAdTime`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final AdDetail entity) {
                // Binding positions follow the column list: 1 to 5 are the data columns, and 6
                // feeds the nullif for id.
                statement.bindLong(1, entity.getIntroHash());
                // detail is a nullable blob, so a null array is bound as SQL NULL rather than
                // passed to bindBlob.
                if (entity.getDetail() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, entity.getDetail());
                }
                statement.bindLong(3, entity.getCloseChatAdTime());
                statement.bindLong(4, entity.getCloseTimeLineAdTime());
                statement.bindLong(5, entity.getCloseNearbyAdTime());
                statement.bindLong(6, entity.getId());
            }
        };
        this.closeChatAdTimeUpdate = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Updates every row with the given intro_hash. If no row matches, nothing changes
                // and no error is raised.
                return "UPDATE ad_detail SET closeChatAdTime = ? WHERE intro_hash = ?";
            }
        };
        this.closeTimeLineAdTimeUpdate = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                return "UPDATE ad_detail SET closeTimeLineAdTime = ? WHERE intro_hash = ?";
            }
        };
        this.closeNearbyAdTimeUpdate = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                return "UPDATE ad_detail SET closeNearbyAdTime = ? WHERE intro_hash = ?";
            }
        };
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        // No type converters are needed because every mapped column is an int, a long, a String or
        // a byte array.
        return Collections.emptyList();
    }

    @Override
    public AdDetail getByIntroHash(final int introHash) {
        final String _sql = "SELECT * FROM ad_detail WHERE intro_hash = ?";
        // The query object is taken from Room's pool sized for one argument and is returned to the
        // pool in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, introHash);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // getColumnIndexOrThrow throws if the table lacks the column, so a schema mismatch
            // fails here rather than reading a wrong column.
            final int _cursorIndexOfIntroHash = CursorUtil.getColumnIndexOrThrow(_cursor, "intro_hash");
            final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
            final int _cursorIndexOfCloseChatAdTime = CursorUtil.getColumnIndexOrThrow(_cursor, "closeChatAdTime");
            final int _cursorIndexOfCloseTimeLineAdTime = CursorUtil.getColumnIndexOrThrow(_cursor, "closeTimeLineAdTime");
            final int _cursorIndexOfCloseNearbyAdTime = CursorUtil.getColumnIndexOrThrow(_cursor, "closeNearbyAdTime");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final AdDetail _result;
            // Only the first row is mapped; further rows with the same intro_hash are ignored, and
            // no row at all yields null.
            if (_cursor.moveToFirst()) {
                final int _tmpIntroHash;
                _tmpIntroHash = _cursor.getInt(_cursorIndexOfIntroHash);
                final byte[] _tmpDetail;
                if (_cursor.isNull(_cursorIndexOfDetail)) {
                    _tmpDetail = null;
                } else {
                    _tmpDetail = _cursor.getBlob(_cursorIndexOfDetail);
                }
                final long _tmpCloseChatAdTime;
                _tmpCloseChatAdTime = _cursor.getLong(_cursorIndexOfCloseChatAdTime);
                final long _tmpCloseTimeLineAdTime;
                _tmpCloseTimeLineAdTime = _cursor.getLong(_cursorIndexOfCloseTimeLineAdTime);
                final long _tmpCloseNearbyAdTime;
                _tmpCloseNearbyAdTime = _cursor.getLong(_cursorIndexOfCloseNearbyAdTime);
                // id is not a constructor argument, so it is read and applied through setId after
                // the object is built.
                _result = new AdDetail(_tmpIntroHash,_tmpDetail,_tmpCloseChatAdTime,_tmpCloseTimeLineAdTime,_tmpCloseNearbyAdTime);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed and the statement released even when mapping throws. The
            // statement must not be used after release.
            _statement.release();
        }
    }

    @Override
    public void insert(final AdDetail adDetail) {
        db.assertNotSuspendingTransaction();
        // If insert throws, setTransactionSuccessful is skipped, and endTransaction then rolls the
        // insert back.
        db.beginTransaction();
        try {
            insertionAdapter.insert(adDetail);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateCloseChatAdTime(final int introHash, final long time) {
        db.assertNotSuspendingTransaction();
        // Borrows the shared prepared statement. The outer finally returns it even if the
        // transaction fails, so later calls can reuse it.
        final SupportSQLiteStatement _stmt = closeChatAdTimeUpdate.acquire();
        int _argIndex = 1;
        // time is bound to the first placeholder and introHash to the second, matching the order
        // of SET and WHERE in the SQL.
        _stmt.bindLong(_argIndex, time);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, introHash);
        try {
            db.beginTransaction();
            try {
                // The affected row count returned here is discarded, so callers cannot tell
                // whether any row matched.
                _stmt.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeChatAdTimeUpdate.release(_stmt);
        }
    }

    @Override
    public void updateCloseTimeLineAdTime(final int introHash, final long time) {
        db.assertNotSuspendingTransaction();
        // Follows the same acquire, bind, transaction and release sequence as
        // updateCloseChatAdTime, but sets closeTimeLineAdTime.
        final SupportSQLiteStatement _stmt = closeTimeLineAdTimeUpdate.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, time);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, introHash);
        try {
            db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeTimeLineAdTimeUpdate.release(_stmt);
        }
    }

    @Override
    public void updateCloseNearbyAdTime(final int introHash, final long time) {
        db.assertNotSuspendingTransaction();
        // Follows the same sequence again, for closeNearbyAdTime.
        final SupportSQLiteStatement _stmt = closeNearbyAdTimeUpdate.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, time);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, introHash);
        try {
            db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeNearbyAdTimeUpdate.release(_stmt);
        }
    }
}

/*
 * Stores and looks up rows of the ad_intro table through Room. insert writes one AdIntro with
 * insert-or-replace in its own transaction. getLatestByUid returns the newest row for a uid by id,
 * and getByUidAndHash returns the first row matching both hash and uid. Both lookups map a row the
 * same way, with id applied after construction, and return null when nothing matches.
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

import entity.AdIntro;

import java.util.Collections;
import java.util.List;

public final class AdIntroDaoImpl implements AdIntroDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<AdIntro> insertionAdapter;

    public AdIntroDaoImpl(@NonNull final RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<AdIntro>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // nullif(?, 0) stores NULL instead of an id of 0; OR REPLACE overwrites a row that
                // conflicts on a unique key rather than failing.
                return "INSERT OR REPLACE INTO `ad_intro` (`intro`,`hash`,`uid`,`id`) VALUES (?,?,?,nullif(?, 0))";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final AdIntro entity) {
                // intro may be null and is then bound as SQL NULL.
                if (entity.getIntro() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getIntro());
                }
                statement.bindLong(2, entity.getHash());
                statement.bindLong(3, entity.getUid());
                statement.bindLong(4, entity.getId());
            }
        };
    }

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final AdIntro adIntroTable) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // The insert commits only if it does not throw; otherwise endTransaction rolls it
            // back.
            insertionAdapter.insert(adIntroTable);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public AdIntro getLatestByUid(final int uid) {
        // LIMIT 0,1 means offset 0 and count 1, so after sorting by id descending the row with the
        // highest id wins. For example, rows with ids 3 and 7 for uid 5 return id 7.
        final String _sql = "SELECT * FROM ad_intro WHERE uid = ? ORDER BY id DESC LIMIT 0,1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uid);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final AdIntro _result;
            // An absent uid yields null rather than an empty object.
            if (_cursor.moveToFirst()) {
                final String _tmpIntro;
                if (_cursor.isNull(_cursorIndexOfIntro)) {
                    _tmpIntro = null;
                } else {
                    _tmpIntro = _cursor.getString(_cursorIndexOfIntro);
                }
                final int _tmpHash;
                _tmpHash = _cursor.getInt(_cursorIndexOfHash);
                final int _tmpUid;
                _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                // The constructor takes intro, hash and uid; id is read separately and applied
                // through setId.
                _result = new AdIntro(_tmpIntro,_tmpHash,_tmpUid);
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

    @Override
    public AdIntro getByUidAndHash(final int uid, final int hash) {
        // hash is the first placeholder and uid the second, the reverse of the method's parameter
        // order, so the bind calls below follow the SQL, not the signature.
        final String _sql = "SELECT * FROM ad_intro WHERE hash = ? AND uid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, hash);
        _argIndex = 2;
        _statement.bindLong(_argIndex, uid);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final AdIntro _result;
            // Only the first matching row is mapped, in an order the query leaves unspecified; no
            // match yields null.
            if (_cursor.moveToFirst()) {
                final String _tmpIntro;
                if (_cursor.isNull(_cursorIndexOfIntro)) {
                    _tmpIntro = null;
                } else {
                    _tmpIntro = _cursor.getString(_cursorIndexOfIntro);
                }
                final int _tmpHash;
                _tmpHash = _cursor.getInt(_cursorIndexOfHash);
                final int _tmpUid;
                _tmpUid = _cursor.getInt(_cursorIndexOfUid);
                _result = new AdIntro(_tmpIntro,_tmpHash,_tmpUid);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor and the pooled query are released even when mapping throws.
            _statement.release();
        }
    }
}

/*
 * Supplies the Room plumbing behind AdDatabase. createOpenHelper declares the schema at version 1
 * and gives SQLite a callback that creates or drops the three tables. createInvalidationTracker
 * registers the same three tables for change notices. clearAllTables empties them in one
 * transaction. Each DAO accessor builds its implementation on first request and returns that same
 * object afterwards. The table names appear in four places (create, drop, tracker, clear), so a
 * new or renamed table must be changed in all of them.
 */
package org.welnovel.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import org.welnovel.room.dao.ad.AdDetailDao;
import org.welnovel.room.dao.ad.AdDetailDaoImpl;
import org.welnovel.room.dao.ad.AdDeviceDao;
import org.welnovel.room.dao.ad.AdDeviceDaoImpl;
import org.welnovel.room.dao.ad.AdIntroDao;
import org.welnovel.room.dao.ad.AdIntroDaoImpl;

/**
 * AdDatabase as Room builds it (Room.databaseBuilder finds this class by its name): the three
 * tables the DAOs read and write, made when the database is first opened.
 */
public final class AdDatabase_Impl extends AdDatabase {

    /**
     * Each field starts null and is set once under the database's lock, so every caller shares one
     * DAO object per table.
     */
    private volatile AdDetailDao adDetailDao;
    private volatile AdDeviceDao adDeviceDao;
    private volatile AdIntroDao adIntroDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // The 1 is the schema version and must match the version in AdDatabase's @Database
        // annotation. The two "ad_database_1" strings are the identity and legacy hashes that
        // RoomOpenHelper records in the file and compares when it opens it.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // Column names and types must match the entity classes, since the DAOs' SQL
                // filters on these columns (intro_hash, uid, hash). IF NOT EXISTS keeps a repeated
                // create from failing.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ad_detail` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `intro_hash` INTEGER NOT NULL, `detail` BLOB, `closeChatAdTime` INTEGER NOT NULL, `closeTimeLineAdTime` INTEGER NOT NULL, `closeNearbyAdTime` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `ad_device` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `ad_intro` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `intro` TEXT, `hash` INTEGER NOT NULL, `uid` INTEGER NOT NULL)");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                // Removes every table this database declares, so a later createAllTables starts
                // from empty.
                db.execSQL("DROP TABLE IF EXISTS `ad_detail`");
                db.execSQL("DROP TABLE IF EXISTS `ad_device`");
                db.execSQL("DROP TABLE IF EXISTS `ad_intro`");
            }

            // Nothing to seed when the file is first created.
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // Stores the opened connection in the base class and starts change tracking on it,
                // before any DAO query runs.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "ad_database_1", "ad_database_1");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only these three table names are watched; a table missing here would never notify
        // observers of changes.
        return new InvalidationTracker(this, "ad_detail", "ad_device", "ad_intro");
    }

    @Override
    public void clearAllTables() {
        // getWritableDatabase opens the file if it is not open yet. DELETE removes the rows but
        // not SQLite's AUTOINCREMENT counters, so new rows keep counting up from the old highest
        // id.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `ad_detail`");
            db.execSQL("DELETE FROM `ad_device`");
            db.execSQL("DELETE FROM `ad_intro`");
            setTransactionSuccessful();
        } finally {
            // Because endTransaction runs in finally, a failing DELETE skips
            // setTransactionSuccessful, and all three deletes roll back together.
            endTransaction();
        }
    }

    @Override
    public AdDetailDao adDetailDao() {
        // Same double-checked creation as the other two accessors: the unlocked check keeps later
        // calls cheap, and the locked one prevents building two DAOs.
        if (adDetailDao == null) {
            synchronized (this) {
                if (adDetailDao == null) {
                    adDetailDao = new AdDetailDaoImpl(this);
                }
            }
        }
        return adDetailDao;
    }

    @Override
    public AdDeviceDao adDeviceDao() {
        if (adDeviceDao == null) {
            synchronized (this) {
                if (adDeviceDao == null) {
                    adDeviceDao = new AdDeviceDaoImpl(this);
                }
            }
        }
        return adDeviceDao;
    }

    @Override
    public AdIntroDao adIntroDao() {
        if (adIntroDao == null) {
            synchronized (this) {
                if (adIntroDao == null) {
                    adIntroDao = new AdIntroDaoImpl(this);
                }
            }
        }
        return adIntroDao;
    }
}

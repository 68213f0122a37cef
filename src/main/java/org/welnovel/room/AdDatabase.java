/*
 * Holds a single Room database per process, stored in the file "ad.db", with tables for ad
 * details, this device's record and ad intros. Callers get it through getInstance and reach the
 * tables only through the three DAO accessors.
 */
package org.welnovel.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import entity.AdDetail;
import entity.AdDevice;
import entity.AdIntro;

import org.welnovel.room.dao.ad.AdDetailDao;
import org.welnovel.room.dao.ad.AdDeviceDao;
import org.welnovel.room.dao.ad.AdIntroDao;

/** The ads kept on this device (Room): the device's id with the ad service, the intros served and their details. */
@Database(entities = {AdDetail.class, AdDevice.class, AdIntro.class}, version = 1, exportSchema = false)
public abstract class AdDatabase extends RoomDatabase {

    // Volatile, so a thread that skips the lock still sees a fully built database that another
    // thread stored.
    private static volatile AdDatabase instance;

    public static AdDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AdDatabase.class) {
                if (instance == null) {
                    // Built from the application context so the database does not keep the passed
                    // activity or service alive. The second null check inside the lock stops two
                    // threads that both saw null from building two databases.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AdDatabase.class, "ad.db").build();
                }
            }
        }
        return instance;
    }

    public abstract AdDetailDao adDetailDao();

    public abstract AdDeviceDao adDeviceDao();

    public abstract AdIntroDao adIntroDao();
}

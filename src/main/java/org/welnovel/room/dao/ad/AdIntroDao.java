/*
 * Stores the ad intros served to each user and looks them up by user id, either the newest one or
 * the one with a given hash.
 */
package org.welnovel.room.dao.ad;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import entity.AdIntro;

/** The ad intros (what the ad service served) each user received. */
@Dao
public interface AdIntroDao {

    /**
     * REPLACE deletes a row with the same primary key id and inserts this one, rather than
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AdIntro adIntroTable);

    /**
     * Ordering by id descending and taking the first row gives the intro inserted last for that
     * user; Room returns null when the user has none.
     */
    @Query("SELECT * FROM ad_intro WHERE uid = ? ORDER BY id DESC LIMIT 0,1")
    AdIntro getLatestByUid(int uid);

    /**
     * When several rows share this uid and hash, Room returns the first one the query yields.
     */
    @Query("SELECT * FROM ad_intro WHERE uid = ? AND hash = ?")
    AdIntro getByUidAndHash(int uid, int hash);
}

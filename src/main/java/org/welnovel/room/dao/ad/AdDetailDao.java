package org.welnovel.room.dao.ad;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import entity.AdDetail;

/** The ad details kept on this device, by their intro's hash, with when the user closed them where. */
@Dao
public interface AdDetailDao {

    @Query("SELECT * FROM ad_detail WHERE intro_hash = ?")
    AdDetail getByIntroHash(int introHash);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AdDetail adDetail);

    @Query("UPDATE ad_detail SET closeChatAdTime = :time WHERE intro_hash = :introHash")
    void updateCloseChatAdTime(int introHash, long time);

    @Query("UPDATE ad_detail SET closeTimeLineAdTime = :time WHERE intro_hash = :introHash")
    void updateCloseTimeLineAdTime(int introHash, long time);

    @Query("UPDATE ad_detail SET closeNearbyAdTime = :time WHERE intro_hash = :introHash")
    void updateCloseNearbyAdTime(int introHash, long time);
}

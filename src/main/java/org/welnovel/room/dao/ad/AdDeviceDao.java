package org.welnovel.room.dao.ad;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import entity.AdDevice;

/** The id this install has with the ad service. */
@Dao
public interface AdDeviceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AdDevice... adDevice);

    @Query("SELECT * FROM ad_device")
    AdDevice getDevice();
}

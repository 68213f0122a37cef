package entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The device id the ad service knows this install by.
 */
@Entity(tableName = "ad_device")
public class AdDevice {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private final String uuid;

    public AdDevice(String uuid) {
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }
}

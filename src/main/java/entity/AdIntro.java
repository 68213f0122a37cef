package entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The stored ad intro a user received, with its hash (the key of its detail).
 */
@Entity(tableName = "ad_intro")
public class AdIntro {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private final String intro;
    private final int hash;
    private final int uid;

    public AdIntro(String intro, int hash, int uid) {
        this.intro = intro;
        this.hash = hash;
        this.uid = uid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIntro() {
        return intro;
    }

    public int getHash() {
        return hash;
    }

    public int getUid() {
        return uid;
    }
}

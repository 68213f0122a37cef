/*
 * A Room row holding one ad campaign's detail bytes, found by the hash of its intro, with the
 * times the user last closed that ad in chats, the timeline and nearby. Room builds rows through
 * the constructor and sets the generated id with setId.
 */
package entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The stored detail of an ad campaign (keyed by its intro's hash) and when the user last closed
 * it in chats, the timeline and nearby.
 */
@Entity(tableName = "ad_detail")
public class AdDetail {

    /**
     * With autoGenerate, an id of 0 on insert lets SQLite assign the next one.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    @ColumnInfo(name = "intro_hash")
    private final int introHash;
    private final byte[] detail;
    private final long closeChatAdTime;
    private final long closeTimeLineAdTime;
    private final long closeNearbyAdTime;

    public AdDetail(int introHash, byte[] detail, long closeChatAdTime, long closeTimeLineAdTime, long closeNearbyAdTime) {
        this.introHash = introHash;
        this.detail = detail;
        this.closeChatAdTime = closeChatAdTime;
        this.closeTimeLineAdTime = closeTimeLineAdTime;
        this.closeNearbyAdTime = closeNearbyAdTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIntroHash() {
        return introHash;
    }

    public byte[] getDetail() {
        return detail;
    }

    public long getCloseChatAdTime() {
        return closeChatAdTime;
    }

    public long getCloseTimeLineAdTime() {
        return closeTimeLineAdTime;
    }

    public long getCloseNearbyAdTime() {
        return closeNearbyAdTime;
    }
}

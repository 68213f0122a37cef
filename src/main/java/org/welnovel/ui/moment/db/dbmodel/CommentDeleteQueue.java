package org.welnovel.ui.moment.db.dbmodel;

import org.litepal.crud.LitePalSupport;

/**
 * A comment or vote (aid) of a moment (mid, of mUid) taken back here and not yet on the server:
 * type 1 a comment, 2 a like, 3 a dislike; taskId is the comment's own.
 */
public class CommentDeleteQueue extends LitePalSupport {

    private long mid;
    private long aid;
    private long mUid;
    private int type;
    private String taskId = "";

    public CommentDeleteQueue() {
    }

    public CommentDeleteQueue(long mid, long aid, long mUid, int type, String taskId) {
        this.mid = mid;
        this.aid = aid;
        this.mUid = mUid;
        this.type = type;
        this.taskId = taskId;
    }

    public long getMid() {
        return mid;
    }

    public long getAid() {
        return aid;
    }

    public long getMUid() {
        return mUid;
    }

    public int getType() {
        return type;
    }

    public String getTaskId() {
        return taskId;
    }
}

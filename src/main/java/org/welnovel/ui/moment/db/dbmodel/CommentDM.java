/*
 * A LitePal row for one comment or vote, with plain accessors and no checks on any set. MomentDM
 * sorts a moment's comments by commentType and operation, so an entry with any other commentType
 * stays in getComments but drops out of every filtered list there.
 */
package org.welnovel.ui.moment.db.dbmodel;

import org.litepal.crud.LitePalSupport;

/**
 * A comment on a moment (commentType 1) or a vote (commentType 2: operation 1 up, 2 down), with
 * its sender, the user it answers, and whether the server has it yet (isPublish).
 */
public class CommentDM extends LitePalSupport {

    /**
     * Only read here: this class has no setter for it.
     */
    private long id;
    private long aid;
    private long mid;
    private int mUid;
    private int uid;
    private int toUid;
    /**
     * MomentDM reads 1 as a text comment and 2 as a vote; nothing stops other values being set.
     */
    private int commentType;
    /**
     * Counted only when commentType is 2: 1 goes to MomentDM.upvoteList, 2 to downvoteList.
     */
    private int operation;
    private String content;
    private String taskId;
    private int createTime;
    /**
     * False until setPublish(true); MomentDatabase.handleUpgrade deletes only the rows where it is
     * true.
     */
    private boolean isPublish;

    public long getId() {
        return id;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public int getMUid() {
        return mUid;
    }

    public void setMUid(int mUid) {
        this.mUid = mUid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setToUid(int toUid) {
        this.toUid = toUid;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getUid() {
        return uid;
    }

    public int getToUid() {
        return toUid;
    }

    public int getCommentType() {
        return commentType;
    }

    public int getOperation() {
        return operation;
    }

    public String getContent() {
        return content;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public boolean isPublish() {
        return isPublish;
    }

    public void setPublish(boolean publish) {
        isPublish = publish;
    }
}

package srv.comment;

/**
 * A notification of a comment (msgType 1, its text) or a vote (msgType 2, subType 1 up, 2 down) on
 * a moment (mid, of uid) by the user userId; deleted once it was taken back. It carries what the
 * list shows of the moment: its content type (0 a picture, 3 a recording, 5 a video, the
 * composer's other types), the picture or file key and the file's name. createTime is when it
 * happened (the list sorts by it and shows it), sourceId the id of its source; msgSeq orders the
 * user's notifications; aid is the comment's; isOwner: the moment is the user's own.
 */
public class CommentMsgInfo {

    public long msgSeq;
    public long aid;
    public long mid;
    public int uid;
    public int userId;
    public int msgType;
    public int subType;
    public String content = "";
    public int contentType;
    public String imageUrl = "";
    public String fileUrl = "";
    public String fileSize = "";
    public int sourceId;
    public int createTime;
    public boolean deleted;
    public boolean isOwner;
    public boolean read;

    public long getMsgSeq() {
        return msgSeq;
    }

    public long getMid() {
        return mid;
    }

    public int getUid() {
        return uid;
    }

    public int getUserId() {
        return userId;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getSubType() {
        return subType;
    }

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getCreateTime() {
        return createTime;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isOwner() {
        return isOwner;
    }
}

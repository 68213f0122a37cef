package srv.comment;

/**
 * Takes back a comment or vote (by its aid) of a moment (mid, of the user mUid); type 1 a comment,
 * 2 a like, 3 a dislike. uid is the user asking.
 */
public class DeleteCommentRequest {

    private long mid;
    private long aid;
    private int mUid;
    private int uid;
    private int type;

    public DeleteCommentRequest() {
    }

    public DeleteCommentRequest(long mid, long aid, int mUid, int uid, int type) {
        this.mid = mid;
        this.aid = aid;
        this.mUid = mUid;
        this.uid = uid;
        this.type = type;
    }

    public long getMid() {
        return mid;
    }

    public long getAid() {
        return aid;
    }

    public int getMUid() {
        return mUid;
    }

    public int getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }
}

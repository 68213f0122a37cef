package srv.operating;

/**
 * Asks accountId's view of moments: uid 0 the timeline (the moments accountId may see), else the
 * moments of uid; the page after the moment lastMid (0: the newest), count of them. With mid set,
 * that one moment.
 */
public class MomentQuery {

    private int accountId;
    private int uid;
    private long lastMid;
    private long mid;
    private int count;

    public MomentQuery() {
    }

    public MomentQuery(int accountId, int uid, long lastMid, long mid, int count) {
        this.accountId = accountId;
        this.uid = uid;
        this.lastMid = lastMid;
        this.mid = mid;
        this.count = count;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getUid() {
        return uid;
    }

    public long getLastMid() {
        return lastMid;
    }

    public long getMid() {
        return mid;
    }

    public int getCount() {
        return count;
    }
}

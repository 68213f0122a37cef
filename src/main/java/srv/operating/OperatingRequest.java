package srv.operating;

/** An operation on a moment (mid) of the user uid, asked by accountId: type 1 deletes it. */
public class OperatingRequest {

    public static final int TYPE_DELETE = 1;

    private int type;
    private long mid;
    private int uid;
    private int accountId;

    public OperatingRequest() {
    }

    public OperatingRequest(int type, long mid, int uid, int accountId) {
        this.type = type;
        this.mid = mid;
        this.uid = uid;
        this.accountId = accountId;
    }

    public int getType() {
        return type;
    }

    public long getMid() {
        return mid;
    }

    public int getUid() {
        return uid;
    }

    public int getAccountId() {
        return accountId;
    }
}

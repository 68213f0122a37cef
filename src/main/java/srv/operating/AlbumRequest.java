package srv.operating;

/** Asks for a user's latest pictures, at most count of them. */
public class AlbumRequest {

    private int uid;
    private int count;

    public AlbumRequest() {
    }

    public AlbumRequest(int uid, int count) {
        this.uid = uid;
        this.count = count;
    }

    public int getUid() {
        return uid;
    }

    public int getCount() {
        return count;
    }
}

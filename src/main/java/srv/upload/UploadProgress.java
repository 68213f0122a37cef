package srv.upload;

/** Sent back for each chunk of a streamed upload: bytes stored so far of the file, and its fid. */
public class UploadProgress {

    private String fid = "";
    private long received;

    public UploadProgress() {
    }

    public UploadProgress(String fid, long received) {
        this.fid = fid;
        this.received = received;
    }

    public String getFid() {
        return fid;
    }

    public long getReceived() {
        return received;
    }
}

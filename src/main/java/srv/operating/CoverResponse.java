package srv.operating;

/** A user's album cover: its file (empty key: none set) and when it was set. */
public class CoverResponse {

    private String fileKey = "";
    private String fileName = "";
    private int createTime;

    public CoverResponse() {
    }

    public CoverResponse(String fileKey, String fileName, int createTime) {
        this.fileKey = fileKey;
        this.fileName = fileName;
        this.createTime = createTime;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getFileName() {
        return fileName;
    }

    public int getCreateTime() {
        return createTime;
    }
}

package srv.upload;

/** A stored file's fid and the label it was uploaded under (for a label request, only the label). */
public class UploadResult {

    private String fid = "";
    private String label = "";

    public UploadResult() {
    }

    public UploadResult(String fid, String label) {
        this.fid = fid;
        this.label = label;
    }

    public String getFid() {
        return fid;
    }

    public String getLabel() {
        return label;
    }
}

package srv.upload;

/** The answer to a blocking upload request. */
public class UploadResponse {

    private UploadResult result;

    public UploadResponse() {
    }

    public UploadResponse(UploadResult result) {
        this.result = result;
    }

    public UploadResult result() {
        return result;
    }
}

package srv.download;

/** Asks for a stored file by its fid (file key); the name is the one it was stored under. */
public class DownloadRequest {

    private String fileKey = "";
    private String fileName = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getFileName() {
        return fileName;
    }

    public static class Builder {
        private String fileKey = "";
        private String fileName = "";

        public Builder setFileKey(String fileKey) {
            this.fileKey = fileKey;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public DownloadRequest build() {
            DownloadRequest request = new DownloadRequest();
            request.fileKey = fileKey;
            request.fileName = fileName;
            return request;
        }
    }
}

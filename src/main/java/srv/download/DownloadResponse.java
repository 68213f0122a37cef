package srv.download;

/**
 * One chunk of a downloaded file: its bytes in base64, the file's whole size, and the password
 * of the next chunk (empty: the chunks are not enciphered).
 */
public class DownloadResponse {

    private String data = "";
    private long size;
    private String password = "";

    public DownloadResponse() {
    }

    public DownloadResponse(String data, long size, String password) {
        this.data = data;
        this.size = size;
        this.password = password;
    }

    public String getData() {
        return data;
    }

    public long getSize() {
        return size;
    }

    public String getPassword() {
        return password;
    }
}

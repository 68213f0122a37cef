package srv.operating;

/** The answer to an operation: code 200, or another code with a message. */
public class OperatingResult {

    private int code;
    private String message = "";

    public OperatingResult() {
    }

    public OperatingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

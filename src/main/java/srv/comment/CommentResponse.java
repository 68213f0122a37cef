package srv.comment;

/** The answer of the comment service to a change: code 200, or another code with a message. */
public class CommentResponse {

    private long code;
    private String message = "";

    public CommentResponse() {
    }

    public CommentResponse(long code, String message) {
        this.code = code;
        this.message = message;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

package srv.operating;

import srv.schema.MomentResponse;

/** The answer to a send: code 200 with the stored moment, or another code with a message. */
public class SendResponse {

    private int code;
    private String msg = "";
    private MomentResponse moment;

    public SendResponse() {
    }

    public SendResponse(int code, String msg, MomentResponse moment) {
        this.code = code;
        this.msg = msg;
        this.moment = moment;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public MomentResponse getMoment() {
        return moment;
    }
}

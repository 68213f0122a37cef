package org.welnovel.ui.redpacket.jsondata;

/** Asks for the state of one red packet of a chat message (the answer is a RedPacketDetail). */
public class RedPacketCheckRequest {

    private String rpmId;

    public RedPacketCheckRequest(String rpmId) {
        this.rpmId = rpmId;
    }

    public String getRpmId() {
        return rpmId;
    }

    public String serialize() {
        return RedPacketGson.toJson(this);
    }
}

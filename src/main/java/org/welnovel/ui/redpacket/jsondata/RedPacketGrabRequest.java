package org.welnovel.ui.redpacket.jsondata;

/** Takes a share of a red packet, in the taker's name. */
public class RedPacketGrabRequest {

    private String rpmId;
    private String userName;

    public void setRpmId(String rpmId) {
        this.rpmId = rpmId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String serialize() {
        return RedPacketGson.toJson(this);
    }
}

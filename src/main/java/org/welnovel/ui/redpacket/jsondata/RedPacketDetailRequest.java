package org.welnovel.ui.redpacket.jsondata;

/** Asks for the detail of a red packet: who took what (the answer is a RedPacketDetail). */
public class RedPacketDetailRequest {

    private String dataId;

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String serialize() {
        return RedPacketGson.toJson(this);
    }
}

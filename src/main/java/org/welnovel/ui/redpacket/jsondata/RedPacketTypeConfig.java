package org.welnovel.ui.redpacket.jsondata;

import java.io.Serializable;

/** One red packet type the server allows: 2 common, 3 lucky, 4 exclusive. */
public class RedPacketTypeConfig implements Serializable {

    private int type;

    public int getType() {
        return type;
    }
}

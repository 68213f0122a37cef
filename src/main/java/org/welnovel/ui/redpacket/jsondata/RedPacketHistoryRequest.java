package org.welnovel.ui.redpacket.jsondata;

/**
 * Asks for a page of the red packets of a year: type 0 those taken, 1 those sent. Only the first
 * page (firstPage 1) carries the totals.
 */
public class RedPacketHistoryRequest {

    private int limit;
    private int offset;
    private int firstPage;
    private int year;
    private int type;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setFirstPage(int firstPage) {
        this.firstPage = firstPage;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String serialize() {
        return RedPacketGson.toJson(this);
    }
}

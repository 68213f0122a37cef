package org.welnovel.ui.moment.db.dbmodel;

import org.litepal.crud.LitePalSupport;

/**
 * A user's moments privacy as last loaded or saved: whose moments the user does not see (notView)
 * and who may not see the user's (invisible), comma separated user ids; how far back contacts see
 * the user's moments (visibleRange: 1 all, 2 half a year, 3 a month) and how much strangers see
 * (strangerView: 10 a week, 11 half a month, 12 nothing).
 */
public class SettingDM extends LitePalSupport {

    private int uid;
    private String notView = "";
    private String invisible = "";
    private int visibleRange = 1;
    private int strangerView = 10;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNotView() {
        return notView;
    }

    public void setNotView(String notView) {
        this.notView = notView;
    }

    public String getInvisible() {
        return invisible;
    }

    public void setInvisible(String invisible) {
        this.invisible = invisible;
    }

    public int getVisibleRange() {
        return visibleRange;
    }

    public void setVisibleRange(int visibleRange) {
        this.visibleRange = visibleRange;
    }

    public int getStrangerView() {
        return strangerView;
    }

    public void setStrangerView(int strangerView) {
        this.strangerView = strangerView;
    }
}

package org.welnovel.ui.moment.db.dbmodel;

import org.litepal.crud.LitePalSupport;

/**
 * A change of the user's album cover to a picture on this device, kept until the server has it:
 * changing while it is on its way.
 */
public class CoverChangeTaskDM extends LitePalSupport {

    private int uid;
    private String filePath = "";
    private boolean changing;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean getChanging() {
        return changing;
    }

    public void setChanging(boolean changing) {
        this.changing = changing;
    }
}

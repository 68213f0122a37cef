package org.welnovel.ui.moment.db.dbmodel;

import org.litepal.crud.LitePalSupport;

/** A user's album cover as last known: its file's key and name, and when it was set. */
public class CoverDM extends LitePalSupport {

    private int uid;
    private String coverKey = "";
    private String fileName = "";
    private int createTime;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getCoverKey() {
        return coverKey;
    }

    public void setCoverKey(String coverKey) {
        this.coverKey = coverKey;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }
}

package org.welnovel.ui.moment.db.dbmodel;

import org.litepal.crud.LitePalSupport;

/**
 * One of a user's latest pictures as the profile shows them: its file key (fid), name, the number
 * of files of its moment, and its file type (fType 1 a picture).
 */
public class AlbumInfo extends LitePalSupport {

    private int userId;
    private String fid = "";
    private String name = "";
    private int count;
    private int fType = 1;

    public AlbumInfo() {
    }

    public AlbumInfo(int userId, String fid, String name, int count) {
        this.userId = userId;
        this.fid = fid;
        this.name = name;
        this.count = count;
    }

    public int getUserId() {
        return userId;
    }

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getFType() {
        return fType;
    }
}

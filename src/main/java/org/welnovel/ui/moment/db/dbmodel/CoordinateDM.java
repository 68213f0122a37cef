package org.welnovel.ui.moment.db.dbmodel;

import org.litepal.crud.LitePalSupport;

/** The place a moment was posted from. */
public class CoordinateDM extends LitePalSupport {

    private String name;
    private String address;

    public CoordinateDM() {
    }

    public CoordinateDM(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}

/*
 * A LitePal row with a place's name, address and coordinates; the two-argument constructor leaves
 * lat and lng at 0.0, and the empty one also leaves name and address null.
 */
package org.welnovel.ui.moment.db.dbmodel;

import org.litepal.crud.LitePalSupport;

/** The place a moment was posted from. */
public class CoordinateDM extends LitePalSupport {

    private String name;
    private String address;
    private double lat;
    private double lng;

    public CoordinateDM() {
    }

    public CoordinateDM(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /**
     * Sets name and address through the two-argument constructor before the coordinates.
     */
    public CoordinateDM(String name, String address, double lat, double lng) {
        this(name, address);
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}

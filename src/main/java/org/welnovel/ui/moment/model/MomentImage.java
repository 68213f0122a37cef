package org.welnovel.ui.moment.model;

/** A picture of a moment's grid: the path to show, and the one to fall back on when it is empty. */
public class MomentImage {

    private final String primaryUrl;
    private final String secondaryUrl;

    public MomentImage(String primaryUrl, String secondaryUrl) {
        this.primaryUrl = primaryUrl;
        this.secondaryUrl = secondaryUrl;
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }
}

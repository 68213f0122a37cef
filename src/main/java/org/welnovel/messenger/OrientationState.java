package org.welnovel.messenger;

import ib.ExtraData;

/** The screen orientation ("landscape" or "portrait") a game page is told, and whether it is locked. */
public class OrientationState implements ExtraData {

    private String orientation;
    private boolean locked;

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}

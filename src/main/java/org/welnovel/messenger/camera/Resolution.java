package org.welnovel.messenger.camera;

/** A picture or preview size in pixels, or an aspect ratio (16 by 9). */
public class Resolution {

    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

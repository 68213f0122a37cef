package org.welnovel.messenger;

/** Where a picked sticker or GIF was shown on screen (its cell's left, top and size, in pixels). */
public class StickerPositionInfo {
    public int x;
    public int y;
    public int size;

    /** The place of a view on screen. */
    public static StickerPositionInfo of(android.view.View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        StickerPositionInfo info = new StickerPositionInfo();
        info.x = location[0];
        info.y = location[1];
        info.size = Math.min(view.getWidth(), view.getHeight());
        return info;
    }
}

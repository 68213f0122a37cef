package org.welnovel.ui.Stories.recorder;

import android.content.Context;
import android.widget.FrameLayout;

/** The panel that hangs under the stories strip and moves with it. */
public class StoryBottomSheet extends FrameLayout {

    private float offsetX;
    private float offsetY;

    public StoryBottomSheet(Context context) {
        super(context);
    }

    /** Where the strip's first cell is now: the panel lines up under it. */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        updatePosition();
    }

    public void updatePosition() {
        setTranslationX(offsetX);
        setY(offsetY);
    }
}

package org.welnovel.ui.Stories;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.welnovel.messenger.ImageReceiver;

/**
 * A story's picture as shown by image receivers: it knows the receivers it is shown in, so that a
 * change of the story redraws each of them.
 */
public abstract class StoryDrawable extends Drawable {

    private final ArrayList<ImageReceiver> receivers = new ArrayList<>();

    public void attachReceiver(ImageReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void detachReceiver(ImageReceiver receiver) {
        receivers.remove(receiver);
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        for (int a = 0; a < receivers.size(); a++) {
            receivers.get(a).invalidate();
        }
    }
}

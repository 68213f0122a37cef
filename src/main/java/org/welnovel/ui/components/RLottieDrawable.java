package org.welnovel.ui.components;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import org.welnovel.messenger.AppContextHolder;

/**
 * A Lottie animation from a raw resource drawn at a fixed size (the archive icon of the chat
 * list, animated stickers), whose layers can be recoloured by name ("Arrow.**").
 */
public class RLottieDrawable extends LottieDrawable {

    private final int width;
    private final int height;

    public RLottieDrawable(int rawRes, String name, int w, int h) {
        width = w;
        height = h;
        LottieComposition composition = LottieCompositionFactory.fromRawResSync(AppContextHolder.getContext(), rawRes, name).getValue();
        if (composition != null) {
            setComposition(composition);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /** 1 repeats the animation for as long as it runs, anything else plays it once. */
    public void setAutoRepeat(int value) {
        setRepeatCount(value == 1 ? INFINITE : 0);
    }

    public void setLayerColor(String layerName, int color) {
        addValueCallback(new KeyPath(layerName.split("\\.")), LottieProperty.COLOR_FILTER,
                new LottieValueCallback<>(new SimpleColorFilter(color)));
    }

    /** The view that drew this animation no longer does; it stops until it is drawn again. */
    public void removeParentView(Object parent) {
        stop();
    }

    public void recycle(boolean uiThread) {
        stop();
        clearComposition();
    }
}

package org.welnovel.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.HashSet;

import org.welnovel.messenger.AppContextHolder;

/**
 * A Lottie animation from a raw resource drawn at a fixed size (the archive icon of the chat
 * list, animated stickers), whose layers can be recoloured by name ("Arrow.**"). It is a bitmap
 * drawable to the image receivers that show it: they ask it for the current frame as a bitmap.
 */
public class RLottieDrawable extends BitmapDrawable implements Animatable {

    private final LottieDrawable lottie = new LottieDrawable();
    private final int width;
    private final int height;
    private final HashSet<Object> parentViews = new HashSet<>();
    private boolean allowDecodeSingleFrame;
    private View currentParentView;
    private Bitmap frameBitmap;
    private Drawable.Callback lottieCallback;

    public RLottieDrawable(int rawRes, String name, int w, int h) {
        width = w;
        height = h;
        LottieComposition composition = LottieCompositionFactory.fromRawResSync(AppContextHolder.getContext(), rawRes, name).getValue();
        if (composition != null) {
            lottie.setComposition(composition);
        }
        lottie.setCallback(lottieCallback = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidateSelf();
                if (currentParentView != null) {
                    currentParentView.invalidate();
                }
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                scheduleSelf(what, when);
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                unscheduleSelf(what);
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        lottie.setBounds(getBounds());
        lottie.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        lottie.setAlpha(alpha);
    }

    @Override
    public void start() {
        lottie.playAnimation();
    }

    @Override
    public void stop() {
        lottie.pauseAnimation();
    }

    @Override
    public boolean isRunning() {
        return lottie.isAnimating();
    }

    public void setProgress(float progress) {
        lottie.setProgress(progress);
    }

    /** 1 repeats the animation for as long as it runs, anything else plays it once. */
    public void setAutoRepeat(int value) {
        lottie.setRepeatCount(value == 1 ? LottieDrawable.INFINITE : 0);
    }

    public void setLayerColor(String layerName, int color) {
        lottie.addValueCallback(new KeyPath(layerName.split("\\.")), LottieProperty.COLOR_FILTER,
                new LottieValueCallback<>(new SimpleColorFilter(color)));
    }

    public boolean hasBitmap() {
        return lottie.getComposition() != null;
    }

    /** The current frame drawn into a bitmap of the drawable's size. */
    public Bitmap getAnimatedBitmap() {
        if (!hasBitmap()) {
            return null;
        }
        if (frameBitmap == null) {
            frameBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        }
        frameBitmap.eraseColor(0);
        lottie.setBounds(0, 0, width, height);
        lottie.draw(new Canvas(frameBitmap));
        return frameBitmap;
    }

    public void setAllowDecodeSingleFrame(boolean value) {
        allowDecodeSingleFrame = value;
    }

    public void setCurrentParentView(View view) {
        currentParentView = view;
    }

    public void addParentView(Object parent) {
        parentViews.add(parent);
    }

    /** A view that drew this animation no longer does; with none left it stops. */
    public void removeParentView(Object parent) {
        parentViews.remove(parent);
        if (parentViews.isEmpty()) {
            stop();
        }
    }

    public void recycle(boolean uiThread) {
        stop();
        lottie.clearComposition();
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }
}

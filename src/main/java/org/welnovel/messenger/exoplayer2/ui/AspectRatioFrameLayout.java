package org.welnovel.messenger.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds a video's surface at the video's aspect ratio: it measures to the largest size of that
 * ratio inside the space it is given. The ratio is width / height; a rotation of 90 or 270 is the
 * one the video still needs applied, kept for those that read it.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    private float aspectRatio;
    private int rotation;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public void setAspectRatio(float widthHeightRatio, int rotation) {
        if (aspectRatio != widthHeightRatio || this.rotation != rotation) {
            aspectRatio = widthHeightRatio;
            this.rotation = rotation;
            requestLayout();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getVideoRotation() {
        return rotation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float viewRatio = (float) width / height;
        if (aspectRatio > viewRatio) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}

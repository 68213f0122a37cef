/*
 * Holds a bitmap wrapped in a clamped BitmapShader and paints it through that shader, so one
 * matrix handles both rotation and stretching to the view's size. Setters store their value and
 * invalidate; setAnimationValues only stores the two rows, which take effect on the next
 * setAnimationProgress call. That call writes scale and translation to the View itself and keeps
 * clip and radius for onDraw.
 */
package org.welnovel.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * The picture a media viewer morphs between its place in a list and full screen: a bitmap drawn
 * at the view's size and turned by its orientation, cut by a clip on the left/right, top and
 * bottom and, when asked, drawn with round corners. setAnimationProgress moves scale,
 * translation, clip and radius from row 0 to row 1 of the animation values
 * (scaleX, scaleY, translationX, translationY, clipHorizontal, clipTop, clipBottom, radius).
 */
public class ClippingImageView extends View {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final RectF drawRect = new RectF();
    private Bitmap bitmap;
    private BitmapShader shader;
    private int orientation;
    private boolean needRadius;
    private int radius;
    private int clipHorizontal;
    private int clipTop;
    private int clipBottom;
    private float animationProgress;
    private float[][] animationValues;

    public ClippingImageView(Context context) {
        super(context);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null bitmap drops the shader too; onDraw returns early before using it.
        shader = bitmap != null ? new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : null;
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setNeedRadius(boolean needRadius) {
        this.needRadius = needRadius;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    public void setAnimationValues(float[][] values) {
        animationValues = values;
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    public void setAnimationProgress(float progress) {
        animationProgress = progress;
        if (animationValues == null) {
            return;
        }
        float[] from = animationValues[0];
        float[] to = animationValues[1];
        setScaleX(from[0] + (to[0] - from[0]) * progress);
        setScaleY(from[1] + (to[1] - from[1]) * progress);
        setTranslationX(from[2] + (to[2] - from[2]) * progress);
        setTranslationY(from[3] + (to[3] - from[3]) * progress);
        // Clips come in screen pixels but are applied inside the view before its scale, so they
        // are divided by the scale just set; a zero scale counts as 1 to avoid dividing by zero.
        // Example: a clip of 30 at scale 0.5 becomes 60.
        float scaleY = getScaleY() == 0 ? 1 : getScaleY();
        float scaleX = getScaleX() == 0 ? 1 : getScaleX();
        clipHorizontal = (int) ((from[4] + (to[4] - from[4]) * progress) / scaleX);
        clipTop = (int) ((from[5] + (to[5] - from[5]) * progress) / scaleY);
        clipBottom = (int) ((from[6] + (to[6] - from[6]) * progress) / scaleY);
        // The radius is animated even while needRadius is false; it is then only stored.
        radius = (int) (from[7] + (to[7] - from[7]) * progress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled() || getVisibility() != VISIBLE) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        canvas.save();
        canvas.clipRect(clipHorizontal, clipTop, width - clipHorizontal, height - clipBottom);
        // When orientation % 360 is 90 or 270 the picture's width and height swap, so the scale
        // below maps the turned size onto the view.
        boolean sideways = orientation % 360 == 90 || orientation % 360 == 270;
        int bitmapW = sideways ? bitmap.getHeight() : bitmap.getWidth();
        int bitmapH = sideways ? bitmap.getWidth() : bitmap.getHeight();
        shaderMatrix.reset();
        shaderMatrix.postRotate(orientation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        if (sideways) {
            // Rotating about the bitmap's centre leaves the turned picture off the origin: a
            // 400×300 bitmap turned 90° spans x 50..350 and y -50..350, and shifting by (-50, 50)
            // brings it to 0..300 × 0..400.
            shaderMatrix.postTranslate((bitmapW - bitmap.getWidth()) / 2f, (bitmapH - bitmap.getHeight()) / 2f);
        }
        // Stretches each axis on its own to fill the view, so the aspect ratio is not kept.
        shaderMatrix.postScale((float) width / bitmapW, (float) height / bitmapH);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        drawRect.set(0, 0, width, height);
        if (needRadius && radius > 0) {
            canvas.drawRoundRect(drawRect, radius, radius, paint);
        } else {
            canvas.drawRect(drawRect, paint);
        }
        canvas.restore();
    }
}

/*
 * Shows one picture for a parent View in up to four layers: a main drawable that ImageLoader
 * delivers by key, a thumbnail, a static placeholder, and a previous drawable kept only while it
 * fades out. setImage builds cache keys from a location or URL, releases what the old keys held
 * and asks ImageLoader to load; the loader answers through setImageBitmapByKey, which accepts a
 * drawable only when its key still equals mainKey or thumbKey. draw picks the layer to show,
 * drawDrawable scales, crops, tints and rounds it, and advanceFade steps fadeProgress and
 * invalidates the View until the fade ends. ImageLoader use counts go up when a drawable is
 * accepted and down in releaseDrawable, which recycles what the cache no longer holds. Detaching
 * from the window saves the request and clears the image, and attaching replays the saved request.
 */
package org.welnovel.messenger;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.Stories.StoryDrawable;
import org.welnovel.ui.components.AnimatedFileDrawable;
import org.welnovel.ui.components.RLottieDrawable;
import org.welnovel.ui.components.WrapperDrawable;
import org.welnovel.tgnet.ApiTypes;

/**
 * Acts as the Drawable.Callback of LottieDrawable instances, so their redraw requests reach
 * invalidateDrawable and repaint the parent View.
 */
public class ImageReceiver implements NotificationCenter.NotificationCenterDelegate, Drawable.Callback {

    /**
     * These values select a slot in releaseDrawable: TYPE_FADING is the previous drawable,
     * TYPE_THUMB the thumbnail, and any other value the main drawable, so the loops from 0 to 2
     * release every slot; getTypeValue and setTypeValue map TYPE_THUMB and TYPE_OTHER to their own
     * fields and every other type to one default field.
     */
    public static final int TYPE_MAIN = 0;
    public static final int TYPE_THUMB = 1;
    private static final int TYPE_FADING = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * MULTIPLY tints that drawDrawable puts on a bitmap's paint when no filter is set yet: the
     * light one for colorShow 1, the dark one for any other nonzero value.
     */
    private static PorterDuffColorFilter lightColorFilter = new PorterDuffColorFilter(0xffdddddd, PorterDuff.Mode.MULTIPLY);
    private static PorterDuffColorFilter darkColorFilter = new PorterDuffColorFilter(0xffbbbbbb, PorterDuff.Mode.MULTIPLY);

    /**
     * Called after each change of layers with hasImage true when any of main, thumbnail or
     * placeholder is set, and isThumb true while no main drawable is set.
     */
    public interface StateListener {
        void onStateChanged(ImageReceiver imageReceiver, boolean hasImage, boolean isThumb);
    }

    /**
     * draw calls onDraw after the image on each pass that reaches the end of its drawing steps;
     * onAttachedToWindow and onDetachedFromWindow are called in pairs by addDecorator,
     * clearDecorators and the receiver's own attach and detach.
     */
    public static abstract class Decorator {
        protected abstract void onDraw(Canvas canvas, ImageReceiver imageReceiver);

        public void onAttachedToWindow(ImageReceiver imageReceiver) {
        }

        public void onDetachedFromWindow() {
        }
    }

    private boolean allowDecodeSingleFrame;
    /**
     * The drawable last handed to swapCurrentDrawable, which is the placeholder passed to setImage
     * or setImageDrawable; StoryDrawable attachment, getBitmapSafe, hasImageLoaded and the
     * background snapshot read it, while draw works from mainDrawable, thumbDrawable and
     * placeholderDrawable.
     */
    private Drawable currentDrawable;
    /**
     * 0 removes a tint set by drawDrawable, 1 applies the light filter, any other value the dark
     * one.
     */
    private int colorShow;
    private int drawStyle;
    protected int rotationAngle;
    protected int flags;
    private ArrayList<Decorator> decorators;
    private boolean attachedToWindow;
    private boolean crossfadeWithOldImage;
    private boolean forcePreview;
    /**
     * Degrees set by setOrientation; drawDrawable and the bitmap size getters use it modulo 360,
     * so 90 and 270 swap width and height.
     */
    private int orientation;
    private Drawable previousDrawable;
    private String previousKey;
    private BitmapShader previousShader;
    private boolean notificationNumber;
    private int typeThreeValue;
    private boolean needsQualityThumb;
    private int defaultTypeValue;
    /**
     * When true every invalidation redraws the whole parent View instead of only the rectangle
     * from imageX, imageY, imageW and imageH.
     */
    private boolean invalidateWhole;
    private int typeOneValue;
    private int imageX;
    private int imageY;
    private int imageW;
    private int imageH;
    private String pendingKey;
    /**
     * replaceCurrentBitmap sets this to null.
     */
    public BitmapShader bitmapShader;
    private int thumbX;
    private int thumbY;
    private int thumbWidth;
    private int thumbHeight;
    private boolean centerRotation;
    private boolean forceCrossfade;
    private StateListener stateListener;
    private int roundRadius;
    /**
     * Runs from 0 to 1; draw multiplies the alpha of the shown layer by it, and 1 means no fade is
     * running.
     */
    private float fadeProgress;
    private Integer mainCacheTag;
    private Integer thumbCacheTag;
    private BitmapShader mainShader;
    private long fadeStartTime;
    private int imageType;
    private MessageObject messageObject;
    private BitmapShader thumbShader;
    /**
     * Set by cancelLoadImage, so the next setImage with the same key loads again instead of
     * returning early.
     */
    private boolean cancelled;
    private boolean allowLoading;
    /**
     * Filled by onDetachedFromWindow and replayed by onAttachedToWindow; setImage and
     * setImageDrawable clear its location, URL and thumb so an older request is not replayed.
     */
    private SavedArgs savedArgs;
    private TlObject currentImageLocation;
    private String mainKey;
    private String thumbKey;
    private String currentUrl;
    private String filter;
    /**
     * While true advanceFade returns at once, which freezes both the fade and the invalidations it
     * would request.
     */
    private boolean suspended;
    private String thumbFilter;
    private String currentExt;
    private TLRPC.FileLocation currentThumbLocation;
    private boolean centerCrop;
    private int size;
    private int cacheType;
    private Drawable mainDrawable;
    private boolean crossfadeWithThumb;
    private Drawable thumbDrawable;
    private Drawable placeholderDrawable;
    private ColorFilter colorFilter;
    private Drawable blurredDrawable;
    private String tag = "";
    /**
     * Passed to each RLottieDrawable accepted by setImageBitmapByKey and to the current one by
     * setAutoRepeat.
     */
    private int autoRepeat = 1;
    private boolean allowStartAnimation = true;
    private boolean blurBackground = false;
    private boolean ignoreCache = false;
    private Rect drawRect = new Rect();
    /**
     * When false drawDrawable still computes rectangles and bounds but skips the actual drawing.
     */
    private boolean isVisible = true;
    private RectF bitmapRect = new RectF();
    private RectF srcRect = new RectF();
    private RectF dstRect = new RectF();
    private Matrix shaderMatrix = new Matrix();
    private float overrideAlpha = 1.0f;
    /**
     * 0 makes draw skip fading and paint the chosen layer at full alpha; 2 makes a newly accepted
     * thumbnail appear without a fade.
     */
    private byte crossfadeAlpha = 1;
    private boolean useAltMode = false;
    /**
     * drawDrawable holds this lock around the rounded drawing and the lazy creation of
     * blurredDrawable.
     */
    private final Object blurLock = new Object();
    private boolean showBorder = false;
    private int fileLoadingPriority = 1;
    private View parentView;
    private Paint roundPaint;
    private int currentAccount;

    public ImageReceiver() {
        this(null);
    }

    /**
     * The account is read once here; the per-account observers registered later use it, so
     * setCurrentAccount must come before attaching to change which account's notifications arrive.
     */
    public ImageReceiver(View view) {
        parentView = view;
        roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentAccount = UserConfig.selectedAccount;
    }

    public void setInvalidateWhole(boolean invalidateWhole) {
        this.invalidateWhole = invalidateWhole;
    }

    /**
     * Moves StoryDrawable attachment from the old current drawable to the new one, but only while
     * attached to the window, which mirrors onAttachedToWindow and onDetachedFromWindow; an equal
     * StoryDrawable is treated as no change, so the receiver is not detached from a story it still
     * shows.
     */
    private void swapCurrentDrawable(Drawable other) {
        if (other == currentDrawable) return;
        StoryDrawable oldStoryDrawable = null;
        if (currentDrawable instanceof StoryDrawable) {
            if (currentDrawable.equals(other)) {
                return;
            }
            oldStoryDrawable = (StoryDrawable) currentDrawable;
        }
        currentDrawable = other;
        if (attachedToWindow && other instanceof StoryDrawable) {
            ((StoryDrawable) other).attachReceiver(this);
        }
        if (attachedToWindow && oldStoryDrawable != null) oldStoryDrawable.detachReceiver(this);
    }

    /**
     * Adds elapsed time to fadeProgress with each frame's step capped at 18 ms, so a fade of 150
     * ms needs at least 9 frames (each adds at most 18/150 = 0.12); with disabled true the
     * progress stays but the clock is reset, so time spent waiting is not counted once the fade
     * resumes.
     */
    private void advanceFade(boolean disabled) {
        if (suspended) {
            return;
        }
        if (fadeProgress != 1.0f) {
            if (!disabled) {
                long currentTime = System.currentTimeMillis();
                long dt = currentTime - fadeStartTime;

                if (dt > 18L) dt = 18L;

                fadeProgress += dt / 150.0f;

                if (fadeProgress > 1.0f) {
                    fadeProgress = 1.0f;

                    // At the end of the fade the drawable being faded out is released with its
                    // key, which returns its ImageLoader use count.
                    if (previousDrawable != null) {
                        releaseDrawable(null, TYPE_FADING);
                        previousShader = null;
                    }
                }
            }
            fadeStartTime = System.currentTimeMillis();

            // Keeps requesting frames while fadeProgress is below 1; this invalidation is what
            // drives the fade forward from one draw to the next.
            if (parentView != null) {
                if (invalidateWhole) {
                    parentView.invalidate();
                } else {
                    parentView.invalidate(imageX, imageY, imageX + imageW, imageY + imageH);
                }
            }
        }
    }

    /**
     * Draws one layer at the given alpha: a BitmapDrawable with a shader is drawn as a rounded
     * rectangle, otherwise by bounds using one of three scalings, and any other drawable is
     * stretched to the image rectangle; drawRect is left as the rectangle the image fills, which
     * getDrawRegion and getAspectRatio read.
     */
    private void drawDrawable(Canvas canvas, Drawable drawable, int alpha, BitmapShader originalShader) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null && bitmapDrawable.getBitmap().isRecycled()) {
                // the bitmap was recycled elsewhere: drop the stale key and load again
                if (isVisible) {
                    if (bitmapDrawable == mainDrawable && mainKey != null) {
                        ImageLoader.getInstance().removeImage(mainKey);
                        mainKey = null;
                    } else if (bitmapDrawable == thumbDrawable && thumbKey != null) {
                        ImageLoader.getInstance().removeImage(thumbKey);
                        thumbKey = null;
                    }
                    // The stale key was cleared above, so setImage does not take its same-key
                    // early return and asks the loader again with the stored request.
                    setImage(currentImageLocation, currentUrl, filter, thumbDrawable, currentThumbLocation, thumbFilter, size, currentExt, cacheType);
                }
                return;
            }
            // With a shader the tint lives on roundPaint, otherwise on the drawable's own paint; a
            // tint is removed only when colorShow is 0, and a placeholder's own filter is left on
            // it.
            Paint paint = originalShader != null ? this.roundPaint : bitmapDrawable.getPaint();
            boolean hasFilter = paint != null && paint.getColorFilter() != null;
            boolean change = hasFilter && colorShow == 0;
            if (change) {
                if (originalShader != null) {
                    roundPaint.setColorFilter(null);
                } else if (placeholderDrawable != drawable) {
                    bitmapDrawable.setColorFilter(null);
                }
            } else if (!hasFilter) {
                if (colorShow != 0) {
                    if (colorShow == 1) {
                        if (originalShader != null) {
                            roundPaint.setColorFilter(lightColorFilter);
                        } else {
                            bitmapDrawable.setColorFilter(lightColorFilter);
                        }
                    } else if (originalShader != null) {
                        roundPaint.setColorFilter(darkColorFilter);
                    } else {
                        bitmapDrawable.setColorFilter(darkColorFilter);
                    }
                }
            }
            // An explicit color filter is applied last, so it replaces any light or dark tint
            // chosen above.
            if (colorFilter != null) {
                if (originalShader != null) {
                    roundPaint.setColorFilter(colorFilter);
                } else {
                    bitmapDrawable.setColorFilter(colorFilter);
                }
            }

            boolean isAnimation = bitmapDrawable instanceof AnimatedFileDrawable;
            int bitmapW, bitmapH;
            // Animated drawables report their size through intrinsic width and height, other
            // bitmaps through the Bitmap; at 90 or 270 degrees the two are swapped, so a 400x300
            // bitmap at 90 counts as 300x400.
            if (isAnimation || bitmapDrawable instanceof RLottieDrawable) {
                if (orientation % 360 == 90 || orientation % 360 == 270) {
                    bitmapW = bitmapDrawable.getIntrinsicHeight();
                    bitmapH = bitmapDrawable.getIntrinsicWidth();
                } else {
                    bitmapW = bitmapDrawable.getIntrinsicWidth();
                    bitmapH = bitmapDrawable.getIntrinsicHeight();
                }
            } else if (orientation % 360 == 90 || orientation % 360 == 270) {
                bitmapW = bitmapDrawable.getBitmap().getHeight();
                bitmapH = bitmapDrawable.getBitmap().getWidth();
            } else {
                bitmapW = bitmapDrawable.getBitmap().getWidth();
                bitmapH = bitmapDrawable.getBitmap().getHeight();
            }

            float bitmapWidth = bitmapW;
            float bitmapHeight = bitmapH;
            // Bitmap pixels per view pixel on each axis; equal ratios mean equal aspect. These are
            // float divisions, so a zero view size gives infinity or NaN rather than an exception.
            float w = bitmapWidth / imageW;
            float h = bitmapHeight / imageH;
            // Rounded path: scale is the smaller ratio, and srcRect is the centered part of the
            // bitmap with the view's aspect. For an 800x400 bitmap in a 200x200 view, w is 4 and h
            // is 2, scale is 2, the crop is 400x400 at (200, 0), and it maps onto the view
            // rectangle as a center crop.
            if (originalShader != null) {
                roundPaint.setShader(originalShader);
                float scale = Math.min(w, h);
                bitmapRect.set(imageX, imageY, imageX + imageW, imageY + imageH);
                shaderMatrix.reset();
                // drawRect records the full scaled extent, wider or taller than the view: in the
                // 800x400 into 200x200 example the scaled width is 800/2 = 400, so drawRect runs
                // from imageX - 100 to imageX + 300.
                if (Math.abs(w - h) > 1e-5f) {
                    float scaledWidth = bitmapWidth / h;
                    if (scaledWidth > imageW) {
                        int bitmapDx = (int) scaledWidth;
                        drawRect.set(imageX - (bitmapDx - imageW) / 2, imageY, imageX + (bitmapDx + imageW) / 2, imageY + imageH);
                    } else {
                        int bitmapDy = (int) (bitmapHeight / w);
                        drawRect.set(imageX, imageY - (bitmapDy - imageH) / 2, imageX + imageW, imageY + (bitmapDy + imageH) / 2);
                    }
                } else {
                    drawRect.set(imageX, imageY, imageX + imageW, imageY + imageH);
                }
                if (isVisible) {
                    if (Math.abs(w - h) > 1e-5f) {
                        int bitmapDx = (int) Math.floor(imageW * scale);
                        int bitmapDy = (int) Math.floor(imageH * scale);
                        srcRect.set((bitmapW - bitmapDx) / 2, (bitmapH - bitmapDy) / 2, (bitmapW + bitmapDx) / 2, (bitmapH + bitmapDy) / 2);
                        shaderMatrix.setRectToRect(srcRect, bitmapRect, Matrix.ScaleToFit.START);
                    } else {
                        srcRect.set(0, 0, bitmapWidth, bitmapHeight);
                        shaderMatrix.setRectToRect(srcRect, bitmapRect, Matrix.ScaleToFit.FILL);
                    }

                    originalShader.setLocalMatrix(shaderMatrix);
                    roundPaint.setAlpha(alpha);
                    synchronized (blurLock) {
                        if (!this.ignoreCache) {
                            // The blur is made once from the drawn drawable at the blur
                            // rectangle's size, center-cropped like the image, drawn into the blur
                            // rectangle set by setBlurRect and covered with white at alpha 0x99
                            // before the image is drawn on top.
                            if (this.blurBackground) {
                                if (blurredDrawable == null) {
                                    Bitmap bitmap = StackBlur.blurThumbnail(BitmapUtils.drawableToBitmap(drawable, 0, 0), thumbWidth, thumbHeight, 50);
                                    Resources res = parentView.getResources();
                                    blurredDrawable = new BitmapDrawable(res, bitmap);
                                }
                                Bitmap outBitmap = ((BitmapDrawable) (blurredDrawable)).getBitmap();
                                int oW = outBitmap.getWidth();
                                int oH = outBitmap.getHeight();
                                float o = Math.min((float) oW / thumbWidth, (float) oH / thumbHeight);
                                dstRect.set(thumbX, thumbY, thumbX + thumbWidth, thumbY + thumbHeight);
                                shaderMatrix.reset();
                                int bitmapDX = (int) Math.floor(thumbWidth * o);
                                int bitmapDY = (int) Math.floor(thumbHeight * o);
                                RectF srcRect = new RectF();
                                srcRect.set((oW - bitmapDX) / 2, (oH - bitmapDY) / 2, (oW + bitmapDX) / 2, (oH + bitmapDY) / 2);
                                shaderMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);
                                BitmapShader bitmapShader = new BitmapShader(outBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                                bitmapShader.setLocalMatrix(shaderMatrix);
                                Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                bitmapPaint.setShader(bitmapShader);
                                canvas.drawRoundRect(dstRect, roundRadius, roundRadius, bitmapPaint);

                                Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                bgPaint.setColor(0xffffffff);
                                bgPaint.setAlpha(0x99);
                                canvas.drawRoundRect(dstRect, roundRadius, roundRadius, bgPaint);
                            }
                            canvas.drawRoundRect(bitmapRect, roundRadius, roundRadius, roundPaint);
                        } else {
                            // Rounds only the top corners: the top rectangle stops 2r above the
                            // bottom and the square bottom rectangle starts 2r above that. With r
                            // 10 and a rectangle from 0 to 100, the rounded part spans 0 to 80 and
                            // the square part 60 to 100, so the overlap hides the top part's lower
                            // rounded corners.
                            RectF bitmapRectTop = new RectF();
                            bitmapRectTop.left = bitmapRect.left;
                            bitmapRectTop.top = bitmapRect.top;
                            bitmapRectTop.right = bitmapRect.right;
                            bitmapRectTop.bottom = bitmapRect.bottom - roundRadius * 2;

                            RectF bitmapRectBottom = new RectF();
                            bitmapRectBottom.left = bitmapRectTop.left;
                            bitmapRectBottom.top = bitmapRectTop.bottom - roundRadius * 2;
                            bitmapRectBottom.right = bitmapRectTop.right;
                            bitmapRectBottom.bottom = bitmapRect.bottom;

                            canvas.drawRoundRect(bitmapRectTop, roundRadius, roundRadius, roundPaint);
                            canvas.drawRect(bitmapRectBottom, roundPaint);
                        }
                    }
                }
            } else if (centerCrop) {

                // The larger ratio makes the whole bitmap fit inside the view, centered. For
                // 800x400 in 200x200, scale is 4, the drawn size is 200x100 and it is offset (200
                // - 100) / 2 = 50 pixels down.
                float scale = Math.max(w, h);

                canvas.save();
                int bitmapDx = (int) (bitmapWidth / scale);
                int bitmapDy = (int) (bitmapHeight / scale);
                drawRect.set(imageX + (imageW - bitmapDx) / 2, imageY + (imageH - bitmapDy) / 2, imageX + (imageW + bitmapDx) / 2, imageY + (imageH + bitmapDy) / 2);
                bitmapDrawable.setBounds(drawRect);
                try {
                    bitmapDrawable.setAlpha(alpha);
                    bitmapDrawable.draw(canvas);
                } catch (Exception e) {
                    // A drawing failure is handled like a recycled bitmap: the cached key is
                    // dropped, the request is set again and the error logged.
                    if (bitmapDrawable == mainDrawable && mainKey != null) {
                        ImageLoader.getInstance().removeImage(mainKey);
                        mainKey = null;
                    } else if (bitmapDrawable == thumbDrawable && thumbKey != null) {
                        ImageLoader.getInstance().removeImage(thumbKey);
                        thumbKey = null;
                    }
                    setImage(currentImageLocation, currentUrl, filter, thumbDrawable, currentThumbLocation, thumbFilter, size, currentExt, cacheType);
                    FileLog.e(e);
                }
                canvas.restore();
            } else if (Math.abs(w - h) > 1e-5f) {
                canvas.save();
                canvas.clipRect(imageX, imageY, imageX + imageW, imageY + imageH);
                if (orientation % 360 != 0) {
                    if (centerRotation) {
                        canvas.rotate(orientation, imageW / 2, imageH / 2);
                    } else {
                        canvas.rotate(orientation, 0, 0);
                    }
                }
                float scaledWidth = bitmapWidth / h;
                if (scaledWidth > imageW) {
                    int bitmapDx = (int) scaledWidth;
                    drawRect.set(imageX - (bitmapDx - imageW) / 2, imageY, imageX + (bitmapDx + imageW) / 2, imageY + imageH);
                } else {
                    int bitmapDy = (int) (bitmapHeight / w);
                    drawRect.set(imageX, imageY - (bitmapDy - imageH) / 2, imageX + imageW, imageY + (bitmapDy + imageH) / 2);
                }

                if (isAnimation) {
                    AnimatedFileDrawable animatedFileDrawable = (AnimatedFileDrawable) bitmapDrawable;

                    // Tells the animation the visible rectangle, which can be smaller than its
                    // bounds because the scaled frame overflows the clip.
                    animatedFileDrawable.setActualDrawRect(imageX, imageY, imageW, imageH);
                }

                // For quarter turns the bounds are swapped around the center of drawRect so that,
                // after the canvas rotation, the drawable covers drawRect; drawRect (0, 0, 200,
                // 100) gives center (100, 50) and bounds (50, -50, 150, 150).
                if (orientation % 360 == 90 || orientation % 360 == 270) {
                    int cx = (drawRect.right + drawRect.left) / 2;
                    int cy = (drawRect.bottom + drawRect.top) / 2;
                    int w2 = (drawRect.bottom - drawRect.top) / 2;
                    int h2 = (drawRect.right - drawRect.left) / 2;
                    bitmapDrawable.setBounds(cx - w2, cy - h2, cx + w2, cy + h2);
                } else {
                    bitmapDrawable.setBounds(drawRect);
                }
                if (isVisible) {
                    try {
                        bitmapDrawable.setAlpha(alpha);
                        bitmapDrawable.draw(canvas);
                    } catch (Exception e) {
                        if (bitmapDrawable == mainDrawable && mainKey != null) {
                            ImageLoader.getInstance().removeImage(mainKey);
                            mainKey = null;
                        } else if (bitmapDrawable == thumbDrawable && thumbKey != null) {
                            ImageLoader.getInstance().removeImage(thumbKey);
                            thumbKey = null;
                        }
                        setImage(currentImageLocation, currentUrl, filter, thumbDrawable, currentThumbLocation, thumbFilter, size, currentExt, cacheType);
                        FileLog.e(e);
                    }
                }
                canvas.restore();
            } else {
                canvas.save();
                if (orientation % 360 != 0) {
                    if (centerRotation) {
                        canvas.rotate(orientation, imageW / 2, imageH / 2);
                    } else {
                        canvas.rotate(orientation, 0, 0);
                    }
                }

                drawRect.set(imageX, imageY, imageX + imageW, imageY + imageH);
                if (isAnimation) {
                    AnimatedFileDrawable animatedFileDrawable = (AnimatedFileDrawable) bitmapDrawable;

                    animatedFileDrawable.setActualDrawRect(imageX, imageY, imageW, imageH);
                }

                if (orientation % 360 == 90 || orientation % 360 == 270) {
                    int cx = (drawRect.right + drawRect.left) / 2;
                    int cy = (drawRect.bottom + drawRect.top) / 2;
                    int w2 = (drawRect.bottom - drawRect.top) / 2;
                    int h2 = (drawRect.right - drawRect.left) / 2;
                    bitmapDrawable.setBounds(cx - w2, cy - h2, cx + w2, cy + h2);
                } else {
                    bitmapDrawable.setBounds(drawRect);
                }

                if (isVisible) {
                    try {
                        bitmapDrawable.setAlpha(alpha);
                        bitmapDrawable.draw(canvas);
                    } catch (Exception e) {
                        if (bitmapDrawable == mainDrawable && mainKey != null) {
                            ImageLoader.getInstance().removeImage(mainKey);
                            mainKey = null;
                        } else if (bitmapDrawable == thumbDrawable && thumbKey != null) {
                            ImageLoader.getInstance().removeImage(thumbKey);
                            thumbKey = null;
                        }
                        setImage(currentImageLocation, currentUrl, filter, thumbDrawable, currentThumbLocation, thumbFilter, size, currentExt, cacheType);
                        FileLog.e(e);
                    }
                }
                canvas.restore();
            }
        } else {
            // A LottieDrawable is drawn in a canvas translated to the image corner; other
            // drawables are positioned by their bounds alone, and their drawing errors are only
            // logged.
            if (drawable instanceof LottieDrawable) {
                canvas.save();
                canvas.translate(imageX, imageY);
            }
            drawRect.set(imageX, imageY, imageX + imageW, imageY + imageH);
            drawable.setBounds(drawRect);
            if (isVisible) {
                try {
                    drawable.setAlpha(alpha);
                    drawable.draw(canvas);
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
            if (drawable instanceof LottieDrawable) {
                canvas.restore();
            }
        }
        // Puts a translucent dark rounded layer with a 3 dp corner over the image rectangle, after
        // the image whichever branch drew it.
        if (showBorder) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.parseColor("#B4000000"));
            RectF bitmapRect = new RectF(imageX, imageY, getImageWidth() + imageX, getImageHeight() + imageY);
            int saveCount = canvas.saveLayer(bitmapRect, paint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(bitmapRect, AndroidUtilities.dp(3.0f), AndroidUtilities.dp(3.0f), paint);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Calls the method through reflection; any failure, including the method not existing, is
     * printed and ignored.
     */
    private void setLottieScaleType(LottieDrawable drawable, ImageView.ScaleType scaleType) {
        try {
            Method method = LottieDrawable.class.getDeclaredMethod("setScaleType", ImageView.ScaleType.class);
            if (method != null) {
                method.setAccessible(true);
                method.invoke(drawable, scaleType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties one slot. The receiver is detached from an animated drawable in every case, but the
     * drawable is freed only when its key differs from the key about to be used: Lottie drawables
     * are stopped and RLottie and plain bitmaps recycled once ImageLoader reports the count
     * dropped and the cache no longer holds the key, while an AnimatedFileDrawable is recycled
     * without touching counts. When the keys match, the count is left as is and the slot is still
     * cleared.
     */
    private void releaseDrawable(String key, int type) {
        String oldKey;
        Drawable old;
        if (type == TYPE_FADING) {
            oldKey = previousKey;
            old = previousDrawable;
        } else if (type == TYPE_THUMB) {
            oldKey = thumbKey;
            old = thumbDrawable;
        } else {
            oldKey = mainKey;
            old = mainDrawable;
        }
        if (old instanceof RLottieDrawable) {
            ((RLottieDrawable) old).removeParentView(this);
        }

        if (old instanceof AnimatedFileDrawable) {
            ((AnimatedFileDrawable) old).removeParent(this);
        }
        if (oldKey != null && (key == null || !key.equals(oldKey)) && old != null) {
            if (old instanceof LottieDrawable) {
                LottieDrawable drawable = (LottieDrawable) old;
                boolean removed = ImageLoader.getInstance().decrementUseCount(oldKey);
                if (!ImageLoader.getInstance().isInMemCache(oldKey, true) && removed) {
                    drawable.stop();
                }
            } else if (old instanceof RLottieDrawable) {
                RLottieDrawable drawable = (RLottieDrawable) old;
                boolean removed = ImageLoader.getInstance().decrementUseCount(oldKey);
                if (!ImageLoader.getInstance().isInMemCache(oldKey, true) && removed) {
                    drawable.recycle(false);
                }
            } else if (old instanceof AnimatedFileDrawable) {
                ((AnimatedFileDrawable) old).recycle();
            } else if (old instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) old).getBitmap();
                boolean removed = ImageLoader.getInstance().decrementUseCount(oldKey);
                if (!ImageLoader.getInstance().isInCache(oldKey) && removed) {
                    bitmap.recycle();
                }
            }
        }
        if (type == TYPE_FADING) {
            previousKey = null;
            previousDrawable = null;
        } else if (type == TYPE_THUMB) {
            thumbDrawable = null;
            thumbKey = null;
        } else {
            mainDrawable = null;
            mainKey = null;
        }
    }

    /**
     * Returns the best layer present: main, then thumbnail, then placeholder, or null.
     */
    public Drawable getDisplayDrawable() {
        if (mainDrawable != null) {
            return mainDrawable;
        } else if (thumbDrawable != null) {
            return thumbDrawable;
        } else if (placeholderDrawable != null) {
            return placeholderDrawable;
        }
        return null;
    }

    public void requestParentLayout() {
        if (parentView != null) {
            parentView.requestLayout();
        }
    }

    public void setNeedsQualityThumb(boolean value) {
        needsQualityThumb = value;
    }

    public String getExt() {
        return currentExt;
    }

    public void setAllowDecodeSingleFrame(boolean value) {
        allowDecodeSingleFrame = value;
    }

    public int getFileLoadingPriority() {
        return fileLoadingPriority;
    }

    public void setUseAltMode(boolean value) {
        useAltMode = value;
    }

    public void setCacheTag(Integer value, boolean thumb) {
        if (thumb) {
            thumbCacheTag = value;
        } else {
            mainCacheTag = value;
        }
    }

    public String getFilter() {
        return filter;
    }

    public void setAllowStartAnimation(boolean value) {
        allowStartAnimation = value;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getHttpUrl() {
        return currentUrl;
    }

    public void setAlpha(float value) {
        overrideAlpha = value;
    }

    protected void setTypeValue(int value, int type) {
        if (type == TYPE_THUMB) {
            typeOneValue = value;
        } else if (type == TYPE_OTHER) {
            typeThreeValue = value;
        } else {
            defaultTypeValue = value;
        }
    }

    /**
     * Width over height of the last drawRect, swapped when rotationAngle is an odd multiple of 90;
     * a 400x300 drawRect gives 1.333. It reads rotationAngle, not orientation, and a zero height
     * gives infinity or NaN.
     */
    public float getAspectRatio() {
        int width;
        int height;
        if (rotationAngle % 180 != 0) {
            width = drawRect.height();
            height = drawRect.width();
        } else {
            width = drawRect.width();
            height = drawRect.height();
        }
        return (float) width / height;
    }

    public void setCenterCrop(boolean value) {
        centerCrop = value;
    }

    /**
     * Repeating the current value does nothing; a real change redraws only when invalidate is
     * true.
     */
    public void setVisible(boolean value, boolean invalidate) {
        if (isVisible == value) {
            return;
        }
        isVisible = value;
        if (invalidate) {
            if (parentView != null) {
                if (invalidateWhole) {
                    parentView.invalidate();
                } else {
                    parentView.invalidate(imageX, imageY, imageX + imageW, imageY + imageH);
                }
            }
        }
    }

    public int getImageHeight() {
        return imageH;
    }

    /**
     * Stored for drawables accepted later and applied to the RLottie drawable shown now, if any.
     */
    public void setAutoRepeat(int value) {
        autoRepeat = value;
        RLottieDrawable drawable = getLottieAnimation();
        if (drawable != null) {
            drawable.setAutoRepeat(value);
        }
    }

    public void startAnimation() {
        if (mainDrawable instanceof AnimatedFileDrawable) {
            ((AnimatedFileDrawable) mainDrawable).start();
        }
    }

    public String getKey() {
        return mainKey;
    }

    public void setBlurX(int blurX) {
        thumbX = blurX;
    }

    public void stopAnimation() {
        if (mainDrawable instanceof AnimatedFileDrawable) {
            ((AnimatedFileDrawable) mainDrawable).stop();
        }
    }

    public TlObject getImageLocation() {
        return currentImageLocation;
    }

    public void setColorFilter(ColorFilter filter) {
        colorFilter = filter;
    }

    /**
     * Changes only currentDrawable and clears the rounded shader; mainDrawable and the layers draw
     * uses stay as they were.
     */
    public void replaceCurrentBitmap(Bitmap bitmap) {
        bitmapShader = null;
        roundPaint.setShader(null);
        swapCurrentDrawable(new BitmapDrawable(bitmap));
    }

    public int getImageWidth() {
        return imageW;
    }

    public void setCrossfadeAlpha(byte value) {
        crossfadeAlpha = value;
    }

    public int getImageX() {
        return imageX;
    }

    public void setCrossfadeWithOldImage(boolean value) {
        crossfadeWithOldImage = value;
    }

    public int getImageX2() {
        return imageX + imageW;
    }

    public void setCurrentAccount(int account) {
        currentAccount = account;
    }

    public int getImageY() {
        return imageY;
    }

    /**
     * Sets fadeProgress directly; a value below 1 starts a fade on the next draw, and 1 ends it.
     */
    public void setCurrentAlpha(float value) {
        fadeProgress = value;
    }

    public int getImageY2() {
        return imageY + imageH;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Copies what a draw needs into a reusable holder so another thread can draw without reading
     * the receiver's fields; a null holder is replaced by a new one, and animationNotReady is
     * worked out the same way draw does.
     */
    public DrawHolder setDrawInBackgroundThread(DrawHolder holder, int threadIndex) {
        if (holder == null) {
            holder = new DrawHolder();
        }
        holder.threadIndex = threadIndex;
        holder.animation = getAnimation();
        holder.lottieDrawable = getLottieAnimation();
        for (int i = 0; i < 4; i++) {
        }
        holder.currentDrawable = currentDrawable;
        holder.crossfadeImage = previousDrawable;
        holder.colorFilter = colorFilter;
        holder.crossfadeWithOldImage = crossfadeWithOldImage;
        holder.currentAlpha = fadeProgress;
        holder.crossfadeShader = previousShader;
        holder.animationNotReady = holder.animation != null && !holder.animation.hasBitmap()
                || holder.lottieDrawable != null && !holder.lottieDrawable.hasBitmap();
        holder.imageX = imageX;
        holder.imageY = imageY;
        holder.imageW = imageW;
        holder.imageH = imageH;
        holder.overrideAlpha = overrideAlpha;
        return holder;
    }

    public String getImageKey() {
        return mainKey;
    }

    public void setShowBorder(boolean draw) {
        showBorder = draw;
    }

    /**
     * Prefers the main drawable and falls back to currentDrawable, which covers an RLottie set
     * through setImageDrawable.
     */
    public RLottieDrawable getLottieAnimation() {
        if (mainDrawable instanceof RLottieDrawable) {
            return (RLottieDrawable) mainDrawable;
        }
        if (currentDrawable instanceof RLottieDrawable) {
            return (RLottieDrawable) currentDrawable;
        }
        return null;
    }

    /**
     * ImageLoader hears of a change only while attached and while something is loaded or a main
     * key is pending; otherwise the value waits for the next load.
     */
    public void setFileLoadingPriority(int fileLoadingPriority) {
        if (this.fileLoadingPriority != fileLoadingPriority) {
            this.fileLoadingPriority = fileLoadingPriority;
            if (attachedToWindow && (hasImageLoaded() || mainKey != null)) {
                ImageLoader.getInstance().changeFileLoadingPriority(this);
            }
        }
    }

    public Boolean getBlurBackground() {
        return blurBackground;
    }

    public void setForceCrossfade(boolean value) {
        forceCrossfade = value;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setAllowLoading(boolean value) {
        allowLoading = value;
    }

    public int getImageType() {
        return imageType;
    }

    public void setForcePreview(boolean value) {
        forcePreview = value;
    }

    public MessageObject getMessageObject() {
        return messageObject;
    }

    public void setIgnoreCache(boolean ignore) {
        ignoreCache = ignore;
    }

    public View getParentView() {
        return parentView;
    }

    /**
     * URL form: no file location and no thumbnail location, with cacheType 1.
     */
    public void setImage(String httpUrl, String filter, Drawable thumb, String ext, int size) {
        setImage(null, httpUrl, filter, thumb, null, null, size, ext, 1);
    }

    public boolean hasColorShow() {
        return colorShow != 0;
    }

    public void setImage(TlObject path, String filter, Drawable thumb, int size, String ext, int cacheType) {
        setImage(path, null, filter, thumb, null, null, size, ext, cacheType);
    }

    public int getRoundRadius() {
        return roundRadius;
    }

    public void setImage(TlObject path, String filter, Drawable thumb, String ext, int cacheType) {
        setImage(path, null, filter, thumb, null, null, 0, ext, cacheType);
    }

    public int getSize() {
        return size;
    }

    public void setImage(TlObject fileLocation, String httpUrl, String filter, Drawable thumb, TLRPC.FileLocation thumbLocation,
            String thumbFilter, int size, String ext, int cacheType) {
        TlObject imageLocation = fileLocation;
        TLRPC.FileLocation thumbFileLocation = null;
        if (savedArgs != null) {
            savedArgs.imageLocation = null;
            savedArgs.httpUrl = null;
            savedArgs.thumbLocation = null;
            savedArgs.thumb = null;
        }
        // A request with no file location, URL or thumbnail location, or with a location of a type
        // not listed, resets the receiver to just the placeholder and cancels any pending load.
        if (fileLocation == null && httpUrl == null && thumbLocation == null || fileLocation != null
                && !(fileLocation instanceof TLRPC.TL_fileLocation) && !(fileLocation instanceof TLRPC.TL_fileEncryptedLocation)
                && !(fileLocation instanceof TLRPC.TL_document) && !(fileLocation instanceof TLRPC.TL_webDocument)
                && !(fileLocation instanceof TLRPC.TL_documentEncrypted) && !(fileLocation instanceof ApiTypes.MediaSvg)) {
            for (int a = 0; a < 3; a++) {
                releaseDrawable(null, a);
            }
            mainKey = null;
            currentExt = ext;
            thumbKey = null;
            this.thumbFilter = null;
            currentImageLocation = null;
            currentUrl = null;
            this.filter = null;
            this.cacheType = 0;
            placeholderDrawable = thumb;
            swapCurrentDrawable(thumb);
            fadeProgress = 1.0f;
            currentThumbLocation = null;
            this.size = 0;
            mainDrawable = null;
            mainShader = null;
            thumbShader = null;
            previousShader = null;
            ImageLoader.getInstance().cancelLoadingForImageReceiver(this, 0);
            if (parentView != null) {
                if (invalidateWhole) {
                    parentView.invalidate();
                } else {
                    parentView.invalidate(imageX, imageY, imageX + imageW, imageY + imageH);
                }
            }
            if (stateListener != null) {
                stateListener.onStateChanged(this, mainDrawable != null || thumbDrawable != null || placeholderDrawable != null, mainDrawable == null);
            }
            return;
        }
        if (thumbLocation instanceof TLRPC.TL_fileLocation || thumbLocation instanceof TLRPC.TL_fileEncryptedLocation) {
            thumbFileLocation = thumbLocation;
        }
        String key;
        // Key examples: a file location with volume 5 and local 7 gives "5_7"; a web document or
        // inline SVG gives an MD5 of its URL or bytes; a document with a nonzero dc_id gives dc_id
        // and id, plus the version when it is neither 0 nor -100, and version -100 uses the
        // caption as the key.
        if (fileLocation != null) {
            if (fileLocation instanceof TLRPC.FileLocation) {
                TLRPC.FileLocation location = (TLRPC.FileLocation) fileLocation;
                key = location.volume_id + "_" + location.local_id;
            } else if (fileLocation instanceof TLRPC.TL_webDocument) {
                key = Utilities.MD5(((TLRPC.TL_webDocument) fileLocation).url);
            } else if (fileLocation instanceof ApiTypes.MediaSvg) {
                key = Utilities.bytesToMD5(((ApiTypes.MediaSvg) fileLocation).bytes);
            } else {
                TLRPC.Document document = (TLRPC.Document) fileLocation;
                if (document.dc_id != 0) {
                    int version = document.version;
                    if (version == 0) {
                        key = document.dc_id + "_" + document.id;
                    } else if (version == -100) {
                        key = document.caption;
                    } else {
                        key = document.dc_id + "_" + document.id + "_" + document.version;
                    }
                } else {
                    imageLocation = null;
                    key = null;
                }
            }
        } else if (httpUrl != null) {
            key = Utilities.MD5(httpUrl);
        } else {
            key = null;
        }
        // The filter is part of the key, so one file at two filters is cached twice: key "5_7"
        // with filter "50_50" becomes "5_7@50_50".
        if (key != null && filter != null) {
            key = key + "@" + filter;
        }
        // Same main key as now: listeners are told the current state and the call ends, unless the
        // last load was cancelled or forcePreview asks for the thumbnail again.
        if (mainKey != null && key != null && mainKey.equals(key)) {
            if (stateListener != null) {
                stateListener.onStateChanged(this, mainDrawable != null || thumbDrawable != null || placeholderDrawable != null, mainDrawable == null);
            }
            if (!cancelled && !forcePreview) {
                return;
            }
        }
        cancelled = false;
        String newThumbKey;
        if (thumbFileLocation != null) {
            newThumbKey = thumbFileLocation.volume_id + "_" + thumbFileLocation.local_id;
            if (thumbFilter != null) {
                newThumbKey = newThumbKey + "@" + thumbFilter;
            }
        } else {
            newThumbKey = null;
        }
        // The current main image, or failing that the thumbnail, becomes the drawable faded out
        // under the new one, keeping its key so its use count is returned when the fade ends; the
        // older faded drawable is released first so it is not overwritten with its count still
        // held.
        if (crossfadeWithOldImage) {
            AnimatedFileDrawable animation = getAnimation();
            if (animation != null) {
                animation.stop();
                animation.removeParent(this);
            }
            if (mainDrawable != null) {
                releaseDrawable(newThumbKey, TYPE_THUMB);
                releaseDrawable(null, TYPE_FADING);
                previousShader = mainShader;
                previousDrawable = mainDrawable;
                previousKey = mainKey;
                mainDrawable = null;
                mainKey = null;
            } else if (thumbDrawable != null) {
                releaseDrawable(key, TYPE_MAIN);
                releaseDrawable(null, TYPE_FADING);
                previousShader = thumbShader;
                previousDrawable = thumbDrawable;
                previousKey = thumbKey;
                thumbDrawable = null;
                thumbKey = null;
            } else {
                releaseDrawable(key, TYPE_MAIN);
                releaseDrawable(newThumbKey, TYPE_THUMB);
                releaseDrawable(null, TYPE_FADING);
                previousShader = null;
            }
        } else {
            releaseDrawable(key, TYPE_MAIN);
            releaseDrawable(newThumbKey, TYPE_THUMB);
            releaseDrawable(null, TYPE_FADING);
            previousShader = null;
        }
        // Fields are committed before ImageLoader is called, so the loader sees the new keys and
        // locations; fadeProgress is 1 so nothing fades until a drawable arrives.
        thumbKey = newThumbKey;
        mainKey = key;
        currentExt = ext;
        currentImageLocation = imageLocation;
        currentUrl = httpUrl;
        this.filter = filter;
        this.thumbFilter = thumbFilter;
        this.size = size;
        this.cacheType = cacheType;
        currentThumbLocation = thumbFileLocation;
        placeholderDrawable = thumb;
        swapCurrentDrawable(thumb);
        mainShader = null;
        thumbShader = null;
        fadeProgress = 1.0f;
        if (stateListener != null) {
            stateListener.onStateChanged(this, mainDrawable != null || thumbDrawable != null || placeholderDrawable != null, mainDrawable == null);
        }
        ImageLoader.getInstance().loadImageForImageReceiver(this);
        if (parentView != null) {
            if (invalidateWhole) {
                parentView.invalidate();
            } else {
                parentView.invalidate(imageX, imageY, imageX + imageW, imageY + imageH);
            }
        }
    }

    public Drawable getStaticThumb() {
        return placeholderDrawable;
    }

    public void setImage(TlObject fileLocation, String filter, TLRPC.FileLocation thumbLocation, String thumbFilter, int size, String ext,
            int cacheType) {
        setImage(fileLocation, null, filter, null, thumbLocation, thumbFilter, size, ext, cacheType);
    }

    /**
     * A decorator added while attached gets onAttachedToWindow at once, so each attach is matched
     * by a later detach call.
     */
    public void addDecorator(Decorator decorator) {
        if (decorators == null) {
            decorators = new ArrayList<>();
        }
        decorators.add(decorator);
        if (attachedToWindow) {
            decorator.onAttachedToWindow(this);
        }
    }

    public Integer getCacheTag(boolean thumb) {
        if (thumb) {
            return thumbCacheTag;
        }
        return mainCacheTag;
    }

    public void setImage(TlObject fileLocation, String filter, TLRPC.FileLocation thumbLocation, String thumbFilter, String ext,
            int cacheType) {
        setImage(fileLocation, null, filter, null, thumbLocation, thumbFilter, 0, ext, cacheType);
    }

    /**
     * Also turns off allowLoading and marks the request cancelled, so setImage with the same key
     * will load again.
     */
    public void cancelLoadImage() {
        allowLoading = false;
        ImageLoader.getInstance().cancelLoadingForImageReceiver(this, 0);
        cancelled = true;
    }

    public String getTag() {
        return tag;
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageDrawable(bitmap != null ? new BitmapDrawable(null, bitmap) : null);
    }

    /**
     * Shows an image a message carries inline (a tip's picture), scaled to the filter's size
     * ("w_h"). Only pictures Android decodes are shown; the build has no SVG renderer, so an SVG
     * leaves the image empty.
     */
    public void loadSvg(org.welnovel.tgnet.ApiTypes.MediaSvg svg, String filter) {
        Bitmap bitmap = null;
        if (svg != null && svg.bytes != null && svg.bytes.length > 0) {
            bitmap = android.graphics.BitmapFactory.decodeByteArray(svg.bytes, 0, svg.bytes.length);
            // The filter "100_50" scales the decoded bitmap to 100x50; parts below 1 become 1, and
            // a filter without exactly two parts or with a non-number keeps the decoded size.
            String[] size = filter != null ? filter.split("_") : new String[0];
            if (bitmap != null && size.length == 2) {
                try {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Integer.parseInt(size[0])), Math.max(1, Integer.parseInt(size[1])), true);
                } catch (NumberFormatException ignore) {
                }
            }
        }
        setImageBitmap(bitmap);
    }

    protected int getTypeValue(int type) {
        if (type == TYPE_THUMB) {
            return typeOneValue;
        } else if (type == TYPE_OTHER) {
            return typeThreeValue;
        } else {
            return defaultTypeValue;
        }
    }

    /**
     * Shows a drawable directly with no loading: every slot is released, RLottie and Lottie
     * drawables are hooked up and started, and all keys and request fields are cleared so any
     * later setImage loads anew. Because the drawable is the placeholder, onDetachedFromWindow
     * saves it and reattaching shows it again.
     */
    public void setImageDrawable(Drawable drawable) {
        ImageLoader.getInstance().cancelLoadingForImageReceiver(this, 0);
        for (int a = 0; a < 3; a++) {
            releaseDrawable(null, a);
        }
        if (drawable instanceof RLottieDrawable) {
            RLottieDrawable lottieDrawable = (RLottieDrawable) drawable;
            lottieDrawable.addParentView(this);
            lottieDrawable.start();
            lottieDrawable.setAllowDecodeSingleFrame(true);
        } else if (drawable instanceof LottieDrawable) {
            LottieDrawable lottieDrawable = (LottieDrawable) drawable;
            lottieDrawable.setCallback(this);
            lottieDrawable.start();
        }

        placeholderDrawable = drawable;
        swapCurrentDrawable(drawable);
        // A rounded shader is built only if roundRadius is already nonzero, so setRoundRadius must
        // come before this call to take effect.
        if (roundRadius != 0 && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            thumbShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        } else {
            thumbShader = null;
        }

        currentThumbLocation = null;
        mainKey = null;
        currentExt = null;
        thumbKey = null;
        mainDrawable = null;
        thumbFilter = null;
        currentImageLocation = null;
        currentUrl = null;
        filter = null;
        size = 0;
        cacheType = 0;
        mainShader = null;
        previousShader = null;

        if (savedArgs != null) {
            savedArgs.imageLocation = null;
            savedArgs.httpUrl = null;
            savedArgs.thumbLocation = null;
            savedArgs.thumb = null;
        }
        fadeProgress = 1.0f;
        if (stateListener != null) {
            stateListener.onStateChanged(this, thumbDrawable != null || placeholderDrawable != null, true);
        }
        if (parentView != null) {
            if (invalidateWhole) {
                parentView.invalidate();
            } else {
                parentView.invalidate(imageX, imageY, imageX + imageW, imageY + imageH);
            }
        }
    }

    public void clearDecorators() {
        if (decorators != null) {
            if (attachedToWindow) {
                for (int i = 0; i < decorators.size(); i++) {
                    decorators.get(i).onDetachedFromWindow();
                }
            }
            decorators.clear();
        }
    }

    public Bitmap getThumbBitmap() {
        if (thumbDrawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) thumbDrawable).getBitmap();
        }
        if (placeholderDrawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) placeholderDrawable).getBitmap();
        }
        return null;
    }

    /** Hears when the receiver's image is in. */
    public interface ImageReceiverDelegate {
        void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb);
    }

    private ImageReceiverDelegate delegate;

    public void setDelegate(ImageReceiverDelegate value) {
        delegate = value;
    }

    /**
     * Loader callback. A drawable is taken only when its key equals mainKey, or thumbKey for a
     * thumbnail, and otherwise false is returned so the caller knows it was not used; a thumbnail
     * is also ignored, with true returned, when one is already held or a main image with a ready
     * frame is shown.
     */
    protected boolean setImageBitmapByKey(Drawable drawable, String key, boolean thumb, boolean memCache) {
        if (drawable == null || key == null) {
            return false;
        }
        if (!thumb) {
            if (mainKey == null || !key.equals(mainKey)) {
                return false;
            }
            boolean isAnimation = drawable instanceof AnimatedFileDrawable;
            // An AnimatedFileDrawable takes no use count here, which matches releaseDrawable
            // recycling it without a decrement.
            if (!isAnimation) {
                ImageLoader.getInstance().incrementUseCount(mainKey);
            }
            mainDrawable = drawable;
            // The blur is looked up in ImageLoader by key and, for a plain bitmap, built at the
            // blur rectangle's size and stored there, so receivers with the same key share it;
            // errors only log.
            if (blurBackground) {
                try {
                    if ((blurredDrawable = ImageLoader.getInstance().getBlurredDrawable(key)) == null) {
                        if (mainDrawable instanceof BitmapDrawable) {
                            Bitmap blurredBitmap = StackBlur.blurThumbnail(BitmapUtils.drawableToBitmap(mainDrawable, 0, 0), thumbWidth, thumbHeight, 50);
                            BitmapDrawable blurredBitmapDrawable = new BitmapDrawable(parentView.getResources(), blurredBitmap);
                            ImageLoader.getInstance().putBlurredDrawable(key, blurredBitmapDrawable);
                            blurredDrawable = blurredBitmapDrawable;
                        }
                    }
                } catch (Exception e) {
                    FileLog.e(e);
                }
            } else {
                blurredDrawable = null;
            }
            // A running animation gets the radius on all four corners itself; a plain bitmap gets
            // a shader, which draw then uses as mainShader.
            if (roundRadius != 0 && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if (bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
                    if (!(drawable instanceof RLottieDrawable)) {
                        if (isAnimation) {
                            AnimatedFileDrawable animatedFileDrawable = (AnimatedFileDrawable) drawable;
                            animatedFileDrawable.setRoundRadius(new int[]{roundRadius, roundRadius, roundRadius, roundRadius});
                        } else {
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            mainShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        }
                    }
                } else {
                    mainShader = null;
                }
            } else {
                mainShader = null;
            }
            // Fades in when the image did not come from memory and no preview is forced, or when
            // forceCrossfade is set; Lottie images never fade, and an image fades only if nothing
            // is under it, no fade is running, or the fade is forced. crossfadeWithThumb records
            // whether a lower layer exists to fade over.
            if (!memCache && !forcePreview || forceCrossfade) {
                if (!(mainDrawable instanceof RLottieDrawable) && !(mainDrawable instanceof LottieDrawable)
                        && (thumbDrawable == null && placeholderDrawable == null || fadeProgress == 1.0f || forceCrossfade)) {
                    fadeProgress = 0.0f;
                    fadeStartTime = System.currentTimeMillis();
                    crossfadeWithThumb = thumbDrawable != null || placeholderDrawable != null;
                }
            } else {
                fadeProgress = 1.0f;
            }
            // The animation is parented only while attached, since onAttachedToWindow adds the
            // parent otherwise; with allowStartAnimation false it shows a single decoded frame
            // instead of playing.
            if (isAnimation) {
                AnimatedFileDrawable animation = (AnimatedFileDrawable) drawable;
                animation.setParentView(parentView);
                if (attachedToWindow) {
                    animation.addParent(this);
                }
                if (allowStartAnimation) {
                    animation.start();
                } else {
                    animation.setAllowDecodeSingleFrame(allowDecodeSingleFrame);
                }
            } else if (drawable instanceof RLottieDrawable) {
                RLottieDrawable lottieDrawable = (RLottieDrawable) drawable;
                lottieDrawable.addParentView(this);
                lottieDrawable.setAutoRepeat(autoRepeat);
                lottieDrawable.setAllowDecodeSingleFrame(true);
                lottieDrawable.start();
            } else if (drawable instanceof LottieDrawable) {
                LottieDrawable lottieDrawable = (LottieDrawable) drawable;
                lottieDrawable.setCallback(this);
                lottieDrawable.start();
                // Scales the composition to cover the view: bounds of 100x100 in a 200x150 view
                // give max(2, 1.5) = 2. A zero view size skips scaling.
                LottieComposition composition = lottieDrawable.getComposition();
                if (composition != null) {
                    Rect bounds = composition.getBounds();
                    if (imageW != 0 && imageH != 0) {
                        lottieDrawable.setScale(Math.max((float) imageW / bounds.width(), (float) imageH / bounds.height()));
                    }
                }
                // Plays without end, restarting each loop, per the Lottie repeat settings.
                lottieDrawable.setRepeatCount(-1);
                lottieDrawable.setRepeatMode(1);
            }
            if (parentView != null) {
                if (invalidateWhole) {
                    parentView.invalidate();
                } else {
                    parentView.invalidate(imageX, imageY, imageX + imageW, imageY + imageH);
                }
            }
            if (delegate != null) {
                delegate.didSetImage(this, true, false);
            }
        } else if (thumbDrawable == null) {
            // A thumbnail is taken when no main image is shown, the main animation has no frame
            // yet, or forcePreview is set.
            if (mainDrawable == null || mainDrawable instanceof AnimatedFileDrawable && !((AnimatedFileDrawable) mainDrawable).hasBitmap() || forcePreview) {
                if (thumbKey == null || !key.equals(thumbKey)) {
                    return false;
                }
                ImageLoader.getInstance().incrementUseCount(thumbKey);
                thumbDrawable = drawable;
                if (blurBackground) {
                    try {
                        if ((blurredDrawable = ImageLoader.getInstance().getBlurredDrawable(key)) == null) {
                            if (thumbDrawable instanceof BitmapDrawable) {
                                Bitmap blurredBitmap = StackBlur.blurThumbnail(BitmapUtils.drawableToBitmap(thumbDrawable, 0, 0), thumbWidth, thumbHeight, 50);
                                BitmapDrawable blurredBitmapDrawable = new BitmapDrawable(parentView.getResources(), blurredBitmap);
                                ImageLoader.getInstance().putBlurredDrawable(key, blurredBitmapDrawable);
                                blurredDrawable = blurredBitmapDrawable;
                            }
                        }
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                } else {
                    blurredDrawable = null;
                }
                if (roundRadius != 0 && drawable instanceof BitmapDrawable) {
                    if (!(drawable instanceof RLottieDrawable)) {
                        if (drawable instanceof AnimatedFileDrawable) {
                            ((AnimatedFileDrawable) drawable).setRoundRadius(new int[]{roundRadius, roundRadius, roundRadius, roundRadius});
                        } else {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            thumbShader = !bitmap.isRecycled()
                                    ? new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : null;
                        }
                    }
                } else {
                    thumbShader = null;
                }
                // A thumbnail from disk fades in unless crossfadeAlpha is 2; for an outgoing sent
                // message it appears at once. It fades over the placeholder only when there is no
                // main key.
                if (!memCache && crossfadeAlpha != 2) {
                    if (messageObject != null && messageObject.isOutOwner() && messageObject.isSent()) {
                        fadeProgress = 1.0f;
                    } else {
                        fadeProgress = 0.0f;
                        fadeStartTime = System.currentTimeMillis();
                        crossfadeWithThumb = placeholderDrawable != null && mainKey == null;
                    }
                } else {
                    fadeProgress = 1.0f;
                }
                if (!(placeholderDrawable instanceof BitmapDrawable)) {
                    if (parentView != null) {
                        if (invalidateWhole) {
                            parentView.invalidate();
                        } else {
                            parentView.invalidate(imageX, imageY, imageX + imageW, imageY + imageH);
                        }
                    }
                }
            }
        }
        if (stateListener != null) {
            stateListener.onStateChanged(this, mainDrawable != null || thumbDrawable != null || placeholderDrawable != null, mainDrawable == null);
        }
        return true;
    }

    /**
     * Releases all three slots and cancels loading; the placeholder stays, which is what
     * onDetachedFromWindow relies on to show it again.
     */
    public void clearImage() {
        for (int a = 0; a < 3; a++) {
            releaseDrawable(null, a);
        }
        if (notificationNumber) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.thumbBitmapLoaded);
        }
        ImageLoader.getInstance().cancelLoadingForImageReceiver(this, 0);
    }

    public String getThumbFilter() {
        return thumbFilter;
    }

    public void setBlurRect(int x, int y, int width, int height) {
        thumbX = x;
        thumbY = y;
        thumbWidth = width;
        thumbHeight = height;
    }

    /**
     * Returns true when a layer was drawn. The layer is the main image unless a preview is forced
     * or its animation has no frame yet; else the drawable being faded out, then a bitmap
     * placeholder, then the thumbnail. Placeholder and thumbnail use thumbShader, which
     * setImageDrawable builds for a bitmap placeholder.
     */
    public boolean draw(Canvas canvas) {
        try {
            AnimatedFileDrawable animation = getAnimation();
            RLottieDrawable lottieDrawable = getLottieAnimation();
            boolean animationNotReady = animation != null && !animation.hasBitmap() || lottieDrawable != null && !lottieDrawable.hasBitmap();
            if (lottieDrawable != null) {
                lottieDrawable.setCurrentParentView(parentView);
            }
            BitmapShader fadeShader = null;
            Drawable fadeDrawable = null;
            Drawable drawable;
            boolean isThumb;
            BitmapShader shaderToUse;
            if (!forcePreview && (drawable = mainDrawable) != null && !animationNotReady) {
                isThumb = false;
                shaderToUse = null;
            } else {
                drawable = previousDrawable;
                if (drawable != null) {
                    shaderToUse = previousShader;
                    isThumb = false;
                } else {
                    drawable = placeholderDrawable;
                    if (!(drawable instanceof BitmapDrawable) && (drawable = thumbDrawable) == null) {
                        isThumb = false;
                        drawable = null;
                        shaderToUse = null;
                    } else {
                        isThumb = true;
                        shaderToUse = null;
                    }
                }
            }
            if (drawable != null) {
                if (crossfadeAlpha != 0) {
                    // While the animation has no frame, the fallback layer is drawn at full alpha
                    // and advanceFade is told to hold, so the fade starts once the first frame
                    // arrives.
                    if (crossfadeWithThumb && animationNotReady) {
                        drawDrawable(canvas, drawable, (int) (overrideAlpha * 255.0f), thumbShader);
                    } else {
                        // During a fade the lower layer is drawn first at full alpha: under the
                        // main image that is the faded-out drawable, the placeholder or the
                        // thumbnail, in that order, and under the thumbnail the placeholder.
                        if (crossfadeWithThumb && fadeProgress != 1.0f) {
                            // draw the image being faded out underneath the current one
                            if (drawable == mainDrawable) {
                                if (previousDrawable != null) {
                                    fadeShader = previousShader;
                                    fadeDrawable = previousDrawable;
                                } else if (placeholderDrawable != null) {
                                    fadeDrawable = placeholderDrawable;
                                } else if (thumbDrawable != null) {
                                    fadeDrawable = thumbDrawable;
                                }
                            } else if (drawable == thumbDrawable) {
                                if (placeholderDrawable != null) {
                                    fadeDrawable = placeholderDrawable;
                                }
                            }
                            if (fadeDrawable != null) {
                                drawDrawable(canvas, fadeDrawable, (int) (overrideAlpha * 255.0f), fadeShader == null ? thumbShader : fadeShader);
                            }
                        }
                        // The upper layer's alpha is overrideAlpha times fadeProgress: 1.0 and 0.4
                        // give 102 out of 255.
                        int alpha = (int) (overrideAlpha * fadeProgress * 255.0f);
                        if (shaderToUse == null) {
                            shaderToUse = isThumb ? thumbShader : mainShader;
                        }
                        drawDrawable(canvas, drawable, alpha, shaderToUse);
                    }
                } else {
                    int alpha = (int) (overrideAlpha * 255.0f);
                    if (shaderToUse == null) {
                        shaderToUse = isThumb ? thumbShader : mainShader;
                    }
                    drawDrawable(canvas, drawable, alpha, shaderToUse);
                }
                advanceFade(animationNotReady && crossfadeWithThumb);
                drawDecorators(canvas);
                return true;
            }
            // Reached when the placeholder is not a bitmap and no thumbnail is held; it is drawn
            // at full alpha with no shader.
            if (placeholderDrawable != null) {
                drawDrawable(canvas, placeholderDrawable, 255, null);
                advanceFade(animationNotReady);
                drawDecorators(canvas);
                return true;
            }
            advanceFade(animationNotReady);
            drawDecorators(canvas);
        } catch (Exception e) {
            FileLog.e(e);
        }
        return false;
    }

    private void drawDecorators(Canvas canvas) {
        if (decorators != null) {
            for (int i = 0; i < decorators.size(); i++) {
                decorators.get(i).onDraw(canvas, this);
            }
        }
    }

    public String getThumbKey() {
        return thumbKey;
    }

    /**
     * Float coordinates are truncated, so 10.9 becomes 10.
     */
    public void setImageCoords(float x, float y, float width, float height) {
        imageX = (int) x;
        imageY = (int) y;
        imageW = (int) width;
        imageH = (int) height;
    }

    public TLRPC.FileLocation getThumbLocation() {
        return currentThumbLocation;
    }

    /**
     * This form turns the blurred background off; the five-argument form sets it, and the Rect and
     * RectF forms leave it as it is.
     */
    public void setImageCoords(int x, int y, int width, int height) {
        blurBackground = false;
        imageX = x;
        imageY = y;
        imageW = width;
        imageH = height;
    }

    @Keep
    public float getAlpha() {
        return overrideAlpha;
    }

    public int getAnimatedOrientation() {
        if (mainDrawable instanceof AnimatedFileDrawable) {
            return ((AnimatedFileDrawable) mainDrawable).getOrientation();
        }
        if (placeholderDrawable instanceof AnimatedFileDrawable) {
            return ((AnimatedFileDrawable) placeholderDrawable).getOrientation();
        }
        return 0;
    }

    public boolean getVisible() {
        return isVisible;
    }

    public void setImageCoords(int x, int y, int width, int height, boolean blur) {
        blurBackground = blur;
        imageX = x;
        imageY = y;
        imageW = width;
        imageH = height;
    }

    public AnimatedFileDrawable getAnimation() {
        return mainDrawable instanceof AnimatedFileDrawable ? (AnimatedFileDrawable) mainDrawable : null;
    }

    public boolean hasBitmapImage() {
        return mainDrawable != null || thumbDrawable != null || placeholderDrawable != null;
    }

    public void setImageCoords(Rect bounds) {
        // A null rectangle leaves the coordinates unchanged.
        if (bounds != null) {
            imageX = bounds.left;
            imageY = bounds.top;
            imageW = bounds.width();
            imageH = bounds.height();
        }
    }

    /**
     * Redraws the whole parent, not just the image rectangle.
     */
    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        if (parentView != null) {
            parentView.invalidate();
        }
    }

    /**
     * Returns the first bitmap found: an animated main frame, an animated placeholder frame, the
     * main bitmap, the thumbnail bitmap, the placeholder bitmap, or a rendering of a wrapped
     * placeholder's current drawable.
     */
    public Bitmap getBitmap() {
        if (mainDrawable instanceof RLottieDrawable) {
            return ((RLottieDrawable) mainDrawable).getAnimatedBitmap();
        }
        if (mainDrawable instanceof AnimatedFileDrawable) {
            return ((AnimatedFileDrawable) mainDrawable).getAnimatedBitmap();
        }
        if (placeholderDrawable instanceof AnimatedFileDrawable) {
            return ((AnimatedFileDrawable) placeholderDrawable).getAnimatedBitmap();
        }
        if (mainDrawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) mainDrawable).getBitmap();
        }
        if (thumbDrawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) thumbDrawable).getBitmap();
        }
        if (placeholderDrawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) placeholderDrawable).getBitmap();
        }
        if (placeholderDrawable instanceof WrapperDrawable) {
            Drawable current = ((WrapperDrawable) placeholderDrawable).getCurrent();
            if (current != null) {
                return BitmapUtils.drawableToBitmap(current, getImageHeight(), getImageWidth());
            }
        }
        return null;
    }

    /**
     * Unlike hasBitmapImage this is true as soon as a key or URL is set, before anything has
     * loaded.
     */
    public boolean hasImageSet() {
        return mainDrawable != null || thumbDrawable != null || mainKey != null || currentUrl != null || placeholderDrawable != null;
    }

    public void setImageCoords(RectF bounds) {
        if (bounds != null) {
            imageX = (int) bounds.left;
            imageY = (int) bounds.top;
            imageW = (int) bounds.width();
            imageH = (int) bounds.height();
        }
    }

    public Bitmap getPlaceholderBitmap(int height, int width) {
        if (placeholderDrawable instanceof WrapperDrawable) {
            Drawable current = ((WrapperDrawable) placeholderDrawable).getCurrent();
            if (current != null) {
                return BitmapUtils.drawableToBitmap(current, height, width);
            }
        }
        return null;
    }

    public boolean hasImageLoaded() {
        return currentDrawable != null || pendingKey != null;
    }

    public void setImageWidth(int width) {
        imageW = width;
    }

    /**
     * Any orientation other than 0 or 180 modulo 360 swaps the sides, so 45 degrees counts as a
     * quarter turn too; with nothing to measure it returns 1, not 0.
     */
    public int getBitmapHeight() {
        if (mainDrawable instanceof AnimatedFileDrawable) {
            return orientation % 360 != 0 && orientation % 360 != 180 ? mainDrawable.getIntrinsicWidth() : mainDrawable.getIntrinsicHeight();
        }
        if (placeholderDrawable instanceof AnimatedFileDrawable) {
            return orientation % 360 != 0 && orientation % 360 != 180 ? placeholderDrawable.getIntrinsicWidth() : placeholderDrawable.getIntrinsicHeight();
        }
        RLottieDrawable lottieDrawable = getLottieAnimation();
        if (lottieDrawable != null) {
            return lottieDrawable.getIntrinsicHeight();
        }
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            if (placeholderDrawable != null) {
                return placeholderDrawable.getIntrinsicHeight();
            }
            return 1;
        }
        return orientation % 360 != 0 && orientation % 360 != 180 ? bitmap.getWidth() : bitmap.getHeight();
    }

    public boolean hasMainDrawable() {
        return mainDrawable != null;
    }

    public void setImageX(int x) {
        imageX = x;
    }

    /**
     * A rotated animation frame is passed through Bitmap.createBitmap with its orientation; every
     * holder made here has no key, so its release neither changes use counts nor recycles the
     * bitmap.
     */
    public BitmapHolder getBitmapSafe() {
        AnimatedFileDrawable animation = getAnimation();
        RLottieDrawable lottieDrawable = getLottieAnimation();
        int bitmapOrientation = 0;
        Bitmap bitmap;
        if (lottieDrawable != null && lottieDrawable.hasBitmap()) {
            bitmap = lottieDrawable.getAnimatedBitmap();
        } else if (animation != null && animation.hasBitmap()) {
            bitmap = animation.getAnimatedBitmap();
            bitmapOrientation = animation.getOrientation();
            if (bitmapOrientation != 0) {
                return new BitmapHolder(Bitmap.createBitmap(bitmap), null, bitmapOrientation);
            }
        } else if (currentDrawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) currentDrawable).getBitmap();
        } else {
            bitmap = null;
        }
        if (bitmap != null) {
            return new BitmapHolder(bitmap, null, bitmapOrientation);
        }
        return null;
    }

    /**
     * True for a set current drawable that is not a wrapper and has no pending key.
     */
    public boolean hasStaticImage() {
        return currentDrawable != null && !(currentDrawable instanceof WrapperDrawable) && pendingKey == null;
    }

    public void setImageY(int y) {
        imageY = y;
    }

    public int getBitmapWidth() {
        if (mainDrawable instanceof AnimatedFileDrawable) {
            return orientation % 360 != 0 && orientation % 360 != 180 ? mainDrawable.getIntrinsicHeight() : mainDrawable.getIntrinsicWidth();
        }
        if (placeholderDrawable instanceof AnimatedFileDrawable) {
            return orientation % 360 != 0 && orientation % 360 != 180 ? placeholderDrawable.getIntrinsicHeight() : placeholderDrawable.getIntrinsicWidth();
        }
        RLottieDrawable lottieDrawable = getLottieAnimation();
        if (lottieDrawable != null) {
            return lottieDrawable.getIntrinsicWidth();
        }
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            if (placeholderDrawable != null) {
                return placeholderDrawable.getIntrinsicWidth();
            }
            return 1;
        }
        return orientation % 360 != 0 && orientation % 360 != 180 ? bitmap.getHeight() : bitmap.getWidth();
    }

    public void invalidate() {
        if (parentView != null) {
            parentView.invalidate();
        }
    }

    public int getBlurHeight() {
        return thumbHeight;
    }

    public boolean getAllowStartAnimation() {
        return allowStartAnimation;
    }

    public void setDrawStyle(int value) {
        drawStyle = value;
    }

    public int getBlurWidth() {
        return thumbWidth;
    }

    public boolean isAnimationRunning() {
        return mainDrawable instanceof AnimatedFileDrawable && ((AnimatedFileDrawable) mainDrawable).isRunning();
    }

    public int getBlurX() {
        return thumbX;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public void setSuspended(boolean value) {
        suspended = value;
    }

    public int getBlurY() {
        return thumbY;
    }

    public boolean isAttachedToWindow() {
        return attachedToWindow;
    }

    /**
     * Goes through setImage, so the key is the MD5 of the bytes and the loader handles it; no
     * thumbnail, cacheType 0.
     */
    public void setSvgImage(ApiTypes.MediaSvg svg, String filter) {
        setImage(svg, filter, null, null, 0);
    }

    public int getCacheType() {
        return cacheType;
    }

    public boolean isAllowLoading() {
        return allowLoading;
    }

    public void setNeedBlurBackground(boolean needBlurBg) {
        blurBackground = needBlurBg;
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
    }

    public float getCenterX() {
        return imageW / 2.0f + imageX;
    }

    public boolean isForcePreview() {
        return forcePreview;
    }

    /**
     * Subscribes on the current account; clearImage drops the subscription and onAttachedToWindow
     * renews it while the flag stays true.
     */
    public void setNotificationNumber(boolean value) {
        notificationNumber = value;
        if (value) {
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.thumbBitmapLoaded);
        } else {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.thumbBitmapLoaded);
        }
    }

    public float getCenterY() {
        return imageH / 2.0f + imageY;
    }

    public boolean isInsideImage(float x, float y) {
        return x >= imageX && x <= imageX + imageW && y >= imageY && y <= imageY + imageH;
    }

    /**
     * Brings the angle into 0 to 360: -90 becomes 270 and 450 becomes 90, while 720 stops at 360,
     * which acts as 0 because the drawing code works modulo 360.
     */
    public void setOrientation(int angle, boolean center) {
        while (angle < 0) {
            angle += 360;
        }
        while (angle > 360) {
            angle -= 360;
        }
        orientation = angle;
        centerRotation = center;
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    public boolean isNotificationNumber() {
        return notificationNumber;
    }

    public void setImageType(int value) {
        imageType = value;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.thumbBitmapLoaded) {
            // For thumbBitmapLoaded, args[0] is the BitmapDrawable and args[1] its key; the use
            // count is raised only when no thumbnail was held, and a bitmap placeholder is dropped
            // so draw shows the new thumbnail.
            String key = (String) args[1];
            if (thumbKey != null && thumbKey.equals(key)) {
                if (thumbDrawable == null) {
                    ImageLoader.getInstance().incrementUseCount(thumbKey);
                }
                BitmapDrawable drawable = (BitmapDrawable) args[0];
                thumbDrawable = drawable;
                if (roundRadius != 0 && mainDrawable == null && drawable instanceof BitmapDrawable
                        && !(drawable instanceof AnimatedFileDrawable)) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (!bitmap.isRecycled()) {
                        thumbShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    } else {
                        thumbShader = null;
                    }
                } else {
                    thumbShader = null;
                }
                if (placeholderDrawable instanceof BitmapDrawable) {
                    placeholderDrawable = null;
                }
                if (parentView != null) {
                    if (invalidateWhole) {
                        parentView.invalidate();
                    } else {
                        parentView.invalidate(imageX, imageY, imageX + imageW, imageY + imageH);
                    }
                }
            }
        } else if (id == NotificationCenter.replacedPhotoInMemCache) {
            // args[0] is the old key, args[1] the new key and args[2] the new location; rewriting
            // them keeps the loaded image matching its key after the cache renames it.
            String oldKey = (String) args[0];
            if (mainKey != null && mainKey.equals(oldKey)) {
                mainKey = (String) args[1];
                currentImageLocation = (TLRPC.FileLocation) args[2];
            }
            if (thumbKey != null && thumbKey.equals(oldKey)) {
                thumbKey = (String) args[1];
                currentThumbLocation = (TLRPC.FileLocation) args[2];
            }
            if (savedArgs != null) {
                if (mainKey != null && mainKey.equals(oldKey)) {
                    mainKey = (String) args[1];
                    currentImageLocation = (TLRPC.FileLocation) args[2];
                }
                if (thumbKey != null && thumbKey.equals(oldKey)) {
                    thumbKey = (String) args[1];
                    currentThumbLocation = (TLRPC.FileLocation) args[2];
                }
            }
        } else if (id == NotificationCenter.pauseAnimations) {
            // Pause and resume reach only an RLottie main drawable; other animations keep running.
            if (mainDrawable instanceof RLottieDrawable && ((RLottieDrawable) mainDrawable).isRunning()) {
                ((RLottieDrawable) mainDrawable).stop();
            }
        } else if (id == NotificationCenter.resumeAnimations) {
            if (mainDrawable instanceof RLottieDrawable && !((RLottieDrawable) mainDrawable).isRunning()) {
                ((RLottieDrawable) mainDrawable).start();
            }
        }
    }

    public boolean getNeedsQualityThumb() {
        return needsQualityThumb;
    }

    public void setMessageObject(MessageObject messageObject) {
        this.messageObject = messageObject;
    }

    public float getCurrentAlpha() {
        return fadeProgress;
    }

    /**
     * Registers the observers, restarts decorators and StoryDrawable, then replays a saved request
     * and returns true, or restarts the current animations and returns false.
     */
    public boolean onAttachedToWindow() {
        attachedToWindow = true;
        if (currentDrawable instanceof StoryDrawable) {
            ((StoryDrawable) currentDrawable).attachReceiver(this);
        }
        if (decorators != null) {
            for (int i = 0; i < decorators.size(); i++) {
                decorators.get(i).onAttachedToWindow(this);
            }
        }
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.replacedPhotoInMemCache);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.resumeAnimations);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.pauseAnimations);
        if (notificationNumber) {
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.thumbBitmapLoaded);
        }
        if (savedArgs != null && (savedArgs.imageLocation != null || savedArgs.httpUrl != null || savedArgs.thumbLocation != null || savedArgs.thumb != null)) {
            setImage(savedArgs.imageLocation, savedArgs.httpUrl, savedArgs.filter, savedArgs.thumb, savedArgs.thumbLocation, savedArgs.thumbFilter, savedArgs.size, savedArgs.ext, savedArgs.cacheType);
            Drawable drawable = getLottieAnimation();
            if (drawable instanceof RLottieDrawable) {
                ((RLottieDrawable) drawable).start();
            } else if (drawable instanceof LottieDrawable) {
                ((LottieDrawable) drawable).start();
            }

            return true;
        } else {
            Drawable drawable = getLottieAnimation();
            if (drawable instanceof RLottieDrawable) {
                ((RLottieDrawable) drawable).start();
            } else if (drawable instanceof LottieDrawable) {
                ((LottieDrawable) drawable).start();
            }
            AnimatedFileDrawable animatedFileDrawable = getAnimation();
            if (animatedFileDrawable != null) {
                animatedFileDrawable.addParent(this);
                animatedFileDrawable.start();
            }
        }
        return false;
    }

    public void setParentView(View view) {
        parentView = view;
        if (mainDrawable instanceof AnimatedFileDrawable) {
            ((AnimatedFileDrawable) mainDrawable).setParentView(view);
        }
    }

    public Drawable getDrawable() {
        return mainDrawable;
    }

    /**
     * Saves the request only when something was set, then clears the image, so a receiver off
     * screen holds no use counts until it is attached again.
     */
    public void onDetachedFromWindow() {
        attachedToWindow = false;
        if (currentDrawable instanceof StoryDrawable) {
            ((StoryDrawable) currentDrawable).detachReceiver(this);
        }
        if (decorators != null) {
            for (int i = 0; i < decorators.size(); i++) {
                decorators.get(i).onDetachedFromWindow();
            }
        }
        if (currentImageLocation != null || currentUrl != null || currentThumbLocation != null || placeholderDrawable != null) {
            if (savedArgs == null) {
                savedArgs = new SavedArgs();
            }
            savedArgs.imageLocation = currentImageLocation;
            savedArgs.httpUrl = currentUrl;
            savedArgs.filter = filter;
            savedArgs.thumb = placeholderDrawable;
            savedArgs.thumbLocation = currentThumbLocation;
            savedArgs.thumbFilter = thumbFilter;
            savedArgs.size = size;
            savedArgs.ext = currentExt;
            savedArgs.cacheType = cacheType;
        }
        AnimatedFileDrawable animatedFileDrawable = getAnimation();
        if (animatedFileDrawable != null) {
            animatedFileDrawable.removeParent(this);
        }
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.replacedPhotoInMemCache);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.resumeAnimations);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.pauseAnimations);
        clearImage();
    }

    public void setColorShow(int value) {
        colorShow = value;
    }

    public Rect getDrawRegion() {
        return drawRect;
    }

    /**
     * Only shaders built after this call use the radius; drawables already shown keep their old
     * rounding until set again.
     */
    public void setRoundRadius(int value) {
        roundRadius = value;
    }

    private class SavedArgs {
        public TlObject imageLocation;
        public String httpUrl;
        public String filter;
        public Drawable thumb;
        public TLRPC.FileLocation thumbLocation;
        public String thumbFilter;
        public int size;
        public int cacheType;
        public String ext;
    }

    /**
     * Snapshot filled by setDrawInBackgroundThread for drawing on another thread; release clears
     * its drawable and shader references so the holder does not keep them alive.
     */
    public static class DrawHolder {
        public ColorFilter colorFilter;
        Paint paint;
        private Path path;
        public boolean animationNotReady;
        public float overrideAlpha;
        public long time;
        public int threadIndex;
        public BitmapShader mediaShader;
        private AnimatedFileDrawable animation;
        private RLottieDrawable lottieDrawable;
        private BitmapShader imageShader;
        private Drawable imageDrawable;
        private BitmapShader thumbShader;
        private Drawable thumbDrawable;
        private Drawable mediaDrawable;
        private BitmapShader staticThumbShader;
        private Drawable currentDrawable;
        private float currentAlpha;
        private float previousAlpha;
        private BitmapShader crossfadeShader;
        public float imageH;
        public float imageW;
        public float imageX;
        public float imageY;
        private boolean crossfadeWithOldImage;
        private boolean crossfadingWithThumb;
        private Drawable crossfadeImage;
        private int[] roundRadius = new int[4];
        public RectF drawRegion = new RectF();

        /**
         * The right and bottom edges are computed from the truncated left and top: imageX 10.7
         * with imageW 20.6 gives left 10 and right 30.
         */
        public void getBounds(Rect out) {
            if (out != null) {
                out.left = (int) imageX;
                out.top = (int) imageY;
                out.right = (int) (out.left + imageW);
                out.bottom = (int) (out.top + imageH);
            }
        }

        public void getBounds(RectF out) {
            if (out != null) {
                out.left = imageX;
                out.top = imageY;
                out.right = out.left + imageW;
                out.bottom = out.top + imageH;
            }
        }

        public void release() {
            animation = null;
            lottieDrawable = null;
            for (int i = 0; i < 4; i++) {
                roundRadius[i] = roundRadius[i];
            }
            imageDrawable = null;
            imageShader = null;
            thumbDrawable = null;
            thumbShader = null;
            mediaDrawable = null;
            staticThumbShader = null;
            mediaShader = null;
            currentDrawable = null;
            crossfadeImage = null;
            colorFilter = null;
        }

        public void setBounds(Rect bounds) {
            if (bounds != null) {
                imageX = bounds.left;
                imageY = bounds.top;
                imageW = bounds.width();
                imageH = bounds.height();
            }
        }
    }

    /**
     * A holder with a key takes a use count on creation and gives it back in release, recycling
     * only once the count reports removal and the memory cache no longer has the key; the
     * one-argument constructor instead recycles its bitmap on release.
     */
    public static class BitmapHolder {

        private String key;
        public Bitmap bitmap;
        private boolean recycleOnRelease;
        public int orientation;
        public Drawable drawable;

        public BitmapHolder(Bitmap bitmap, String key, int orientation) {
            this.bitmap = bitmap;
            this.key = key;
            this.orientation = orientation;
            if (key != null) {
                ImageLoader.getInstance().incrementUseCount(this.key);
            }
        }

        public BitmapHolder(Drawable drawable, String key, int orientation) {
            this.drawable = drawable;
            this.key = key;
            this.orientation = orientation;
            if (key != null) {
                ImageLoader.getInstance().incrementUseCount(this.key);
            }
        }

        public BitmapHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.recycleOnRelease = true;
        }

        public String getKey() {
            return this.key;
        }

        public int getWidth2() {
            return bitmap != null ? bitmap.getWidth() : 0;
        }

        public int getHeight2() {
            return bitmap != null ? bitmap.getHeight() : 0;
        }

        public boolean isRecycled2() {
            return bitmap == null || bitmap.isRecycled();
        }

        /**
         * Without a key nothing touches ImageLoader; the bitmap is recycled only when the holder
         * was built with the one-argument constructor.
         */
        public void release() {
            if (key == null) {
                if (recycleOnRelease) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                bitmap = null;
                drawable = null;
                return;
            }
            boolean removed = ImageLoader.getInstance().decrementUseCount(key);
            if (!ImageLoader.getInstance().isInMemCache(key, false) && removed) {
                if (bitmap != null) {
                    bitmap.recycle();
                } else if (drawable != null) {
                    if (drawable instanceof RLottieDrawable) {
                        ((RLottieDrawable) drawable).recycle(false);
                    } else if (drawable instanceof AnimatedFileDrawable) {
                        ((AnimatedFileDrawable) drawable).recycle();
                    } else if (drawable instanceof BitmapDrawable) {
                        ((BitmapDrawable) drawable).getBitmap().recycle();
                    }
                }
            }
            key = null;
            bitmap = null;
            drawable = null;
        }
    }
}

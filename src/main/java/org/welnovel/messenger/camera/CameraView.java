/*
 * Shows a live camera preview in a TextureView and can surround it with portrait and landscape
 * strips of filter thumbnails; it also watches preview frames for QR codes and low light. onGlInit
 * creates one SurfaceTexture on a renderer's GL texture and calls initCamera, which opens a
 * CameraSession. The session's callbacks start the preview, fit it to the view and, in QR mode,
 * register for preview frames. Each new frame wakes the FilterRenderThreads in filterRenderers,
 * which read it back through the SurfaceCallback methods. Preview frames feed a throttled
 * brightness check on brightnessQueue and, while scanning, one QrDecodeTask at a time.
 */
package org.welnovel.messenger.camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import decode.QrDecodeConfig;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.DispatchQueue;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.camera.filter.FilterRenderThread;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.qrCode.QrCodeCallback;
import org.welnovel.ui.components.qrCode.QrCodeHelper;
import org.welnovel.ui.components.qrCode.QrDecodeTask;
import org.welnovel.ui.components.qrCode.QrDecoder;

@SuppressLint("NewApi")
public class CameraView extends FrameLayout
        implements Camera.PreviewCallback, SurfaceTexture.OnFrameAvailableListener, View.OnClickListener,
        FilterRenderThread.SurfaceCallback {

    private final static String TAG = CameraView.class.getSimpleName();

    /**
     * Filter ids 0..6. They are also the keys of the portrait thumbnail renderers in
     * filterRenderers; landscape thumbnails use id plus FILTER_COUNT and the main preview uses
     * NO_VALUE.
     */
    public final static int FILTER_AUTO = 0;
    public final static int FILTER_SKETCH = 1;
    public final static int FILTER_ONSS = 2;
    public final static int FILTER_VALENCIA = 3;
    public final static int FILTER_WALDEN = 4;
    public final static int FILTER_XPRO = 5;
    public final static int FILTER_LOMO = 6;

    /**
     * Key of the main preview's renderer in filterRenderers and the index given to the main
     * FilterSurfaceListener; the listener callbacks and onFrameAvailable test for it as -1.
     */
    private final static int NO_VALUE = -1;
    /**
     * Rotation in degrees applied to every landscape thumbnail TextureView.
     */
    private final static int LEFT_ROTATION = -90;
    /**
     * Minimum gap between two brightness checks; processPreviewFrame drops frames that arrive
     * sooner.
     */
    private final static int FRAME_INTERVAL_MS = 150;
    /**
     * Average luma (0..255) at or below which a sample counts as dark. Every sample in
     * BRIGHTNESS_SAMPLES must be dark for the callback to receive true.
     */
    private final static int BRIGHTNESS_THRESHOLD = 60;
    private final static int SAMPLE_STEP = 15;

    /**
     * Number of filters, and also the offset between a portrait thumbnail key and its landscape
     * key, so keys run 0..6 and 7..13. Must match the FILTER_ constants and the cases in
     * getFilterView, onClick and applyFilter.
     */
    private final static int FILTER_COUNT = 7;
    /**
     * Static, so one queue serves every CameraView; processFrameSafely runs on it for each preview
     * frame.
     */
    private static DispatchQueue brightnessQueue = new DispatchQueue("brightnessQueue");
    /**
     * Distance in pixels by which unselected thumbnails are shifted; the selected one sits at
     * translation 0.
     */
    private static final int ANIMATION_OFFSET = AndroidUtilities.dp(4);
    private TextureView textureView;
    private CameraSession cameraSession;
    private boolean mainSurfaceReady;
    /**
     * Size of the preview stream, set by initCamera only once the TextureView has a non-zero size.
     * While it is null, updateTransform does nothing and no session is opened.
     */
    private Resolution previewSize;
    private CameraViewDelegate delegate;

    /**
     * Read by configureTransform to flip the preview horizontally, so it takes effect at the next
     * transform, such as the next layout.
     */
    private boolean mirrored;
    /**
     * offsetTop and offsetBottom enlarge the area the preview must cover and shift it up and left
     * by half of each. Set them before layout so configureTransform sees them.
     */
    private int offsetTop;
    private int offsetBottom;
    /**
     * Whether the thumbnail strips are shown; when false, onFrameAvailable wakes only the main
     * renderer.
     */
    private boolean useFilter;
    /**
     * Camera facing used by initCamera; switchCamera toggles it.
     */
    private boolean frontFace;
    // Front-face flag given at construction; selects the smaller picture size
    private boolean initialFrontFace;
    /**
     * Orientation from the last transform; chooses which filter index, strip and renderer keys are
     * active.
     */
    private boolean portrait;
    /**
     * Shared camera SurfaceTexture, created once in onGlInit and nulled by release.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * previewWidth and previewHeight hold the chosen picture size, not the preview size;
     * captureBitmap uses them with the two sides swapped.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Set by configureTransform when the orientation flips while filters are on. updateFilterPanel
     * consumes it to carry the selected filter into the new orientation.
     */
    private boolean pendingFilterSwitch;
    /**
     * The last decode task started; onPreviewFrame starts another only once this one is neither
     * pending nor running.
     */
    private QrDecodeTask qrScanTask;

    /**
     * Host callbacks. onCameraOpened fires when the session starts. onFocusChanged fires with true
     * when a tap focus starts, and with false when it completes or on release. onFirstFrame fires
     * once per opened camera.
     */
    public interface CameraViewDelegate {
        void onCameraOpened(Camera camera);

        void onFocusChanged(boolean focused);

        void onFirstFrame();
    }

    /**
     * Overlay from the inflated layout, toggled by setCoverVisible.
     */
    private View cover;
    //<editor-fold desc="Filter">
    private HorizontalScrollView filterScrollView;
    private ScrollView filterScrollViewLandscape;
    private View filterViewPortrait;
    private View filterViewLandscape;
    private View autoFilterLayout;
    private View sketchFilterLayout;
    private View onssFilterLayout;
    private View valenciaFilterLayout;
    private View waldenFilterLayout;
    private View xproFilterLayout;
    private View lomoFilterLayout;
    /**
     * Selected filter in the portrait strip; landscapeFilterIndex holds the landscape one. The two
     * can differ until an orientation change carries one over.
     */
    private int portraitFilterIndex;
    private View landscapeAutoFilterLayout;
    private View landscapeSketchFilterLayout;
    private View landscapeOnssFilterLayout;
    private View landscapeValenciaFilterLayout;
    private View landscapeWaldenFilterLayout;
    private View landscapeXproFilterLayout;
    private View landscapeLomoFilterLayout;
    private int landscapeFilterIndex;
    /**
     * One render thread per visible surface. The key is NO_VALUE for the main preview, the filter
     * id for portrait thumbnails and id plus FILTER_COUNT for landscape ones. Entries are added in
     * onSurfaceTextureAvailable and removed in onSurfaceTextureDestroyed.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, FilterRenderThread> filterRenderers = new HashMap<>();
    //</editor-fold>

    private Matrix previewMatrix = new Matrix();
    /**
     * Inverse of the driver-to-view mapping built in configureTransform; it maps view pixels into
     * the camera's focus area space of -1000..1000.
     */
    private Matrix focusMatrix = new Matrix();
    /**
     * Tap ring animation state: progress runs from 0 to 1, then the two alphas fade to 0 in turn.
     * When all three are at rest (1, 0, 0), drawChild stops drawing the ring.
     */
    private float focusProgress = 1.0f;
    private float focusRingAlpha;
    private float focusFillAlpha;
    private int focusSize;
    private int focusX;
    private int focusY;
    private long focusStartTime;
    private Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint focusFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DecelerateInterpolator focusInterpolator = new DecelerateInterpolator();

    private QrCodeCallback qrCallback;

    /**
     * Ring buffer of the last four average luma values, shared by all instances because it is
     * static. Starting at 255 means four dark samples in a row are needed before the low-light
     * signal turns on.
     */
    private static final long[] BRIGHTNESS_SAMPLES = new long[]{255, 255, 255, 255};
    /**
     * Initialized at construction, so the brightness check skips frames from the first 150 ms.
     */
    private long lastPreviewTime = System.currentTimeMillis();
    private int brightnessIndex = 0;
    /**
     * qrScanMode decides whether onSessionStarted registers the preview callback; qrScanEnabled
     * gates decoding and result delivery at any time.
     */
    private boolean qrScanMode = false;
    private boolean qrScanEnabled = false;
    /**
     * Reused for every decode; decodeQrCode sets its hints and resets it after each attempt.
     */
    private MultiFormatReader qrReader = new MultiFormatReader();

    /**
     * frontface selects the first camera to open and the smaller picture size target.
     */
    public CameraView(Context context, boolean frontface) {
        super(context, null);
        initView(context, frontface);
    }

    /**
     * Inflation constructor; starts with the back camera.
     */
    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, false);
    }

    /**
     * Returns the thumbnail container for a filter id in the requested strip. Returns null for an
     * unknown id or for a strip that has not been set up yet.
     */
    private View getFilterView(int filter, boolean isPortrait) {
        switch (filter) {
            case FILTER_AUTO:
                return isPortrait ? autoFilterLayout : landscapeAutoFilterLayout;
            case FILTER_SKETCH:
                return isPortrait ? sketchFilterLayout : landscapeSketchFilterLayout;
            case FILTER_ONSS:
                return isPortrait ? onssFilterLayout : landscapeOnssFilterLayout;
            case FILTER_VALENCIA:
                return isPortrait ? valenciaFilterLayout : landscapeValenciaFilterLayout;
            case FILTER_WALDEN:
                return isPortrait ? waldenFilterLayout : landscapeWaldenFilterLayout;
            case FILTER_XPRO:
                return isPortrait ? xproFilterLayout : landscapeXproFilterLayout;
            case FILTER_LOMO:
                return isPortrait ? lomoFilterLayout : landscapeLomoFilterLayout;
        }
        return null;
    }

    /**
     * Builds the toast view shown by applyFilter: 12sp white centered text with a soft shadow so
     * it reads over the preview.
     */
    private View createLabel(String text) {
        TextView textView = new TextView(ApplicationLoader.appContext);
        textView.setText(text);
        textView.setTextSize(12);
        textView.setShadowLayer(3, 0, 0, 0x80000000);
        textView.setTextColor(0xffffffff);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Computes the frame's average brightness and tells qrCallback whether the last four samples
     * were all dark. Runs on brightnessQueue through processFrameSafely.
     */
    private void processPreviewFrame(byte[] data, Camera camera) {
        long timeMs = System.currentTimeMillis();
        if (timeMs - lastPreviewTime < FRAME_INTERVAL_MS) {
            return;
        }
        lastPreviewTime = timeMs;
        // Pixel count of the preview. An NV21 frame holds this many luma bytes, followed by half
        // as many chroma bytes.
        long total = camera.getParameters().getPreviewSize().width * camera.getParameters().getPreviewSize().height;
        // Only frames whose length is exactly 1.5 times the pixel count (the NV21 layout) are
        // analysed; other frames are ignored.
        if (Math.abs(data.length - total * 1.5f) < 1e-5f) {
            // Sample to analyze only part of the image, to save time.
            long totalLuminance = 0;
            for (int i = 0; i < total; i += 10) {
                totalLuminance += data[i] & 0xFF;
            }
            // Example: a 1280x720 frame has 921600 luma bytes. Every tenth byte is summed (92160
            // samples), and the sum is divided by 921600 / 10 = 92160.
            long averageLuminance = totalLuminance / (total / 10);
            // Wraps the write position into 0..3 before storing, so the buffer always keeps the
            // latest four averages.
            brightnessIndex = brightnessIndex % BRIGHTNESS_SAMPLES.length;
            BRIGHTNESS_SAMPLES[brightnessIndex] = averageLuminance;
            brightnessIndex++;
            // needShow stays true only when every stored average is at most BRIGHTNESS_THRESHOLD.
            // For example, samples 40, 55, 60, 30 give true, while a single 61 gives false.
            boolean needShow = true;
            for (long l : BRIGHTNESS_SAMPLES) {
                if (l > BRIGHTNESS_THRESHOLD) {
                    needShow = false;
                    break;
                }
            }
            // Called on every analysed frame, not only on changes, and from the brightnessQueue
            // runnable rather than the UI thread.
            if (qrCallback != null) {
                qrCallback.onVisibilityChanged(needShow);
            }
        }
    }

    /**
     * Shared setup for both constructors: inflates the layout, attaches the main surface listener
     * and prepares the focus ring paints. The inflated root is added as a child of this view.
     */
    private void initView(Context context, boolean frontface) {
        frontFace = initialFrontFace = frontface;

        View view = View.inflate(context, R.layout.layout_camera, null);
        textureView = (TextureView) view.findViewById(R.id.textureView);
        // The main surface uses key NO_VALUE and the main flag, so its renderer starts with the
        // portrait filter selection.
        textureView.setSurfaceTextureListener(new FilterSurfaceListener(NO_VALUE, true));
        cover = view.findViewById(R.id.cover);
        addView(view);

        // Edge of the tap focus square: 96dp, or 144dp for the second area passed to setFocusArea.
        focusSize = AndroidUtilities.dp(96);
        focusPaint.setColor(Color.WHITE);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(AndroidUtilities.dp(2));
        focusFillPaint.setColor(0x7fffffff);

    }

    /**
     * Requests focus at a tap point in view pixels and restarts the ring animation. The camera
     * request needs cameraSession, but the ring is drawn even without one. rect1 and rect2 come
     * from calculateFocusRect with size factors 1 and 1.5, so they share a center unless clamping
     * moves one.
     */
    public void focusAt(int x, int y) {
        Rect rect1 = calculateFocusRect(x, y, 1);
        Rect rect2 = calculateFocusRect(x, y, 1.5f);
        if (cameraSession != null) {
            if (delegate != null) {
                delegate.onFocusChanged(true);
            }
            // On completion, onFocusComplete reports false to the delegate whatever the focus
            // outcome.
            cameraSession.setFocusArea(rect1, rect2, (focus, camera) -> onFocusComplete(focus, camera));
        }
        // Resetting these three values makes drawChild draw and animate the ring at (x, y).
        focusProgress = 0;
        focusRingAlpha = 1;
        focusFillAlpha = 1;
        focusX = x;
        focusY = y;
        focusStartTime = System.currentTimeMillis();
        invalidate();
    }

    private void onFocusComplete(boolean success, Camera camera) {
        if (delegate != null) {
            delegate.onFocusChanged(false);
        }
    }

    /**
     * Called by CameraController once the session is ready; starts the preview and fits it to the
     * view, now that the session orientation is available.
     */
    private void onCameraReady() {
        if (cameraSession != null) {
            cameraSession.startPreview();
        }
        updateTransform();
    }

    /**
     * Called once the session has started. The preview callback is registered only here, so
     * enableQrMode must be called before initCamera for onPreviewFrame to receive frames.
     */
    private void onSessionStarted() {
        if (delegate != null) {
            delegate.onCameraOpened(cameraSession.cameraHolder.camera);
        }
        if (qrScanMode) {
            cameraSession.cameraHolder.camera.setPreviewCallback(CameraView.this);
        }
    }

    /**
     * Sets the initial thumbnail offsets when a strip is built. If Auto is selected, every other
     * thumbnail jumps to ANIMATION_OFFSET at once (duration 0); for any other selection nothing
     * moves.
     */
    private void animateFilterPanel(boolean isPortrait) {
        AnimatorSet animatorSet = new AnimatorSet();
        String transform = isPortrait ? "translationY" : "translationX";
        if (isPortrait && this.portraitFilterIndex == FILTER_AUTO) {
            animatorSet.playTogether(ObjectAnimator.ofFloat(sketchFilterLayout, transform, 0, ANIMATION_OFFSET),
                    ObjectAnimator.ofFloat(onssFilterLayout, transform, 0, ANIMATION_OFFSET),
                    ObjectAnimator.ofFloat(valenciaFilterLayout, transform, 0, ANIMATION_OFFSET),
                    ObjectAnimator.ofFloat(waldenFilterLayout, transform, 0, ANIMATION_OFFSET),
                    ObjectAnimator.ofFloat(xproFilterLayout, transform, 0, ANIMATION_OFFSET),
                    ObjectAnimator.ofFloat(lomoFilterLayout, transform, 0, ANIMATION_OFFSET));
        } else if (!isPortrait && this.landscapeFilterIndex == FILTER_AUTO) {
            animatorSet.playTogether(ObjectAnimator.ofFloat(landscapeSketchFilterLayout, transform, 0, ANIMATION_OFFSET),
                    ObjectAnimator.ofFloat(landscapeOnssFilterLayout, transform, 0, ANIMATION_OFFSET),
                    ObjectAnimator.ofFloat(landscapeValenciaFilterLayout, transform, 0, ANIMATION_OFFSET),
                    ObjectAnimator.ofFloat(landscapeWaldenFilterLayout, transform, 0, ANIMATION_OFFSET),
                    ObjectAnimator.ofFloat(landscapeXproFilterLayout, transform, 0, ANIMATION_OFFSET),
                    ObjectAnimator.ofFloat(landscapeLomoFilterLayout, transform, 0, ANIMATION_OFFSET));
        } else {
            return;
        }
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    /**
     * Wraps the brightness check so an exception on the queue thread is printed instead of
     * propagating.
     */
    private void processFrameSafely(byte[] data, Camera camera) {
        try {
            processPreviewFrame(data, camera);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records filter as the selection for the current orientation. Slides the previous thumbnail
     * out to ANIMATION_OFFSET and the new one back to 0; portrait strips move along Y and
     * landscape strips along X.
     */
    private void animateFilterSwitch(int filter, int duration) {
        View previousFilter = getFilterView(portrait ? portraitFilterIndex : landscapeFilterIndex, portrait);
        View filterLayout = getFilterView(filter, portrait);
        if (portrait) {
            portraitFilterIndex = filter;
        } else {
            landscapeFilterIndex = filter;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        String transform = portrait ? "translationY" : "translationX";
        animatorSet.playTogether(ObjectAnimator.ofFloat(previousFilter, transform, 0, ANIMATION_OFFSET),
                ObjectAnimator.ofFloat(filterLayout, portrait ? "translationY" : "translationX", ANIMATION_OFFSET, 0));
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    /**
     * Scrolls the strip for the given orientation toward the selected thumbnail, using the other
     * strip's scroll position as a reference. The target is the max scroll amount minus the other
     * strip's scroll minus the item's size, plus 4dp. Does nothing until both strips and both
     * selected views exist.
     */
    private void scrollToSelectedFilter(boolean isPortrait) {
        View filterView = getFilterView(portraitFilterIndex, true);
        View landscapeFilterView = getFilterView(landscapeFilterIndex, false);
        if (filterView == null || landscapeFilterView == null || filterScrollView == null || filterScrollViewLandscape == null) {
            return;
        }
        if (isPortrait) {
            int scrollX = filterScrollView.getMaxScrollAmount() - filterScrollViewLandscape.getScrollY() - filterView.getMeasuredWidth();
            filterScrollView.scrollTo(scrollX + AndroidUtilities.dp(4), 0);
        } else {
            int scrollX = filterScrollViewLandscape.getMaxScrollAmount() - filterScrollView.getScrollX() - landscapeFilterView.getMeasuredHeight();
            filterScrollViewLandscape.scrollTo(0, scrollX + AndroidUtilities.dp(4));
        }
    }

    private void postAnimateFilterPanel(boolean isPortrait) {
        AndroidUtilities.runOnUiThread(() -> animateFilterPanel(isPortrait));
    }

    /**
     * Animated 300 ms switch used by applyFilter; updateFilterPanel calls switchFilterDelayed with
     * duration 0 for an instant switch.
     */
    private void switchFilter(int filter) {
        switchFilterDelayed(filter, 300);
    }

    private void switchFilterDelayed(final int filter, final int duration) {
        AndroidUtilities.runOnUiThread(() -> animateFilterSwitch(filter, duration));
    }

    /**
     * Builds the strip for this orientation on first use, shows only that strip when filters are
     * on, and applies any filter carried over from an orientation change. A hidden strip is GONE
     * when the other strip exists and INVISIBLE otherwise.
     */
    private void updateFilterPanel(boolean isPortrait) {
        if (isPortrait) {
            initPortraitFilters(filterViewPortrait);
        } else {
            initLandscapeFilters(filterViewLandscape);
        }
        if (filterScrollView != null) {
            filterScrollView.setVisibility(isPortrait && useFilter ? VISIBLE
                    : (filterScrollViewLandscape != null ? GONE : INVISIBLE));
        }
        if (filterScrollViewLandscape != null) {
            filterScrollViewLandscape.setVisibility(!isPortrait && useFilter ? VISIBLE
                    : (filterScrollView != null ? GONE : INVISIBLE));
        }
        // After an orientation flip, the old orientation's selection becomes the new one's. In
        // portrait landscapeFilterIndex is applied, and in landscape portraitFilterIndex, with no
        // animation; the strip then scrolls to it 5 ms later.
        if (pendingFilterSwitch) {
            pendingFilterSwitch = false;
            switchFilterDelayed(isPortrait ? landscapeFilterIndex : portraitFilterIndex, 0);
            AndroidUtilities.runOnUIThread(() -> scrollToSelectedFilter(isPortrait), 5);
        }
    }

    /**
     * Builds the TextureView matrix so the preview fills the view, and rebuilds focusMatrix. pw
     * and ph are the preview width and height as the camera delivers them; displayOrientation is
     * the display rotation 0..3.
     */
    private void configureTransform(int pw, int ph, int displayOrientation) {
        previewMatrix.reset();
        float scale;
        int dw = getWidth();
        int dh = getHeight();
        float centerX = dw / 2;
        float centerY = dh / 2;
        if (0 == displayOrientation || 2 == displayOrientation) {
            if (!portrait && useFilter) {
                pendingFilterSwitch = true;
            }
            portrait = true;
            // For rotation 0 or 2, the camera's long side lies along the view height. Taking the
            // larger ratio makes the preview cover the view, with cropping. Example: a 1080x2340
            // view and a 1280x720 preview with no offsets give max(2340/1280, 1080/720) =
            // max(1.83, 1.5) = 1.83.
            scale = Math.max((float) (offsetTop + dh) / pw, (float) (offsetBottom + dw) / ph);
        } else {
            if (portrait && useFilter) {
                pendingFilterSwitch = true;
            }
            portrait = false;
            // For rotation 1 or 3, the long side lies along the view width, so pw and ph swap in
            // the ratios.
            scale = Math.max((float) (offsetTop + dh) / ph, (float) (offsetBottom + dw) / pw);
        }
        if (useFilter) {
            updateFilterPanel(portrait);
        }
        // Continuing the example, the x factor is 720 * 1.83 / 1080 = 1.22 and the y factor is
        // 1280 * 1.83 / 2340 = 1.0. Height fits exactly and width overflows by about 22 percent.
        previewMatrix.postScale(ph * scale / dw, pw * scale / dh, centerX, centerY);
        if (1 == displayOrientation || 3 == displayOrientation) {
            // Rotation 1 gives -90 degrees and rotation 3 gives +90.
            previewMatrix.postRotate(90 * (displayOrientation - 2), centerX, centerY);
        } else if (2 == displayOrientation) {
            previewMatrix.postRotate(180, centerX, centerY);
        }
        // Mirroring is applied after rotation, around the view center.
        if (mirrored) {
            previewMatrix.postScale(-1, 1, centerX, centerY);
        }
        if (offsetTop != 0 || offsetBottom != 0) {
            // Uses integer division, so an offset of 101 shifts by 50 pixels.
            previewMatrix.postTranslate(-offsetBottom / 2, -offsetTop / 2);
        }
        textureView.setTransform(previewMatrix);

        // Camera focus areas use a -1000..1000 space. This matrix maps that space to view pixels:
        // rotate by the session orientation, scale 2000 units to the view size, then move the
        // origin to the view center. Its inverse goes into focusMatrix. With orientation 0 and
        // width 1080, view x 540 maps to 0 and view x 1080 maps to 1000.
        Matrix matrix = new Matrix();
        if (cameraSession != null) {
            matrix.postRotate(cameraSession.getOrientation());
        }
        matrix.postScale(dw / 2000f, dh / 2000f);
        matrix.postTranslate(dw / 2f, dh / 2f);
        matrix.invert(focusMatrix);
    }

    /**
     * Scales a thumbnail TextureView so the preview keeps its aspect ratio while its shorter side
     * fills the view height. Example: a 200x200 view with a 1280x720 preview gives scale 200/720 =
     * 0.278, an x factor of 1.0 and a y factor of 1280 * 0.278 / 200 = 1.78. The image overflows
     * vertically and is cropped.
     */
    private void configureTextureTransform(int pw, int ph, TextureView textureView) {
        Matrix matrix = new Matrix();
        int dw = textureView.getWidth();
        int dh = textureView.getHeight();
        float centerX = dw / 2;
        float centerY = dh / 2;
        float scale = 1.0f * dh / (pw > ph ? ph : pw);
        float scale1 = ph * scale / dw;
        float scale2 = pw * scale / dh;
        matrix.postScale(scale1, scale2, centerX, centerY);
        textureView.setTransform(matrix);
    }

    /**
     * Builds a square of focusSize * coefficient centered on the tap and kept inside the view,
     * then maps it into focus area space through focusMatrix and rounds it. Example: width 1080,
     * size 288 and x 50 give left = 50 - 144 = -94, clamped to 0.
     */
    private Rect calculateFocusRect(float x, float y, float coefficient) {
        int rectSize = Float.valueOf(focusSize * coefficient).intValue();
        int left = (int) x - rectSize / 2;
        left = clampValue(left, 0, getWidth() - rectSize);
        int top = (int) y - rectSize / 2;
        top = clampValue(top, 0, getHeight() - rectSize);
        RectF rectF = new RectF(left, top, left + rectSize, top + rectSize);
        focusMatrix.mapRect(rectF);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Runs configureTransform with the current display rotation; returns early until a preview
     * size exists. The cast requires the view's context to be an Activity.
     */
    private void updateTransform() {
        if (previewSize == null) {
            return;
        }
        Activity activity = (Activity) getContext();
        int displayOrientation;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        displayOrientation = rotation;
        configureTransform(previewSize.width, previewSize.height, displayOrientation);
    }

    /**
     * Returns max when value exceeds it, otherwise min when value is below it. If max is below
     * min, the max test wins, so a view narrower than the focus square yields a negative left
     * edge.
     */
    private int clampValue(int value, final int min, final int max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    /**
     * Returns null when no code is found; other exceptions reach decodeQrCode's handler.
     */
    private Result decodeBitmap(BinaryBitmap binaryBitmap){
        try {
            return qrReader.decodeWithState(binaryBitmap);
        } catch (NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Grabs the current TextureView frame at previewHeight by previewWidth pixels, which is the
     * picture size with its sides swapped: a 1280x720 picture gives a 720x1280 bitmap.
     */
    public Bitmap captureBitmap() {
        Bitmap bitmap = null;

        bitmap = textureView != null ? textureView.getBitmap(previewHeight, previewWidth) : null;


        return bitmap;

    }

    public CameraSession getCameraSession() {
        return cameraSession;
    }

    public Resolution getPreviewSize() {
        return previewSize;
    }

    /**
     * Steps zoom by one in the chosen direction. At 0 or at the maximum, the unchanged value is
     * set again. Reads the camera through cameraSession, so a session must exist.
     */
    public void zoom(boolean zoomIn) {
        Camera camera = cameraSession.cameraHolder.camera;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            float maxZoom = parameters.getMaxZoom();
            int zoom = parameters.getZoom();
            if (zoomIn && zoom < maxZoom) {
                zoom++;
            } else if (!zoomIn && zoom > 0) {
                zoom--;
            }
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        }
    }

    /**
     * True when any camera reported by CameraController has a non-zero frontCamera flag.
     */
    public boolean hasFrontCamera() {
        boolean front = false;
        ArrayList<CameraInfo> cameras = CameraController.getInstance().getCameras();
        for (int k = 0; k < cameras.size(); k++) {
            CameraInfo cameraInfo = cameras.get(k);
            if (cameraInfo.frontCamera != 0) {
                front = true;
                break;
            }
        }
        return front;
    }

    /**
     * Turns filters off and clears the strip references, so initPortraitFilters and
     * initLandscapeFilters look the strips up again on the next updateFilterPanel.
     */
    public void hideFilters() {
        useFilter = false;
        if (filterScrollViewLandscape != null) {
            filterScrollViewLandscape.setVisibility(INVISIBLE);
        }
        if (filterScrollView != null) {
            filterScrollView.setVisibility(INVISIBLE);
        }
        filterScrollViewLandscape = null;
        filterScrollView = null;
    }

    /**
     * Takes the first camera whose facing matches frontFace, picks preview and picture sizes, and
     * opens a session on the shared SurfaceTexture. Returns without opening anything if no camera
     * matches. Also returns if the TextureView is not yet sized or no SurfaceTexture exists.
     */
    public void initCamera(final boolean front) {
        Log.i("QrScan", "initCamera, isQrScanMode:" + qrScanMode);
        ArrayList<CameraInfo> cameraInfos = CameraController.getInstance().getCameras();
        if (cameraInfos == null) {
            return;
        }
        CameraInfo backCameraInfo = null;
        for (int k = 0; k < cameraInfos.size(); k++) {
            CameraInfo cameraInfo = cameraInfos.get(k);
            if ((frontFace && cameraInfo.frontCamera != 0) || (!frontFace && cameraInfo.frontCamera == 0)) {
                backCameraInfo = cameraInfo;
                break;
            }
        }
        if (backCameraInfo == null) {
            return;
        }
        // Screen aspect ratio as long side over short side: for example 2340/1080 = 2.17, or about
        // 1.33 on a 4:3 screen.
        float ratio = Math.max(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y)
                / (float) Math.min(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y);
        Resolution desiredSize;
        int w = 1280;
        int h = 720;
        // Picture size target: 480x270 at 16:9 when the view was built front-facing; 1280x960 at
        // 4:3 on a 4:3 screen; otherwise 1280x720 at 16:9.
        if (initialFrontFace) {
            desiredSize = new Resolution(16, 9);
            w = 480;
            h = 270;
        } else {
            if (Math.abs(ratio - 4.0f / 3.0f) < 0.1f) {
                desiredSize = new Resolution(4, 3);
                h = 960;
            } else {
                desiredSize = new Resolution(16, 9);
            }
        }
        // The preview size is chosen only once the TextureView has a size. Its target is the
        // screen's short side by that side times the desired aspect, for example 1080 * 9 / 16 =
        // 607 for 16:9.
        if (textureView.getWidth() > 0 && textureView.getHeight() > 0) {
            int screenReferenceWidth = Math.min(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y);
            int screenReferenceHeight = screenReferenceWidth * desiredSize.height / desiredSize.width;
            previewSize = CameraController.chooseSize(backCameraInfo.getPreviewSizes(), screenReferenceWidth, screenReferenceHeight, desiredSize);
        }
        Resolution pictureSize = CameraController.chooseSize(backCameraInfo.getPictureSizes(), w, h, desiredSize);
        // If the picture is at least 1280 on both sides, a second choice is tried with the aspect
        // and the target turned sideways. It is kept only if one of its sides is under 1280.
        if (pictureSize.width >= 1280 && pictureSize.height >= 1280) {
            if (Math.abs(ratio - 4.0f / 3.0f) < 0.1f) {
                desiredSize = new Resolution(3, 4);
            } else {
                desiredSize = new Resolution(9, 16);
            }
            Resolution pictureSize2 = CameraController.chooseSize(backCameraInfo.getPictureSizes(), h, w, desiredSize);
            if (pictureSize2.width < 1280 || pictureSize2.height < 1280) {
                pictureSize = pictureSize2;
            }
        }

        previewWidth = pictureSize.width;
        previewHeight = pictureSize.height;
        // Read once into a local so the null check and the calls below use the same instance.
        SurfaceTexture surfaceTexture = this.surfaceTexture;
        if (previewSize == null || surfaceTexture == null) {
            return;
        }
        surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height);
        // Pictures are JPEG; onCameraReady and onSessionStarted are passed as the ready and
        // started callbacks.
        cameraSession = new CameraSession(backCameraInfo, previewSize, pictureSize, ImageFormat.JPEG);
        CameraController.getInstance().openSession(cameraSession, surfaceTexture, () -> onCameraReady(), () -> onSessionStarted());
    }

    /**
     * Looks up the portrait strip in filterView and wires each thumbnail: click handler, localized
     * label and a surface listener keyed by the filter id. Returns early if the strip is already
     * set or not found. Thumbnail transforms are applied only if previewSize is known.
     */
    public void initPortraitFilters(View filterView) {
        if (filterView == null || filterScrollView != null) {
            return;
        }
        filterScrollView = (HorizontalScrollView) filterView.findViewById(R.id.filterScrollView);
        if (filterScrollView == null) {
            return;
        }
        autoFilterLayout = filterScrollView.findViewById(R.id.textureViewLayoutAuto);
        autoFilterLayout.setOnClickListener(CameraView.this);
        TextView textView = autoFilterLayout.findViewById(R.id.tvAuto);
        textView.setText(LocaleController.getString("filter_Auto", R.string.filter_Auto));
        TextureView textureViewAuto = (TextureView) autoFilterLayout.findViewById(R.id.textureViewAuto);
        textureViewAuto.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_AUTO));
        sketchFilterLayout = filterScrollView.findViewById(R.id.textureViewLayoutSketch);
        sketchFilterLayout.setOnClickListener(CameraView.this);
        textView = sketchFilterLayout.findViewById(R.id.tvSketch);
        textView.setText(LocaleController.getString("filter_Sketch", R.string.filter_Sketch));
        TextureView textureViewSketch = (TextureView) sketchFilterLayout.findViewById(R.id.textureViewSketch);
        textureViewSketch.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_SKETCH));
        onssFilterLayout = filterScrollView.findViewById(R.id.textureViewLayoutOnss);
        onssFilterLayout.setOnClickListener(CameraView.this);
        textView = onssFilterLayout.findViewById(R.id.tvOnss);
        textView.setText(LocaleController.getString("filter_ONSS", R.string.filter_ONSS));
        TextureView textureViewOnss = onssFilterLayout.findViewById(R.id.textureViewOnss);
        textureViewOnss.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_ONSS));
        valenciaFilterLayout = filterScrollView.findViewById(R.id.textureViewLayoutValencia);
        valenciaFilterLayout.setOnClickListener(CameraView.this);
        textView = valenciaFilterLayout.findViewById(R.id.tvValencia);
        textView.setText(LocaleController.getString("filter_Valencia", R.string.filter_Valencia));
        TextureView textureViewValencia = valenciaFilterLayout.findViewById(R.id.textureViewValencia);
        textureViewValencia.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_VALENCIA));
        waldenFilterLayout = filterScrollView.findViewById(R.id.textureViewLayoutWalden);
        waldenFilterLayout.setOnClickListener(CameraView.this);
        textView = waldenFilterLayout.findViewById(R.id.tvWalden);
        textView.setText(LocaleController.getString("filter_Walden", R.string.filter_Walden));
        TextureView textureViewWalden = waldenFilterLayout.findViewById(R.id.textureViewWalden);
        textureViewWalden.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_WALDEN));
        xproFilterLayout = filterScrollView.findViewById(R.id.textureViewLayoutXpro);
        xproFilterLayout.setOnClickListener(CameraView.this);
        textView = xproFilterLayout.findViewById(R.id.tvXpro);
        textView.setText(LocaleController.getString("filter_Xpro", R.string.filter_Xpro));
        TextureView textureViewXpro = xproFilterLayout.findViewById(R.id.textureViewXpro);
        textureViewXpro.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_XPRO));
        lomoFilterLayout = filterScrollView.findViewById(R.id.textureViewLayoutLomo);
        lomoFilterLayout.setOnClickListener(CameraView.this);
        textView = lomoFilterLayout.findViewById(R.id.tvLomo);
        textView.setText(LocaleController.getString("filter_Lomo", R.string.filter_Lomo));
        TextureView textureViewLomo = lomoFilterLayout.findViewById(R.id.textureViewLomo);
        textureViewLomo.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_LOMO));

        if (previewSize != null) {
            configureTextureTransform(previewSize.width, previewSize.height, textureViewAuto);
            configureTextureTransform(previewSize.width, previewSize.height, textureViewSketch);
            configureTextureTransform(previewSize.width, previewSize.height, textureViewOnss);
            configureTextureTransform(previewSize.width, previewSize.height, textureViewValencia);
            configureTextureTransform(previewSize.width, previewSize.height, textureViewWalden);
            configureTextureTransform(previewSize.width, previewSize.height, textureViewXpro);
            configureTextureTransform(previewSize.width, previewSize.height, textureViewLomo);
        }

        // Applies the initial thumbnail offsets for an Auto selection.
        postAnimateFilterPanel(true);
    }

    /**
     * Landscape counterpart of initPortraitFilters: surface keys are filter id plus FILTER_COUNT,
     * and each thumbnail TextureView is rotated by LEFT_ROTATION.
     */
    public void initLandscapeFilters(View filterView) {
        if (filterView == null || filterScrollViewLandscape != null) {
            return;
        }
        filterScrollViewLandscape = (ScrollView) filterView.findViewById(R.id.filterScrollViewLandscape);
        if (filterScrollViewLandscape == null) {
            return;
        }
        landscapeAutoFilterLayout = filterScrollViewLandscape.findViewById(R.id.textureViewLandscapeLayoutAuto);
        landscapeAutoFilterLayout.setOnClickListener(CameraView.this);
        TextView textView = (TextView) landscapeAutoFilterLayout.findViewById(R.id.tvLandscapeAuto);
        textView.setText(LocaleController.getString("filter_Auto", R.string.filter_Auto));
        TextureView textureViewLandscapeAuto = (TextureView) landscapeAutoFilterLayout.findViewById(R.id.textureViewLandscapeAuto);
        textureViewLandscapeAuto.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_AUTO + FILTER_COUNT));
        textureViewLandscapeAuto.setRotation(LEFT_ROTATION);
        landscapeSketchFilterLayout = filterScrollViewLandscape.findViewById(R.id.textureViewLandscapeLayoutSketch);
        landscapeSketchFilterLayout.setOnClickListener(CameraView.this);
        textView = (TextView) landscapeSketchFilterLayout.findViewById(R.id.tvLandscapeSketch);
        textView.setText(LocaleController.getString("filter_Sketch", R.string.filter_Sketch));
        TextureView textureViewLandscapeSketch = (TextureView) landscapeSketchFilterLayout.findViewById(R.id.textureViewLandscapeSketch);
        textureViewLandscapeSketch.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_SKETCH + FILTER_COUNT));
        textureViewLandscapeSketch.setRotation(LEFT_ROTATION);
        landscapeOnssFilterLayout = filterScrollViewLandscape.findViewById(R.id.textureViewLandscapeLayoutOnss);
        landscapeOnssFilterLayout.setOnClickListener(CameraView.this);
        textView = (TextView) landscapeOnssFilterLayout.findViewById(R.id.tvLandscapeOnss);
        textView.setText(LocaleController.getString("filter_ONSS", R.string.filter_ONSS));
        TextureView textureViewLandscapeOnss = (TextureView) landscapeOnssFilterLayout.findViewById(R.id.textureViewLandscapeOnss);
        textureViewLandscapeOnss.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_ONSS + FILTER_COUNT));
        textureViewLandscapeOnss.setRotation(LEFT_ROTATION);
        landscapeValenciaFilterLayout = filterScrollViewLandscape.findViewById(R.id.textureViewLandscapeLayoutValencia);
        landscapeValenciaFilterLayout.setOnClickListener(CameraView.this);
        textView = (TextView) landscapeValenciaFilterLayout.findViewById(R.id.tvLandscapeValencia);
        textView.setText(LocaleController.getString("filter_Valencia", R.string.filter_Valencia));
        TextureView textureViewLandscapeValencia = (TextureView) landscapeValenciaFilterLayout.findViewById(R.id.textureViewLandscapeValencia);
        textureViewLandscapeValencia.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_VALENCIA + FILTER_COUNT));
        textureViewLandscapeValencia.setRotation(LEFT_ROTATION);
        landscapeWaldenFilterLayout = filterScrollViewLandscape.findViewById(R.id.textureViewLandscapeLayoutWalden);
        landscapeWaldenFilterLayout.setOnClickListener(CameraView.this);
        textView = (TextView) landscapeWaldenFilterLayout.findViewById(R.id.tvLandscapeWalden);
        textView.setText(LocaleController.getString("filter_Walden", R.string.filter_Walden));
        TextureView textureViewLandscapeWalden = (TextureView) landscapeWaldenFilterLayout.findViewById(R.id.textureViewLandscapeWalden);
        textureViewLandscapeWalden.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_WALDEN + FILTER_COUNT));
        textureViewLandscapeWalden.setRotation(LEFT_ROTATION);
        landscapeXproFilterLayout = filterScrollViewLandscape.findViewById(R.id.textureViewLandscapeLayoutXpro);
        landscapeXproFilterLayout.setOnClickListener(CameraView.this);
        textView = (TextView) landscapeXproFilterLayout.findViewById(R.id.tvLandscapeXpro);
        textView.setText(LocaleController.getString("filter_Xpro", R.string.filter_Xpro));
        TextureView textureViewLandscapeXpro = (TextureView) landscapeXproFilterLayout.findViewById(R.id.textureViewLandscapeXpro);
        textureViewLandscapeXpro.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_XPRO + FILTER_COUNT));
        textureViewLandscapeXpro.setRotation(LEFT_ROTATION);
        landscapeLomoFilterLayout = filterScrollViewLandscape.findViewById(R.id.textureViewLandscapeLayoutLomo);
        landscapeLomoFilterLayout.setOnClickListener(CameraView.this);
        textView = (TextView) landscapeLomoFilterLayout.findViewById(R.id.tvLandscapeLomo);
        textView.setText(LocaleController.getString("filter_Lomo", R.string.filter_Lomo));
        TextureView textureViewLandscapeLomo = (TextureView) landscapeLomoFilterLayout.findViewById(R.id.textureViewLandscapeLomo);
        textureViewLandscapeLomo.setSurfaceTextureListener(new FilterSurfaceListener(FILTER_LOMO + FILTER_COUNT));
        textureViewLandscapeLomo.setRotation(LEFT_ROTATION);

        if (previewSize != null) {
            configureTextureTransform(previewSize.width, previewSize.height, textureViewLandscapeAuto);
            configureTextureTransform(previewSize.width, previewSize.height, textureViewLandscapeSketch);
            configureTextureTransform(previewSize.width, previewSize.height, textureViewLandscapeOnss);
            configureTextureTransform(previewSize.width, previewSize.height, textureViewLandscapeValencia);
            configureTextureTransform(previewSize.width, previewSize.height, textureViewLandscapeWalden);
            configureTextureTransform(previewSize.width, previewSize.height, textureViewLandscapeXpro);
            configureTextureTransform(previewSize.width, previewSize.height, textureViewLandscapeLomo);
        }

        postAnimateFilterPanel(false);
    }

    public boolean isUseFilter() {
        return useFilter;
    }

    public boolean isFrontFace() {
        return frontFace;
    }

    public boolean isMainSurfaceReady() {
        return mainSurfaceReady;
    }

    /**
     * Receives a decode result. Results that arrive after scanning stops are dropped, and null
     * results or null text are ignored. Exceptions from onScanned are printed so they do not
     * escape.
     */
    public void handleQrResult(QrDecoder result) {
        if (!qrScanEnabled) {
            return;
        }
        String text = result == null ? null : result.text;

        if (text != null && qrCallback != null) {
            try {
                qrCallback.onScanned(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The SurfaceCallback methods fetchTransformMatrix, detachGlContext, attachGlContext and
     * updateTexture each act on the shared SurfaceTexture when it exists. They log any exception
     * instead of throwing.
     */
    @Override
    public void fetchTransformMatrix(float[] transformMatrix) {
        if (surfaceTexture != null) {
            try {
                surfaceTexture.getTransformMatrix(transformMatrix);
            } catch (Exception e) {
                FileLog.v(TAG + ":e=" + e.getMessage());
            }
        }

    }

    /**
     * Decodes a width by height luminance plane, cropped to the full frame. Tries three
     * binarizations in turn until one finds a code: global histogram, hybrid, then hybrid on the
     * inverted image for light codes on dark. Returns null if none succeed or the text is empty.
     */
    public QrDecoder decodeQrCode(byte[] data, int width, int height, boolean inverted) {
        Result rawResult = null;
        qrReader.setHints(QrDecodeConfig.instance.getHints());
        LuminanceSource source =
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
            rawResult = decodeBitmap(bitmap);
            if (rawResult == null) {
                bitmap = new BinaryBitmap(new HybridBinarizer(source));
                rawResult = decodeBitmap(bitmap);
            }
            if (rawResult == null) {
                bitmap = new BinaryBitmap(new HybridBinarizer(source.invert()));
                rawResult = decodeBitmap(bitmap);
            }
        } catch (Exception ignored) {
        } finally {
            // Resets after every attempt, successful or not, so the shared reader holds no state
            // between frames.
            qrReader.reset();
        }
        if (rawResult == null) {
            return null;
        }
        String text = rawResult.getText();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return new QrDecoder(text);
    }

    @Override
    public void detachGlContext() {
        if (surfaceTexture != null) {
            try {
                surfaceTexture.detachFromGLContext();
            } catch (Exception e) {
                FileLog.v(TAG + ":e=" + e.getMessage());
            }
        }
    }

    public void setOffsetBottom(int offsetBottom) {
        this.offsetBottom = offsetBottom;
    }

    @Override
    public void attachGlContext(int texId) {
        if (surfaceTexture != null) {
            try {
                surfaceTexture.attachToGLContext(texId);
            } catch (Exception e) {
                FileLog.v(TAG + ":e=" + e.getMessage());
            }
        }
    }

    public void setOffsetTop(int offsetTop) {
        this.offsetTop = offsetTop;
    }

    /**
     * Synchronized, and the null check means the SurfaceTexture is created once even if several
     * renderers report GL init. Creates it on texId, listens for frames and opens the camera. It
     * then detaches the texture from the current GL context, which must happen before
     * attachGlContext can bind it again.
     */
    @Override
    public synchronized void onGlInit(int texId) {
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(texId);
            surfaceTexture.setOnFrameAvailableListener(CameraView.this);
            initCamera(frontFace);
            if (surfaceTexture != null) {
                surfaceTexture.detachFromGLContext();
            }
        }
    }

    public void setCoverVisible(boolean visible) {
        if (cover != null) {
            cover.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Draws the focus ring over the children and advances its animation by elapsed time. Progress
     * grows from 0 to 1 over 200 ms, then focusRingAlpha fades over 150 ms, then focusFillAlpha
     * over 150 ms. Each step invalidates until all three values are at rest.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (focusProgress != 1 || focusRingAlpha != 0 || focusFillAlpha != 0) {
            int baseRad = AndroidUtilities.dp(30);
            long newTime = System.currentTimeMillis();
            long dt = newTime - focusStartTime;
            // The cap covers a clock jump backward or a long pause; a 500 ms gap still advances
            // only 17 ms.
            if (dt < 0 || dt > 17) {
                dt = 17;
            }
            focusStartTime = newTime;

            // The stroke paint follows focusFillAlpha and the fill paint follows focusRingAlpha,
            // so the fill fades in the second phase and the stroke in the third.
            focusPaint.setAlpha((int) (255 * focusInterpolator.getInterpolation(focusFillAlpha)));
            focusFillPaint.setAlpha((int) (127 * focusInterpolator.getInterpolation(focusRingAlpha)));
            float interpolated = focusInterpolator.getInterpolation(focusProgress);
            // The stroke circle shrinks from 2 * baseRad to baseRad while the fill circle grows
            // from 0 to baseRad.
            canvas.drawCircle(focusX, focusY, baseRad * (1 - interpolated) + baseRad, focusPaint);
            canvas.drawCircle(focusX, focusY, baseRad * interpolated, focusFillPaint);
            if (focusProgress < 1) {
                focusProgress += dt / 200f;
                if (focusProgress > 1) {
                    focusProgress = 1;
                }
                invalidate();
            } else if (focusRingAlpha != 0) {
                focusRingAlpha -= dt / 150f;
                if (focusRingAlpha < 0) {
                    focusRingAlpha = 0;
                }
                invalidate();
            } else if (focusFillAlpha != 0) {
                focusFillAlpha -= dt / 150f;
                if (focusFillAlpha < 0) {
                    focusFillAlpha = 0;
                }
                invalidate();
            }
        }
        return result;
    }

    @Override
    public void updateTexture() {
        if (surfaceTexture != null) {
            try {
                surfaceTexture.updateTexImage();
            } catch (Exception e) {
                FileLog.v(TAG + ":e=" + e.getMessage());
            }
        }
    }

    public void setDelegate(CameraViewDelegate cameraViewDelegate) {
        delegate = cameraViewDelegate;
    }

    /**
     * Takes effect the next time configureTransform runs.
     */
    public void setMirror(boolean value) {
        mirrored = value;
    }

    public void setQrCallback(QrCodeCallback delegate) {
        this.qrCallback = delegate;
    }

    /**
     * Must be called before the session starts, because onSessionStarted reads it.
     */
    public void enableQrMode() {
        qrScanMode = true;
    }

    public void startQrScan() {
        qrScanEnabled = true;
    }

    /**
     * Cancels any running decode; handleQrResult drops results that still arrive.
     */
    public void stopQrScan() {
        qrScanEnabled = false;
        if (qrScanTask != null) {
            qrScanTask.cancel();
            qrScanTask = null;
        }
    }

    /**
     * Closes the current session, flips frontFace and opens the other camera. Clearing
     * mainSurfaceReady lets onFirstFrame fire again for the new camera. initialFrontFace is
     * unchanged, so the picture size target stays as chosen at construction.
     */
    public void switchCamera() {
        if (cameraSession != null) {
            CameraController.getInstance().closeSession(cameraSession, null, null);
            cameraSession = null;
        }
        mainSurfaceReady = false;
        frontFace = !frontFace;
        initCamera(frontFace);
    }

    public void selectFilter(int index) {
        applyFilter(index, true);
    }

    /**
     * Maps both the portrait and landscape thumbnail ids to the same filter id; applyFilter then
     * compares it with the current orientation's selection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textureViewLandscapeLayoutAuto:
                selectFilter(FILTER_AUTO);
                break;
            case R.id.textureViewLandscapeLayoutSketch:
                selectFilter(FILTER_SKETCH);
                break;
            case R.id.textureViewLandscapeLayoutOnss:
                selectFilter(FILTER_ONSS);
                break;
            case R.id.textureViewLandscapeLayoutValencia:
                selectFilter(FILTER_VALENCIA);
                break;
            case R.id.textureViewLandscapeLayoutWalden:
                selectFilter(FILTER_WALDEN);
                break;
            case R.id.textureViewLandscapeLayoutXpro:
                selectFilter(FILTER_XPRO);
                break;
            case R.id.textureViewLandscapeLayoutLomo:
                selectFilter(FILTER_LOMO);
                break;
            case R.id.textureViewLayoutAuto:
                selectFilter(FILTER_AUTO);
                break;
            case R.id.textureViewLayoutSketch:
                selectFilter(FILTER_SKETCH);
                break;
            case R.id.textureViewLayoutOnss:
                selectFilter(FILTER_ONSS);
                break;
            case R.id.textureViewLayoutValencia:
                selectFilter(FILTER_VALENCIA);
                break;
            case R.id.textureViewLayoutWalden:
                selectFilter(FILTER_WALDEN);
                break;
            case R.id.textureViewLayoutXpro:
                selectFilter(FILTER_XPRO);
                break;
            case R.id.textureViewLayoutLomo:
                selectFilter(FILTER_LOMO);
                break;
        }
    }

    /**
     * Wakes waiting render threads for each new frame. Key -1, the main preview, is always woken.
     * With filters on, portrait also wakes keys 0..6 and landscape wakes keys 7..13. Each thread
     * is notified while holding its own monitor, as notify requires.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        for (int a = -1; a < FILTER_COUNT * 2; a++) {
            if (useFilter || a == -1) {
                if (portrait && a < FILTER_COUNT || !portrait && (a == -1 || a >= FILTER_COUNT)) {
                    FilterRenderThread filterRenderThread = filterRenderers.get(a);
                    if (filterRenderThread != null) {
                        synchronized (filterRenderThread) {
                            filterRenderThread.notify();
                        }
                    }
                }
            }
        }
    }

    /**
     * Each layout refits the preview, for example after a rotation or a size change.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateTransform();
    }

    /**
     * Called for every preview frame once onSessionStarted has registered it. Brightness work is
     * queued for every frame and throttled in processPreviewFrame. A new QrDecodeTask starts only
     * when scanning is on and no earlier task is pending or running, so frames arriving during a
     * decode are skipped for QR.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        brightnessQueue.postRunnable(() -> processFrameSafely(data, camera));
        if (qrScanEnabled && (qrScanTask == null
                || (qrScanTask.getStatus() != AsyncTask.Status.PENDING && qrScanTask.getStatus() != AsyncTask.Status.RUNNING))) {
            qrScanTask = new QrDecodeTask(camera, data, CameraView.this, QrCodeHelper.getInstance(getContext())).start();
        }
    }

    /**
     * Selects a filter for the current orientation and does nothing if it is already selected.
     * Otherwise it sets the main renderer's filterIndex directly, animates the thumbnails and can
     * show a toast with the filter name. The stored index changes only when animateFilterSwitch
     * runs on the UI thread.
     */
    public void applyFilter(int selectedFilter, boolean showLabel) {
        boolean changed = portrait && selectedFilter != portraitFilterIndex || !portrait && selectedFilter != landscapeFilterIndex;
        if (!changed) {
            return;
        }
        FilterRenderThread filterRenderThread = filterRenderers.get(-1);
        if (filterRenderThread != null) {
            filterRenderThread.filterIndex = selectedFilter;
        }
        switchFilter(selectedFilter);
        String label = "";
        if (showLabel) {
            switch (selectedFilter) {
                case FILTER_AUTO:
                    label = LocaleController.getString("filter_Auto", R.string.filter_Auto);
                    break;
                case FILTER_SKETCH:
                    label = LocaleController.getString("filter_Sketch", R.string.filter_Sketch);
                    break;
                case FILTER_ONSS:
                    label = LocaleController.getString("filter_ONSS", R.string.filter_ONSS);
                    break;
                case FILTER_VALENCIA:
                    label = LocaleController.getString("filter_Valencia", R.string.filter_Valencia);
                    break;
                case FILTER_WALDEN:
                    label = LocaleController.getString("filter_Walden", R.string.filter_Walden);
                    break;
                case FILTER_XPRO:
                    label = LocaleController.getString("filter_Xpro", R.string.filter_Xpro);
                    break;
                case FILTER_LOMO:
                    label = LocaleController.getString("filter_Lomo", R.string.filter_Lomo);
                    break;
            }
            AndroidUtilities.showToastView(createLabel(label));
        }
    }

    /**
     * Cycles the current orientation's filter with wraparound: from 0 going left gives -1 + 7 = 6,
     * and from 6 going right gives 7 % 7 = 0. The label is shown through selectFilter.
     */
    public void nextFilter(boolean toRight) {
        int index = 0;
        if (portrait) {
            index = (portraitFilterIndex + (toRight ? 1 : -1));
            if (index < FILTER_AUTO) {
                index += FILTER_COUNT;
            }
            index %= FILTER_COUNT;
        } else {
            index = (landscapeFilterIndex + (toRight ? 1 : -1));
            if (index < FILTER_AUTO) {
                index += FILTER_COUNT;
            }
            index %= FILTER_COUNT;
        }
        selectFilter(index);
    }

    /**
     * Stores the strip parents and orientation even when value is unchanged, so later
     * updateFilterPanel calls can find them. The panel itself is updated only on an actual change.
     */
    public void setUseFilter(boolean value, View portraitView, View landscapeView, boolean isPortrait) {
        filterViewPortrait = portraitView;
        filterViewLandscape = landscapeView;
        portrait = isPortrait;
        if (useFilter == value) {
            return;
        }
        useFilter = value;
        updateFilterPanel(portrait);
    }

    /**
     * Sets an absolute zoom; values outside 0..getMaxZoom are ignored. Reads the camera through
     * cameraSession, so a session must exist.
     */
    public void setZoomLevel(int level) {
        Camera camera = cameraSession.cameraHolder.camera;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            final float max = parameters.getMaxZoom();
            int zoom = level;
            if (zoom >= 0 && zoom <= max) {
                parameters.setZoom(zoom);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Tells the delegate that focus has ended, releases and clears the SurfaceTexture, then stops
     * the preview and closes the session. closeSession gets a new Semaphore when async is false
     * and none when it is true.
     */
    public void release(boolean async, final Runnable beforeDestroyRunnable) {
        if (delegate != null) {
            delegate.onFocusChanged(false);
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (cameraSession != null) {
            cameraSession.stopPreview();
            CameraController.getInstance().closeSession(cameraSession, async ? null : new Semaphore(0),
                    beforeDestroyRunnable);
        }
    }

    //<editor-fold desc="内部类">
    class FilterSurfaceListener implements TextureView.SurfaceTextureListener {

        /**
         * filterIndex is this TextureView's key into filterRenderers. mainSurface marks the full
         * preview, whose renderer starts with the portrait filter rather than its key.
         */
        private int filterIndex;
        private boolean mainSurface;

        public FilterSurfaceListener(int textureIndex) {
            this.filterIndex = textureIndex;
        }

        public FilterSurfaceListener(int textureIndex, boolean main) {
            this.filterIndex = textureIndex;
            mainSurface = main;
        }

        /**
         * Creates and starts one renderer per key the first time its surface becomes available,
         * and reuses it on later calls. setCameraView runs every time so the renderer reaches this
         * view.
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            FilterRenderThread filterRenderThread = filterRenderers.get(filterIndex);
            if (filterRenderThread == null) {
                filterRenderThread = new FilterRenderThread();
                filterRenderers.put(filterIndex, filterRenderThread);
                if (mainSurface) {
                    filterRenderThread.initialize(surface, portraitFilterIndex, getContext(), true);
                } else {
                    filterRenderThread.initialize(surface, filterIndex, getContext(), false);
                }
                filterRenderThread.surfaceWidth = width;
                filterRenderThread.surfaceHeight = height;
                filterRenderThread.start();
            }
            filterRenderThread.setCameraView(CameraView.this);
        }

        /**
         * Releases the renderer, and for the main surface also closes the camera session.
         * Returning false tells TextureView not to release the SurfaceTexture itself.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            FilterRenderThread filterRenderThread = filterRenderers.get(filterIndex);
            if (filterRenderThread != null) {
                filterRenderThread.release();
                filterRenderers.remove(filterIndex);
            }
            if (filterIndex == -1 && cameraSession != null) {
                CameraController.getInstance().closeSession(cameraSession, null, null);
            }
            return false;
        }

        /**
         * The main surface refits the preview on resize; every renderer receives the new size.
         */
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (filterIndex == -1) {
                updateTransform();
            }
            FilterRenderThread filterRenderThread = filterRenderers.get(filterIndex);
            if (filterRenderThread != null) {
                filterRenderThread.surfaceHeight = height;
                filterRenderThread.surfaceWidth = width;
            }
        }

        /**
         * The first frame drawn on the main surface after the session is initialized triggers
         * onFirstFrame once. switchCamera clears the flag so it can fire again.
         */
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (filterIndex == -1 && !mainSurfaceReady && cameraSession != null && cameraSession.isInitialized()) {
                if (delegate != null) {
                    delegate.onFirstFrame();
                }
                mainSurfaceReady = true;
            }
        }
    }
    //</editor-fold>
}

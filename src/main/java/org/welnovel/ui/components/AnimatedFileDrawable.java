/*
 * Plays a GIF or video file as a looping drawable. The constructor tries Movie first and falls
 * back to MediaMetadataRetriever; if the retriever setup throws, the drawable is recycled and
 * draws nothing. While running, draw() maps the elapsed time onto the loop, decodes a frame only
 * when that time changed, and schedules invalidateRunnable. That runnable redraws the parent view
 * and every registered ImageReceiver, so drawing and scheduling feed each other until stop().
 * recycle() ends this for good and frees the retriever and bitmap.
 */
package org.welnovel.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.ImageReceiver;

/**
 * An animated file (a GIF, or a video shown as a looping animation) that image receivers draw:
 * GIF frames come from {@link Movie}, video frames from {@link MediaMetadataRetriever}. While it
 * runs, each draw shows the frame for the time elapsed and asks its views for the next one.
 */
public class AnimatedFileDrawable extends BitmapDrawable implements Animatable {

    /**
     * Delay between frame requests in ms, about 30 frames per second.
     */
    private static final int FRAME_DELAY = 33;

    private Movie movie;
    private MediaMetadataRetriever retriever;
    private int width;
    private int height;
    private int orientation;
    private int duration;
    private Bitmap frame;
    private boolean running;
    private boolean recycled;
    private boolean allowDecodeSingleFrame;
    private long startTime;
    /**
     * Animation time of the bitmap now held in frame; it lets draw() skip needless decodes and
     * lets start() resume from the same point.
     */
    private long shownTime;
    private final float[] radii = new float[8];
    private boolean rounded;
    private final RectF actualDrawRect = new RectF();
    private final Path clipPath = new Path();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private View parentView;
    private final ArrayList<ImageReceiver> parents = new ArrayList<>();
    private final Runnable invalidateRunnable = () -> {
        if (parentView != null) {
            parentView.invalidate();
        }
        for (int a = 0; a < parents.size(); a++) {
            parents.get(a).invalidate();
        }
    };

    public AnimatedFileDrawable(File file) {
        String path = file.getAbsolutePath();
        movie = Movie.decodeFile(path);
        // A null movie or a zero width means the file is tried as a video instead.
        if (movie != null && movie.width() > 0) {
            width = movie.width();
            height = movie.height();
            duration = movie.duration();
            return;
        }
        movie = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            orientation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            FileLog.e(e);
            // recycle() sets the recycled flag, so draw() and start() do nothing afterwards.
            recycle();
        }
    }

    private static int parse(String value) {
        try {
            // Missing or non-numeric metadata becomes 0; a duration of 0 later pins playback at
            // time 0.
            return value != null ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The frame at the given time of the animation, or null when the file gives none.
     */
    private Bitmap decodeFrame(long time) {
        if (movie != null) {
            if (frame == null) {
                // GIF frames reuse one bitmap, at least 1x1 because createBitmap rejects a zero
                // size.
                frame = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
            }
            // Cleared to transparent so pixels of the previous frame do not show through
            // transparent parts of this one.
            frame.eraseColor(0);
            movie.setTime((int) time);
            movie.draw(new Canvas(frame), 0, 0);
            return frame;
        }
        if (retriever != null) {
            // The retriever takes microseconds, so 500 ms becomes 500000; OPTION_CLOSEST asks for
            // the frame nearest that time.
            Bitmap next = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
            if (next != null) {
                // The old bitmap is freed when replaced. If the retriever returns null, the old
                // frame is returned and stays on screen.
                if (frame != null && frame != next) {
                    frame.recycle();
                }
                return next;
            }
        }
        return frame;
    }

    @Override
    public void draw(Canvas canvas) {
        if (recycled) {
            return;
        }
        if (running) {
            // Wraps the elapsed time into the loop: with a 1000 ms duration, 2500 ms after start
            // shows time 500.
            long time = duration > 0 ? (SystemClock.uptimeMillis() - startTime) % duration : 0;
            if (frame == null || time != shownTime) {
                frame = decodeFrame(time);
                shownTime = time;
            }
            // Cancelling first keeps at most one pending redraw, however often draw() runs.
            AndroidUtilities.cancelRunOnUIThread(invalidateRunnable);
            AndroidUtilities.runOnUIThread(invalidateRunnable, FRAME_DELAY);
        } else if (frame == null && allowDecodeSingleFrame) {
            frame = decodeFrame(0);
        }
        if (frame == null) {
            return;
        }
        canvas.save();
        if (rounded) {
            clipPath.reset();
            // Clips to the image box when one was set, otherwise to the drawable's bounds.
            clipPath.addRoundRect(actualDrawRect.isEmpty() ? new RectF(getBounds()) : actualDrawRect, radii, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        canvas.drawBitmap(frame, null, getBounds(), paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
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
    public void start() {
        if (running || recycled) {
            return;
        }
        running = true;
        // Backdates the start by the last shown time, so a drawable stopped at 400 ms resumes from
        // 400 ms.
        startTime = SystemClock.uptimeMillis() - shownTime;
        invalidateRunnable.run();
    }

    @Override
    public void stop() {
        running = false;
        AndroidUtilities.cancelRunOnUIThread(invalidateRunnable);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public boolean hasBitmap() {
        return frame != null && !recycled;
    }

    public Bitmap getAnimatedBitmap() {
        return hasBitmap() ? frame : null;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setAllowDecodeSingleFrame(boolean value) {
        allowDecodeSingleFrame = value;
    }

    /**
     * The image box the frame shows in; rounded corners are cut on it.
     */
    public void setActualDrawRect(float x, float y, float width, float height) {
        actualDrawRect.set(x, y, x + width, y + height);
    }

    /**
     * Corner radii in the order top left, top right, bottom right, bottom left.
     */
    public void setRoundRadius(int[] radius) {
        rounded = false;
        for (int a = 0; a < 4; a++) {
            // Path.addRoundRect takes an x and a y radius per corner, so each value fills two
            // slots.
            radii[a * 2] = radii[a * 2 + 1] = radius[a];
            rounded |= radius[a] != 0;
        }
    }

    public void setParentView(View view) {
        parentView = view;
    }

    public void addParent(ImageReceiver receiver) {
        // Duplicates are skipped so each receiver is invalidated once per tick.
        if (!parents.contains(receiver)) {
            parents.add(receiver);
        }
    }

    /**
     * A receiver no longer shows this animation; with none left it stops.
     */
    public void removeParent(ImageReceiver receiver) {
        parents.remove(receiver);
        // Only receivers count here; a view set with setParentView does not keep the animation
        // running.
        if (parents.isEmpty()) {
            stop();
        }
    }

    public void recycle() {
        stop();
        recycled = true;
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                FileLog.e(e);
            }
            retriever = null;
        }
        movie = null;
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
    }
}

/*
 * Draws an audio waveform as a row of thin bars and works as a seek bar over it without being a
 * View itself: a host passes in its size, touch coordinates and canvas. The waveform bytes hold
 * packed 5-bit samples, which draw resamples to one bar per 3dp slot, coloring bars left of the
 * thumb as played. Touches move the thumb only after the finger has travelled a short distance.
 * Lifting the finger reports thumbX divided by width to the delegate. setSize must be called
 * before draw, onTouchEvent or setProgress can give useful results.
 */
package org.welnovel.ui.moment.componets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.ActionBarLayout2;
import org.welnovel.ui.components.SeekBarView3;

public class SeekBarWaveform {
    /**
     * Both paints are created by the first instance and shared by all instances. draw resets their
     * colors on every call.
     */
    private static Paint unplayedPaint = null;
    private static Paint playedPaint = null;
    private static final String TAG = "SeekBarWaveform";


    /**
     * Thumb position in pixels. Every write clamps it to between 0 and width.
     */
    private int thumbX = 0;
    private boolean pressed = false;
    private SeekBarView3.OnProgressChangeListener delegate;
    private boolean enabled = false;
    private int selectedSize;
    private int width;
    private int height;
    private int innerSize;
    private int outerSize;
    private byte[] waveform;

    /**
     * Distance from the thumb to the finger at ACTION_DOWN, so scrubbing moves the thumb by the
     * finger's travel instead of jumping it under the finger.
     */
    private int touchOffset = 0;
    private boolean scrubbing = false;
    /**
     * X of ACTION_DOWN. It is set to -1 once the drag threshold is passed, so the threshold check
     * fires only once per press.
     */
    private float touchDownX;
    private View parentView;

    public SeekBarWaveform(Context context) {
        if (unplayedPaint == null) {
            unplayedPaint = new Paint();
            playedPaint = new Paint();
        }
    }

    public void draw(Canvas canvas){
        if (waveform == null || width == 0) {
            return;
        }
        // Number of 3dp bar slots across the width; less than one slot means nothing fits, so
        // nothing is drawn.
        float widthBars = width / AndroidUtilities.dp(3f);
        if (widthBars <= 0.1f) {
            return;
        }
        // Each sample is packed into 5 bits
        int sample = waveform.length * 8 / 5;
        // Samples are spread over the bars. For example, 100 bytes give 160 samples; with about 33
        // slots that is near 4.85 samples per bar, so one sample in every four or five is drawn.
        // Below 1 sample per bar, each sample fills several bars.
        float samplesPerBar = sample / widthBars;
        Log.d(TAG, "draw: samplesCount:" + sample + " samplesPerBar:" + samplesPerBar);
        unplayedPaint.setColor(Color.parseColor("#8064C152"));
        playedPaint.setColor(Color.parseColor("#FF64C152"));

        int y = ActionBarLayout2.computeSize(14.0f, height, 2);
        float barCounter = 0;
        int nextBarNum = 0;
        int barNum = 0;
        // Only samples whose index equals nextBarNum are read. The while loop adds samplesPerBar
        // to barCounter until its integer part changes; i counts how many bars this sample covers,
        // and the new integer part becomes the next sample index to read. With 4.85 per bar,
        // samples 0, 4, 9 and 14 are read, one bar each.
        for (int a = 0; a < sample; a++) {
            if (a != nextBarNum) {
                continue;
            }
            int i = 0;
            int newBarNum = nextBarNum;
            while (nextBarNum == newBarNum) {
                barCounter += samplesPerBar;
                newBarNum = (int) barCounter;
                i++;
            }
            // Locates the 5-bit sample. For a=1 the bit index is 5, so byteDif is 5, three bits
            // come from byte 0 (mask 0b111), and newLine is 2, meaning the low two bits of byte 1
            // are appended below them. For a=0 all five bits come from byte 0 and newLine is
            // negative.
            int index = a * 5;
            int byteIndex = index / 8;
            int byteDif = index - byteIndex * 8;
            int howMany = (8 - byteDif);
            int newLine = 5 - howMany;
            int mask = 0;
            for (int b = 0; b < Math.min(5, howMany); b++) {
                mask <<= 1;
                mask |= 1;
            }
            byte value = (byte) ((waveform[byteIndex] >> byteDif) & mask);
            if (newLine > 0) {
                mask = 0;
                for (int b = 0; b < newLine; b++) {
                    mask <<= 1;
                    mask |= 1;
                }
                value <<= newLine;
                value |= waveform[byteIndex + 1] & mask;
            }

            for (int j = 0; j < i; j++) {
                // Each slot is 3dp wide: a 2dp bar and a 1dp gap. Bar height scales value 0..31 to
                // 14dp with a 1dp minimum, bottom-aligned in a 14dp band starting at y.
                int x = AndroidUtilities.dp(3f)  * barNum;
                // Bars wholly left of the thumb use the played paint. A bar the thumb cuts through
                // is drawn unplayed, then painted over as played from its left edge to thumbX.
                if (x < thumbX && x + AndroidUtilities.dp(2f) < thumbX) {
                    canvas.drawRect(x, y + AndroidUtilities.dp(14 - Math.max(1, 14.0f * value / 31.0f)), x + AndroidUtilities.dp(2f), y + AndroidUtilities.dp(14), playedPaint);
                } else {
                    canvas.drawRect(x, y + AndroidUtilities.dp(14 - Math.max(1, 14.0f * value / 31.0f)), x + AndroidUtilities.dp(2f), y + AndroidUtilities.dp(14), unplayedPaint);
                    if (x < thumbX) {
                        canvas.drawRect(x, y + AndroidUtilities.dp(14 - Math.max(1, 14.0f * value / 31.0f)), thumbX, y + AndroidUtilities.dp(14), playedPaint);
                    }
                }
                barNum++;
            }
            nextBarNum = newBarNum;
        }
    }

    public boolean isPressed() {
        return pressed;
    }

    public boolean isScrubbing() {
        return scrubbing;
    }

    public boolean onTouchEvent(int ev, float x, float y) {
        if (ev == MotionEvent.ACTION_DOWN) {
            // A press only starts inside the width-by-height box. A down outside it returns false,
            // so the host can handle the event.
            if (0 <= x && x <= width && y >= 0 && y <= height) {
                touchDownX = x;
                pressed = true;
                touchOffset = (int) (x - thumbX);
                scrubbing = false;
                return true;
            }
        } else if (ev == MotionEvent.ACTION_MOVE) {
            if (pressed) {
                if (scrubbing) {
                    thumbX = (int) (x - touchOffset);
                    if (thumbX < 0) {
                        thumbX = 0;
                    } else if (thumbX > width) {
                        thumbX = width;
                    }
                }
                // Scrubbing starts once the finger has moved 0.2cm horizontally from the down
                // point. The move that crosses the threshold does not move the thumb; later moves
                // do. The parentView's parent is asked not to intercept, so a scrolling container
                // keeps delivering moves here.
                if (touchDownX != -1 && Math.abs(x - touchDownX) > AndroidUtilities.cmToPixels(0.2f, true)) {
                    if (parentView != null && parentView.getParent() != null) {
                        parentView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    scrubbing = true;
                    touchDownX = -1;
                }
                return true;
            }
        } else if (ev == MotionEvent.ACTION_CANCEL || ev == MotionEvent.ACTION_UP) {
            if (pressed) {
                // Only ACTION_UP reports progress; CANCEL just ends the press. A tap without a
                // drag reports the unchanged thumb position. scrubbing stays set until the next
                // ACTION_DOWN.
                if (ev == MotionEvent.ACTION_UP) {
                    if (delegate != null) {
                        delegate.onProgressChanged((float) thumbX / width);
                    }
                }
                pressed = false;
                return true;
            }
        }
        return false;
    }

    public void setSizes(int inner, int outer, int selected) {
        innerSize = inner;
        outerSize = outer;
        selectedSize = selected;
    }

    public void setDelegate(SeekBarView3.OnProgressChangeListener seekBarViewDelegate) {
        delegate = seekBarViewDelegate;
    }

    public void setParentView(View parent) {
        parentView = parent;
    }

    /**
     * progress is a fraction of width, rounded up: width 200 and 0.333 give 66.6, so thumbX
     * becomes 67. Values outside 0..1 are clamped.
     */
    public void setProgress(float progress) {
        thumbX = (int) Math.ceil(width * progress);
        if (thumbX < 0) {
            thumbX = 0;
        } else if (thumbX > width) {
            thumbX = width;
        }
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Keeps the array reference as given. A null array throws at the log line, which reads its
     * length.
     */
    public void setWaveform(byte[] waveform) {
        Log.d(TAG, "setWaveform: waveformBytes.length " + waveform.length);
        this.waveform = waveform;
    }
}

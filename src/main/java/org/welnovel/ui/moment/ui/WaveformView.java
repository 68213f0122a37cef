/*
 * Draws a symmetric row of vertical lines around the view's middle, whose height follows one
 * sample of a byte waveform. setWaveform repeats the given bytes into a buffer sized by duration.
 * setProgress picks the byte at a fraction of that buffer and turns it into an amplitude. onDraw
 * recomputes the sizes from the current width and height and draws lines where sampleAmplitude,
 * shaped by envelope, sets each half-height.
 */
package org.welnovel.ui.moment.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import org.welnovel.ui.ActionBar.Theme;

public class WaveformView extends View {

    private Paint paint = new Paint();
    private Rect bounds = new Rect();
    private byte waveformScale = 1;
    private double phase = 0;
    private boolean isActive = false;
    private int measuredWidth;
    private byte[] waveformData;
    private float[] barHeights;
    private ValueAnimator animator;
    private int centerY;
    private int viewHeight;
    private int centerX;
    private int quarterWidth;
    private float maxAmplitude;
    private float amplitude;
    private int maxBars;
    private float phaseStep;
    private int barSpacing ;

    public WaveformView(Context context) { this(context, null); }

    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void drawWaveform(Canvas canvas){
        float start = -0.9f;
        float end  = 0.9f;
        double step = 0.1;
        // the first line is drawn one step after the start value
        for(float i = (float) (start + step);i <= end;i = (float) (i + step)){
            float sampleAmplitude = sampleAmplitude(i);
            int startY = (int) (centerY - Math.abs(sampleAmplitude));
            int endY = (int) (centerY + Math.abs(sampleAmplitude));
            canvas.drawLine(toScreenX(i), startY, toScreenX(i), endY, paint);
        }
    }

    public double  envelope(float x){
        // Equals 1 at x = 0 and falls toward the edges: at x = 0.9 it is (4 / 4.6561)^4, about
        // 0.545.
        return Math.pow(4 / (Math.pow(x, 4) + 4), 4);
    }
    public float toScreenX(float x){
        // Width divided by 18 uses integer division. A width of 180 gives (x + 0.9) * 100, so x =
        // 0.9 lands at 180; a width of 190 also gives 100 per unit, leaving 10 pixels unused.
        return (x + 0.9f) * (measuredWidth / 18) * 10;
    }
    public float sampleAmplitude(float x){
        // The peak is half the view height times amplitude. The sine's frequency also rises with
        // amplitude, so louder samples give more waves.
        float peak = (maxAmplitude * amplitude);
        return (float) (peak * envelope(x) * Math.sin(amplitude * 10 * x));
    }

    public void initPaint(){
        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        paint.setColor(Theme.getColor(Theme.colorKeyWaveform));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
    }

    public void updateLayout(int width, int height) {
        barSpacing  = 1;
        measuredWidth = width * barSpacing;
        viewHeight = height;
        centerX = measuredWidth / 2;
        quarterWidth = measuredWidth / 4;
        centerY = height / 2;
        // Integer division: a height of 101 gives a peak of 50.
        maxAmplitude = height / 2;
        phaseStep = .2f;
        maxBars = 9;
    }

    public void setProgress(float progress){
        if (waveformData == null || waveformData.length == 0) {
            return;
        }
        // progress must be at least 0 and below 1; 1.0 would index one past the end.
        byte value = waveformData[(int) (progress * waveformData.length)];
        // Maps a signed byte to 0..0.996: -128 gives 0, 0 gives 0.5 and 127 gives about 0.996.
        amplitude = (value + 128) * 1.f / 256;
        if (amplitude < 0) {
            amplitude = 0.1f;
        }
        if (amplitude > 1.0f) {
            amplitude = 1.0f;
        }
        invalidate();
    }
    public void setWaveform(byte[] data, int duration) {
        if (data == null || data.length == 0) {
            return;
        }
        // Durations below 5 count as 5. The buffer holds duration / 5 whole copies of data, so 12
        // gives 2 copies.
        if (duration < 5) {
            duration = 5;
        }
        byte[] samples = new byte[(duration / 5) * data.length];
        boolean stop = false;
        int index = 0;
        while (!stop) {
            // Whole copies are made until the buffer is full. Since its size is an exact multiple
            // of data.length, the else branch copies zero bytes and only ends the loop.
            if (index + data.length <= samples.length) {
                System.arraycopy(data, 0, samples, index, data.length);
                index += data.length;
            } else {
                System.arraycopy(data, 0, samples, index, samples.length - index);
                stop = true;
            }
        }
        waveformData = samples;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are recomputed from the current width and height on every draw.
        updateLayout(getWidth(), getHeight());
        // Each draw advances phase by 0.2π and keeps it below 2π.
        this.phase = (phaseStep * Math.PI + this.phase) % (Math.PI * 2);
        drawWaveform(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
    }

}

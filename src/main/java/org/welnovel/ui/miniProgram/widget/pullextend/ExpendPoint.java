package org.welnovel.ui.miniProgram.widget.pullextend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.welnovel.messenger.AndroidUtilities;

/**
 * The dots shown while the mini-program header is pulled down: at progress 0 one dot in the
 * middle, growing to three dots spread apart at progress 1.
 */
public class ExpendPoint extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public ExpendPoint(Context context) {
        this(context, null);
    }

    public ExpendPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff999999);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(20), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = AndroidUtilities.dp(3) * (0.5f + progress / 2f);
        canvas.drawCircle(cx, cy, radius, paint);
        float gap = AndroidUtilities.dp(14) * progress;
        if (gap > 0) {
            canvas.drawCircle(cx - gap, cy, radius, paint);
            canvas.drawCircle(cx + gap, cy, radius, paint);
        }
    }
}

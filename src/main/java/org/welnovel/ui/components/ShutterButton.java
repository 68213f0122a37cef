/*
 * Draws an 84 dp camera shutter button and turns touches into click, long-press and cancel calls
 * on a ShutterButtonDelegate. A press scales the view up to 1.06, and onDraw derives a white
 * overlay's opacity from the current scaleX, which setScaleX keeps redrawing. A long press fires
 * after 800 ms through a posted runnable, and a release inside the bounds counts as a click unless
 * the delegate rejected that long press. In the recording state a red disc grows over about 120 ms
 * of drawn frames, and setRecordTime adds an arc of recorded time against a limit.
 */
package org.welnovel.ui.components;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.Cells.DrawableBoundsUtils;

public class ShutterButton extends View {

  private static final int LONG_PRESS_DELAY_MS = 800; // A long press is .8s or longer.
  private DecelerateInterpolator interpolator = new DecelerateInterpolator();


  private Paint whitePaint;
  private Paint recordingPaint;

  private Drawable cameraDrawable;

  /**
   * State for the red disc's growth: recordProgress runs from 0 to 1, elapsedTime counts up to 120
   * ms of animation, and recordStartTime is set when an animated state change begins.
   */
  private long recordStartTime;
  private float recordProgress;
  private long elapsedTime;


  public interface ShutterButtonDelegate {
    public void onShutterCancel();
    public boolean onShutterLongPress();
    public void onShutterClick();
  }

  public enum ShutterState {
    DEFAULT,
    RECORDING;
  }

  private ShutterButtonDelegate delegate;
  private ShutterState state;

  // Whether a session began on this button.
  private boolean touchDown;
  // Whether releasing the button should still count as a click.
  private boolean pendingClick;
  // To detect long press at the given time, we post a message to our run-loop. This is the
  // runnable.
  private Runnable longPressRunnable = new Runnable() {
    public void run() {
      // Drop the pending click when the delegate rejects the long press.
      if (delegate != null && !delegate.onShutterLongPress()) {
        pendingClick = false;
      }
    }
  };

  public ShutterButton(Context context) {
    super(context);
    initPaints();
  }

  public ShutterButton(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  private void initPaints() {
    cameraDrawable = getResources().getDrawable(R.drawable.camera_btn);
    whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    whitePaint.setStyle(Paint.Style.FILL);
    whitePaint.setColor(0xFFFFFFFF);

    recordingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    recordingPaint.setStyle(Paint.Style.FILL);
    recordingPaint.setColor(0xFFCD4747);

    state = ShutterState.DEFAULT;

  }

  /**
   * Scales up to 1.06 at once on press and back to 1 after a 40 ms delay on release, both over 120
   * ms; the animators go through setScaleX, which redraws, so onDraw sees every step.
   */
  private void animateScale(boolean isDown) {
    AnimatorSet animatorSet = new AnimatorSet();
    if (isDown) {
      animatorSet.playTogether(ObjectAnimator.ofFloat(this,"scaleX",1.06f), ObjectAnimator.ofFloat(this,"scaleY",1.06f));
    } else {
      animatorSet.playTogether(ObjectAnimator.ofFloat(this,"scaleX",1.f), ObjectAnimator.ofFloat(this,"scaleY",1.f));
      animatorSet.setStartDelay(40);
    }
    animatorSet.setDuration(120);
    animatorSet.setInterpolator(interpolator);
    animatorSet.start();
  }

  // Seconds recorded so far and the limit (-1: none); with a limit, an arc round the button shows the part used.
  private int recordedSeconds;
  private int maxRecordSeconds = -1;
  private final android.graphics.RectF arcRect = new android.graphics.RectF();

  /**
   * Stores both values and redraws; the arc appears only while recording with a maxSeconds above
   * 0, and seconds past the limit draw a full circle.
   */
  public void setRecordTime(int seconds, int maxSeconds) {
    recordedSeconds = seconds;
    maxRecordSeconds = maxSeconds;
    invalidate();
  }

  public ShutterButtonDelegate getDelegate() {
    return delegate;
  }

  public ShutterState getState() {
    return state;
  }

  public void setDelegate(ShutterButtonDelegate delegate) {
    this.delegate = delegate;
  }

  /**
   * Repeats of the current state are ignored. Animated: the clock restarts, so entering RECORDING
   * grows the disc from nothing and leaving it zeroes the progress. Immediate: progress jumps to 1
   * for RECORDING and 0 otherwise, so onDraw skips the growth.
   */
  public void setState(ShutterState state, boolean withAnimation) {
    if ((this.state == state)) return;
    this.state = state;
    if (withAnimation) {
      recordStartTime = System.currentTimeMillis();
      elapsedTime = 0;
      if (this.state != ShutterState.RECORDING) {
        recordProgress = 0.f;
      }
    } else {
      if (state == ShutterState.RECORDING) {
        recordProgress = 1.f;
      } else {
        recordProgress = 0.f;
      }
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int cx = getMeasuredWidth() / 2;
    int cy = getMeasuredHeight() / 2;
    DrawableBoundsUtils.setBounds(36,cy, cameraDrawable, cx - AndroidUtilities.dp(36f)
        , cy - AndroidUtilities.dp(36),cx + AndroidUtilities.dp(36));
    cameraDrawable.draw(canvas);

    // The overlay is drawn while a finger is down or the scale is still returning; scale maps
    // scaleX 1 to 0 and 1.06 to 1, so 1.03 gives alpha 127.
    if (touchDown || getScaleX() != 1) {
      float scale = (getScaleX() - 1.f) / 0.06f;
      int outerRadius = 26; //dp

      whitePaint.setAlpha((int) (255 * scale));
      canvas.drawCircle(cx, cy, AndroidUtilities.dp(outerRadius), whitePaint);
      if (state == ShutterState.RECORDING) {
        if (recordProgress != 1) {
          // Each draw adds at most 17 ms to elapsedTime and stops at 120, so the disc needs at
          // least eight drawn frames to fill; invalidate keeps frames coming until progress
          // reaches 1.
          long delta = Math.abs(System.currentTimeMillis() - recordStartTime);
          delta = delta > 17 ? 17 : delta;
          elapsedTime += delta;
          if (elapsedTime > 120) {
            elapsedTime = 120;
          }
          recordProgress = interpolator.getInterpolation(elapsedTime / (float)120);
          invalidate();
        }
        canvas.drawCircle(cx , cy , AndroidUtilities.dp(outerRadius) * scale * recordProgress, recordingPaint);
      } else if (recordProgress != 0){
        canvas.drawCircle(cx , cy , AndroidUtilities.dp(outerRadius) * scale, recordingPaint);
      }
    } else if (recordProgress != 0) {
      recordProgress = 0;
    }
    // The arc starts at the top (-90 degrees) and sweeps clockwise; 15 of 60 seconds gives 360 *
    // 15 / 60 = 90 degrees. recordingPaint is shared with the filled discs, so its style goes back
    // to FILL afterwards.
    if (state == ShutterState.RECORDING && maxRecordSeconds > 0) {
      int radius = AndroidUtilities.dp(38);
      arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
      recordingPaint.setStyle(Paint.Style.STROKE);
      recordingPaint.setStrokeWidth(AndroidUtilities.dp(3));
      canvas.drawArc(arcRect, -90, 360f * Math.min(recordedSeconds, maxRecordSeconds) / maxRecordSeconds, false, recordingPaint);
      recordingPaint.setStyle(Paint.Style.FILL);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Always 84 dp square, whatever the parent's measure specs.
    setMeasuredDimension(
        AndroidUtilities.dp(84),
        AndroidUtilities.dp(84)
    );
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    switch (event.getAction()) {
      // Pressed down on the capture button.
      // Post the long press runnable so we know if it fires.
      case MotionEvent.ACTION_DOWN:
        AndroidUtilities.runOnUIThread(longPressRunnable, LONG_PRESS_DELAY_MS);
        touchDown = true;
        pendingClick = true;
        animateScale(true);
        break;
        // Released the capture button.
          // If there's a pending click then call click.
      case MotionEvent.ACTION_UP:
        animateScale(false);
        AndroidUtilities.cancelRunOnUIThread(longPressRunnable);
        touchDown = false;
        // The release point must lie within the measured bounds, edges included, for the click to
        // count.
        if (pendingClick && x >= 0 && y >= 0 && x <= getMeasuredWidth() && y <= getMeasuredHeight()) {
          delegate.onShutterClick();
        }
        break;

          // Canceled an ongoing touch event.
      case MotionEvent.ACTION_CANCEL:
        animateScale(false);
        touchDown = false;
        break;
      case MotionEvent.ACTION_MOVE:
        // Sliding outside stops the pending long press in every state; only while recording does
        // it also drop the click, tell the delegate and return to DEFAULT with animation.
        if (x < 0 || y < 0 || x > getMeasuredWidth() || y > getMeasuredHeight()) {
          AndroidUtilities.cancelRunOnUIThread(longPressRunnable);
          if (state == ShutterState.RECORDING) {
            animateScale(false);
            pendingClick = false;
            delegate.onShutterCancel();
            setState(ShutterState.DEFAULT, true);
          }
        }
        break;
    }
    // Every event is consumed, so this view keeps receiving the rest of the gesture.
    return true;
  }

  @Override
  public void setScaleX(float scaleX) {
    // Redraws on every scaleX change, which is what lets onDraw follow the press animation.
    super.setScaleX(scaleX);
    invalidate();
  }


}

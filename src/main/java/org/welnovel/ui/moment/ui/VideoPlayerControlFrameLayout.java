/*
 * Draws an inline video control bar: a 48dp play button at the top left, a time label at the
 * right, and a seek bar. The seek bar is not a child view; this layout paints it and hit-tests it,
 * shifted 48dp right past the button. onMeasure sizes the seek bar to leave room for the time
 * label, based on the attached player's duration. Play taps go to the PlayClickListener, and the
 * owner pushes progress, time text and icon through the setters.
 */
package org.welnovel.ui.moment.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SeekBarView3;
import org.welnovel.ui.components.VideoPlayer;

public class VideoPlayerControlFrameLayout extends FrameLayout {

    private SeekBarView3 seekBar;
    private TextView timeView;
    private ImageView playButton;
    /**
     * Read in onMeasure for its duration, so it should be set before layout for the label space to
     * reflect it.
     */
    private VideoPlayer videoPlayer;
    private PlayClickListener delegate;

    public VideoPlayerControlFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public VideoPlayerControlFrameLayout(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerControlFrameLayout(@NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // FrameLayout skips onDraw by default; without this the seek bar would never be painted.
        setWillNotDraw(false);
        seekBar = new SeekBarView3(context);
        seekBar.setColors(0x66ffffff, 0xffffffff, 0xffffffff);
        seekBar.setDelegate(new SeekBarView3.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(float progress) {
                if (videoPlayer != null) {
                }
            }
        });

        timeView = new TextView(context);
        timeView.setTextColor(0xffffffff);
        timeView.setGravity(Gravity.CENTER_VERTICAL);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        addView(timeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT|Gravity.TOP, 0, 14, 8, 0));

        playButton = new ImageView(context);
        playButton.setScaleType(ImageView.ScaleType.CENTER);
        playButton.setImageResource(R.drawable.inline_video_play);
        addView(playButton, LayoutHelper.createFrame(48, 48, Gravity.TOP|Gravity.LEFT));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPlayClick();
                }
            }
        });
    }

    public SeekBarView3 getSeekBar() {
        return seekBar;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public void setDelegate(PlayClickListener listener) {
        delegate = listener;
    }

    public void setProgress(float progress) {
        seekBar.setProgress(progress);
    }

    public void setPlayIcon(int resid) {
        playButton.setImageResource(resid);
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void setTime(String time) {
        timeView.setText(time);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The 48dp shift matches the play button's width and the offset onTouchEvent subtracts, so
        // drawing and hit-testing line up.
        canvas.translate(AndroidUtilities.dp(48), 0);
        seekBar.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Duration is converted to whole seconds, or 0 when no player is set, and formatted on
        // both sides of the slash. For example, 125000 ms gives 125 s and "02:05 / 02:05". The
        // seek bar then gets the measured width minus 64dp (button plus gap) minus that text's
        // width.
        long duration = (videoPlayer != null ? videoPlayer.getDuration() : 0) / 1000;
        Paint paint = timeView.getPaint();
        int width = (int) Math.ceil(paint.measureText(String.format("%02d:%02d / %02d:%02d", duration / 60, duration % 60, duration / 60, duration % 60)));
        seekBar.layout(getMeasuredWidth() - AndroidUtilities.dp(48 + 16) - width, getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Touch coordinates are shifted by the same 48dp used in drawing. When the seek bar
        // consumes the event, the parent is told not to intercept, so a scrolling container can't
        // take over the drag, and the view redraws to show the new position.
        if (seekBar.handleTouch(event.getAction(), x - AndroidUtilities.dp(48), y)) {
            getParent().requestDisallowInterceptTouchEvent(true);
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Notified when the play button is tapped; this layout itself doesn't start or pause playback.
     */
    public interface PlayClickListener {
        void onPlayClick();
    }
}

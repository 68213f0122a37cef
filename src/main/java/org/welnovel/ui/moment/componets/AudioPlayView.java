/*
 * Wraps a RadialProgress in a plain View that draws it with white paint and takes playback
 * progress as an AudioPlaybackListener. Every setter forwards to that one RadialProgress, and
 * onDraw hands the canvas to it, so a change shows once the view redraws.
 */
package org.welnovel.ui.moment.componets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.components.RadialProgress;
import org.welnovel.ui.moment.AudioPlaybackListener;
import org.welnovel.ui.moment.viewholder.AudioHolder;

public class AudioPlayView extends View implements AudioPlaybackListener {
	/**
	 * Created in init, which both constructors call, so it is never null once the view exists; its
	 * bounds start as a 44dp square at the top-left until setSize changes them.
	 */
	private RadialProgress imageReceiver;
	private AudioHolder audioHolder;
	private ValueAnimator animator;

	public AudioPlayView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		imageReceiver = new RadialProgress(this);
		imageReceiver.setPaintColor(Color.WHITE);
		imageReceiver.setProgressBounds(0, 0, AndroidUtilities.dp(44), AndroidUtilities.dp(44));
	}


	public void setAudioHolder(AudioHolder audioHolder) {
		this.audioHolder = audioHolder;
	}

	public void setImageResource(Context context, int id, boolean clearDrawable, boolean shouldStartAnimation) {
		imageReceiver.setDrawable(context.getResources().getDrawable(id), clearDrawable, shouldStartAnimation);
	}

	public void setImageDrawable(Drawable drawable, boolean clearDrawable, boolean shouldStartAnimation) {
		imageReceiver.setDrawable(drawable, clearDrawable, shouldStartAnimation);
	}

	public void setSize(int w, int h) {
		imageReceiver.setProgressBounds(0, 0, w, h);
	}

	public void setProgress(float progress) {
		imageReceiver.setProgress(progress, true);
	}

	@Override
	public void setProgress(int percent) {
		// Float division maps a percent to the 0..1 range that setProgress(float) takes: 45 gives
		// 0.45, where integer division would give 0.
		setProgress(percent / 100f);
	}

	/**
	 * Cancels and drops any earlier animator before building a new one, so repeated calls never
	 * leave two endless animators running.
	 */
	public void startPulse() {
		if (null != animator) {
			if (animator.isRunning()) {
				animator.cancel();
			}
			animator = null;
		}
		animator = ValueAnimator.ofFloat(0, 0.2f, 0);
		animator.setDuration(2*1000);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			}
		});
		animator.start();
	}

	/**
	 * Does nothing when no animator exists; otherwise it cancels the animator and drops the
	 * reference, so the next startPulse builds a fresh one.
	 */
	public void stopPulse() {
		if (null != animator) {
			if (animator.isRunning()) {
				animator.cancel();
			}
			animator = null;
		}
	}


	public void setPlaceholderResource(Context context, int id) {
		imageReceiver.updateDrawable(context.getResources().getDrawable(id));
	}

	/**
	 * Implement this to do your drawing.
	 *
	 * @param canvas the canvas on which the background will be drawn
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The RadialProgress was built with this view, and draw2 paints it on top of the default
		// View drawing.
		imageReceiver.draw2(canvas);
	}

	public AudioPlayView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
}

/*
 * Builds a recording panel from a thin shadow line, an inflated layout holding the record button
 * and its ripple, and a top strip with a hint and an elapsed-time label. Touches on the record
 * button start and stop the ripple and are passed to a RecordListener as start, move and end
 * events. setTime updates the label. setRecording fades it in or out, and currentAnimator holds
 * the one fade that may run at a time.
 */
package org.welnovel.ui.moment.componets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.AnimationHelper;
import org.welnovel.ui.components.LayoutHelper;

public class RecordPanelView extends FrameLayout {

	private final ImageView recordButton;
	private final RippleBackground rippleBackground;
	private final TextView timeView;
	private LinearLayout container;
	private TextView hintView;
	private AnimatorSet currentAnimator;

	private boolean recording;
	private static int cancelOffset;
	/**
	 * This listener is optional. Every touch branch checks it for null, so touches still drive the
	 * ripple when none is set.
	 */
	private RecordListener delegate;

	public interface RecordListener {
		void recordStart();

		void recordEnd();

		void recordMove(float y);
	}

	public void setDelegate(RecordListener delegate) {
		this.delegate = delegate;
	}

	static {
		cancelOffset = AndroidUtilities.dp(80);
	}

	public void setTime(String text) {
		timeView.setText(text);
	}

	public RecordPanelView(@NonNull Context context) {
		super(context);
		this.recording = false;

		View view = new View(context);
		addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1));
		view.setBackgroundResource(R.drawable.header_shadow);

		View contentView = LayoutInflater.from(context).inflate(R.layout.record_view_layout, null, false);
		addView(contentView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
		recordButton = (ImageView) contentView.findViewById(R.id.startRecord);
		rippleBackground = (RippleBackground) contentView.findViewById(org.litepal.R.id.content);
		// Returning true consumes every event, which keeps the button receiving MOVE and UP after
		// DOWN. CANCEL is handled like UP, so the ripple stops and recordEnd fires even when the
		// gesture is taken away.
		recordButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					rippleBackground.startRippleAnimation();
					if (null != delegate) {
						delegate.recordStart();
					}
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					rippleBackground.stopRippleAnimation();
					if (null != delegate) {
						delegate.recordEnd();
					}
				} else if (action == MotionEvent.ACTION_MOVE) {
					// getY is measured relative to the record button, not the panel, so a finger
					// dragged above the button gives a negative y.
					float y = event.getY();
					if (null != delegate) {
						delegate.recordMove(y);
					}
				}
				return true;
			}
		});

		container = new LinearLayout(context);
		addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 60, Gravity.TOP | Gravity.LEFT));
		container.setOrientation(LinearLayout.VERTICAL);

		hintView = new TextView(context);
		container.addView(hintView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0));
		hintView.setPadding(AndroidUtilities.dp(5), AndroidUtilities.dp(5), AndroidUtilities.dp(5), AndroidUtilities.dp(5));
		hintView.setGravity(Gravity.CENTER);
		hintView.setText("");

		timeView = new TextView(context);
		timeView.setText("00:00");
		timeView.setTextColor(0xff5a8de0);
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		container.addView(timeView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
	}

	public void setRecording(boolean sign) {

		if (sign) {
			// If the earlier set is still running, cancel delivers its onAnimationEnd while it is
			// still currentAnimator. A pending hide would then run its cleanup and set the label
			// GONE, which is why VISIBLE is set only after cancelling.
			if (currentAnimator != null) {
				currentAnimator.cancel();
			}
			timeView.setVisibility(View.VISIBLE);
			currentAnimator = new AnimatorSet();
			currentAnimator.playTogether(
					ObjectAnimator.ofFloat(timeView, "alpha", 1));
			currentAnimator.setDuration(300);
			currentAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// The identity check makes an end callback from a replaced set do nothing, so
					// it cannot clear the reference to a newer set.
					if (currentAnimator != null && currentAnimator.equals(animation)) {
						currentAnimator = null;
					}
				}
			});
			AnimationHelper.setupAnimator(currentAnimator);
			currentAnimator.start();
		} else {
			if (currentAnimator != null) {
				currentAnimator.cancel();
			}
			currentAnimator = new AnimatorSet();
			currentAnimator.playTogether(
					ObjectAnimator.ofFloat(timeView, "alpha", 0));
			currentAnimator.setDuration(300);
			currentAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (currentAnimator != null && currentAnimator.equals(animation)) {
						// When the fade-out ends, the label gets a 30dp left margin, has its alpha
						// restored to 1 and is set GONE, so a later setRecording(true) starts from
						// an opaque label that only needs to become visible.
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) timeView.getLayoutParams();
						layoutParams.leftMargin = AndroidUtilities.dp(30);
						timeView.setLayoutParams(layoutParams);
						timeView.setAlpha(1.0f);
						timeView.setVisibility(View.GONE);
						currentAnimator = null;
					}
				}
			});
			// The accelerating interpolator makes the fade-out start slowly and finish fast within
			// its 300 ms.
			currentAnimator.setInterpolator(new AccelerateInterpolator());
			currentAnimator.start();
		}
	}

	public void stopRippleAnimation() {
		rippleBackground.stopRippleAnimation();
	}
}

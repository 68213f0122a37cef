/*
 * A FrameLayout cell that shows one theme-colored text view with clickable links, aligned left or
 * right by locale direction, and picks its own height when measured. Height is chosen in this
 * order: a nonzero fixedHeight (in dp), then customHeight (in raw pixels) once hasCustomHeight is
 * set, then the text's natural height.
 */
package org.welnovel.ui.Cells;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

public class SectionTextCell extends FrameLayout {

	private TextView textView;
	private int fixedHeight;
	private int customHeight;

	private boolean hasCustomHeight;

	public SectionTextCell(Context context) {
		super(context);

		textView = new TextView(context);
		textView.setTextColor(Theme.getColor("key_section_text_color2"));
		textView.setLinkTextColor(Theme.getColor("windowBackgroundWhiteLinkText"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		textView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
		textView.setPadding(0, AndroidUtilities.dp(10), 0, AndroidUtilities.dp(17));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, (!LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 17, 0, 17, 0));
	}

	/**
	 * Sets the custom-height flag at once, so this cell is always measured to exactly height
	 * pixels. It uses a 10dp top margin in place of the default constructor's padding.
	 */
	public SectionTextCell(Context context, int height) {
		super(context);
		customHeight = height;
		hasCustomHeight = true;

		textView = new TextView(context);
		textView.setTextColor(Theme.getColor("key_section_text_color2"));
		textView.setLinkTextColor(Theme.getColor("windowBackgroundWhiteLinkText"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		textView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, (!LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 17, 10, 17, 0));
	}

	public TextView getTextView() {
		return textView;
	}

	public void setEnabled(boolean enabled, ArrayList<Animator> animators) {
		if (animators != null) {
			animators.add(ObjectAnimator.ofFloat(textView, "alpha", !enabled ? 0.5f : 1.0f));
		} else {
			textView.setAlpha(!enabled ? 0.5f : 1.0f);
		}
	}

	public void setFixedHeight(int height) {
		fixedHeight = height;
	}

	/**
	 * A value of zero or less still sets customHeight but leaves hasCustomHeight as it was. The
	 * requestLayout call makes the new height apply on the next pass.
	 */
	public void setCustomHeight(int height) {
		customHeight = height;
		if (height > 0) {
			hasCustomHeight = true;
		}
		requestLayout();
	}

	/**
	 * Null text shrinks the padding to 2dp on top and 0 on the bottom. Later non-null text does
	 * not restore the constructor's padding.
	 */
	public void setText(CharSequence text) {
		if (text == null) {
			textView.setPadding(0, AndroidUtilities.dp(2), 0, 0);
		}
		textView.setText(text);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	/**
	 * The arguments are dp and are converted to pixels here, unlike setTopMargin below.
	 */
	public void setTextPadding(int left, int top, int right, int bottom) {
		if (textView != null) {
			textView.setPadding(AndroidUtilities.dp(left), AndroidUtilities.dp(top), AndroidUtilities.dp(right), AndroidUtilities.dp(bottom));
		}
	}

	public void setTextSize(int dp) {
		if (textView != null) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
		}
	}

	/**
	 * The margin is taken in pixels and no layout is requested, so it shows only after the next
	 * layout pass.
	 */
	public void setTopMargin(int margin) {
		if (textView != null && textView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) textView.getLayoutParams()).topMargin = margin;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// fixedHeight wins over a custom height. For example, setFixedHeight(40) gives dp(40)
		// whatever customHeight holds, while customHeight 40 gives exactly 40 pixels.
		if (fixedHeight != 0) {
			super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(fixedHeight), MeasureSpec.EXACTLY));
		} else {
			// UNSPECIFIED with size 0 lets the text view's own height decide the cell's height.
			super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), hasCustomHeight ? MeasureSpec.makeMeasureSpec(customHeight, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}
}

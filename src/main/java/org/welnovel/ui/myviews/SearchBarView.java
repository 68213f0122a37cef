/*
 * Draws a search-bar placeholder: a filled rounded rectangle inside 7dp of padding, a small search
 * icon and a hint label centred inside it, and an optional divider along the bottom edge. The
 * child views are built once in the constructor. The colour, radius and divider setters only
 * change fields that onDraw reads and then trigger a redraw, while setHintText goes straight to
 * the label. getHintWidth reports the width of the icon plus hint content.
 */
package org.welnovel.ui.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

public class SearchBarView extends FrameLayout{
	
	private int cornerRadius = AndroidUtilities.dp(7);
	private Paint bgPaint;
	private int backgroundColor = Theme.getColor("key_contacts_fragment_section_bg");
	private TextView hintView;
	/**
	 * The divider is drawn by default until setDivider turns it off.
	 */
	private boolean hasDivider = true;
	private int dividerColor = Theme.getColor("key_global_divider");
	private Paint dividerPaint;

	public SearchBarView(Context context) {
		super(context);
		// FrameLayout skips onDraw by default, so without this call neither the background nor the
		// divider would be painted.
		setWillNotDraw(false);
		setPadding(AndroidUtilities.dp(7), AndroidUtilities.dp(7), AndroidUtilities.dp(7), AndroidUtilities.dp(7));
		LinearLayout searchBarLayout = new LinearLayout(context);
		FrameLayout.LayoutParams searchBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		searchBarLayout.setLayoutParams(searchBarParams);
		searchBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		searchBarLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(searchBarLayout);
		ImageView searchIcon = new ImageView(context);
		// The 7dp margin goes on the side where text starts: left in left-to-right locales and
		// right in right-to-left ones.
		searchIcon.setLayoutParams(LayoutHelper.createLinear(12, 12, Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 7, 0, LocaleController.isRTL ? 7 : 0, 0));
		Drawable imageDrawable = Theme.searchIconDrawable;
		// MULTIPLY tints the icon with the hint colour. The filter is applied to the drawable
		// object held by Theme, not to a copy.
		imageDrawable.setColorFilter(Theme.getColor("key_search_view_hint_text_color"), PorterDuff.Mode.MULTIPLY);
		searchIcon.setImageDrawable(imageDrawable);
		searchBarLayout.addView(searchIcon);
		hintView = new TextView(context);
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		hintView.setHintTextColor(Theme.getColor("key_search_view_hint_text_color"));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
		hintView.setLayoutParams(layoutParams);
		hintView.setPadding(AndroidUtilities.dp(3), 0, AndroidUtilities.dp(3), 0);
		searchBarLayout.addView(hintView);
		
		// Both paints are created once and recoloured on each draw instead of being allocated in
		// onDraw.
		bgPaint = new Paint();
		dividerPaint = new Paint();
	}

	public float getHintWidth() {
		// The 36dp is a fixed allowance for the icon and its margins, not a measured value. The
		// hint width is 0 until a layout pass has measured the label.
		int searchIconWidth = AndroidUtilities.dp(36);
		return searchIconWidth + hintView.getMeasuredWidth();
	}

	public void setFillColor(int color) {
		backgroundColor = color;
		invalidate();
	}

	public void setCornerRadius(int radius) {
		cornerRadius = radius;
		invalidate();
	}

	public void setDivider(boolean hasDivider, int color) {
		this.hasDivider = hasDivider;
		dividerColor = color;
		invalidate();
	}

	public void setHintText(String hint) {
		hintView.setHint(hint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bgPaint.setColor(backgroundColor);
		// The rectangle sits inside the padding, so with the default 7dp padding the fill stops
		// 7dp short of every edge.
		RectF targetRect = new RectF(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
		canvas.drawRoundRect(targetRect, cornerRadius, cornerRadius, bgPaint);
		if (hasDivider) {
			dividerPaint.setColor(dividerColor);
			// dp(1) / 2 is integer division: a 3px dp gives an offset of 1, while a 1px dp gives 0
			// and puts the line on the bottom edge. The paint keeps its default stroke width of 0,
			// which draws a one-pixel hairline.
			canvas.drawLine(0, getMeasuredHeight() - AndroidUtilities.dp(1) / 2, getMeasuredWidth(), getMeasuredHeight() - AndroidUtilities.dp(1) / 2, dividerPaint);
		}
		super.onDraw(canvas);
	}

}

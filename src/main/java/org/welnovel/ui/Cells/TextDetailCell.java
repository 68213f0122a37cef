/*
 * Shows a title with a subtitle beneath it and an optional divider at the bottom. In single-line
 * mode the cell is 64dp tall, plus one pixel when a divider is on, and both texts are cut to one
 * line. setMultiline lets the subtitle wrap and the height follow the content. Each text setter
 * also records the divider flag and tells the view whether it needs onDraw at all.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

public class TextDetailCell extends FrameLayout {

	private TextView titleView;
	private TextView subtitleView;
	private boolean divider;
	private boolean multiline;

	public TextDetailCell(Context context) {
		super(context);

		titleView = new TextView(context);
		titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleView.setLines(1);
		titleView.setMaxLines(1);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		// The title sits 10dp from the top and the subtitle 35dp from the top, both 17dp from the
		// sides and mirrored for RTL.
		addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 17, 10, 17, 0));

		subtitleView = new TextView(context);
		subtitleView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		subtitleView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
		subtitleView.setLines(1);
		subtitleView.setMaxLines(1);
		subtitleView.setSingleLine(true);
		subtitleView.setPadding(0, 0, 0, 0);
		addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (!LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, 17, 35, 17, 0));
	}

	public void setMultiline(boolean value) {
		multiline = value;
		// In multiline mode the subtitle leaves single-line mode and gets 12dp of bottom padding.
		// Because onMeasure then lets content set the height, that padding becomes the gap below
		// the wrapped text.
		if (multiline) {
			subtitleView.setLines(0);
			subtitleView.setMaxLines(0);
			subtitleView.setSingleLine(false);
			subtitleView.setPadding(0, 0, 0, AndroidUtilities.dp(12));
		} else {
			subtitleView.setLines(1);
			subtitleView.setMaxLines(1);
			subtitleView.setSingleLine(true);
			subtitleView.setPadding(0, 0, 0, 0);
		}
	}

	public void setText(String text, boolean divider) {
		// Only the title changes; the subtitle keeps its previous text.
		titleView.setText(text);
		this.divider = divider;
		// setWillNotDraw(true) skips onDraw entirely, so onDraw runs only for cells that have to
		// draw the divider.
		setWillNotDraw(!divider);
	}

	public void setTextAndValue(String text, CharSequence value,  boolean divider) {
		titleView.setText(text);
		subtitleView.setText(value);
		this.divider = divider;
		setWillNotDraw(!divider);
	}

	public void setFormattedTextAndValue(String text, CharSequence value,  boolean divider) {
		// Emoji in the title are drawn at 14dp, matching its text size.
		titleView.setText(Emoji.replaceEmoji(text, titleView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(14), false));
		subtitleView.setText(value);
		this.divider = divider;
		setWillNotDraw(!divider);
	}

	@Override
	public void invalidate() {
		// Also invalidates the title view, so a redraw request on the cell repaints the title too.
		super.invalidate();
		titleView.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (divider) {
			// The line sits on the last pixel row. In single-line mode this is the extra pixel
			// that onMeasure adds for the divider.
			canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, Theme.dividerPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!multiline) {
			// With a divider at density 2, the height is 128 + 1 = 129px and the divider is drawn
			// at y = 128.
			super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64) + (divider ? 1 : 0), MeasureSpec.EXACTLY));
		} else {
			// In multiline mode the height is unspecified, so the wrapped subtitle and its bottom
			// padding decide it.
			super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}
}

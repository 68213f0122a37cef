/*
 * Draws a fixed 40dp section header with a title on the reading-start side and an optional small
 * value on the opposite side. Both sides follow the RTL flag as it stands when the cell is built.
 * setTitle changes only the title, while setTitleAndValue sets both.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

public class SectionCell extends FrameLayout {

	private TextView titleView;
	private final TextView valueView;

	public SectionCell(Context context) {
		super(context);
		setBackgroundColor(Theme.getColor("discoveryBackground"));
		titleView = new TextView(getContext());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
		titleView.setTextColor(Theme.getColor("key_section_text_color1"));
		titleView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		// The title fills the whole cell with 13dp side margins. The value view, added after it,
		// is drawn on top at the end side, so a long title can run underneath the value.
		addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 13, 0, 13, 0));
		valueView = new TextView(getContext());
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		valueView.setTextColor(Theme.getColor("key_section_text_color2"));
		valueView.setMaxLines(1);
		valueView.setGravity(Gravity.CENTER);
		// Gravity mirrors the title's: right in left-to-right layouts and left in right-to-left
		// ones.
		addView(valueView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT, 16, 0, 16, 0));
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleAndValue(String title, String value) {
		titleView.setText(title);
		valueView.setText(value);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes exactly from the parent; height is always 40dp.
		super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
	}
}

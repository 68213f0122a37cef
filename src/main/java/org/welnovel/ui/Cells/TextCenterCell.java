/*
 * Shows one block of centered gray text with 19dp above and below. The cell takes the parent's
 * width, and its height grows to fit the text.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

public class TextCenterCell extends FrameLayout {

	private TextView textView;

	public TextCenterCell(Context context) {
		super(context);

		textView = new TextView(context);
		textView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText5"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, AndroidUtilities.dp(19), 0, AndroidUtilities.dp(19));
		addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 17, 0, 17,0));
	}

	public void setText(String text) {
		textView.setText(text);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED height lets the text and its 19dp padding decide the height, so wrapped
		// text gives a taller cell.
		super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}
}

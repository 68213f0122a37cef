/*
 * Shows one recharge amount as centered text in a bordered, rounded box 54dp tall. setAmount
 * formats the amount into the localized "RechargeUnit" string.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;

/**
 * 充值单元格
 */
public class RechargeUnitCell extends FrameLayout {

	private TextView amountTextView;
	public RechargeUnitCell(@NonNull Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context){
		setBackground(AndroidUtilities.createRoundRectDrawable(1, 4, Theme.getColor("key_rechargeStroke"), Theme.getColor("windowBackgroundWhite")));
		amountTextView = new TextView(context);
		// With no unit given, this size is in scaled pixels.
		amountTextView.setTextSize(16);
		amountTextView.setTextColor(Theme.getColor("key_rechargeHelp"));
		amountTextView.setGravity(Gravity.CENTER);
		addView(amountTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 54));
	}

	public void setAmount(String amount){
		// The amount string is inserted unchanged into the localized pattern through String.format
		// with the default locale.
		amountTextView.setText(String.format(LocaleController.getString("RechargeUnit", R.string.RechargeUnit),amount));
	}
}

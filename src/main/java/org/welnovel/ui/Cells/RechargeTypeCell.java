/*
 * Shows one payment-method option inflated from a layout resource: an icon loaded from a URL and a
 * check mark. setSelected shows the check and an outlined rounded background; setUnselected hides
 * the check and removes the background.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;

public class RechargeTypeCell extends FrameLayout {

	private BackupImageView iconView;
	private ImageView selectedIcon;

	public RechargeTypeCell(@NonNull Context context) {
		super(context);
		// Passing this as root attaches the inflated views to the cell. The returned view is
		// therefore the cell itself, and bindViews finds its children there.
		View view = LayoutInflater.from(context).inflate(R.layout.item_recharge_type, this);
		// 绑定视图
		bindViews(context, view);
	}

	private void bindViews(Context context, View v) {
		iconView = v.findViewById(R.id.rechargeIcon);
		selectedIcon = v.findViewById(R.id.selectedIcon);
		// In the night theme the check uses its night drawable; otherwise the image set in the
		// layout stays.
		if (Theme.isCurrentThemeNight()) {
			selectedIcon.setImageResource(R.drawable.btn_coinpur_check_night);
		}
	}

	public void setUnselected() {
		selectedIcon.setVisibility(View.GONE);
		setBackground(null);
	}

	public void setIconUrl(String url) {
		iconView.setImagePath(url, "100_100", null);
	}

	public void setSelected() {
		selectedIcon.setVisibility(View.VISIBLE);
		setBackground(AndroidUtilities.createRoundRectDrawable(1, 4, Theme.getColor("key_rechargeStroke"), Theme.getColor("windowBackgroundWhite")));
	}
}

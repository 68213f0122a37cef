/*
 * Shows one currency row of a wallet balance list: coin icon and name on the left, a count in the
 * centre, and a two-line amount on the right over a bottom divider. bind fills every text and the
 * icon in one call, using the account's RedPacketManager to turn the coin key into an icon URL and
 * display name. displayMode decides whether the coin amount or the legal-currency amount is the
 * larger primary line. The row height is fixed at 45dp whatever its content.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.redpacket.RedPacketManager;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Adapters.CellStyler;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;

public class WalletBalanceCell extends FrameLayout {

  private final BackupImageView coinIcon;
  private final TextView        nameView;
  private final TextView        countView;
  private final TextView        primaryText; // 主要值
  private final TextView        secondaryText;
  private final View            divider;
  private       int             account;
  private boolean hidden = false;

  public WalletBalanceCell(@NonNull Context context, int account) {
    super(context);
    this.account = account;

    //left
    coinIcon = new BackupImageView(context);
    // The 54dp left margin of the name leaves room for this 24dp icon at 20dp, plus a 10dp gap.
    addView(coinIcon, LayoutHelper.createFrame(24, 24, Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0));

    nameView = new TextView(context);
    nameView.setTextColor(Theme.getColor("key_global_general_text_color"));
    nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    addView(nameView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 54, 0, 0, 0));

    //center
    countView = new TextView(context);
    CellStyler.applyTextStyle(countView, 1, 12f, "key_global_general_text_color");
    addView(countView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

    //right
    LinearLayout right = new LinearLayout(context);
    right.setOrientation(LinearLayout.VERTICAL);
    addView(right, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0));

    primaryText = new TextView(context);
    primaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    primaryText.setTextColor(Theme.getColor("key_global_general_text_color"));
    secondaryText = new TextView(context);
    CellStyler.applyTextStyle(secondaryText, 1, 11f, "key_global_hint_label_text_color");
    right.addView(primaryText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT));
    right.addView(secondaryText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT));

    //bottom
    divider = new View(context);
    divider.setBackgroundColor(Theme.getColor("key_global_dark_divider"));
    addView(divider, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM));
  }

  public void hideSecondaryText(){
    secondaryText.setVisibility(GONE);
  }

  /** Shows the secondary line again, the one state bind leaves as it is. */
  public void reset() {
    secondaryText.setVisibility(VISIBLE);
  }

  /**
   * With displayMode 1 the coin amount leads, for example "0.5 ABC" over "10.00"; any other mode
   * swaps the two lines. The coin name is used both as the amount's suffix and as the lookup key
   * for the icon and display name, and the count is followed by the localised CountUnit string.
   */
  public void bind(int displayMode, String coinName, int count, String coinAmount, String legalAmount) {
    if (displayMode == 1) {
      primaryText.setText(coinAmount + " " + coinName);
      secondaryText.setText(legalAmount);
    } else {
      primaryText.setText(legalAmount);
      secondaryText.setText(coinAmount + " " + coinName);
    }
    coinIcon.setImagePath(RedPacketManager.getInstance(account).getIconUrl(coinName),"", Theme.PLACEHOLDER);
    nameView.setText(RedPacketManager.getInstance(account).getCurrencyName(coinName));
    countView.setText(String.valueOf(count)+LocaleController.getString("CountUnit", R.string.CountUnit));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The measured height is replaced by 45dp after normal measuring, so the children are measured
    // first but cannot grow the row.
    setMeasuredDimension(getMeasuredWidth(), AndroidUtilities.dp(45));
  }
}

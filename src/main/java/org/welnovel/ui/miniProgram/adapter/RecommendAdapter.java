/*
 * Binds recommended mini programs of two shapes, RecommendItem and MiniProgramItem, into the same
 * row layout; any other object binds nothing. Both shapes fill an icon, name, description, an Open
 * button and a bottom line, applying optional colors that -1 leaves at the layout's values. A
 * RecommendItem tap reports the open and launches it as a mini program. A MiniProgramItem tap
 * opens its external URL in the browser.
 */
package org.welnovel.ui.miniProgram.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.browser.BrowserUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.miniProgram.MiniProgramApi;
import org.welnovel.ui.miniProgram.MiniProgramInfo;
import org.welnovel.ui.miniProgram.MiniProgramItem;
import org.welnovel.ui.miniProgram.MiniProgramUtils;
import org.welnovel.ui.miniProgram.RecommendItem;

public class RecommendAdapter extends BaseAdapter<Object> {

    private static final String TAG = "RecommendAdapter";
    /**
     * Colors default to -1, which keeps the layout's own value; setters affect rows bound
     * afterwards.
     */
    private int nameColor = -1;
    private int infoColor = -1;
    private int enterTextColor = -1;
    /**
     * Drawable resource id for the Open button, not a color; -1 keeps the layout's background.
     */
    private int enterBackground = -1;
    private int bottomLineColor = -1;

    /**
     * A View visibility constant applied to every row's bottom line; rows hide it unless
     * setBottomLineVisible changes it.
     */
    private int bottomLineVisible = View.GONE;

    /**
     * Chooses the source value sent with reportOpen and whether opening an external URL posts a
     * notification.
     */
    private boolean inActivity;

    public RecommendAdapter() {
        super(R.layout.mini_program_recommend_item);
    }

    public void setNameColor(int nameColor) {
        this.nameColor = nameColor;
    }

    public void setInfoColor(int infoColor) {
        this.infoColor = infoColor;
    }

    public void setEnterTextColor(int enterTextColor) {
        this.enterTextColor = enterTextColor;
    }

    public void setEnterBackground(int enterBackground) {
        this.enterBackground = enterBackground;
    }

    public void setBottomLineColor(int bottomLineColor) {
        this.bottomLineColor = bottomLineColor;
    }

    @Override
    protected void onBindView(org.welnovel.ui.miniProgram.adapter.ViewHolder holder, int position) {
        Object item = getItem(position);
        if (item instanceof RecommendItem) {
            final RecommendItem recommendItem = (RecommendItem) item;
            if (recommendItem != null) {
                RelativeLayout itemLayout = holder.getView(R.id.layoutItem);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The source value is 17 when inActivity is true and 2 otherwise; the
                        // report is sent before the mini program opens.
                        int source = inActivity ? 17 : 2;
                        MiniProgramApi.reportOpen(recommendItem.getAppId(), source);
                        // Builds the MiniProgramInfo from the item's id, name, icon and URL, with
                        // empty strings and false for the remaining fields.
                        MiniProgramUtils.openMiniProgram(new MiniProgramInfo(recommendItem.getAppId(), recommendItem.getName(), recommendItem.getIcon(), recommendItem.getAppUrl(), "", "", false));
                    }
                });
                BackupImageView iv_img = holder.getView(R.id.iv_img);
                iv_img.setRoundRadius(AndroidUtilities.dp(60));
                TextView tv_name = holder.getView(R.id.tv_name);
                tv_name.setText(recommendItem.getName());
                if (nameColor != -1) {
                    tv_name.setTextColor(nameColor);
                }
                TextView tv_memo = holder.getView(R.id.tv_memo);
                if (infoColor != -1) {
                    tv_memo.setTextColor(infoColor);
                }
                iv_img.setImagePath(recommendItem.getIcon(), null, null);
                tv_memo.setText(recommendItem.getDescription());
                TextView entranceBtn = (TextView) holder.getView(R.id.tvOpen);
                // The button label comes from localized strings, not from the item.
                entranceBtn.setText(LocaleController.getString("MiniProgramEntrance", R.string.MiniProgramEntrance));
                if (enterTextColor != -1) {
                    entranceBtn.setTextColor(enterTextColor);
                }
                if (enterBackground != -1) {
                    entranceBtn.setBackgroundResource(enterBackground);
                }
                View bottomLine = holder.getView(R.id.bottomLine);
                // Visibility is set on every bind, so recycled rows follow the current setting.
                bottomLine.setVisibility(bottomLineVisible);
                if (bottomLineColor != -1) {
                    bottomLine.setBackgroundColor(bottomLineColor);
                }
            }
        } else if (item instanceof MiniProgramItem) {
            final MiniProgramItem miniItem = (MiniProgramItem) item;
            if (miniItem != null) {
                RelativeLayout itemLayout = holder.getView(R.id.layoutItem);
                // MiniProgramItem taps skip reportOpen and go straight to the external URL.
                itemLayout.setOnClickListener(view -> openExternalUrl(miniItem, view));
                BackupImageView iv_img = holder.getView(R.id.iv_img);
                iv_img.setRoundRadius(AndroidUtilities.dp(60));
                TextView tv_name = holder.getView(R.id.tv_name);
                tv_name.setText(miniItem.getApp_name());
                if (nameColor != -1) {
                    tv_name.setTextColor(nameColor);
                }
                TextView tv_memo = holder.getView(R.id.tv_memo);
                if (infoColor != -1) {
                    tv_memo.setTextColor(infoColor);
                }
                iv_img.setImagePath(miniItem.getLogo(), null, null);
                tv_memo.setText(miniItem.getIntroduction());
                TextView entranceBtn = (TextView) holder.getView(R.id.tvOpen);
                entranceBtn.setText(LocaleController.getString("MiniProgramEntrance", R.string.MiniProgramEntrance));
                if (enterTextColor != -1) {
                    entranceBtn.setTextColor(enterTextColor);
                }
                if (enterBackground != -1) {
                    entranceBtn.setBackgroundResource(enterBackground);
                }
                View bottomLine = holder.getView(R.id.bottomLine);
                bottomLine.setVisibility(bottomLineVisible);
                if (bottomLineColor != -1) {
                    bottomLine.setBackgroundColor(bottomLineColor);
                }
            }
        }
    }

    private void openExternalUrl(MiniProgramItem miniItem, View view) {
        // The global notification is posted only when inActivity is false, and always before the
        // browser is asked to open the link.
        if (!inActivity) {
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.miniProgramExternalUrlOpening);
        }
        BrowserUtils.openUrl(view.getContext(), miniItem.getExternal_url());
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setBottomLineVisible(int visibility) {
        bottomLineVisible = visibility;
    }

    public void setInActivity(boolean inActivity) {
        this.inActivity = inActivity;
    }
}

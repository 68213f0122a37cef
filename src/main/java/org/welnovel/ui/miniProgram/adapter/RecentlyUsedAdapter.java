/*
 * Binds recently used mini programs into swipeable rows whose only menu action is Delete. Each
 * bind rebuilds the row's menu and hooks its open and close events into the shared slideOpen flag.
 * A Delete tap goes to deleteItem, which proceeds only while slideOpen is true. deleteItem shows a
 * loading dialog and asks MiniProgramApi to delete the entry. On success it removes the entry from
 * items, reports an emptied list, posts a change notification and drops the app from the
 * MiniProgramUtils caches.
 */
package org.welnovel.ui.miniProgram.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.NotificationCallback;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.miniProgram.MiniProgramApi;
import org.welnovel.ui.miniProgram.MiniProgramInfo;
import org.welnovel.ui.miniProgram.MiniProgramUtils;
import org.welnovel.ui.myviews.slidelayout.MenuItemView;
import org.welnovel.ui.myviews.slidelayout.SlideLayout;
import org.welnovel.ui.myviews.slidelayout.SlideManager;

public class RecentlyUsedAdapter extends BaseAdapter<MiniProgramInfo> {

    static final String TAG = "RecentlyUseListAdapter";

    /**
     * This is the list given to setItems. deleteItem removes the deleted entry from it.
     */
    private List<MiniProgramInfo> items;
    /**
     * Account index read when the adapter is built; deletes use that account's client user id.
     */
    private int currentAccount = UserConfig.selectedAccount;
    /**
     * Shared by all rows: set true when any row's menu opens, and set false 200 ms after a close.
     */
    private boolean slideOpen = false;
    /**
     * One SlideManager is given to every SlideLayout, so all rows share the same manager.
     */
    private SlideManager slideManager = new SlideManager();
    private OnListEmptyListener listener;
    private BaseFragment baseFragment;
    /**
     * Created on the first delete whose fragment has a parent activity, then reused.
     */
    private LottieLoadingDialog loadingDialog;

    public RecentlyUsedAdapter(BaseFragment baseFragment, OnListEmptyListener listener) {
        super(R.layout.mini_program_item_layout_2);
        this.listener = listener;
        this.baseFragment = baseFragment;
    }

    /**
     * Runs on every bind, so it clears existing menu items before adding the single Delete item;
     * otherwise a recycled row would gain one more Delete button per bind.
     */
    private SlideLayout initSlideLayout(SlideLayout slideLayout) {
        slideLayout.setOnMovingListener(new SlideLayout.OnMovingListener() {

            @Override
            public void onClosed() {
                // slideOpen stays true for 200 ms after the row closes, so deleteItem still
                // accepts a tap in that window.
                ApplicationLoader.appHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        slideOpen = false;
                    }
                }, 200);
            }

            @Override
            public void isOpen() {
                slideOpen = true;
            }
        }
        );
        slideLayout.setLeftMoveEnabled(true);
        slideLayout.clearMenuItems();
        /***     设置  MenuItemView    ***/
        MenuItemView itemView = new MenuItemView(slideLayout.getContext());
        // 设置 图标、文字和文字颜色
        itemView.setIconAndTextColor(
                Theme.slideDeleteIcon, LocaleController.getString("Delete", R.string.Delete), Color.parseColor("#ffffff")
        );
        // The menu item is 68 dp wide and fills the row height.
        itemView.setLayoutParams(
                new LinearLayout.LayoutParams(AndroidUtilities.dp(68), LinearLayout.LayoutParams.MATCH_PARENT)
        );
        itemView.setBackgroundColor(Theme.getColor("key_global_slide_item_delete_bg"));
        // 加到  菜单项
        slideLayout.addMenuItem(itemView);
        slideLayout.setSlideLayoutManager(slideManager);
        return slideLayout;
    }

    @Override
    protected void onBindView(ViewHolder holder, int position) {
        final MiniProgramInfo info = getItem(position);
        if (info != null) {
            final SlideLayout slideLayout = holder.getView(R.id.slideLayout);
            initSlideLayout(slideLayout);
            final Context parent = holder.getContext(R.id.slideLayout);
            slideLayout.setItemClickCallback(new SlideLayout.OnItemClickListener() {

                @Override
                public void onItemClick(int itemIndex) {
                    // Keeps the parent list from intercepting this touch while the delete starts.
                    slideLayout.requestDisallowInterceptTouchEvent(true);
                    // The entry is the one bound to this row.
                    deleteItem(info, position);
                }
            });
            // The content view is inflated only once per SlideLayout and reused when the row is
            // recycled; the lines below refresh its colors and data on every bind.
            if (slideLayout.getContentView() == null) {
                slideLayout.setContentView(View.inflate(parent, R.layout.mini_program_item_layout_2_1, null));
            }
            View v = slideLayout.getContentView();
            RelativeLayout layoutMain = v.findViewById(R.id.layoutMain);
            layoutMain.setBackgroundColor(Theme.getColor("miniProgramRecentlyAdapterItemBG"));
            v.findViewById(R.id.bottomLine).setBackgroundColor(Theme.getColor("miniProgramRecentlyAdapterItemLine"));
            BackupImageView icon = v.findViewById(R.id.iv_img);
            icon.setRoundRadius(AndroidUtilities.dp(60));
            TextView nameView = v.findViewById(R.id.tv_name);
            nameView.setTextColor(Theme.getColor("miniProgramRecentUserText"));
            icon.setImagePath(info.getIcon(), null, null);
            nameView.setText(info.getName());
            slideLayout.setBackground(Theme.getSelectorDrawable(false));
        }
    }

    public void deleteItem(MiniProgramInfo info, final int position) {
        // Delete taps are ignored unless a row's menu is open or closed within the last 200 ms.
        if (!slideOpen)
            return;
        // The dialog can only be built while the fragment still has an activity; otherwise the
        // delete runs without one.
        if (loadingDialog == null && baseFragment != null) {
            if (baseFragment.getParentActivity() != null) {
                loadingDialog = new LottieLoadingDialog(baseFragment.getParentActivity());
            }
        }
        if (baseFragment != null && loadingDialog != null) {
            baseFragment.showDialog(loadingDialog);
        }
        MiniProgramApi.deleteRecentlyUsed(UserConfig.getInstance(currentAccount).getClientUserId(), info.getAppId(), new NotificationCallback() {
            @Override
            public void onResult(Object... args) {
                // The reply's first argument is read as a Boolean success flag.
                boolean res = (boolean) args[0];
                if (res) {
                    try {
                        // The entry is removed by identity because the position captured at bind
                        // time can be stale after earlier deletes.
                        if (items != null) {
                            items.remove(info);
                        }
                        // The recently-used flag is cleared and onEmpty called only when this
                        // removal leaves the list empty.
                        if (items != null && items.size() == 0 && listener != null) {
                            MiniProgramUtils.config.setHasRecentlyUsed(false);
                            listener.onEmpty();
                        }
                        // Posts the change on the same account's NotificationCenter, then drops
                        // the app from MiniProgramUtils' recently-used list and cache.
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.recentlyUsedMiniProgramsChanged);
                        MiniProgramUtils.removeRecentlyUsed(info.getAppId());
                        MiniProgramUtils.removeFromCache(info.getAppId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // play() is called after every reply, whether or not the delete succeeded.
                if (loadingDialog != null) {
                    loadingDialog.play();
                }
            }
        });
    }

    public boolean isSlideOpen() {
        return slideOpen;
    }

    /**
     * Keeps the caller's list as items for deleteItem and also passes it to the base adapter.
     */
    public void setItems(List<MiniProgramInfo> datas) {
        this.items = datas;
        super.setData(datas);
    }

    public interface OnListEmptyListener {
        void onEmpty();
    }
}

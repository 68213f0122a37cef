/*
 * Screen that edits one of two user-id lists held in the moments privacy setting, chosen by
 * watchType: the notView list for NoWath, the invisible list for NoAllowWath. createView builds
 * the list and calls loadVisibleUsers with whatever setting was passed in, then requestSettings,
 * whose callbacks replace setting and rebuild the list again. Adding users through
 * GroupCreateActivity, or swiping a row and pressing its remove button, changes userIds and calls
 * saveSettings. saveSettings writes both lists into the privacySettings builder and into setting,
 * then rebuilds userIds from the stored string. When the fragment is destroyed, the builder and
 * setting are handed to the callback, but only if at least one save happened.
 */
package org.welnovel.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

import androidx.annotation.NonNull;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ThemeDescription;
import org.welnovel.ui.Cells.TextCenterCell;
import org.welnovel.ui.ptcells.UserCell;
import org.welnovel.ui.Cells.UserCellWithSwitch;
import org.welnovel.ui.chat.ProfileNavigator;
import org.welnovel.ui.myviews.EmptyView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.moment.db.dbmodel.SettingDM;
import org.welnovel.ui.myviews.slidelayout.SlideLayout;
import org.welnovel.ui.myviews.slidelayout.SlideManager;

import srv.contact.ContactManager;

public class FriendVisibilityFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

  /**
   * Menu id of the plus button in the action bar; the back arrow arrives in the same click handler
   * as -1.
   */
  private static final int ADD_ITEM_ID =  1;

  private RecyclerListView recyclerView;
  private WatchListAdapter adapter;

  /**
   * Set only by saveSettings, so leaving the screen without adding or removing anyone sends
   * nothing to the callback.
   */
  private boolean dataLoaded;
  private EmptyView emptyView;
  private WatchType watchType;

  /**
   * Ids shown as rows, one row per entry. loadVisibleUsers and the selection result replace the
   * whole list rather than editing it.
   */
  private ArrayList<Integer> userIds =new ArrayList<>();
  /**
   * Builder reused across saves; each save overwrites every field it sets, so it always holds the
   * latest full settings to report on destroy.
   */
  ContactManager.ContactSettings.Builder privacySettings = ContactManager.ContactSettings.newBuilder();
  MomentPrivacyFragment.PrivacyChangeListener callback;
  /**
   * Set while a settings request is outstanding and cleared whenever the list is rebuilt.
   */
  boolean loading;
  /**
   * Last known settings, which may be null until the request returns; while null, empty strings
   * and default values stand in for its fields.
   */
  private SettingDM setting;

  public FriendVisibilityFragment(WatchType watchType,SettingDM setting,MomentPrivacyFragment.PrivacyChangeListener callback){
    this.callback = callback;
    this.setting = setting;
    this.watchType = watchType;
  }

  /**
   * Posted to the UI thread because it is also called from the settings-load callbacks and touches
   * views. The list is always re-parsed from setting, so it reflects the last stored string rather
   * than any in-memory edit. emptyView must already exist, so the first call comes from createView
   * after the views are built.
   */
  private void loadVisibleUsers() {
    AndroidUtilities.runOnUIThread(new Runnable() {
      @Override
      public void run() {
        loading = false;
        // drop ids whose users are not known locally
        if (watchType==WatchType.NoWath){
          userIds = AndroidUtilities.stringToIds(setting!=null?setting.getNotView():"");
          // Walks backwards so that removing an index never shifts an entry that is still to be
          // checked. Example: ids [5,7,9] where user 7 is unknown: i=2 keeps 9, i=1 removes 7, i=0
          // keeps 5, giving [5,9].
          for (int i = userIds.size() - 1; i >= 0; i--)
            if(getMessagesController().getUser(userIds.get(i))==null)
              userIds.remove(i);
        }
        if (watchType==WatchType.NoAllowWath){
          userIds = AndroidUtilities.stringToIds(setting!=null?setting.getInvisible():"");
          for (int i = userIds.size() - 1; i >= 0; i--)
            if(getMessagesController().getUser(userIds.get(i))==null)
              userIds.remove(i);
        }
        // Text is shown only when no known users remain after filtering.
        if(!userIds.isEmpty()){
          emptyView.hideText();
        }else {
          emptyView.showText();
        }
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  /**
   * The builder is sent as a whole, so both lists are written on every save: the list being edited
   * comes from userIds, and the other is copied unchanged from setting, or set to "" when there is
   * none. visibleRange and strangerView keep their stored values, or fall back to 1 and 10 when
   * setting is null.
   */
  private void saveSettings() {
    dataLoaded = true;
    privacySettings.setUserId(getUserConfig().getClientUserId());
    if (watchType == WatchType.NoWath){
      privacySettings.setNotView(AndroidUtilities.idsToString(userIds));
      privacySettings.setInvisible(setting==null?"":setting.getInvisible());
    }
    if (watchType == WatchType.NoAllowWath){
      privacySettings.setNotView(setting!=null? setting.getNotView():"");
      privacySettings.setInvisible(AndroidUtilities.idsToString(userIds));
    }
    privacySettings.setVisibleRange(setting!=null?setting.getVisibleRange():1);
    privacySettings.setStrangerView(setting==null?10:setting.getStrangerView());
    // A setting is created if none exists so that loadVisibleUsers re-reads the strings that were
    // just saved and not an empty value.
    if(setting==null)
      setting = new SettingDM();
    setting.setNotView(privacySettings.getNotView());
    setting.setInvisible(privacySettings.getInvisible());
    // Rebuilding from the saved string also drops ids of users not known locally and refreshes the
    // rows and the empty view.
    loadVisibleUsers();
  }

  /**
   * Both success callbacks do the same thing: they replace setting and rebuild the list. The error
   * callback does nothing, so on failure the current setting stays and loading stays true.
   */
  private void requestSettings() {
    loading = true;
    getMomentsController().loadPrivacySettings(getUserConfig().getClientUserId(), new MomentsProtoController.SettingCallback() {
      @Override
      public void onSettingLoaded(@NonNull SettingDM setting) {
        FriendVisibilityFragment.this.setting = setting;
        loadVisibleUsers();
      }
    }, new MomentsProtoController.SettingCallback() {
      @Override
      public void onSettingLoaded(@NonNull SettingDM setting) {
        FriendVisibilityFragment.this.setting = setting;
        loadVisibleUsers();
      }
    }, new MomentsProtoController.ErrorCallback() {
      @Override
      public void onError(@NonNull Throwable throwable) {

      }
    });
  }

  @Override
  public boolean onFragmentCreate() {
    // Registered here and removed in onFragmentDestroy, so settings changes made elsewhere reload
    // this list while the fragment is alive.
    getNotificationCenter().addObserver(this, NotificationCenter.momentSettingsChanged);
    return true;
  }

  @Override
  public void onFragmentDestroy() {
    // Reported before super.onFragmentDestroy, so the callback receives the state from the last
    // save.
    if(callback!=null&&dataLoaded&&privacySettings!=null){
      callback.onPrivacyChanged(privacySettings,setting);
    }
    super.onFragmentDestroy();
    getNotificationCenter().removeObserver(this, NotificationCenter.momentSettingsChanged);
  }

  @Override
  public View createView(Context context) {

    actionBar.setBackButtonImage(R.drawable.ic_ab_back);
    actionBar.setAllowOverlayTitle(true);

    if(watchType == WatchType.NoAllowWath)
      actionBar.setTitle(LocaleController.getString("FriendSettingNoAllowWhoWatch",R.string.FriendSettingNoAllowWhoWatch));
    else if(watchType == WatchType.NoWath)
      actionBar.setTitle(LocaleController.getString("FriendSettingNoAWatchWho",R.string.FriendSettingNoAWatchWho));

    actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {

      @Override
      public void onItemClick(int i) {
        // -1 is the back button.
        if (i == -1) {
          finishFragment();
        } else if (i == ADD_ITEM_ID) {
          // Opens the friend picker with the current ids preselected and removal allowed, so the
          // picker's result replaces the whole list.
          Bundle args = new Bundle();
          args.putBoolean("isFriend", true);
          args.putString("friendTitle", actionBar.getTitle() == null ? null : actionBar.getTitle().toString());
          args.putBoolean("isGroup",false);
          args.putBoolean("isAllowRemove",true);
          // An empty list is not passed, so the picker opens with nothing selected.
          if(userIds!=null&&!userIds.isEmpty())
            args.putIntegerArrayList("ids",userIds);
          GroupCreateActivity fragment = new GroupCreateActivity(args);
          fragment.setGroupCreateDelegate(new GroupCreateActivity.GroupCreateDelegate() {
            @Override
            public void onUsersSelected(final ArrayList<Integer> users) {
              AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                  try {
                    // An identical selection in the same order returns without saving. Otherwise
                    // the user's own id is taken out, so users cannot hide from or mute
                    // themselves.
                    if(users!=null&&!users.isEmpty()){
                      if(users.equals(userIds))
                        return;
                      users.remove(Integer.valueOf(getUserConfig().getClientUserId()));
                    }
                    userIds = users;
                    // The HashSet removes duplicates but does not keep order, and id 0 is then
                    // dropped. Example: [3,3,0] becomes [3] after these steps. An empty selection
                    // gives an empty list and is saved, which clears the stored list.
                    HashSet<Integer > set = new HashSet<Integer>(userIds);
                    userIds = new ArrayList<Integer>(set);
                    userIds.remove(Integer.valueOf(0));
                    saveSettings();
                  }catch (Exception e){
                    FileLog.error(e);
                    e.printStackTrace();
                  }
                }
              });
            }
          });
          try {
            presentFragment(fragment);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
    actionBar.createMenu().addItem(ADD_ITEM_ID, R.drawable.plus);
    fragmentView = new FrameLayout(context);

    emptyView = new EmptyView(context);
    emptyView.setText(LocaleController.getString("NoData", R.string.NoData));
    ((FrameLayout) fragmentView).addView(emptyView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // The empty view is shown by the list itself whenever the adapter has no rows.
    recyclerView = new RecyclerListView(context, null, null);
    recyclerView.setEmptyView(emptyView);
    ViewUtils.setLinearLayoutManager(context,RecyclerView.VERTICAL,false,recyclerView);

    recyclerView.setVerticalScrollBarEnabled(false);
    recyclerView.setAdapter(adapter = new WatchListAdapter(context));
    recyclerView.setVerticalScrollbarPosition(LocaleController.isRTL ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_RIGHT);
    ((FrameLayout) fragmentView).addView(recyclerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    recyclerView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // A click on a position past the current ids, for example on a row that is stale after a
        // removal, is ignored.
        if (position >= userIds.size()) {
          return;
        }
        Bundle args = new Bundle();
        args.putInt("user_id", userIds.get(position));
        try {
          ProfileNavigator.openProfileInLayout(getParentLayout(), args);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    // The list is filled first from the setting passed to the constructor, so something shows at
    // once; the fresh request then replaces it.
    loadVisibleUsers();
    requestSettings();
    return fragmentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void didReceivedNotification(int id, int account, Object... args) {
    // Settings changed elsewhere are fetched again rather than merged, so any unsaved view of the
    // list is replaced.
    if(id == NotificationCenter.momentSettingsChanged){
      requestSettings();
    }
  }

  @Override
  public ThemeDescription[] getThemeDescriptions() {
    // When a theme color changes, every visible UserCell child is asked to redraw.
    ThemeDescription.ThemeDescriptionDelegate cellDelegate = new ThemeDescription.ThemeDescriptionDelegate() {
      @Override
      public void didSetColor(String operation,int color) {
        int count = recyclerView.getChildCount();
        for (int a = 0; a < count; a++) {
          View child = recyclerView.getChildAt(a);
          if (child instanceof UserCell) {
            ((UserCell) child).update(0);
          }
        }
      }
    };

    return new ThemeDescription[]{
            new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundWhite"),
            new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
            new ThemeDescription(recyclerView, ThemeDescription.FLAG_LISTGLOWCOLOR, null, null, null, null, "actionBarDefault"),

            new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon"),
            new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"),
            new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"),

            new ThemeDescription(recyclerView, ThemeDescription.FLAG_SELECTOR, null, null, null, null, "listSelectorSDK21"),

            new ThemeDescription(emptyView, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "emptyListPlaceholder"),

            new ThemeDescription(emptyView, ThemeDescription.FLAG_PROGRESSBAR, null, null, null, null, "progressCircle"),


            new ThemeDescription(recyclerView, 0, new Class[]{TextCenterCell.class}, new String[]{"textView"}, null, null, null, "windowBackgroundWhiteGrayText5"),
            new ThemeDescription(recyclerView, 0, new Class[]{UserCell.class}, new String[]{"nameTextView"}, null, null, null, "windowBackgroundWhiteBlackText"),
            new ThemeDescription(recyclerView, 0, new Class[]{UserCell.class}, new String[]{"statusColor"}, null, null, cellDelegate, "windowBackgroundWhiteGrayText"),
            new ThemeDescription(recyclerView, 0, new Class[]{UserCell.class}, null, new Drawable[]{Theme.avatarPhotoDrawable, Theme.avatarBroadcastDrawable, Theme.avatarSavedDrawable}, null, "avatar_text"),
            new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundRed"),
            new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundOrange"),
            new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundViolet"),
            new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundGreen"),
            new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundCyan"),
            new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundBlue"),
            new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundPink"),
    };
  }

  /**
   * NoWath edits the notView string and NoAllowWath edits the invisible string; the value also
   * chooses the action-bar title.
   */
  public enum WatchType {
    NoAllowWath,
    NoWath
  }

  /**
   * One row per id in userIds, and each user row is a SlideLayout that reveals a remove button on
   * a left swipe.
   */
  private class WatchListAdapter extends RecyclerListView.SelectionAdapter {
    private Context context;

    /**
     * Position of the row whose menu was last opened; it starts at 0.
     */
    private int selectedPosition;

    public WatchListAdapter(Context context) {
      this.context = context;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
      // Only user rows (type 0) respond to clicks.
      return holder.getItemViewType() == 0;
    }

    @Override
    public int getItemCount() {
      if(userIds==null||userIds.isEmpty())
        return 0;
      return userIds.size();
    }

    @Override
    public int getItemViewType(int i) {
      if(i==userIds.size()){
        return 1;
      }else{
        return 0;
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
      // Rows whose user is not known locally are left as they were bound before.
      if (holder.getItemViewType() == 0 ){
        TLRPC.User user = getMessagesController().getUser(userIds.get(position));
        if (user != null) {
          SlideLayout slideLayout = (SlideLayout) holder.itemView;
          // Any row other than the open one is closed when it is bound. Opening a row records its
          // position and rebinds every row, so at most one menu stays open.
          if(position != selectedPosition){
            slideLayout.close();
          }
          slideLayout.setOnMovingListener(new SlideLayout.OnMovingListener() {
            @Override
            public void isOpen() {
              selectedPosition = position;
              notifyDataSetChanged();
            }

            @Override
            public void onClosed() {
            }
          });

          // The handler uses the position captured at bind time, not the argument it receives; the
          // size check ignores a press on a row that has since gone past the end of the list.
          // After removal, saveSettings stores the shorter list and rebuilds the rows.
          slideLayout.setItemClickCallback(new SlideLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position0) {
              if(position < userIds.size()&&getParentActivity()!=null){
                userIds.remove(position);
                saveSettings();
              }
            }
          });

          UserCellWithSwitch userCell = (UserCellWithSwitch) slideLayout.getContentView();
          userCell.setData(user, null, null, 0);
          // The switch in the cell is hidden because rows here only show the user.
          userCell.getSwitchView().setVisibility(View.GONE);

        }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
      View view;
      // Any non-zero type gets a plain centered text cell; type 0 gets a user cell inside a
      // SlideLayout with a 120dp delete-colored button as its menu.
      if (viewType !=0 ) {
        view = new TextCenterCell(context);
      }else{
        UserCellWithSwitch cell = new UserCellWithSwitch(context,13,0,false,true);
        SlideLayout slideLayout = new SlideLayout(parent.getContext());
        slideLayout.setContentView(cell);
        slideLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        slideLayout.setBackground(Theme.getSelectorDrawable(false));
        slideLayout.setSlideLayoutManager(new SlideManager());
        slideLayout.setLeftMoveEnabled(true);
        TextView btnOne = new TextView(slideLayout.getContext());
        btnOne.setGravity(Gravity.CENTER);
        btnOne.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        btnOne.setText(LocaleController.getString("FriendWathingListRemove",R.string.FriendWathingListRemove));
        btnOne.setLayoutParams(new LinearLayout.LayoutParams(AndroidUtilities.dp(120),LinearLayout.LayoutParams.MATCH_PARENT));
        btnOne.setBackgroundColor(Theme.getColor("key_global_slide_item_delete_bg"));
        btnOne.setTextColor(Theme.getColor("avatar_text"));
        slideLayout.addMenuItem(btnOne);
        view = slideLayout;
      }
      return new RecyclerListView.ListHolder(view);
    }
  }
}

package org.welnovel.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.HashMap;

import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.UserStatusCell;
import org.welnovel.ui.PhotoViewer;
import org.welnovel.ui.Stories.ProfileStoriesView;
import org.welnovel.ui.Stories.StoriesController;
import org.welnovel.ui.Stories.StoriesSource;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.SnackView;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.ChatMenuView;
import org.welnovel.ui.components.AnimationConstants;
import org.welnovel.ui.components.voip.VoIPHelper;
import org.welnovel.ui.ScrollablePage;
import org.welnovel.ui.ShareToFragment;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.tgnet.ApiTypes;

/**
 * Profile screen for one user. The header collapses and expands as the list scrolls, and actions
 * come from the action bar, the list rows and a bottom page menu.
 */
public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

  private TextView onlineTextView;
  private TextView starSignTextView;
  ChatMenuView actionsView;
  private TextView extraInfoTextView;
  private int headerPosition;
  private ProfileTabsLayout tabsLayout;
  private LinearLayout titleLayout;
  private View titleBackgroundView;
  private LinearLayout subtitleLayout;
  private UserStatusCell cellView;
  private Context context;
  private AvatarDrawable avatarDrawable;
  private ActionBarMenuItem callItem;
  private ActionBarMenuItem subscribeItem;
  private TLRPC.Chat linkedChat;
  private int rowSecret;
  private ActionBarMenuItem moreItem;
  private HeaderOverlayView headerOverlay;
  private int userId;
  private int maxTitleWidth;
  private long dialogId;
  private boolean privateBanned;
  boolean profileLoaded;
  private boolean needsUpdate;
  private int usernameInfoRow;
  private float titleProgress;
  private TLRPC.UserInfo userFullInfo;
  private boolean isFriendRequested;
  private TLRPC.User chat;
  private boolean inEditMode;
  private boolean canScrollDown;
  private float headerAlpha;
  int cachedHeight;
  boolean isTouchScrolling;
  private ActionBarMenuItem shareItem;
  private float avatarScale;
  private ProfileStoriesView storiesView;
  FrameLayout avatarContainer;
  private float yVelocity;
  private ValueAnimator headerAnimator;
  private ApiTypes.UserFullInfo userDetail;
  private ActionBarMenuItem shortcutItem;
  boolean isLandscape;
  boolean isHeaderCollapsed;
  RecyclerListView listView;
  boolean isAnimating;
  LinearLayoutManager layoutManager;
  private int rowCount;
  ProfileAdapter adapter;
  private ScrollablePage.BottomMenuView bottomMenu;
  AvatarImageView avatarView;
  private TextView nameTextView;
  private TextView prefixTextView;
  private boolean isAutoScrolling;
  private boolean animationEnabled = true;
  HashMap<Integer, Integer> sectionOffsets = new HashMap<>();
  private boolean isLoadingStories;
  private PhotoViewer.PhotoListener photoListener;

  /**
   * Wires the action bar items. The icon color is the theme color without profile photos and white
   * over a photo.
   */
  private void initActionBar() {
    actionBarHolder.setBackButtonImage(R.drawable.ic_ab_back);
    actionBarHolder.setItemsColor(!hasProfilePhotos() ?
        Theme.getColor("actionBarDefaultIcon") :
        Color.WHITE, false);
    actionBarHolder.setActionBarMenuListener(new ActionBar.ActionBarMenuListener() {
      @Override
      public void onItemClick(final int id) {
        // Menu clicks are ignored once the fragment has no activity, since the actions below need
        // one.
        if (getParentActivity() == null) {
          return;
        }
        if (id == -1) {
          finish();
        } else if (id == 5) {
          // In edit mode, item 5 acts as back instead of opening the profile fragment.
          if (inEditMode) {
            onBackPressed();
          } else {
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", userId);
            // Falls back to userId when no dialog id was set.
            bundle.putLong("dialog_id", dialogId != 0 ? dialogId : userId);
            bundle.putBoolean("privateBanned", privateBanned);
            presentFragment(new UserProfileFragment(bundle));
          }
        } else if (id == 6) {
          shareProfile();
        } else if (id == 7) {
          try {
            long did;
            if (linkedChat != null) {
              // The cast to long must come before the shift: a Java int shifted by 32 is shifted
              // by 0, so the chat id would come back unchanged. With the cast, chat id 5 becomes 5
              // << 32 = 21474836480, while a user profile uses userId as it is.
              did = (long) linkedChat.id << 32;
            } else if (userId != 0) {
              did = userId;
            } else {
              return;
            }
            // A second tap on the shortcut item removes an existing shortcut instead of creating a
            // duplicate.
            if (AndroidUtilities.checkShortcutExists(dismissAction, did)) {
              AndroidUtilities.removeShortcut(dismissAction, getParentActivity(), did);
              AndroidUtilities.showToast(LocaleController.getString("CreateSortcutHasExsitsPleaseDelete", R.string.CreateSortcutHasExsitsPleaseDelete));
            } else {
              openDialog(did);
            }
          } catch (Exception e) {
            FileLog.e(e);
          }
        } else if (id == 1) {
          // Taps are ignored while the item is scaled down to 0.2 or less.
          if (subscribeItem.getScaleX() > 0.2) {
            toggleSubscribe();
          }
        } else if (id == 3) {
          // Taps are ignored while the item is scaled down to 0.2 or less, and also when no user
          // is loaded.
          if (callItem.getScaleX() > 0.2 && chat != null) {
            VoIPHelper.startCall(UserProfileActivity.this, chat);
          }
        } else if (id == 4) {
          openUserChat(false);
        } else if (id == 8) {
          showSearchBar();
        }
      }
    });
    setSearchMode(false);
  }

  private void toggleBlock() {
    // Toggles the block state based on the current blocked list.
    if (getBlockedList().contains(userId)) {
      getMessagesController().unblockUser(userId);
    } else {
      getMessagesController().blockUser(userId);
    }
  }

  /**
   * Builds the avatar, the stories ring and the action menu. The avatar is added to the fragment
   * view before the stories view that wraps it.
   */
  private void initHeaderView(Context context, FrameLayout fragmentView) {
    avatarContainer = new FrameLayout(context);
    avatarDrawable = new AvatarDrawable();
    avatarDrawable.setCentered(true);

    avatarView = new AvatarImageView(context);
    // A radius of 50 dp is half of the 100 dp container, which makes the avatar round.
    avatarView.setCornerRadius(AndroidUtilities.dp(50));
    fragmentView.addView(avatarContainer, LayoutHelper.createFrame(100, 100f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
    avatarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (hasProfilePhotos()) {
          if (!isLandscape) {
            // Set before scrolling so scrollVerticallyBy does not clamp this scroll at the header
            // line.
            isAutoScrolling = true;
            isHeaderCollapsed = true;
            View child = listView.getChildAt(0);
            if (child != null) {
              RecyclerView.ViewHolder holder = listView.findContainingViewHolder(child);
              if (holder != null) {
                Integer offset = sectionOffsets.get(holder.getAdapterPosition());
                if (offset != null) {
                  // Scrolls by the section's stored offset, adjusted for padding, the child's
                  // current top and the action bar height. Example: padding 0, top -20, bar 56,
                  // offset 100 gives 64, so it scrolls by -64.
                  int top = listView.getPaddingTop() - child.getTop() - actionBarHolder.getMeasuredHeight() + offset;
                  listView.smoothScrollBy(0, -top, AnimationConstants.SCROLL_DURATION);
                  // Returns so this tap only scrolls. The photo viewer opens on this tap only in
                  // landscape or when no child, holder or stored offset is found.
                  return;
                }
              }
            }
          }
          PhotoViewer.getInstance().setParentActivity(getParentActivity());
          PhotoViewer.getInstance().openPhoto(chat.photo.photo_big, photoListener);
        }
      }
    });
    avatarContainer.addView(avatarView, LayoutHelper.createFrame(-1, -1));

    storiesView = new ProfileStoriesView(context, dismissAction, userId, avatarContainer, avatarView, null) {
      @Override
      protected void onClosed() {

      }

      @Override
      protected void loadStories(StoriesSource.Provider openProvider) {
        // Shadows the int field with a long so the story calls receive a long id.
        long userId = UserProfileActivity.this.userId;
        StoriesController storiesController = UserProfileActivity.this.getMessagesController().getStoriesController();
        // Hidden, pinned or archived stories always open through openUserStories. Other stories
        // open only from loaded, non-empty user details, and never on the user's own profile.
        if (storiesController.isHidden(userId) || storiesController.isPinned(userId) || storiesController.isArchived(userId)) {
          UserProfileActivity.this.getStoriesManager().openUserStories(context, userId, openProvider);
          return;
        }

        if (userDetail != null && userDetail.user_full.stories != null && !userDetail.user_full.stories.stories.isEmpty() && UserProfileActivity.this.userId != UserProfileActivity.this.getUserConfig().getClientUserId()) {
          UserProfileActivity.this.getStoriesManager().openStories(context, userDetail.user_full.stories, openProvider);
        }
      }
    };
    updateAnimation(false);

    StoriesModel.Group.StoryInfo info = getMessagesController().getStoriesController().getStoryInfo(userId);
    storiesView.bindStories(info);
    if (avatarView != null) {
      avatarView.setHasStories(isStoriesEnabled());
    }

    actionsView = new ChatMenuView(context, userId, actionBarHolder, listView, getResourceProvider());
    fragmentView.addView(actionsView);
  }

  private void initBottomMenu(FrameLayout fragmentView) {
    bottomMenu = new ScrollablePage.BottomMenuView(context);
    if (bottomMenu.getLeftView() != null) {
      bottomMenu.getLeftView().setVisibility(View.VISIBLE);
    }
    bottomMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewGroup currentTabView = getCurrentTabView();
        if (currentTabView instanceof ScrollablePage) {
          ScrollablePage sp = (ScrollablePage) currentTabView;
          // Positions 0 to 3 map to the four pages. Other positions do nothing, and nothing
          // happens when the current tab is not a ScrollablePage.
          switch (position) {
            case 0:
              sp.selectPageOne();
              break;
            case 1:
              sp.selectPageTwo();
              break;
            case 2:
              sp.selectPageThree(null);
              break;
            case 3:
              sp.selectPageFour();
              break;
          }
        }
      }
    });
    bottomMenu.setBackgroundColor(Theme.getColor("key_global_item_bg"));
    fragmentView.addView(bottomMenu, LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM));
    // The bottom menu starts hidden.
    bottomMenu.setVisible(false);
  }

  private void setTabIndex(int index) {
    isFirstTab = (index == 0);
  }

  private void initHeaderAnimator() {
    // Runs from 0 to 1. onMenuAnimationUpdate receives that fraction.
    headerAnimator = ValueAnimator.ofFloat(0, 1);
    headerAnimator.addUpdateListener((animator) -> {
      onMenuAnimationUpdate(animator);
    });
    headerAnimator.setInterpolator(AnimationConstants.INTERPOLATOR);
    headerAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // On end, the bar becomes white at alpha 0x40 (about 25%) while animating, otherwise the
        // theme selector color.
        int color = isAnimating ? 0x40FFFFFF : Theme.getColor("avatar_actionBarSelectorBlue");
        actionBarHolder.setBackgroundColor(color, false);
      }
    });
  }

  private void showUserPicker() {
    ShareToFragment fragment = new ShareToFragment();
    fragment.setCallback(new UserListListener(this));
    presentFragment(fragment);
  }

  /**
   * Builds the list. Its touch handling snaps the header on lift, and its layout manager clamps
   * scrolling around the header line.
   */
  private void initList(Context context, FrameLayout fragmentView) {
    listView = new RecyclerListView(context, null, null) {
      VelocityTracker velocityTracker;

      @Override
      protected boolean canInterceptChild(View child) {
        // The tabs row is not intercepted, so it keeps its own touch handling.
        return child != tabsLayout;
      }

      @Override
      public boolean hasOverlappingRendering() {
        // Returning false lets alpha changes draw without an offscreen layer.
        return false;
      }

      @Override
      public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        // Cleared on every event, so it stays false unless something else sets it.
        isTouchScrolling = false;
        if (action == MotionEvent.ACTION_DOWN) {
          // One tracker is reused across gestures. It is recycled on lift or cancel and obtained
          // again on the next down.
          if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
          } else {
            velocityTracker.clear();
          }
          velocityTracker.addMovement(e);
        } else if (action == MotionEvent.ACTION_MOVE) {
          if (velocityTracker != null) {
            velocityTracker.addMovement(e);
            // 1000 gives velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            yVelocity = velocityTracker.getYVelocity(e.getPointerId(e.getActionIndex()));
          }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
          }
          if (!isLandscape) {
            // canScrollDown is true only when the list is already at its bottom. It is updated
            // only in portrait.
            if (!listView.canScrollVertically(1)) {
              canScrollDown = true;
            } else {
              canScrollDown = false;
            }
          }
        }
        // The snap runs after super.onTouchEvent, so RecyclerView has already processed the lift
        // before the smooth scroll starts.
        boolean result = super.onTouchEvent(e);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          if (isHeaderCollapsed) {
            // snap the header once the finger is lifted
            View top = layoutManager.findViewByPosition(0);
            if (top != null) {
              if (isAnimating) {
                int top2 = ActionBar.getCurrentActionBarHeight() + (actionBarHolder.isSearchFieldVisible() ? AndroidUtilities.statusBarHeight : 0);
                int actionBarTop = top.getTop() - listView.getMeasuredWidth() + top2;
                listView.smoothScrollBy(0, actionBarTop + AndroidUtilities.dp(60), AnimationConstants.SCROLL_DURATION);
              } else {
                // Scrolling by top - dp(165) brings the first item's top to dp(165). With top 300
                // and dp(165) = 495, the list scrolls by -195 and the top ends at 495.
                int offset = top.getTop() - AndroidUtilities.dp(165);
                listView.smoothScrollBy(0, offset, AnimationConstants.SCROLL_DURATION);
              }
            }
          }
        }
        return result;
      }

      @Override
      protected void requestChildOnScreen(View child, View focused) {

      }
    };
    listView.setTag(Integer.valueOf(6));
    listView.setVerticalScrollBarEnabled(false);
    // With no item animator, row changes apply at once, so header offsets never animate between
    // layouts.
    listView.setItemAnimator(null);
    listView.setLayoutAnimation(null);
    // Children may draw into the list padding under the header.
    listView.setClipToPadding(false);
    layoutManager = new LinearLayoutManager(context) {
      @Override
      public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View top = layoutManager.findViewByPosition(0);
        // isAutoScrolling bypasses the clamp, so the avatar-tap scroll can run past the dp(165)
        // line.
        if (top != null && !isAutoScrolling) {
          // limit scrolling while the header is expanding or collapsing
          int offset = top.getTop() - AndroidUtilities.dp(165);
          // While expanded, any dy below offset is replaced by offset, so the list jumps straight
          // to the dp(165) line. The header is marked collapsed only with photos, in portrait, off
          // tablets.
          if (!isHeaderCollapsed && offset > dy) {
            if (hasProfilePhotos() && !isLandscape && !AndroidUtilities.isTablet()) {
              isHeaderCollapsed = true;
            }
            dy = offset;
          } else if (isHeaderCollapsed) {
            // While collapsed, a user drag that stays below offset moves at half speed. Once dy
            // reaches offset, the header counts as expanded again and dy is clamped to offset.
            if (dy < offset) {
              if (listView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && !isAnimating) {
                dy /= 2;
              }
            } else {
              isHeaderCollapsed = false;
              dy = offset;
            }
          }
        }
        // Scrolling happens only while the item just above headerPosition is laid out or the user
        // is dragging. Otherwise the scroll is consumed as 0, which stops flings and programmatic
        // scrolls.
        View spaceView = layoutManager.findViewByPosition(headerPosition - 1);
        return super.scrollVerticallyBy(spaceView != null || listView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING ?
            dy :
            0, recycler, state);
      }

      @Override
      public boolean supportsPredictiveItemAnimations() {
        // Predictive animations are off, matching the null item animator.
        return false;
      }
    };
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    listView.setLayoutManager(layoutManager);
    fragmentView.addView(listView, LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.LEFT));
    listView.setAdapter(adapter = new ProfileAdapter(context));
    listView.setOnItemClickListener((view, position) -> {
      handleItemClick(view, position);
    });
    listView.setOnItemLongClickListener(new RecyclerListView.OnItemLongClickListener() {

      private void copyText(String text, final DialogInterface dialog, int which) {
        // The dialog has one item, so only index 0 copies.
        if (which == 0) {
          try {
            ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
            SnackView.Companion.show(fragmentView, LocaleController.getString("userNameCopied", R.string.userNameCopied), SnackView.SnackIcon.COPY_TEXT);
          } catch (Exception e) {
            FileLog.e(e);
          }
        }
      }

      @Override
      public boolean onItemLongClick(View view, final int position) {
        // Only the username and secret rows offer copying. Every other row goes to the action
        // menu.
        if (position == usernameInfoRow || position == rowSecret) {
          String text = "";
          if (position == usernameInfoRow) {
            TLRPC.User user = getMessagesController().getUser(userId);
            // Returning false leaves the long click unconsumed when there is no username.
            if (user == null || user.username == null) {
              return false;
            }
            text = "@" + user.username;
          } else {
            // This branch needs userDetail to be loaded.
            text = position == rowSecret ? userDetail.userNameInfo.getLinkPrefix() + userDetail.userNameInfo.getUsername() : "";
          }
          // Copied to a final local so the lambda can capture it.
          String finalText = text;
          AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
          builder.setItems(new CharSequence[]{LocaleController.getString("Copy", R.string.Copy)}, (d, which) -> copyText(finalText, d, which));
          showDialog(builder.create());
          return true;
        } else {
          return showActionMenu(position);
        }
      }
    });

  }

  private void shareProfile() {
    try {
      TLRPC.User user = getMessagesController().getUser(userId);
      if (user == null) {
        return;
      }
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      TLRPC.UserFull userFull = userFullInfo != null ? getMessagesController().getUserFull(userFullInfo.user_id) : null;
      // The about text is prepended only when full info exists and is non-empty. Otherwise only
      // the link is shared.
      if (userFullInfo == null || userFull == null || TextUtils.isEmpty(userFull.about)) {
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("https://" + MessagesController.SHARE_DOMAIN + "/%s", user.username));
      } else {
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s https://" + MessagesController.SHARE_DOMAIN + "/%s", userFull.about, user.username));
      }
      startActivityForResult(Intent.createChooser(shareIntent, LocaleController.getString("BotShare", R.string.BotShare)), 500);
    } catch (Exception e) {
      FileLog.e(e);
    }
  }

  private void subscribeUserData() {
    getSettingsHelper().loadSettings(
        getUserConfig().getClientUserId(),
        this::applySettings,
        this::onSettingsLoaded,
        UserProfileActivity::logException
    );
  }

  private void showDialogsPicker() {
    ShareToFragment fragment = new ShareToFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("dialogsType", 3);
    fragment.setArguments(bundle);
    fragment.setCallback(list -> onDialogsPicked(list));
    presentFragment(fragment);
  }

  private void initTitleViews(Context context, FrameLayout fragmentView) {
    nameTextView = new TextView(context);
    nameTextView.setTextColor(Theme.getColor(Theme.key_profileTitle));
    nameTextView.setTextSize(20);
    // The pivot is set to the top-left corner, so scaling keeps the name anchored there.
    nameTextView.setPivotX(0);
    nameTextView.setPivotY(0);
    nameTextView.setSingleLine();
    // maxTitleWidth is read only here, so a later change to it does not reach this view.
    nameTextView.setMaxWidth(maxTitleWidth);
    nameTextView.setEllipsize(TextUtils.TruncateAt.END);

    prefixTextView = new TextView(context);
    prefixTextView.setEllipsize(TextUtils.TruncateAt.END);
    prefixTextView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
    prefixTextView.setMaxLines(1);
    // The prefix, star sign, background, extra info and status cell start as GONE until data shows
    // them.
    prefixTextView.setVisibility(View.GONE);

    onlineTextView = new TextView(context);
    onlineTextView.setEllipsize(TextUtils.TruncateAt.END);
    onlineTextView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
    onlineTextView.setTextSize(12);
    onlineTextView.setMaxLines(1);

    starSignTextView = new TextView(context);
    starSignTextView.setEllipsize(TextUtils.TruncateAt.END);
    starSignTextView.setTextColor(Theme.getColor("key_star_sign_text"));
    starSignTextView.setTextSize(9);
    starSignTextView.setMaxLines(1);
    starSignTextView.setVisibility(View.GONE);

    titleLayout = new LinearLayout(context);
    titleLayout.setOrientation(LinearLayout.VERTICAL);
    titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);

    titleBackgroundView = new View(context);
    titleBackgroundView.setBackground(createTranslucentDrawable());
    titleBackgroundView.setVisibility(View.GONE);
    fragmentView.addView(titleBackgroundView, LayoutHelper.createFrame(-1, -2));

    subtitleLayout = new LinearLayout(context);
    subtitleLayout.setOrientation(LinearLayout.HORIZONTAL);
    subtitleLayout.setGravity(Gravity.CENTER_VERTICAL);
    // The 5 dp side margins apply only to the star sign, separating it from the prefix and status.
    ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(-2, -2);
    params.setMargins(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(5), 0);
    subtitleLayout.addView(prefixTextView);
    subtitleLayout.addView(starSignTextView, params);
    subtitleLayout.addView(onlineTextView);

    extraInfoTextView = new TextView(context);
    extraInfoTextView.setEllipsize(TextUtils.TruncateAt.END);
    extraInfoTextView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
    extraInfoTextView.setMaxLines(1);
    extraInfoTextView.setTextSize(12);
    extraInfoTextView.setMaxWidth(maxTitleWidth);
    extraInfoTextView.setVisibility(View.GONE);

    cellView = new UserStatusCell(context);
    cellView.setVisibility(View.GONE);

    titleLayout.addView(nameTextView, LayoutHelper.createFrame(-2, -2));
    titleLayout.addView(subtitleLayout, LayoutHelper.createFrame(-2, -2));
    titleLayout.addView(cellView, LayoutHelper.createFrame(-2, -2f, Gravity.TOP, 0, 2, 0, 0));
    titleLayout.addView(extraInfoTextView, LayoutHelper.createFrame(-2, -2));
    fragmentView.addView(titleLayout, LayoutHelper.createFrame(-2, -2));
  }

  private void initHeaderOverlay(Context context, FrameLayout fragmentView) {
    fragmentView.addView(headerOverlay = new HeaderOverlayView(context));
  }

  /**
   * Creates a home-screen shortcut for the given dialog id.
   */
  private void openDialog(long did) {
    AndroidUtilities.createShortcut(dismissAction, getParentActivity(), did);
  }

}

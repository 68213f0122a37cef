/*
 * Runs a user's profile as a scrolling fragment: a round avatar that opens into a photo gallery, a
 * title block, info rows drawn by ProfileAdapter, and at the bottom a tab pager of common chats
 * and shared media. onFragmentCreate loads the user and lays out the row indexes with updateRows,
 * and createView builds the action bar, list, header, title views, header animator, bottom menu
 * and snack bar. After that, list scrolling sets headerAlpha (checkHeaderScroll, the custom layout
 * manager, ScrollableProfileLayout) and updateHeaderLayout turns it into avatar and title
 * positions, running headerAnimator whenever the header crosses between the round avatar and the
 * gallery. The adapter, the click handlers, the action buttons and didReceivedNotification share
 * row indexes and flags such as userBlocked, isAnimating and isHeaderCollapsed as fields, so
 * updateRows has to run before the adapter is told its data changed.
 */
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
import org.welnovel.ui.Cells.ProfileStatusCell;
import org.welnovel.ui.PhotoViewer;
import org.welnovel.ui.Stories.ProfileStoriesView;
import org.welnovel.ui.Stories.StoriesController;
import org.welnovel.ui.Stories.StoriesModel;
import org.welnovel.ui.Stories.StoryUtils;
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
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import org.welnovel.messenger.FragmentFactory;
import org.welnovel.messenger.ActionBarTextHelper;
import org.welnovel.ui.ActionBar.ActionBarPopupWindow;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.components.SearchView;
import org.welnovel.ui.components.SeekBarView;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.moment.db.dbmodel.SettingDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.nearby.view.OptionListView;
import androidx.annotation.NonNull;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.UserDetailInfo;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.ActionBarMenuSubItem;
import org.welnovel.ui.Cells.SwitchTextCell2;
import org.welnovel.ui.components.VerifiedDrawable;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import androidx.core.graphics.ColorUtils;
import org.welnovel.messenger.StringFormatter;
import org.welnovel.ui.Cells.ProfileInfoCell;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.RequestCallback;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import java.util.concurrent.TimeUnit;
import org.welnovel.messenger.MessageObject;
import org.welnovel.ui.ActionBar.ActionBarLayout;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.SecretChatKeyActivity;
import org.welnovel.ui.moment.ui.PersonAlbumActivity;
import org.welnovel.ui.moment.util.RxSchedulers;
import org.welnovel.ui.SharedMediaFragment;
import org.welnovel.ui.CommonGroupsFragment;
import org.welnovel.ui.ProfileEditFragment;
import org.welnovel.ui.Contact.AddContactActivity;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.WindowManager;
import androidx.annotation.Keep;
import org.welnovel.messenger.SharedMediaData;
import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.ui.ActionBar.BackDrawable;
import org.welnovel.ui.AdminRightsDialog;
import org.welnovel.ui.nearby.NearbyManager;
import srv.contact.ContactManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import org.welnovel.PhoneFormat.PhoneFormat;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.ui.ActionBar.ActionBarLayout2;
import org.welnovel.ui.BotSquare.BotSquareManager;
import org.welnovel.ui.BotSquare.db.BotSquareData;
import org.welnovel.ui.Cells.EmptyCell;
import org.welnovel.ui.Cells.LargeAlbumGridCell;
import org.welnovel.ui.Cells.TextLabelCell;
import org.welnovel.ui.chat.profile.ExpandableTextCell;
import org.welnovel.ui.components.EncryptionKeyDrawable;
import org.welnovel.ui.nearby.DistanceFormatter;
import android.view.LayoutInflater;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import org.welnovel.messenger.query.MediaDataController2;
import org.welnovel.ui.Cells.InviteCell;
import org.welnovel.ui.Cells.ProfileGroupView;
import org.welnovel.ui.Cells.SectionTextCell;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.Space;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.ui.chat.profile.UserCell;

/**
 * Profile screen for another user or, when selfProfile is set, for the signed-in account. Row
 * indexes below are -1 when the row is absent; rowCount is the number of list positions.
 * It needs a non-zero "user_id" argument, and creation fails when that user is not in the
 * MessagesController cache. It shows its rows in a RecyclerListView and receives
 * NotificationCenter events.
 */
public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

  /**
   * Status line under the name; updateProfileData puts the connection state text in it while
   * connecting and the user's formatted status otherwise, and the header code refers to it as
   * statusView.
   */
  private TextView onlineTextView;
  /**
   * Small badge next to the status that shows the user's level icon and star count;
   * updateProfileData shows it only for a non-bot, non-deleted user whose detail info has a level
   * icon or a non-zero star count.
   */
  private TextView starSignTextView;
  /**
   * Header gallery created in initHeaderView. updateHeaderLayout shows it in place of the round
   * avatar once the header is pulled open, sizing it to the list width by the header height.
   */
  ChatMenuView actionsView;
  private TextView extraInfoTextView;
  /**
   * List position of the tab pager row (view type 4), or -1 when there is none; the layout manager
   * checks the row just above it, and the nested scroll container only acts while it is set.
   */
  private int headerPosition;
  /**
   * The single tab pager view; ProfileAdapter creates it the first time a type 4 row is needed and
   * after that moves the same instance between holders.
   */
  private ProfileTabsLayout tabsLayout;
  private LinearLayout titleLayout;
  /**
   * Gradient strip behind the title block, shown only while the gallery is up; updateHeaderLayout
   * sizes it and moves it under the name as emptyView.
   */
  private View titleBackgroundView;
  private LinearLayout subtitleLayout;
  /**
   * Emoji status line under the status; updateProfileData shows it only when UserObjectUtils
   * returns a status for the user.
   */
  private ProfileStatusCell cellView;
  private Context context;
  /**
   * Placeholder that setImageWithThumb draws behind the user's small photo; updateProfileData
   * calls setInfo on it with the cached user.
   */
  private AvatarDrawable avatarDrawable;
  private ActionBarMenuItem callItem;
  private ActionBarMenuItem subscribeItem;
  /**
   * Chat participant looked up with the encrypted chat id held in dialogId's upper 32 bits. When
   * it is set, shortcuts use that id shifted left by 32, MESSAGES_DID_LOAD is observed, and the
   * action buttons leave out the add and leave actions.
   */
  private TLRPC.ChatParticipant linkedChat;
  /**
   * Position of the username row. A tap starts or opens the secret chat, and a long press offers
   * to copy a link built from the username.
   */
  private int rowSecret;
  private ActionBarMenuItem moreItem;
  private HeaderOverlayView headerOverlay;
  /**
   * The profile's user id from the "user_id" argument; 0 makes onFragmentCreate fail and makes
   * updateRows build no rows.
   */
  private int userId;
  private int maxTitleWidth;
  /**
   * The "dialog_id" argument, or 0. Its upper 32 bits hold the encrypted chat id used for
   * linkedChat, the encryption key row and the message lifetime row.
   */
  private long dialogId;
  /**
   * The "privateBanned" argument, passed unchanged to UserProfileFragment when the edit action (id
   * 5) opens it.
   */
  private boolean privateBanned;
  boolean profileLoaded;
  private boolean needsUpdate;
  /**
   * Position of the nickname row. updateRows adds it only for a contact whose full info has name
   * info; a long press copies "@" followed by the cached username.
   */
  private int usernameInfoRow;
  private float titleProgress;
  /**
   * Full info delivered by the userInfoDidLoad notification; it decides the nickname and star
   * level rows, the remark prefix, the star badge and the about line.
   */
  private ApiTypes.UserFullInfo userFullInfo;
  /**
   * Only read when the add-friends row is bound: when set, a coloured "requests sent" suffix is
   * added to the label.
   */
  private boolean isFriendRequested;
  /**
   * The TLRPC.User whose profile this is; setUser, setCurrentUser and onFragmentCreate keep user
   * pointing at the same object, and several notifications reload it from the cache.
   */
  private TLRPC.User chat;
  /**
   * Set by setActionMode; while true, action id 5 acts as Cancel and back first leaves edit mode.
   */
  private boolean inEditMode;
  /**
   * Recorded when a touch on the list ends in portrait: true when the list can no longer scroll
   * down.
   */
  private boolean canScrollDown;
  /**
   * Pixel top of the list's first row while that row is at or below the list top, otherwise 0. It
   * starts at 165 dp, the header's resting height; larger values open the gallery and smaller ones
   * shrink the avatar.
   */
  private float headerAlpha;
  /**
   * Reset by each nested pre-scroll and incremented by ScrollableProfileLayout.onMeasure when the
   * list has no first child, or when that child is an empty cell during touch scrolling.
   */
  int cachedHeight;
  /**
   * Cleared at the start of every list touch event and set by ScrollableProfileLayout.onMeasure
   * when the list has no children. While it is set, the next re-layout scrolls to the last row
   * instead of keeping the first visible row in place.
   */
  boolean isTouchScrolling;
  private ActionBarMenuItem shareItem;
  private float avatarScale;
  /**
   * Story ring and viewer attached to the avatar; its loadStories override decides which stories a
   * tap opens.
   */
  private ProfileStoriesView storiesView;
  /**
   * 100 dp frame holding the round avatar; updateHeaderLayout scales and moves it, and hides it
   * while the gallery is shown.
   */
  FrameLayout avatarContainer;
  /**
   * Vertical velocity in pixels per second from the list's last move event; updateHeaderLayout
   * uses it to shorten the avatar and gallery switch.
   */
  private float yVelocity;
  /**
   * One 0 to 1 animator used in both directions: updateHeaderLayout rewrites alphaRange before
   * each start, and onMenuAnimationUpdate maps the fraction through that range to the action
   * buttons' alpha.
   */
  private ValueAnimator headerAnimator;
  /**
   * Full user info from loadUserFull's callback; it supplies the stories shown on the avatar, the
   * source row and the nickname row's text.
   */
  private ApiTypes.UserFullInfo userDetail;
  private ActionBarMenuItem shortcutItem;
  /**
   * True when the window is wider than it is tall (updateScreenSize). In landscape the gallery is
   * never opened by dragging, and the tabs use fixed mode.
   */
  boolean isLandscape;
  /**
   * Set when a pull-down at the header's resting height starts opening the gallery, cleared when
   * scrolling back reaches the resting height; while set, drags toward the top move at half speed
   * and releases snap.
   */
  boolean isHeaderCollapsed;
  RecyclerListView listView;
  /**
   * True while the header shows the gallery (set in updateHeaderLayout once the pull passes 10
   * percent). Back presses and custom transitions wait while it is set, and releases snap to the
   * gallery height instead of 165 dp.
   */
  boolean isAnimating;
  LinearLayoutManager layoutManager;
  /**
   * Running count used by updateRows to hand out positions; the adapter reads its item count from
   * selectionMode, not from this.
   */
  private int rowCount;
  ProfileAdapter adapter;
  /**
   * Bottom bar for the current media tab's selection (open, share, delete, forward); it starts
   * hidden and is expanded or collapsed from outside through setHeaderAnimating and
   * updateHeaderAnimation.
   */
  private ScrollablePage.BottomMenuView bottomMenu;
  /**
   * Round avatar inside avatarContainer; it also draws the gallery's first photo as a reveal layer
   * during the switch between the two.
   */
  AvatarImageView avatarView;
  private TextView nameTextView;
  /**
   * Remark or contact-book name shown before the status; updateProfileData fills it only for
   * non-bots.
   */
  private TextView prefixTextView;
  /**
   * Set by the avatar tap before its smooth scroll. While set, the layout manager does not clamp
   * scrolling and updateHeaderLayout opens the gallery without the 10 percent threshold; it clears
   * when the scroll state leaves SETTLING.
   */
  private boolean isAutoScrolling;
  /**
   * Cleared by checkHeaderScroll once headerAlpha reaches 0 (after the first measure), which turns
   * off the custom open and close transition and the hasAvatar switch.
   */
  private boolean animationEnabled = true;
  /**
   * Adapter position to the summed height of all rows above it, filled when
   * ScrollableProfileLayout.onMeasure measures every row; the avatar tap uses it to work out its
   * scroll distance.
   */
  HashMap<Integer, Integer> sectionOffsets = new HashMap<>();
  // summed item heights and the width they were measured at (ScrollableProfileLayout.onMeasure)
  int contentHeight;
  int lastMeasuredWidth;
  // a touch began while the header animated (ScrollableProfileLayout.onInterceptTouchEvent)
  boolean touchingHeader;
  /**
   * Set when the notification options popup opens and cleared when that popup or the custom mute
   * sheet closes.
   */
  private boolean isLoadingStories;
  /**
   * Provider passed to PhotoViewer.openPhoto whenever the big profile photo is opened from the
   * header.
   */
  private PhotoViewer.PhotoViewerProvider photoListener;

  /**
   * Wires the action bar items. The icon color is the theme color, white while the header shows the
   * photo gallery (updateHeaderLayout).
   */
  private void initActionBar() {
    // createActionBar already gave the bar a BackDrawable; this replaces it with the plain back
    // icon.
    actionBar.setBackButtonImage(R.drawable.ic_ab_back);
    actionBar.setItemsColor(Theme.getColor("actionBarDefaultIcon"), false);
    // Item ids: -1 back arrow, 1 notification menu, 3 call, 4 open the chat, 5 edit (Cancel in
    // edit mode), 6 share, 7 home-screen shortcut, 8 search. The items with ids 5 and 8 are
    // created by updateSearchAndEditActions and setActionMode.
    actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuListener() {
      @Override
      public void onItemClick(final int id) {
        // Every action needs the host activity for a dialog, a shortcut or a new fragment, so
        // clicks that arrive after the fragment is detached are dropped.
        if (getParentActivity() == null) {
          return;
        }
        if (id == -1) {
          finishFragment();
        } else if (id == 5) {
          // setActionMode puts a Cancel item under id 5, so in edit mode the id leaves edit mode
          // through onBackPressed instead of opening the editor.
          if (inEditMode) {
            onBackPressed();
          } else {
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", userId);
            // Without a dialog id the user id becomes the dialog id, the same fallback initTabs
            // and openMessage use.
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
              // A linked chat's shortcut is keyed by its id in the upper 32 bits: id 3 gives 3 <<
              // 32 = 12884901888. Otherwise the user id is the key, and with neither there is no
              // shortcut.
              did = (long) linkedChat.id << 32;
            } else if (userId != 0) {
              did = userId;
            } else {
              return;
            }
            // A second request for the same key removes the existing shortcut and shows a toast
            // instead of adding a duplicate.
            if (AndroidUtilities.shortcutExists(currentAccount, did)) {
              AndroidUtilities.removeShortcut(currentAccount, getParentActivity(), did);
              AndroidUtilities.showToast(LocaleController.getString("CreateSortcutHasExsitsPleaseDelete", R.string.CreateSortcutHasExsitsPleaseDelete));
            } else {
              openDialog(did);
            }
          } catch (Exception e) {
            FileLog.e(e);
          }
        } else if (id == 1) {
          // A menu item scaled to 0.2 or less counts as hidden, so its clicks are ignored.
          if (subscribeItem.getScaleX() > 0.2) {
            showNotificationMenu(null);
          }
        } else if (id == 3) {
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
    // Creates the edit item when a user is present; the call returns early without one.
    updateSearchAndEditActions(false);
  }

  /**
   * Toggles by membership in the controller's blocked list, not by the userBlocked field.
   */
  private void toggleBlock() {
    if (getBlockedList().contains(userId)) {
      getMessagesController().unblockUser(userId);
    } else {
      getMessagesController().blockUser(userId);
    }
  }

  private void initHeaderView(Context context, FrameLayout fragmentView) {
    // The frame is 100 dp square, top-centred in the fragment view; updateHeaderLayout moves and
    // scales it afterwards.
    avatarContainer = new FrameLayout(context);
    avatarDrawable = new AvatarDrawable();
    avatarDrawable.setCentered(true);

    avatarView = new AvatarImageView(context);
    // A 50 dp radius on a 100 dp view makes the avatar a circle.
    avatarView.setCornerRadius(AndroidUtilities.dp(50));
    fragmentView.addView(avatarContainer, LayoutHelper.createFrame(100, 100f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
    avatarView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps do nothing without a big profile photo. In portrait, a tap scrolls the list so the
        // header opens into the gallery, and PhotoViewer opens only when that scroll cannot be set
        // up or in landscape.
        if (hasProfilePhotos()) {
          if (!isLandscape) {
            isAutoScrolling = true;
            isHeaderCollapsed = true;
            View child = listView.getChildAt(0);
            if (child != null) {
              RecyclerView.ViewHolder holder = listView.findContainingViewHolder(child);
              if (holder != null) {
                Integer offset = sectionOffsets.get(holder.getAdapterPosition());
                if (offset != null) {
                  // With list top padding 400 px, the first child's top at 400, a 150 px bar and
                  // an offset of 0 above that child, top is -150 and the list smooth-scrolls by
                  // 150 px; isAutoScrolling keeps the layout manager from clamping that scroll.
                  int top = listView.getPaddingTop() - child.getTop() - actionBar.getMeasuredHeight() + offset;
                  listView.smoothScrollBy(0, -top, AnimationConstants.easeInterpolator, AnimationConstants.SCROLL_DURATION);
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
    avatarContainer.addView(avatarView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

    storiesView = new ProfileStoriesView(context, currentAccount, userId, avatarContainer, avatarView, null) {
      @Override
      protected void onClosed() {

      }

      @Override
      protected void loadStories(StoryUtils.PlaceProvider openProvider) {
        // Hidden, pinned or archived stories always open through the stories manager. Otherwise
        // only another user's stories from the loaded full info open, and nothing happens before
        // loadUserFull has delivered them.
        long userId = UserProfileActivity.this.userId;
        StoriesController storiesController = UserProfileActivity.this.getMessagesController().getStoriesController();
        if (storiesController.isHidden(userId) || storiesController.isPinned(userId) || storiesController.isArchived(userId)) {
          UserProfileActivity.this.getStoriesManager().openUserStories(context, userId, openProvider);
          return;
        }

        if (userDetail != null && userDetail.user_full.stories != null && !userDetail.user_full.stories.stories.isEmpty() && UserProfileActivity.this.userId != UserProfileActivity.this.getUserConfig().getClientUserId()) {
          UserProfileActivity.this.getStoriesManager().openStories(context, userDetail.user_full.stories, openProvider);
        }
      }
    };
    // Lays the ring out right away, without animation, from the bar's current back button and menu
    // positions.
    updateStoriesViewBounds(false);

    StoriesModel.Group.StoryInfo info = getMessagesController().getStoriesController().getStoryInfo(userId);
    // Binds the cached story info now; loadUserFull later replaces it with the stories from the
    // full profile.
    storiesView.bindStories(info);
    if (avatarView != null) {
      avatarView.setHasStories(hasStories());
    }

    // The gallery is given the action bar and the list; it is added after the avatar so it draws
    // above it when shown.
    actionsView = new ChatMenuView(context, userId, actionBar, listView);
    // the gallery shows only while the header is expanded (updateHeaderLayout), the round avatar before
    actionsView.setVisibility(View.GONE);
    fragmentView.addView(actionsView);
  }

  private void initBottomMenu(FrameLayout fragmentView) {
    bottomMenu = new ScrollablePage.BottomMenuView(context);
    // The left view may be absent; when present it starts visible.
    if (bottomMenu.getLeftView() != null) {
      bottomMenu.getLeftView().setVisibility(View.VISIBLE);
    }
    bottomMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewGroup currentTabView = getCurrentTabView();
        if (currentTabView instanceof ScrollablePage) {
          ScrollablePage sp = (ScrollablePage) currentTabView;
          // Positions 0 to 3 open, share, delete and forward the selection. Other positions do nothing, and nothing
          // happens when the current tab is not a ScrollablePage.
          switch (position) {
            case 0:
              sp.onOpenClick();
              break;
            case 1:
              sp.onShareClick();
              break;
            case 2:
              sp.onDeleteClick(null);
              break;
            case 3:
              sp.onForwardClick();
              break;
          }
        }
      }
    });
    // The bar is added last in the fragment view at this point and pinned to the bottom, then
    // hidden until a page enters selection.
    bottomMenu.setBackgroundColor(Theme.getColor("key_global_item_bg"));
    fragmentView.addView(bottomMenu, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
    bottomMenu.setVisible(false);
  }

  private boolean isFirstTab;
  private SnackView snackView;

  public void setTabIndex(int index) {
    // Tab 0 is the first page, so only a selection of that tab sets the flag.
    isFirstTab = (index == 0);
  }

  private void initHeaderAnimator() {
    // The fraction runs 0 to 1 in both directions; onMenuAnimationUpdate turns it into an alpha
    // between alphaRange[0] and alphaRange[1].
    headerAnimator = ValueAnimator.ofFloat(0, 1);
    headerAnimator.addUpdateListener((animator) -> {
      onMenuAnimationUpdate(animator);
    });
    headerAnimator.setInterpolator(AnimationConstants.easeInterpolator);
    headerAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // When the animation ends, the bar becomes translucent white while the gallery is up and
        // the theme's selector blue otherwise.
        int color = isAnimating ? 0x40FFFFFF : Theme.getColor("avatar_actionBarSelectorBlue");
        actionBar.setBackgroundColor(color);
      }
    });
  }

  private void showUserPicker() {
    // Presents a user picker whose choice goes to UserListListener with this profile.
    ShareToFragment fragment = new ShareToFragment();
    fragment.setCallback(new UserListListener(this));
    presentFragment(fragment);
  }

  private void initList(Context context, FrameLayout fragmentView) {
    listView = new RecyclerListView(context, null, null) {
      VelocityTracker velocityTracker;

      protected boolean canInterceptChild(View child) {
        // Returns false only for the tab pager row, so the list can intercept touches on every
        // other child.
        return child != tabsLayout;
      }

      @Override
      public boolean hasOverlappingRendering() {
        return false;
      }

      @Override
      public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        // Cleared on every event; ScrollableProfileLayout.onMeasure sets it again when it finds
        // the list empty.
        isTouchScrolling = false;
        if (action == MotionEvent.ACTION_DOWN) {
          if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
          } else {
            velocityTracker.clear();
          }
          velocityTracker.addMovement(e);
        } else if (action == MotionEvent.ACTION_MOVE) {
          if (velocityTracker != null) {
            velocityTracker.addMovement(e);
            // Units of 1000 give pixels per second, the unit updateHeaderLayout compares against
            // 1100 to 1650 dp.
            velocityTracker.computeCurrentVelocity(1000);
            yVelocity = velocityTracker.getYVelocity(e.getPointerId(e.getActionIndex()));
          }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
          }
          // Only portrait records whether the release happened with the list at its bottom.
          if (!isLandscape) {
            if (!listView.canScrollVertically(1)) {
              canScrollDown = true;
            } else {
              canScrollDown = false;
            }
          }
        }
        // The list handles the release first, so the snap's smoothScrollBy below replaces any
        // fling the release started.
        boolean result = super.onTouchEvent(e);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          if (isHeaderCollapsed) {
            // snap the header once the finger is lifted
            View top = layoutManager.findViewByPosition(0);
            if (top != null) {
              if (isAnimating) {
                // The search field adds the status bar height to the bar height used for the snap.
                int top2 = ActionBar.getCurrentActionBarHeight() + (actionBar.isSearchFieldVisible() ? AndroidUtilities.statusBarHeight : 0);
                // The snap leaves the first row's top at list width minus bar height minus 60 dp,
                // the gallery height. With top 1000, width 1080, bar 150 and 60 dp = 180 px, the
                // scroll is 70 + 180 = 250 px and the top ends at 750.
                int actionBarTop = top.getTop() - listView.getMeasuredWidth() + top2;
                listView.smoothScrollBy(0, actionBarTop + AndroidUtilities.dp(60), AnimationConstants.easeInterpolator, AnimationConstants.SCROLL_DURATION);
              } else {
                // Without the gallery, the snap returns the first row's top to 165 dp, the
                // header's resting height.
                int offset = top.getTop() - AndroidUtilities.dp(165);
                listView.smoothScrollBy(0, offset, AnimationConstants.easeInterpolator, AnimationConstants.SCROLL_DURATION);
              }
            }
          }
        }
        return result;
      }

      protected void requestChildOnScreen(View child, View focused) {

      }
    };
    listView.setTag(Integer.valueOf(6));
    listView.setVerticalScrollBarEnabled(false);
    listView.setItemAnimator(null);
    listView.setLayoutAnimation(null);
    listView.setClipToPadding(false);
    layoutManager = new LinearLayoutManager(context) {
      @Override
      public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View top = layoutManager.findViewByPosition(0);
        if (top != null && !isAutoScrolling) {
          // limit scrolling while the header is expanding or collapsing
          int offset = top.getTop() - AndroidUtilities.dp(165);
          if (!isHeaderCollapsed && offset > dy) {
            if (hasProfilePhotos() && !isLandscape && !AndroidUtilities.isTablet()) {
              isHeaderCollapsed = true;
            }
            dy = offset;
          } else if (isHeaderCollapsed) {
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
        // While the row just above the tabs is off screen, only a drag moves the list; flings and
        // programmatic scrolls pass 0, so the nested scroll container drives the tab page instead.
        View spaceView = layoutManager.findViewByPosition(headerPosition - 1);
        return super.scrollVerticallyBy(spaceView != null || listView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING ?
            dy :
            0, recycler, state);
      }

      @Override
      public boolean supportsPredictiveItemAnimations() {
        return false;
      }
    };
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    listView.setLayoutManager(layoutManager);
    fragmentView.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
    // Kept in adapter; ScrollableProfileLayout measures rows through this reference.
    listView.setAdapter(adapter = new ProfileAdapter(context));
    listView.setOnItemClickListener((view, position) -> {
      handleItemClick(view, position);
    });
    listView.setOnItemLongClickListener(new RecyclerListView.OnItemLongClickListener() {

      private void copyText(String text, final DialogInterface dialog, int which) {
        // The dialog has a single Copy item at index 0; any other index copies nothing.
        if (which == 0) {
          try {
            ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
            snackView.showWithoutView(LocaleController.getString("userNameCopied", R.string.userNameCopied), SnackView.SnackIcon.COPY_TEXT);
          } catch (Exception e) {
            FileLog.e(e);
          }
        }
      }

      @Override
      public boolean onItemClick(View view, final int position) {
        // Only the nickname and username rows offer copying; a missing cached user or username on
        // the nickname row leaves the press unconsumed.
        if (position == usernameInfoRow || position == rowSecret) {
          String text = "";
          if (position == usernameInfoRow) {
            TLRPC.User user = getMessagesController().getUser(userId);
            if (user == null || user.username == null) {
              return false;
            }
            // The nickname row copies the handle form, e.g. "@alice".
            text = "@" + user.username;
          } else {
            text = position == rowSecret ? "https://" + MessagesController.linkPrefix + "/" + chat.username : "";
          }
          String finalText = text;
          AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
          builder.setItems(new CharSequence[]{LocaleController.getString("Copy", R.string.Copy)}, (d, which) -> copyText(finalText, d, which));
          showDialog(builder.create());
          return true;
        } else {
          // Every other row goes to showActionMenu, which returns false, so the press is not
          // consumed.
          return showActionMenu(position);
        }
      }
    });

  }

  private void shareProfile() {
    try {
      // Nothing is shared when the user is missing from the cache.
      TLRPC.User user = getMessagesController().getUser(userId);
      if (user == null) {
        return;
      }
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      TLRPC.UserFull userFull = userFullInfo != null ? userFullInfo.user_full : null;
      // The share text is the link alone unless the full info has about text; with about text "Hi"
      // and username alice the text is "Hi", a space, then the link ending in "/alice".
      if (userFullInfo == null || userFull == null || TextUtils.isEmpty(userFull.about)) {
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("https://" + MessagesController.linkPrefix + "/%s", user.username));
      } else {
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s https://" + MessagesController.linkPrefix + "/%s", userFull.about, user.username));
      }
      // The chooser is started for a result with request code 500.
      startActivityForResult(Intent.createChooser(shareIntent, LocaleController.getString("BotShare", R.string.BotShare)), 500);
    } catch (Exception e) {
      FileLog.e(e);
    }
  }

  private void subscribeUserData() {
    // The privacy settings loaded here belong to the signed-in account (the client user id), not
    // to the profile's user; both success callbacks feed applySettings.
    getMomentsController().loadPrivacySettings(
        getUserConfig().getClientUserId(),
        this::applySettings,
        this::applySettings,
        UserProfileActivity::onMomentSettingError
    );
  }

  private void showDialogsPicker() {
    ShareToFragment fragment = new ShareToFragment();
    Bundle bundle = new Bundle();
    // dialogsType 3 selects the picker's dialog list; the chosen dialogs go to onDialogsSelected,
    // which forwards this user to them.
    bundle.putInt("dialogsType", 3);
    fragment.setArguments(bundle);
    fragment.setCallback(list -> onDialogsSelected(list));
    presentFragment(fragment);
  }

  private void initTitleViews(Context context, FrameLayout fragmentView) {
    nameTextView = new TextView(context);
    nameTextView.setTextColor(Theme.getColor(Theme.key_profileTitle));
    nameTextView.setTextSize(20);
    // A top-left pivot keeps the name anchored at its start edge when it is scaled.
    nameTextView.setPivotX(0);
    nameTextView.setPivotY(0);
    nameTextView.setSingleLine();
    // maxTitleWidth is set by updateScreenSize, which createView calls before this method.
    nameTextView.setMaxWidth(maxTitleWidth);
    nameTextView.setEllipsize(TextUtils.TruncateAt.END);

    prefixTextView = new TextView(context);
    prefixTextView.setEllipsize(TextUtils.TruncateAt.END);
    prefixTextView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
    prefixTextView.setMaxLines(1);
    prefixTextView.setVisibility(View.GONE);

    onlineTextView = new TextView(context);
    onlineTextView.setEllipsize(TextUtils.TruncateAt.END);
    onlineTextView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
    onlineTextView.setTextSize(12);
    onlineTextView.setMaxLines(1);

    // 9 sp badge, hidden until updateProfileData finds a level icon or a star count.
    starSignTextView = new TextView(context);
    starSignTextView.setEllipsize(TextUtils.TruncateAt.END);
    starSignTextView.setTextColor(Theme.getColor("key_star_sign_text"));
    starSignTextView.setTextSize(9);
    starSignTextView.setMaxLines(1);
    starSignTextView.setVisibility(View.GONE);

    titleLayout = new LinearLayout(context);
    titleLayout.setOrientation(LinearLayout.VERTICAL);
    titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);

    // Created hidden and added before the title layout so it draws behind it once
    // updateHeaderLayout shows it.
    titleBackgroundView = new View(context);
    titleBackgroundView.setBackground(createGradientBackground());
    titleBackgroundView.setVisibility(View.GONE);
    fragmentView.addView(titleBackgroundView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

    subtitleLayout = new LinearLayout(context);
    subtitleLayout.setOrientation(LinearLayout.HORIZONTAL);
    subtitleLayout.setGravity(Gravity.CENTER_VERTICAL);
    // -2 is WRAP_CONTENT in both directions; the 5 dp side margins separate the badge from the
    // prefix and the status.
    ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(-2, -2);
    params.setMargins(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(5), 0);
    // Subtitle order: remark prefix, star badge, then online status.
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

    cellView = new ProfileStatusCell(context);
    cellView.setVisibility(View.GONE);

    // Vertical order of the title block: name, subtitle row, emoji status cell, about line.
    titleLayout.addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    titleLayout.addView(subtitleLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    titleLayout.addView(cellView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.TOP, 0, 2, 0, 0));
    titleLayout.addView(extraInfoTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    fragmentView.addView(titleLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
    // the header layout code names the same views otherwise
    contentLayout = titleLayout;
    collapsedNameView = nameTextView;
    statusView = onlineTextView;
    hintView = extraInfoTextView;
    emptyView = titleBackgroundView;
    namePaint = nameTextView.getPaint();
  }

  /** The tab page the pager shows now (null before the tabs exist). */
  private ViewGroup getCurrentTabView() {
    if (tabsLayout == null || pageViews == null) {
      return null;
    }
    int index = tabsLayout.viewPager.getCurrentItem();
    // Any index outside pageViews, for example before showTabs inserted the common chats page,
    // returns null and the callers then do nothing.
    return index >= 0 && index < pageViews.size() ? pageViews.get(index) : null;
  }

  /** Whether the user has a profile photo the avatar can open. */
  private boolean hasProfilePhotos() {
    return chat != null && chat.photo != null && chat.photo.photo_big != null;
  }

  private ArrayList<Integer> getBlockedList() {
    return getMessagesController().blockedUsers;
  }

  /** Back waits while the header animates. */
  private boolean isBackBlocked() {
    return isAnimating;
  }

  /** Closes the search field opened by showSearchBar and shows the list and hint again. */
  private void hideSearchView() {
    if (actionBar.getSearchView() != null) {
      actionBar.getSearchView().setVisibility(View.GONE);
    }
    if (contentLayout != null) {
      contentLayout.setVisibility(View.VISIBLE);
    }
    if (hintView != null) {
      hintView.setVisibility(View.VISIBLE);
    }
  }

  /** Opens the chat with this user; removeLast closes the profile behind it. */
  private void openUserChat(boolean removeLast) {
    Bundle args = new Bundle();
    args.putInt("user_id", userId);
    // checkCanOpenChat decides whether the chat may open; when it refuses, nothing is presented.
    if (getMessagesController().checkCanOpenChat(args, this)) {
      presentFragment(new ChatActivity(args), removeLast);
    }
  }

  private void onUnblockConfirmed(DialogInterface dialogInterface, int i) {
    getMessagesController().unblockUser(userId);
  }

  /** Asks before the user is removed from the contacts (onDeleteChatConfirmed does it). */
  private void deleteContact() {
    if (getParentActivity() == null) {
      return;
    }
    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
    builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
    builder.setMessage(LocaleController.getString("AreYouSureDeleteContact", R.string.AreYouSureDeleteContact));
    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), this::onDeleteChatConfirmed);
    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
    showDialog(builder.create());
  }

  /**
   * Rows without an action of their own (no copy on long press, no screen on tap): nothing to do,
   * so the press is not consumed.
   */
  private boolean showActionMenu(int position) {
    return false;
  }

  private void initHeaderOverlay(Context context, FrameLayout fragmentView) {
    fragmentView.addView(headerOverlay = new HeaderOverlayView(context));
  }

  /** The translucent gradient laid over the header so the bar's icons stay readable on a photo. */
  private class HeaderOverlayView extends View {
    HeaderOverlayView(Context context) {
      super(context);
      setBackground(createGradientBackground());
    }
  }

  private void openDialog(long did) {
    // Adds a home-screen shortcut for the dialog key computed by the caller (a user id, or a
    // linked chat id shifted into the upper 32 bits).
    AndroidUtilities.createDialogShortcut(currentAccount, getParentActivity(), did);
  }


    /**
     * Window size from updateScreenSize; the landscape popup placement compares the anchor against
     * half its height.
     */
    private Point screenSize;
    private int popupNarrowWidth;

    /**
     * Last fraction reported by headerAnimator. When updateHeaderLayout reverses the animator
     * mid-way, it uses this value to start from the alpha currently shown.
     */
    float animFraction;
    float scrollOffset;
    boolean isExpanded;
    private float titleOffset;

    private TextView hintView;
    private ActionButtonsLayout actionButtons;
    private View backgroundView;

    /**
     * Built once by showNotificationMenu around popupLayout and then reused; a second
     * showNotificationMenu call while it is showing closes it.
     */
    private ActionBarPopupWindow popupWindow;
    /**
     * Popup content created once in createView; showNotificationOptions and
     * selectNotificationOption clear and refill it before each show.
     */
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;

    private SettingDM privacySettings;
    private boolean needsRefresh;
    /**
     * Set when the user confirms a new secret chat; ENCRYPTED_CHAT_CREATED opens the chat only
     * while it is set.
     */
    private boolean hasChatSettings;
    /**
     * This user's participant record in the banChatId chat; its banned rights pre-fill
     * AdminRightsDialog, and when it is missing, resolveEncryptedChat and createView request it.
     */
    private TLRPC.ChannelParticipant chatInfo;
    /**
     * User id of the first ChatActivity in the fragment stack (resolveEncryptedChat);
     * refreshButtons compares it with the profile user.
     */
    private int currentUserId;
    /**
     * Reset to -1 by updateRows; registerPreDrawListener reads the action buttons from this row,
     * and the adapter gives it view type 5 in portrait.
     */
    private int headerPosition2;
    private int currentChatType;
    /** The encryption key's row (a secret chat); the fragment's own classGuid tags its requests. */
    private int encryptionKeyRow;
    /**
     * The adapter's item count. updateRows sets it only once the rows are placed, so it stays 0
     * when userId is 0.
     */
    int selectionMode = 0;
    /**
     * True when the first ChatActivity in the fragment stack has a current chat; refreshButtons
     * picks a different button set for that case.
     */
    private boolean hasEncryptedChat;
    /**
     * Starts true. Opening an existing secret chat or deleting the contact clears it, and
     * onFragmentDestroy clears the nearby sources only while it is still set.
     */
    private boolean isSecretChatPending = true;
    /**
     * Id of the last notification popup item tapped. 5 (custom) keeps the buttons dimmed when the
     * popup closes, because the mute sheet follows and restores them itself.
     */
    private int menuState;
    /**
     * True while the popup holds the notification options rather than the overflow actions;
     * rebuildButtons then updates the "turn on" item.
     */
    private boolean isOptionsHidden;
    private PopupWindow copyPopup;
    private LinearLayout contentLayout;
    /**
     * Mute length in seconds picked in the custom mute sheet; it starts at 3600 each time the
     * sheet opens.
     */
    private int muteDuration;
    /**
     * {start, end} alpha for headerAnimator, rewritten before each run: {current, 1} when the
     * gallery opens and {current, 0} when it closes.
     */
    private float[] alphaRange = {0, 1};
    /**
     * The action button the notification options popup is anchored to; showNotificationOptions
     * looks it up by action id 0.
     */
    private ActionButtonsLayout.ActionButton headerListener;
    /**
     * Most recent bottom sheet (custom mute or action sheet); rotation and item clicks dismiss it.
     */
    private AlertDialog3 alertDialog;

    private void showCopyPopup(@NonNull View view, final int x, final int y, final String username) {
        // The popup is built once and then only shown again, so its copy listener keeps the
        // username it was first built with.
        if (this.copyPopup == null) {
            this.copyPopup = MomentMediaHelper.getInstance().createOrientedPopup(context, new MomentMediaHelper.PopupMenuItem[] {new MomentMediaHelper.PopupMenuItem(0, LocaleController.getString("", R.string.Copy))}, new MomentMediaHelper.PopupListener() {

                @Override public void onItemSelected(int itemId) {
                    copyPopup.dismiss();
                    if (AndroidUtilities.addToClipboard(username)) {
                        snackView.showWithoutView(LocaleController.getString("userNameCopied", R.string.userNameCopied), SnackView.SnackIcon.COPY_TEXT);
                    }
                }

                @Override
                public void onDismiss() {

                }
            }, 1);
        }

        // The popup is placed 100 dp left of and 100 dp above the touch point.
        this.copyPopup.showAtLocation(view, Gravity.TOP, x - AndroidUtilities.dp(100), y - AndroidUtilities.dp(100));
    }

    private void updateScreenSize() {
        Point screenSize = new Point();
        // Must run with the fragment attached, since it reads the display through the parent
        // activity.
        getParentActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);

        this.screenSize = screenSize;
        // 1080 x 2340 is portrait; after rotation to 2340 x 1080 the flag turns true.
        this.isLandscape = screenSize.x > screenSize.y;
        // On a 1080 px wide screen at density 3 the title width limit is 1080 - 300 = 780 px and
        // the narrow popup width is 1080 - 495 = 585 px.
        this.maxTitleWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(100);
        this.popupNarrowWidth = AndroidUtilities.displayMetrics.widthPixels - AndroidUtilities.dp(165);
    }

    private void showMuteDialog() {
        AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(getParentActivity());
        alertDialog = builder.create();
        // The sheet's dismissal undoes what the notification popup set up: full button alpha, the
        // popup flag cleared and menuState back to 0.
        alertDialog.setDelegate(new AlertDialog3.Delegate() {
            @Override public void onOpenAnimationStart() {

            }

            @Override
            public boolean canDismiss() {
                return true;
            }

            @Override
            public void onDismissed() {
                setButtonsAlpha(1f);

                isLoadingStories = false;
                menuState = 0;
            }

            @Override
            public void onOpenAnimationEnd() {

            }
        });

        LinearLayout linearLayout = new LinearLayout(getParentActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // One row holds Cancel on the left, OK on the right and the title in the centre.
        RelativeLayout deleteLayout = new RelativeLayout(getParentActivity());
        linearLayout.addView(deleteLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        TextView tv = new TextView(getParentActivity());
        tv.setLines(1);
        tv.setSingleLine(true);
        tv.setText(LocaleController.getString("Cancel", R.string.Cancel));
        tv.setTextColor(Theme.getColor("divider"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        deleteLayout.addView(tv, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 20, 10, 0, 0, 9));

        TextView tv2 = new TextView(getParentActivity());
        tv2.setLines(1);
        tv2.setSingleLine(true);
        tv2.setText(LocaleController.getString("OK", R.string.OK));
        tv2.setTextColor(Theme.getColor("key_day007ee5_nightd2d2d2"));
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // This passes whatever muteDuration holds: one hour when the sheet opens, matching
                // the "1 Hour" label, or the value the seek bar listener set since.
                getMessagesController().setDialogMuteTime(userId, muteDuration);

                // Rebinds button 0 so its mute icon and label follow the new state.
                actionButtons.updateButton(0);
            }
        });

        deleteLayout.addView(tv2, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 10, 20, 0, 11));

        TextView title = new TextView(getParentActivity());
        title.setLines(1);
        title.setSingleLine(true);
        title.setText(LocaleController.getString("CustomNotifications", R.string.CustomNotifications));
        title.setTextColor(Theme.getColor("actionBarDefaultSubmenuItem"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        deleteLayout.addView(title, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 10, 0, 0, 14));

        View divider_1 = new View(getParentActivity());
        divider_1.setBackgroundColor(Theme.getColor("divider"));
        linearLayout.addView(divider_1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 1, 0, 20, 0, 0));

        TextView tv4 = new TextView(getParentActivity());
        tv4.setSingleLine(false);
        tv4.setText(LocaleController.getString("CustomizeDescription", R.string.CustomizeDescription));
        tv4.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        linearLayout.addView(tv4, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 20, 30, 20, 0));

        RelativeLayout barLayout = new RelativeLayout(getParentActivity());
        TextView tv3 = new TextView(getParentActivity());
        // The labels mark the slider's two ends: one hour on the left, seven days on the right.
        tv3.setText("1" + LocaleController.getString("Hour", R.string.Hour));
        tv3.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        barLayout.addView(tv3, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 20, 40, 0, 0, 9));

        TextView tv4_1 = new TextView(getParentActivity());
        tv4_1.setText("7" + LocaleController.getString("Day", R.string.Day));
        tv4_1.setTextColor(Theme.getColor("key_group_tab_textNormal"));
        tv4_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        barLayout.addView(tv4_1, LayoutHelper.createRelative(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 40, 20, 0, 11));
        linearLayout.addView(barLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        TextView valTv = new TextView(getParentActivity());
        valTv.setLines(1);
        valTv.setSingleLine(true);
        valTv.setText("1 " + LocaleController.getString("Hour", R.string.Hour));
        // The default matches the value label: 3600 seconds, one hour.
        muteDuration = 60 * 60;
        valTv.setTextColor(Theme.getColor("key_day007ee5_nightd2d2d2"));
        valTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        SeekBarView br = new SeekBarView(getParentActivity());
        br.setColors(Theme.getColor("player_progressBackground"), Theme.getColor("key_day007ee5_nightd2d2d2"));
        br.setSizes(16, 12);
        br.setReportChanges(true);
        br.setDelegate(new SeekBarView.SeekBarDelegate() {
            @Override
            public void onSeekChanged(float progress) {
                // the first half of the bar picks hours, the second half picks days
                if (progress < 0.5f) {
                    // Hours run from 1 to 23: progress 0.25 gives (int) 11.5 + 1 = 12 hours, or
                    // 43200 seconds.
                    int result = (int) (progress * 23 * 2) + 1;

                    valTv.setText(result + " " + LocaleController.getString("Hour", R.string.Hour));
                    muteDuration = result * 60 * 60;
                } else {
                    // Days run from 1 to 7: progress 0.75 gives (int) 3 + 1 = 4 days, or 345600
                    // seconds; progress 1 gives 7.
                    int result = (int) ((progress - 0.5f) * 6 * 2) + 1;

                    valTv.setText(result + " " + LocaleController.getString("Day", R.string.Day));
                    muteDuration = result * 24 * 60 * 60;
                }
            }
        });

        linearLayout.addView(br, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50, 20, 20, 20, 0));
        linearLayout.addView(valTv, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 15, 0, 10));

        builder.setCustomView(linearLayout);
        alertDialog.show();
    }

    private void showActionSheet(final int type) {
        AlertDialog3.BottomSheetBuilder builder = new AlertDialog3.BottomSheetBuilder(getParentActivity());
        alertDialog = builder.create();

        ArrayList<OptionListView.OptionItem> headerItems = new ArrayList<>();
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Only the first option gets 20 dp rounded top corners; the others use the square
        // background.
        gradientDrawable.setCornerRadii(new float[] {AndroidUtilities.dp(20f), AndroidUtilities.dp(20f), AndroidUtilities.dp(20f), AndroidUtilities.dp(20f), 0, 0, 0, 0});
        gradientDrawable.setColor(Theme.getColor("discoveryItemBackground"));
        GradientDrawable gradientDrawable_2 = new GradientDrawable();
        gradientDrawable_2.setColor(Theme.getColor("discoveryItemBackground"));

        // Type 0 lists voice (id 1) and video (id 2), a blank spacer, then Cancel with id -1.
        if (type == 0) {
            headerItems.add(new OptionListView.OptionItem(LocaleController.getString("ChatVoiceCall", R.string.ChatVoiceCall), ContextCompat.getColor(context, R.color.color007ee5), gradientDrawable, 1));

            headerItems.add(new OptionListView.OptionItem(LocaleController.getString("videoCall", R.string.videoCall), ContextCompat.getColor(context, R.color.color007ee5), gradientDrawable_2, 2));
            headerItems.add(new OptionListView.OptionItem(""));
            headerItems.add(new OptionListView.OptionItem(LocaleController.getString("Cancel", R.string.Cancel), ContextCompat.getColor(context, R.color.color007ee5), gradientDrawable_2, -1));
        } else {
            // Only types 0 and 1 have sheets; any other type returns before showing anything.
            if (type != 1) {
                return;
            }

            boolean isFirst = true;

            // Type 1 lists every current button id except 3, the overflow button itself. With ids
            // [4, 5, 10, 9, 3, 2] the rows are 4, 5, 10, 9, 2, and only 4 gets the rounded top.
            for (int position : actionButtons.buttonIds) {
                if (position == 3) {
                    continue;
                }

                if (isFirst) {
                    isFirst = false;
                    headerItems.add(new OptionListView.OptionItem(getItemTitle(position), ContextCompat.getColor(context, R.color.color007ee5), gradientDrawable, position));
                } else {
                    headerItems.add(new OptionListView.OptionItem(getItemTitle(position), ContextCompat.getColor(context, R.color.color007ee5), gradientDrawable_2, position));
                }
            }

            headerItems.add(new OptionListView.OptionItem(""));
            // Cancel carries Integer.MIN_VALUE, so the id >= 0 check in onOptionItemClick turns it
            // into a plain dismiss.
            headerItems.add(new OptionListView.OptionItem(LocaleController.getString("Cancel", R.string.Cancel), ContextCompat.getColor(context, R.color.color007ee5), gradientDrawable_2, Integer.MIN_VALUE));
        }

        OptionListView headerListView = new OptionListView(context, headerItems);
        // Every choice goes through onOptionItemClick, which dismisses the sheet first.
        headerListView.setListener((view, position, checked) -> onOptionItemClick(type, view, position, checked));
        builder.setCustomView(headerListView);
        builder.setApplyTopPadding(false);
        builder.setApplyBottomPadding(false);
        // The sheet closes on an outside tap but not by swiping.
        alertDialog.setCanDismissWithSwipe(false);
        alertDialog.setDismissOnOutsideTouch(true);
        showDialog(alertDialog);
    }

    /**
     * A row of the sheet showActionSheet built: type 0 holds the call kinds (1 voice, 2 video),
     * type 1 the action ids of the buttons; Cancel and the spacer only close the sheet.
     */
    private void onOptionItemClick(int type, View view, int position, int id) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (type == 0) {
            if (id == 1 || id == 2) {
                VoIPHelper.startCall(currentAccount, chat, getParentActivity(), getMessagesController().getUserFull(userId), id);
            }
        } else if (type == 1 && id >= 0 && actionButtons != null) {
            actionButtons.runAction(id);
        }
    }

    private void resolveEncryptedChat() {
        TLRPC.Chat chat1 = null;

        // Only the first ChatActivity found, scanning from the bottom of the stack, counts; it
        // sets currentUserId when it has a user and hasEncryptedChat when it has a chat.
        for(BaseFragment fragment : getParentLayout().fragmentsStack) {
            if (fragment instanceof ChatActivity) {
                ChatActivity ca1 = (ChatActivity) fragment;
                TLRPC.Chat ch = ca1.getCurrentChat();

                if (ca1.getCurrentUser() != null) {
                    currentUserId = ca1.getCurrentUser().id;
                }

                chat1 = ch;
                break;
            }
        }

        hasEncryptedChat = chat1 != null;
        // The participant is requested only when none is loaded; the reply reaches
        // onParticipantLoaded on the UI thread through onParticipantResponse.
        if (hasEncryptedChat && chatInfo == null) {
            getMessagesController().loadChatParticipant(chat1, this.chat, (response, error) -> UserProfileActivity.this.onParticipantResponse(response, error));
        }
    }

    private void selectNotificationOption(ActionButtonsLayout.ActionButton actionButton) {
        // Refills the shared popup with overflow actions, replacing any notification options it
        // held.
        popupLayout.removeAllItems();
        isOptionsHidden = false;

        ArrayList<Integer> buttonIds = actionButtons.buttonIds;
        for(Integer buttonPos : buttonIds) {
            if (buttonPos == 3) {
                continue;
            }

            // Every id except the last gets a divider: with ids [0, 4, 3, 7], 0 and 4 get dividers
            // and 7 does not (3 is skipped).
            addMenuItem(buttonPos, buttonIds.indexOf(buttonPos) != buttonIds.size() - 1);
        }

        showNotificationMenu(actionButton);
    }

    private void openEncryptedChat(Object[] args) {
        // Unregisters before opening, so a later creation event cannot open a second chat.
        getNotificationCenter().removeObserver(this, NotificationCenter.encryptedChatCreated);
        getNotificationCenter().clearObservers(NotificationCenter.encryptedChatCreated);

        // args[0] is the created chat's participant; its id becomes "enc_id" and the chat replaces
        // this profile.
        TLRPC.ChatParticipant encryptedChat = (TLRPC.ChatParticipant) args[0];

        Bundle bundle = new Bundle();
        bundle.putInt("enc_id", encryptedChat.id);
        presentFragment(new ChatActivity(bundle), true);
    }

    private void showSearchBar() {
        if (actionBar.getSearchView() == null) {
            // The search view is created once; afterwards it is only shown again and cleared.
            // Showing it notifies the current page, cancel hides the page's search and the view,
            // and each query change goes to the page.
            actionBar.showSearchView(LocaleController.getString("", R.string.Search), new SearchView.SearchListener() {
                @Override
                public void onSearchShown() {
                    dispatchPageShow();
                }

                @Override
                public void onCancel() {
                    UserProfileActivity.this.dispatchPageHide();
                    UserProfileActivity.this.hideSearchView();
                }

                @Override
                public void onQueryChanged(String keyWord) {
                    dispatchSearchText(keyWord);
                }
            });
        } else {
            actionBar.getSearchView().setVisibility(View.VISIBLE);
            actionBar.getSearchView().clearText();
        }

        // Every search session starts with the current page's onPageDestroy call.
        dispatchPageDestroy();
        actionBar.getSearchView().focusAndShowKeyboard();

        // The title block and about line are hidden while searching; hideSearchView shows them
        // again.
        contentLayout.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
    }

    private void onMenuAnimationUpdate(ValueAnimator valueAnimator) {
        // Alpha moves from alphaRange[0] to alphaRange[1] as the fraction goes from 0 to 1, and
        // applies to every button except id 0.
        animFraction = valueAnimator.getAnimatedFraction();
        float value = AndroidUtilities.interpolateRange(alphaRange, animFraction);

        setButtonsAlpha(value);
    }

    private void showNotificationMenu(View view) {
        // Without the popup content built in createView there is nothing to show.
        if (popupLayout == null) {
            return;
        }

        // Calling again while the popup is showing closes it instead, making the anchor button a
        // toggle.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }

        if (popupWindow == null) {
            popupWindow = new ActionBarPopupWindow(popupLayout, -2, -2);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setAnimationEnabled(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(true);
            popupWindow.setInputMethodMode(ActionBarPopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupWindow.setSoftInputMode(0);

            // Measured once up to 1000 dp each way, so its height is known for placing it above
            // the anchor.
            popupLayout.measure(
                 View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000),
                 View.MeasureSpec.AT_MOST),
                 View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(1000), View.MeasureSpec.AT_MOST)
            );

            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.setOnCloseListener(new ActionBarPopupWindow.OnCloseListener() {
                @Override
                public void onClose() {
                    // Item 5 (custom) leaves the buttons dimmed because showMuteDialog follows and
                    // restores them on dismiss.
                    if (menuState != 5) {
                        setButtonsAlpha(1f);

                        isLoadingStories = false;
                        menuState = 0;
                    }
                }
            });

            popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The hardware menu key closes the popup on its first release.
                    if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP && popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }

                    return false;
                }
            });
        }

        popupWindow.setFocusable(true);
        int[] loc = new int[2];

        // Without an anchor, the mute state of the dialog is toggled at once and no popup is
        // shown.
        if (view != null) {
            view.getLocationOnScreen(loc);

            if (isLandscape) {
                // In landscape an anchor in the top half (y 300 of 1080) gets the popup 32 dp
                // below it; one in the bottom half (y 800) gets it above, at y minus the popup's
                // and the anchor's heights.
                if (loc[1] < screenSize.y / 2) { // top half
                    popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                    popupWindow.showAtLocation(view, 0, (loc[0] + (view.getMeasuredWidth() / 2)) , (loc[1] + view.getMeasuredHeight()) + AndroidUtilities.dp(32));
                } else { // bottom half
                    popupWindow.setAnimationStyle(R.style.LeftAndBottomPopupWindowAnimation);
                    popupWindow.showAtLocation(view, 0, (loc[0] + (view.getMeasuredWidth() / 2)), loc[1] - popupLayout.getMeasuredHeight() - view.getMeasuredHeight());
                }
            } else {
                actionButtons.getLocationOnScreen(loc);
                popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                // Portrait drops the popup below the anchor, shifted right by a quarter of its
                // width.
                popupWindow.showAsDropDown(view, view.getMeasuredWidth() / 4, 0);
            }

            popupWindow.startAnimation();
        } else {
            // The double negation leaves the value unchanged: muted dialogs are unmuted and others
            // muted.
            if (!!getNotificationsController().isDialogMuted(userId)) {
                getMessagesController().unmuteDialog(userId);
            } else {
                getMessagesController().muteDialog(userId);
            }

            actionButtons.updateButton(0);
        }
    }

    public static void forwardDialogs(final UserProfileActivity activity, final ArrayList list) {
        // Type 0 sends the contact card to every chosen dialog.
        activity.forwardDialogs(list, 0);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void toggleSecretChat() {
        int encId = getMessagesController().getEncryptedChatId(userId);
        // A secret chat that already exists is opened, replacing the profile; clearing the flag
        // keeps the nearby sources when the profile is destroyed.
        if (encId != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("enc_id", encId);
            if (getMessagesController().checkCanOpenChat(bundle, UserProfileActivity.this)) {
                getNotificationCenter().removeObserver(UserProfileActivity.this, NotificationCenter.encryptedChatCreated);
                presentFragment(FragmentFactory.newFragment(getNotificationCenter(), NotificationCenter.encryptedChatCreated, new Object[0], bundle), true);
                isSecretChatPending = false;
            }

            return;
        }

        // With no secret chat yet, the user confirms first and onSecretChatConfirmed starts it.
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setPositiveButton(ActionBarTextHelper.buildActionBarText("AreYouSureSecretChat", R.string.AreYouSureSecretChat,
                builder, "AppName", R.string.AppName, "OK", R.string.OK),
                (di, i) -> onSecretChatConfirmed(di, i)
        );

        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    /** Starts the secret chat; the created chat comes back as encryptedChatCreated, which opens it. */
    private void onSecretChatConfirmed(DialogInterface dialog, int which) {
        // this profile started it: ENCRYPTED_CHAT_CREATED opens it
        hasChatSettings = true;
        org.welnovel.messenger.SecretChatHelper.getInstance(currentAccount).startSecretChat(getParentActivity(), chat,
                args -> getNotificationCenter().postNotificationName(NotificationCenter.encryptedChatCreated, args[0]));
    }

    public static void showDialogFromActivity(UserProfileActivity activity, LottieLoadingDialog loadingDialog, final Long callback) {
        activity.showDialog(loadingDialog);
    }

    private void applySettings(SettingDM settingDM) {
        // The settings are stored before the refresh, so rebinding rows sees them.
        privacySettings = settingDM;

        if (listView != null && adapter != null) {
            // Posted to the list's queue, so the refresh runs on the UI thread after the work
            // already queued there.
            listView.post(() -> refreshAdapter());
        }
    }

    private void showNotificationOptions() {
        popupLayout.removeAllItems();
        isOptionsHidden = true;

        // Items in order: turn on (id 0), one hour (2), two days (3), forever (4), custom (5);
        // addPopupItem's id 1 is not offered here.
        addPopupItem(0, Theme.isNightTheme() ? R.drawable.icon_notice_open_night : R.drawable.icon_notice_open_day, LocaleController.getString("TurnOnNotifications", R.string.TurnOnNotifications));
        addPopupItem(2, Theme.isNightTheme() ? R.drawable.icon_notice_onehour_night : R.drawable.icon_notice_onehour_day, LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Hours", 1)));
        addPopupItem(3, Theme.isNightTheme() ? R.drawable.icon_notice_twoday_night : R.drawable.icon_notice_twoday_day, LocaleController.formatString("MuteFor", R.string.MuteFor, LocaleController.formatPluralString("Days", 2)));
        addPopupItem(4, Theme.isNightTheme() ? R.drawable.icon_notice_close_night : R.drawable.icon_notice_close_day, LocaleController.getString("CloseNotifyPermanent", R.string.CloseNotifyPermanent));
        addPopupItem(5, Theme.isNightTheme() ? R.drawable.icon_notice_set_night : R.drawable.icon_notice_set_day, LocaleController.getString("NotificationsCustom", R.string.NotificationsCustom));

        ActionButtonsLayout actionButtonsLayout = actionButtons;
        // Buttons and spacers alternate among the children, so the button with action id 0 is
        // child index twice its position.
        headerListener = (ActionButtonsLayout.ActionButton) actionButtonsLayout.getChildAt(actionButtonsLayout.buttonIds.indexOf(0) * 2);
        isLoadingStories = true;

        // The "turn on" item is hidden while notifications are already enabled.
        if (!!getNotificationsController().isNotificationEnabled(userId)) {
            popupLayout.getItemAt(0).setVisibility(View.GONE);
        } else {
            popupLayout.getItemAt(0).setVisibility(View.VISIBLE);
        }

        showNotificationMenu(headerListener);
    }

	ChatMenuView chatMenuView;
	private int phoneRow;
	private int bottomShadowRow;
	private ActionButtonsLayout actionButtonsLayout;
	private TLRPC.EncryptedChat currentEncryptedChat;
	private int starLevelRow;
	private int screenWidth;
	private int addContactRow;
	private SettingDM momentSetting;
	/**
	 * When set, a non-contact stranger gets only the moments row and the add-contact row.
	 */
	private boolean limitedMode;
	private int shareRow;
	private int clearHistoryRow;
	private int reportRow;
	private int deleteContactRow;
	private int usernameRow;
	private int momentRow;
	private int botInfoRow;
	private int selectedMenuId;
	private int botSettingsRow;
	private int headerRow;
	/**
	 * Read from the main settings key "showUserMoment"; it decides whether the moments row exists,
	 * and a failed moment check clears it.
	 */
	private boolean momentEnabled;
	private int mediaRow;
	private TLRPC.ChannelParticipant channelParticipant;
	private int groupsInCommonRow;
	private TLRPC.User user;
	private int bioRow;
	private float collapseProgress;
	private boolean viewsCreated;
	private int secretChatRow;
	private float avatarTranslationY;
	int headerHeight;
	private int notificationsRow;
	private ActionBarMenuItem otherItem;
	boolean storiesLoaded;
	private ProfileChatsView profileChatsView;
	boolean avatarLoaded;
	private int infoSectionRow;
	private int blockRow;
	ProfileAdapter listAdapter;
	private int sharedLinksRow;
	private int strangerHeaderRow;
	private int sharedFilesRow;
	/**
	 * Switches updateRows to the signed-in account's own rows (username, phone, moments).
	 */
	private boolean selfProfile = false;
	private TextPaint namePaint;

	private void onMomentSettingLoaded(SettingDM dm) {
		// Stored first, then the list is rebound when listAdapter is set.
		momentSetting = dm;
		ProfileAdapter adapter = listAdapter;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private static void onMomentSettingError(Throwable e) {
		// Load errors are logged only in debug builds and are otherwise dropped.
		if (BuildInfo.DEBUG_MODE) {
			FileLog.e(e);
		}
	}

	@SuppressLint("SetTextI18n")
	private void updateProfileData() {
		// Both views come from createView, so calls before it do nothing.
		if (avatarView != null && nameTextView != null) {
			// State 2 shows the waiting-for-network text, 1 connecting, 5 updating, 4 connecting
			// to proxy; any other state shows the user status instead.
			int connectionState = getConnectionsManager().getConnectionState();
			String connectionText;
			if (connectionState == 2) {
				connectionText = LocaleController.getString("WaitingForNetwork", org.welnovel.messenger.web.R.string.WaitingForNetwork);
			} else if (connectionState == 1) {
				connectionText = LocaleController.getString("Connecting", org.welnovel.messenger.web.R.string.Connecting);
			} else if (connectionState == 5) {
				connectionText = LocaleController.getString("Updating", org.welnovel.messenger.web.R.string.Updating);
			} else if (connectionState == 4) {
				connectionText = LocaleController.getString("ConnectingToProxy", org.welnovel.messenger.web.R.string.ConnectingToProxy);
			} else {
				connectionText = null;
			}
			if (userId != 0) {
				TLRPC.User currentUser = getMessagesController().getUser(userId);
				if (currentUser == null) {
					// A user gone from the cache closes the profile.
					finishFragment();
					return;
				}
				// The small photo fills the avatar; the big one is only checked against what
				// PhotoViewer is showing.
				TLRPC.FileLocation photo = UserObjectUtils.getUserPhoto(currentUser, false);
				TLRPC.FileLocation photoBig = UserObjectUtils.getUserPhoto(currentUser, true);
				avatarDrawable.setInfo(currentUser);
				avatarView.setImageWithThumb(photo, "50_50", avatarDrawable);
				String newName = "" + UserObjectUtils.getFullNameWithSpace(currentUser, true);
				String newStatus;
				// The signed-in account and other users show the formatted status; bots show the
				// robot label instead.
				if (currentUser.id == getUserConfig().getClientUserId()) {
					newStatus = LocaleController.formatUserStatus(currentAccount, currentUser);
				} else if (user.bot) {
					newStatus = LocaleController.getString("robot", org.welnovel.messenger.web.R.string.ChatRobot);
				} else {
					newStatus = LocaleController.formatUserStatus(currentAccount, currentUser);
				}
				// The text and paint size change only when the name changed, avoiding a relayout
				// on every update.
				if (!nameTextView.getText().equals(newName)) {
					nameTextView.setText(newName);
					namePaint.setTextSize(AndroidUtilities.dpToPx(AndroidUtilities.getFontScaledSize(32)));
				}
				ApiTypes.UserFullInfo fullInfo = this.userFullInfo;
				UserDetailInfo detailInfo;
				String remark;
				// The prefix comes from the first source available: the remark in the full info,
				// then the contact-book name for the user's first phone number, otherwise nothing.
				if (fullInfo != null && (detailInfo = fullInfo.userDetailInfo) != null && !TextUtils.isEmpty(detailInfo.getRemark())) {
					remark = this.userFullInfo.userDetailInfo.getRemark();
				} else if (UserObjectUtils.hasValidPhone(currentUser)) {
					String[] phones = AndroidUtilities.splitPhones(currentUser.phone);
					if (phones != null && phones.length > 0) {
						org.welnovel.messenger.ContactsController.ContactItem contact = getContactsController().contactsByPhone.get(phones[0]);
						if (contact != null) {
							remark = contact.getName();
						} else {
							remark = null;
						}
					} else {
						remark = null;
					}
				} else {
					remark = null;
				}
				// When there is no remark, or the user is a bot, prefixTextView keeps its previous
				// visibility and text.
				if (!TextUtils.isEmpty(remark) && !user.bot) {
					// Emoji in the normalized remark are replaced by 20 dp images sized to the
					// prefix's font.
					CharSequence sequence = Emoji.replaceEmoji(AndroidUtilities.normalizeText(remark), prefixTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
					if (sequence != null) {
						prefixTextView.setVisibility(View.VISIBLE);
						prefixTextView.setText("" + sequence);
					} else {
						prefixTextView.setVisibility(View.GONE);
					}
				}
				SpannableStringBuilder builder = new SpannableStringBuilder();
				// Connection text, when present, takes the place of the user status.
				if (connectionText != null) {
					builder.append(connectionText);
				} else if (!onlineTextView.getText().equals(newStatus)) {
					builder.append(newStatus);
				}
				onlineTextView.setText(builder);
				Drawable lockDrawable;
				// Only a profile opened with an encrypted chat gets the lock icon in front of the
				// name.
				if (currentEncryptedChat != null) {
					lockDrawable = Theme.secretChatDrawable;
				} else {
					lockDrawable = null;
				}
				VerifiedDrawable verifiedDrawable = null;
				// verified users, bots with a round id and one fixed account get the verified badge
				if (currentUser.verified || (user.bot && user.id % 1000 == 0) || user.id == 10100822) {
					verifiedDrawable = new VerifiedDrawable(Theme.verifiedDrawable, Theme.verifiedCheckDrawable);
				}
				if (lockDrawable != null) {
					lockDrawable.setBounds(0, 0, lockDrawable.getIntrinsicWidth(), lockDrawable.getIntrinsicHeight());
					nameTextView.setCompoundDrawables(lockDrawable, null, null, null);
				}
				if (verifiedDrawable != null) {
					verifiedDrawable.setBounds(0, 0, verifiedDrawable.getIntrinsicWidth(), verifiedDrawable.getIntrinsicHeight());
					nameTextView.setCompoundDrawables(null, null, verifiedDrawable, null);
				}
				// The small avatar is hidden while PhotoViewer shows this user's big photo, so the
				// photo does not appear twice.
				avatarView.getImageReceiver().setVisible(!PhotoViewer.getInstance().isShowingImage(photoBig), false);
				ApiTypes.UserFullInfo starInfo = this.userFullInfo;
				// The badge is updated only for a non-bot, non-deleted user with detail info and
				// an attached fragment; otherwise it keeps its state.
				if (starInfo != null && starInfo.userDetailInfo != null && getParentActivity() != null && !currentUser.bot && !UserObjectUtils.isDeletedUser(currentUser)) {
					Drawable levelDrawable = AndroidUtilities.getLevelDrawable(this.userFullInfo.userDetailInfo.getLevelIcon());
					long starCount = this.userFullInfo.userDetailInfo.getStarCount();
					if (starCount == 0L && levelDrawable == null) {
						starSignTextView.setVisibility(View.GONE);
					} else {
						starSignTextView.setVisibility(View.VISIBLE);
						starSignTextView.setCompoundDrawablesWithIntrinsicBounds(levelDrawable, null, null, null);
						if (starCount != 0L) {
							// The star count is narrowed to int before formatting; a non-empty
							// result gets a 10 dp rounded background with 6 by 3 dp padding.
							String starText = AndroidUtilities.formatStarCount((int) starCount);
							if (!starText.isEmpty()) {
								Drawable background = Theme.createRoundRectDrawable(AndroidUtilities.dp(10), Theme.getColor("key_star_sign_text_bg"));
								starSignTextView.setPadding(AndroidUtilities.dp(6), AndroidUtilities.dp(3), AndroidUtilities.dp(6), AndroidUtilities.dp(3));
								starSignTextView.setBackground(background);
								starSignTextView.setText(starText);
							}
							starSignTextView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
						}
					}
				}
				ApiTypes.UserFullInfo aboutInfo = this.userFullInfo;
				// The about text appears under the name only when the full info has some.
				if (aboutInfo != null && !TextUtils.isEmpty(aboutInfo.user_full.about)) {
					extraInfoTextView.setVisibility(View.VISIBLE);
					extraInfoTextView.setText(this.userFullInfo.user_full.about);
				} else {
					extraInfoTextView.setVisibility(View.GONE);
				}
				if (UserObjectUtils.getUserStatus(currentAccount, user) != null) {
					cellView.setVisibility(View.VISIBLE);
					ApiTypes.EmojiStatusItem customStatus = UserObjectUtils.getUserStatus(currentAccount, user);
					if (customStatus != null) {
						new SpannableStringBuilder().append(getMessagesController().getStatusText(customStatus));
						cellView.setStatus(customStatus);
						cellView.getTextView().setMaxLines(1);
						cellView.getTextView().setEllipsize(TextUtils.TruncateAt.END);
						cellView.getTextView().setMaxWidth(screenWidth - AndroidUtilities.dp(60));
						SpannableStringBuilder statusText = new SpannableStringBuilder(getMessagesController().getStatusText(customStatus));
						cellView.setValue(statusText);
					} else {
						cellView.setValue(LocaleController.getString("Status", org.welnovel.messenger.web.R.string.Status));
					}
				} else {
					cellView.setVisibility(View.GONE);
				}
				// The gallery gets the current small and big photo locations, or nulls when the
				// user has no photo.
				if (actionsView != null) actionsView.setAvatarLocations(currentUser.photo != null ? currentUser.photo.photo_small : null, currentUser.photo != null ? currentUser.photo.photo_big : null);
			}
			// The search and edit items follow whether the current page is searching.
			updateSearchAndEditActions(isCurrentPageSearching());
		}
	}

	private void onParticipantLoaded(TlObject response) {
		// the request's reply type (RequestChannelParticipant, MessagesController.loadChatParticipant)
		channelParticipant = ((TLRPC.ChannelParticipantResult) response).participant;
		ActionButtonsLayout layout = actionButtonsLayout;
		// The buttons are rebuilt, because the participant record can change which ones appear.
		if (layout != null) {
			layout.refreshButtons();
		}
	}

	private void updateRows() {
		rowCount = 0;
		headerRow = -1;
		infoSectionRow = -1;
		usernameInfoRow = -1;
		usernameRow = -1;
		starLevelRow = -1;
		phoneRow = -1;
		shareRow = -1;
		notificationsRow = -1;
		mediaRow = -1;
		groupsInCommonRow = -1;
		bioRow = -1;
		reportRow = -1;
		clearHistoryRow = -1;
		deleteContactRow = -1;
		momentRow = -1;
		secretChatRow = -1;
		strangerHeaderRow = -1;
		blockRow = -1;
		sharedLinksRow = -1;
		sharedFilesRow = -1;
		botInfoRow = -1;
		botSettingsRow = -1;
		bottomShadowRow = -1;
		addContactRow = -1;
		// the rows ProfileAdapter draws, set below with the rows they show (selectionMode is their count)
		rowFriend = rowPhone = rowSource = rowSecret = pendingRequestId = rowBotSquare = rowMore = rowShare = rowNotify
				= rowShortcut = rowBlock = rowDelete = rowMute = rowReport = rowVideo = rowCall = rowVoice = rowMessage
				= messageLifetimeRow = encryptionKeyRow = actionButtonsRow = headerPosition = headerPosition2 = parentId = -1;
		selectionMode = 0;
		// Every row index was reset above, so a profile without a user id shows no rows.
		if (userId == 0) {
			return;
		}
		if (!selfProfile) {
			boolean hasUsername = user != null && !TextUtils.isEmpty(user.username);
			// A phone row needs a mutual contact with flag bit 24 set and a valid number.
			boolean hasPhone = user != null && user.mutual_contact && AndroidUtilities.isFlagSet(user.flags, 24) && UserObjectUtils.hasValidPhone(user);
			// the first row has no index field
			rowCount++;
			headerRow = actionButtonsRow = rowCount++;
			// Limited mode for a non-contact stops after the moments and add-contact rows, and
			// must set selectionMode itself because it returns early.
			if (user != null && limitedMode && !user.contact) {
				if (!UserObjectUtils.isDeletedUser(user) && momentEnabled) {
					momentRow = rowMessage = rowCount++;
				}
				addContactRow = rowCount++;
				selectionMode = rowCount;
				return;
			}
			if (hasUsername) {
				usernameRow = rowSecret = rowCount++;
			}
			if (userFullInfo != null && user.contact && UserObjectUtils.hasNameInfo(userFullInfo.userNameInfo)) {
				usernameInfoRow = rowCount++;
			}
			// Every row rebuild also requests the full user, tagged with classGuid.
			getMessagesController().loadFullUser(user, classGuid, false, null);
			if (hasPhone) {
				phoneRow = rowPhone = rowCount++;
			}
			ApiTypes.UserFullInfo fullInfo = this.userFullInfo;
			if (fullInfo != null) {
				UserDetailInfo detailInfo = fullInfo.userDetailInfo;
				if (detailInfo != null && user.contact) {
					int level = detailInfo.getLevel();
					// A contact with level 0 or 10000 gets no star level row.
					if (level != 0 && level != 10000) {
						starLevelRow = rowCount++;
					}
				}
			}
			// Strangers get a header row and a block row; parentId marks the block row, and
			// tapping it goes to confirmBlock.
			if (user != null && !user.contact && !limitedMode && !UserObjectUtils.isDeletedUser(user)) {
				strangerHeaderRow = rowCount++;
				blockRow = parentId = rowCount++;
			}
			if (user != null && !UserObjectUtils.isDeletedUser(user) && momentEnabled) {
				momentRow = rowMessage = rowCount++;
			}
			// the chat's shared media (SharedMediaFragment) and the groups in common
			if (user != null && !UserObjectUtils.isDeletedUser(user)) {
				rowShare = rowCount++;
				rowMore = rowCount++;
			}
			if (currentEncryptedChat instanceof TLRPC.TL_encryptedChat) {
				secretChatRow = encryptionKeyRow = rowCount++;
			}
			// An extra unnamed spacer row follows the info rows, only when at least one of them
			// exists.
			if (usernameInfoRow != -1 || usernameRow != -1 || phoneRow != -1 || momentRow != -1 || secretChatRow != -1) {
				rowCount++;
			}
			// the shared media tabs, then the bottom shadow, always the last position (rowCount - 1)
			headerPosition = rowCount++;
			bottomShadowRow = rowCount++;
			selectionMode = rowCount;
		} else {
			TLRPC.User currentUser = getUserConfig().getCurrentUser();
			boolean hasUsername = currentUser != null && !TextUtils.isEmpty(currentUser.username);
			rowCount++;
			headerRow = rowCount++;
			if (hasUsername) {
				usernameRow = rowCount++;
			}
			if (UserObjectUtils.hasValidPhone(currentUser)) {
				phoneRow = rowCount++;
			}
			if (currentUser != null && !UserObjectUtils.isDeletedUser(currentUser) && !currentUser.bot && momentEnabled) {
				momentRow = rowCount++;
			}
			if (usernameRow != -1 || phoneRow != -1 || momentRow != -1) {
				rowCount++;
			}
			bottomShadowRow = rowCount++;
		}
	}

	private void onParticipantResponse(TlObject response, TLRPC.TL_error error) {
		// Failed requests are ignored; a reply is handled on the UI thread.
		if (response != null) {
			AndroidUtilities.runOnUIThread(() -> onParticipantLoaded(response));
		}
	}

	private void updateStoriesViewBounds(boolean animated) {
		if (storiesView != null) {
			ActionBar actionBar = this.actionBar;
			if (actionBar != null) {
				float top;
				// The ring is centred vertically in the bar below the status bar when the bar
				// occupies it.
				if (actionBar.getOccupyStatusBar()) {
					top = AndroidUtilities.statusBarHeight;
				} else {
					top = 0.0F;
				}
				float right = this.actionBar.getWidth();
				// The left limit is the back button's right edge, or 0 without one.
				float left = this.actionBar.getBackButton() != null ? Math.max(0.0F, this.actionBar.getBackButton().getRight()) : 0.0F;
				if (this.actionBar.getMenu() != null) {
					for (int i = 0; i < this.actionBar.getMenu().getChildCount(); i++) {
						View child = this.actionBar.getMenu().getChildAt(i);
						if (!(child.getAlpha() <= 0.0F) && child.getVisibility() == View.VISIBLE) {
							float childLeft = this.actionBar.getMenu().getLeft() + (int) child.getX();
							if (childLeft < right) {
								// Each visible menu item pulls the right limit toward its left
								// edge by its alpha: right 1080 with an item at 900 and alpha 0.5
								// gives 990.
								right = AndroidUtilities.lerp(right, childLeft, child.getAlpha());
							}
						}
					}
				}
				// With bar height 210 and status bar 60 the ring's centre y is (210 - 60) / 2 + 60
				// = 135.
				storiesView.updatePosition(left, right, (this.actionBar.getHeight() - top) / 2.0F + top, !animated);
			}
		}
	}

	private void onBlockConfirmed(DialogInterface dialog, int which) {
		SwitchTextCell2 cell = (SwitchTextCell2) layoutManager.findViewByPosition(blockRow);
		if (cell != null) {
			// The switch shows the new state before the request is sent.
			cell.setChecked(!userBlocked);
		}
		getMessagesController().toggleUserBlocked(userId);
	}

	private void showLoadingForDialog(LottieLoadingDialog dialog, Long dialogId) throws Exception {
		showDialog(dialog);
	}

	private void onGroupsChosen(LottieLoadingDialog dialog, ArrayList list) {
		showDialog(dialog);
		for (Long dialogId : (ArrayList<Long>) list) {
			long longValue = dialogId;
			Bundle bundle = new Bundle();
			bundle.putBoolean("scrollToTopOnResume", true);
			// Chat dialog ids are negative: dialog -123 gives chat_id 123.
			int chatId = -(int) longValue;
			bundle.putInt("chat_id", chatId);
			// The first chat that cannot be opened ends the loop, leaving the rest unprocessed.
			if (!getMessagesController().checkCanOpenChat(bundle, this)) {
				return;
			}
			NotificationCenter notificationCenter = getNotificationCenter();
			int closeChats = NotificationCenter.closeChats;
			// The profile stops observing closeChats before posting it, so its own notification
			// does not reach it.
			notificationCenter.removeObserver(this, closeChats);
			getNotificationCenter().postNotificationName(closeChats);
			getMessagesController().addUserToChat(chatId, user, null, 0, null, this);
		}
		// The loading dialog closes on the UI thread after every chosen chat has been handled.
		AndroidUtilities.runOnUIThread(dialog::dismiss);
	}

	private void onAdminedGroupsLoaded(Disposable disposable, LottieLoadingDialog dialog,
			TLRPC.TL_error error, TlObject response) {
		// Disposing the 150 ms timer stops its consumer from running when the reply arrives first;
		// the dialog closes whatever the result.
		disposable.dispose();
		dialog.dismiss();
		if (error == null) {
			// Only a successful reply goes on; its chats are cached, then offered in a dialogsType
			// 4 picker limited to their ids.
			TLRPC.TL_messages_chats res = (TLRPC.TL_messages_chats) response;
			getMessagesController().putChats(res.chats, false);
			ShareToFragment fragment = new ShareToFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("dialogsType", 4);
			bundle.putString("slogan", LocaleController.getString("addToGroup", org.welnovel.messenger.web.R.string.addToGroup));
			bundle.putString("searchHint", LocaleController.getString("SearchGroup", org.welnovel.messenger.web.R.string.SearchGroups));
			bundle.putString("sendText", LocaleController.getString("Add", org.welnovel.messenger.web.R.string.Add));
			fragment.setArguments(bundle);
			ArrayList<Integer> chatIds = new ArrayList<>();
			for (TLRPC.Chat chat : res.chats) {
				chatIds.add(chat.id);
			}
			fragment.setDialogIds(chatIds);
			fragment.setCallback(dids -> onGroupsChosen(dialog, dids));
			presentFragment(fragment);
		}
	}

	private void onAdminedGroupsResponse(Disposable disposable, LottieLoadingDialog dialog, TlObject response,
			TLRPC.TL_error error) {
		AndroidUtilities.runOnUIThread(() -> onAdminedGroupsLoaded(disposable, dialog, error, response));
	}

	private void onPhoneOptionClick(ArrayList list, TLRPC.User phoneUser, DialogInterface dialog, int which) {
		// list maps the dialog's rows to options: 0 dials the number, 1 copies it, 2 starts a
		// call.
		int option = (Integer) list.get(which);
		if (option == 0) {
			try {
				// The dialler gets the number with a leading "+", e.g. "tel:+15551234".
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + phoneUser.phone));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getParentActivity().startActivityForResult(intent, 500);
			} catch (Exception e) {
				FileLog.e(e);
			}
		} else if (option == 1) {
			try {
				((ClipboardManager) ApplicationLoader.appContext.getSystemService(Context.CLIPBOARD_SERVICE))
						.setPrimaryClip(ClipData.newPlainText("label", "+" + phoneUser.phone));
				snackView.showWithoutView(LocaleController.getString("phoneNumberCopied", org.welnovel.messenger.web.R.string.phoneNumberCopied),
						SnackView.SnackIcon.COPY_TEXT);
			} catch (Exception e) {
				FileLog.e(e);
			}
		} else if (option == 2) {
			VoIPHelper.startCall(this, user);
		}
	}

	private void onMomentSettingSaved(SettingDM dm) {
		// Tells other screens that moment settings changed once saving succeeds.
		getNotificationCenter().postNotificationName(NotificationCenter.momentSettingChanged);
	}

	private static void ignoreError(Throwable e) {}

	private void refreshUserInfo() {
		TLRPC.InputUser inputUser = new TLRPC.TL_inputUser();
		inputUser.user_id = user.id;
		inputUser.access_hash = user.access_hash;
		// The full profile is loaded for chat, the cached user.
		loadUserFull();
	}

	private Unit onMomentCheckFailed(Exception e) {
		if (BuildInfo.DEBUG_MODE) {
			e.printStackTrace();
		}
		// A failed moment check hides the moments row on the next rebuild; null is the callback's
		// Unit result.
		momentEnabled = false;
		return null;
	}

	private void addMenuItem(int id, boolean needDivider) {
		ActionBarMenuSubItem subItem = new ActionBarMenuSubItem(getParentActivity());
		subItem.setTextAndIcon(getItemTitle(id), getItemIcon(id));
		// The id is stored in the item's tag, and the click handler reads it back from there.
		subItem.setTag(id);
		subItem.setNeedDivider(needDivider);
		popupLayout.addView(subItem);
		subItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen id is recorded and the popup dismissed before any action runs. Ids
				// other than 2, 6 and 7 run as their action buttons do.
				int itemId = (Integer) v.getTag();
				selectedMenuId = itemId;
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (itemId == 2) {
					showDialogsPicker();
				} else if (itemId == 6) {
					toggleSecretChat();
				} else if (itemId == 7) {
					confirmBlock();
				} else {
					actionButtons.runAction(itemId);
				}
			}
		});
	}



    private static final int ACTION_REQUEST_CODE = 1;

    private TextView statusView;
    private View emptyView;
    /**
     * Tracks which bar background is set: 1 after headerAlpha reached 0 (discovery background), 0
     * after it left 0 (transparent), so each change applies only once per crossing.
     */
    private int backgroundState;
    private ActionBarMenuItem menuItem;
    /**
     * Background band behind the header; setAnimationProgress colours it during the open
     * transition.
     */
    private ProfileDividerView bottomShadow;
    private boolean isLoadingInfo;
    /**
     * Set by ScrollableProfileLayout.onMeasure with padding and the gallery open; the gallery
     * branch of updateHeaderLayout then opens PhotoViewer once the header is nearly screen-wide.
     */
    boolean photoPending;
    private boolean hasLocalChanges;
    /**
     * Set at the end of a forward transition that used the custom animation, cleared at its start.
     * While set, checkHeaderScroll does nothing and updateHeaderLayout takes alphaValue as the
     * header height.
     */
    boolean hasAvatar;
    private Rect visibleRect;
    /**
     * Header height that setAnimationProgress scales: 90 dp when opening, the current headerAlpha
     * when closing.
     */
    float alphaValue;
    private float animationProgress;
    /**
     * Set by a contact change while hasAvatar holds; the next forward transition then refreshes
     * the search and edit items.
     */
    private boolean hasMore;
    private float titleTranslationY;
    private float toolbarAlpha;
    private float contentTranslationX;
    private float bottomOffset;
    int rowFriend;
    private ActionBarMenuItem searchItem;
    private float headerProgress;
    private ActionBarMenuItem editItem;
    private int scrollPosition;
    private TextView collapsedNameView;
    private boolean hideEditItem = false;

    private void addPopupItem(final int index, final int iconRes, final String text) {
        ActionBarMenuSubItem item = new ActionBarMenuSubItem(getParentActivity());
        item.setTextAndIcon(text, iconRes);
        item.setTag(index);
        popupLayout.addView(item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = (Integer) v.getTag();
                // Records the choice before dismissing, so the popup's close listener knows
                // whether the custom sheet follows.
                menuState = i;
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (i == 0) {
                    getMessagesController().unmuteUser(userId);
                    actionButtons.updateButton(0);
                } else if (i == 1) {
                    // Id 1 mutes for 120 seconds, id 2 for 3600, id 3 for 172800 (two days); id 4
                    // mutes with no end and id 5 opens the custom sheet.
                    getMessagesController().muteUserFor(userId, 120);
                    actionButtons.updateButton(0);
                } else if (i == 2) {
                    getMessagesController().muteUserFor(userId, 60 * 60);
                    actionButtons.updateButton(0);
                } else if (i == 3) {
                    getMessagesController().muteUserFor(userId, 60 * 60 * 24 * 2);
                    actionButtons.updateButton(0);
                } else if (i == 4) {
                    getMessagesController().muteUserForever(userId);
                    actionButtons.updateButton(0);
                } else if (i == 5) {
                    showMuteDialog();
                }
            }
        });
    }

    private void onDialogsSelected(ArrayList dialogs) {
        int type = 0;
        // Bots receive the contact card (type 0); other users a username link (type 1), which
        // falls back to the card without a username.
        if (!chat.bot) {
            type = 1;
        }
        forwardDialogs(dialogs, type);
    }

    private void confirmBlock() {
        // A blocked user is unblocked at once; only blocking asks first.
        if (userBlocked) {
            getMessagesController().unblockUser(userId);
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setPositiveButton(StringFormatter.applyDialogTexts("AppName", R.string.AppName, builder, "AddToBlackList", R.string.AddToBlackList, "OK", R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // userBlocked is checked again at click time because it may change while the dialog
                // is open.
                if (!userBlocked) {
                    getMessagesController().blockUser(userId);
                } else {
                    getMessagesController().unblockUser(userId);
                }
            }
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }

    private void onSharePicked(int lc, View action, int pos, int size) {
        alertDialog.dismiss();
        // Type 0 treats size as the call kind (1 voice, 2 video); other types run it as an action
        // id.
        if (lc == 0) {
            if (size == 1) {
                VoIPHelper.startCall(currentAccount, chat, getParentActivity(),
                        getMessagesController().getUserFull(userId), 1);
            } else if (size == 2) {
                VoIPHelper.startCall(currentAccount, chat, getParentActivity(),
                        getMessagesController().getUserFull(userId), 2);
            }
        } else {
            actionButtons.runAction(size);
        }
    }

    private void setButtonsAlpha(float alpha) {
        if (actionButtons == null) {
            return;
        }
        // Children alternate button and spacer, so button i is child i * 2: three buttons sit at
        // 0, 2 and 4. Button id 0 keeps its alpha.
        for (int i = 0, N = actionButtons.visibleButtonCount(); i < N; i++) {
            if ((Integer) actionButtons.buttonIds.get(i) == 0) {
                continue;
            }
            actionButtons.getChildAt(i * 2).setAlpha(alpha);
        }
    }

    private void onDeleteChatConfirmed(DialogInterface dialogInterface, int i) {
        // Clearing the pending flag keeps the nearby sources when the profile is destroyed.
        isLoadingInfo = true;
        isSecretChatPending = false;
        ArrayList<TLRPC.User> users = new ArrayList<>();
        users.add(getMessagesController().getUser(userId));
        getContactsController().deleteContacts(users);
    }

    final void checkHeaderScroll() {
        // Skipped with no rows or while the transition drives the header through alphaValue.
        if (listView.getChildCount() <= 0 || hasAvatar) {
            return;
        }
        View child = listView.getChildAt(0);
        RecyclerView.ViewHolder holder = listView.findContainingViewHolder(child);
        int top = child.getTop();
        int newOffset = 0;
        int adapterPosition = -1;
        if (holder != null) {
            adapterPosition = holder.getAdapterPosition();
        }
        // headerAlpha follows the first row's top only while position 0 is at or below the list
        // top: position 0 at top 300 gives 300, and any other first row gives 0.
        if (top >= 0 && adapterPosition == 0) {
            newOffset = top;
        }
        if (headerAlpha != newOffset) {
            headerAlpha = newOffset;
            bottomShadow.invalidate();
            // Once a first measure has happened, reaching 0 turns off the custom open and close
            // transition.
            if (headerHeight != 0) {
                animationEnabled = headerAlpha != 0;
            }
            updateHeaderLayout();
        }
    }

    private void loadUserFull() {
        if (chat == null) {
            return;
        }
        getMessagesController().loadFullUser(chat, classGuid, true, new RequestCallback() {
            @Override
            public void onResult(Object... objects) {
                // An empty result changes nothing; otherwise the info is stored off the UI thread
                // and the views update on it.
                if (objects != null && objects.length != 0) {
                    userDetail = (ApiTypes.UserFullInfo) objects[0];
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // With new full info: stories, the avatar ring, the buttons, the tab
                            // titles and every row are refreshed together.
                            if (storiesView != null) {
                                storiesView.setStories(userDetail.user_full.stories);
                            }
                            if (avatarView != null) {
                                avatarView.setHasStories(hasStories());
                            }
                            if (actionButtons != null) {
                                actionButtons.refreshButtons();
                            }
                            if (tabsLayout != null) {
                                tabsLayout.resetTabs();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String errorText) {
            }
        }, true);
    }

    private void updateSearchAndEditActions(boolean isSearch) {
        // Does nothing until a user is present.
        if (chat == null) {
            return;
        }
        if (!isSearch) {
            // Leaving search swaps the search item back for the edit item.
            if (searchItem != null && searchItem.getVisibility() == View.VISIBLE) {
                searchItem.setVisibility(View.GONE);
                if (editItem != null) {
                    editItem.setVisibility(View.VISIBLE);
                }
                actionBar.requestLayout();
            }
            // The edit item (id 5) is created once for other users unless hideEditItem is set; its
            // icon uses the theme colour unless the bottom menu is expanded, which gives white
            // (-1).
            if (!UserObjectUtils.isSelfUser(chat) && !hideEditItem) {
                if (editItem == null) {
                    Drawable drawable = Theme.createTintedDrawable(context, R.drawable.icon_nav_edit,
                            !isHeaderExpanded() ? Theme.getColor("actionBarDefaultIcon") : -1);
                    editItem = actionBar.createMenu().addItem(5, drawable);
                }
            } else {
                if (editItem != null) {
                    editItem.setVisibility(View.GONE);
                }
            }
        } else {
            if (editItem != null) {
                editItem.setVisibility(View.GONE);
            }
            // Search uses id 8, handled by the bar's click listener.
            if (searchItem == null) {
                Drawable drawable = Theme.createTintedDrawable(context, R.drawable.icon_information_search,
                        Theme.getColor(Theme.key_searchIcon));
                searchItem = actionBar.createMenu().addItem(8, drawable);
            } else {
                searchItem.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean hasStories() {
        return getMessagesController().getStoriesController().hasStories(userId);
    }

    private void createPopupLayout() {
        // Built once; later calls keep the existing layout and its items.
        if (popupLayout != null) {
            return;
        }
        visibleRect = new Rect();
        popupLayout = new ActionBarPopupWindow.ActionBarPopupWindowLayout(getParentActivity());
        // mutate keeps the colour filter off the drawable shared from resources.
        Drawable drawable = getParentActivity().getDrawable(R.drawable.popup_fixed_alert).mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor("actionBarDefaultSubmenuBackground"),
                PorterDuff.Mode.MULTIPLY));
        popupLayout.setBackgroundDrawable(drawable);
        popupLayout.setPadding(AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F));
        popupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // dismiss the popup when touched outside of it
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && popupWindow != null
                        && popupWindow.isShowing()) {
                    // A press outside the layout's own bounds closes the popup; the touch is not
                    // consumed.
                    v.getHitRect(visibleRect);
                    if (!visibleRect.contains((int) event.getX(), (int) event.getY())) {
                        popupWindow.dismiss();
                    }
                }
                return false;
            }
        });
        popupLayout.setDispatchKeyEventListener(new ActionBarPopupWindow.OnDispatchKeyEventListener() {
            @Override
            public void onDispatchKeyEvent(KeyEvent keyEvent) {
                // The first back key press closes the popup.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0 && popupWindow != null
                        && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    private void updateHeaderLayout() {
        int statusHeight = 0;

        if (actionBar.getOccupyStatusBar()) {
            statusHeight = AndroidUtilities.statusBarHeight;
        }

        // The bar's full height including the status bar when the bar covers it.
        final int minHeight = ActionBar.getCurrentActionBarHeight() + statusHeight;

        // The list starts below the bar, except during the transition.
        if (listView != null && !hasAvatar) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
            if (params.topMargin != minHeight) {
                params.topMargin = minHeight;
                listView.setLayoutParams(params);
            }
        }

        // Unspecified specs give the title block's natural size, which the translations below rely
        // on.
        contentLayout.measure(0, 0);

        if (avatarView != null) {
            // progress goes from 0 to 1 as headerAlpha grows to 165 dp: 82.5 dp gives 0.5.
            float progress = Math.min(1.0F, headerAlpha / AndroidUtilities.dp(165.0F));
            listView.setTopGlowOffset((int) headerAlpha);

            // Overscroll glow is off while the header lies between its resting height and the
            // gallery height.
            listView.setOverScrollMode(headerAlpha > AndroidUtilities.dp(165.0F) && headerAlpha < listView.getMeasuredWidth() - minHeight ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);

            titleTranslationY = -AndroidUtilities.dpFloat(47.0F) * progress;

            float statusOffset = actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0;
            // At density 1 with a 56 dp bar and 24 dp status bar the avatar's offset is 36 + 24 =
            // 60 at progress 1 and 24 - 165 = -141 at progress 0.
            avatarTranslationY = (ActionBar.getCurrentActionBarHeight() - AndroidUtilities.dp(20.0F)) * progress + statusOffset + AndroidUtilities.lerp(-AndroidUtilities.dp(165.0F), 0, progress);

            int start = AndroidUtilities.dp(4.0F) + AndroidUtilities.statusBarHeight;
            // the name block goes under the round avatar, which hangs below the bar
            int end = ActionBar.getCurrentActionBarHeight();
            // bottomOffset moves from 4 dp plus status bar at progress 0 to 90 dp plus the bar's
            // height at 1.
            bottomOffset = AndroidUtilities.lerp(start, AndroidUtilities.dp(90.0F) + end, progress);

            // During the transition the header height comes from alphaValue instead of the scroll.
            float value = hasAvatar ? alphaValue : headerAlpha;

            // A fully collapsed header (progress 0) uses the collapsed text colour for the about
            // line.
            if (progress == 0) {
                hintView.setTextColor(Theme.getColor(Theme.key_profileCollapsedText));
            } else {
                hintView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
            }

            if (storiesView != null) {
                // The story viewer expands from the middle of the bar.
                float x = ((FrameLayout) fragmentView).getMeasuredWidth() / 2.0F;
                float y = actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0;
                storiesView.setExpandCoords(x, false, ActionBar.getCurrentActionBarHeight() / 2.0F + y);
            }

            // Past 165 dp, or while the gallery is up, the header is in gallery mode.
            if (value > AndroidUtilities.dp(165.0F) || isAnimating) {
                // headerProgress is the fraction of the way from 165 dp to the gallery height: at
                // density 1 with width 360, minHeight 80 and value 200 it is 35 / 115, about 0.30.
                headerProgress = Math.max(0.0F, Math.min(1.0F, (value - AndroidUtilities.dp(165.0F)) / (listView.getMeasuredWidth() - minHeight - AndroidUtilities.dp(165.0F))));
                // The scale rises from 1 to about 1.43 while headerProgress goes from 0 to 0.1,
                // then stays there.
                toolbarAlpha = Math.min(1.0F, headerProgress * 10.0F) * 0.42857146F + 1.0F;

                bottomOffset += value - AndroidUtilities.dp(165.0F);

                // Release speed clamped to 1100 to 1650 dp per second becomes a factor of 1 to
                // 1.5: 1320 gives 1.2.
                float animSpeed = Math.min(AndroidUtilities.dpFloat(1650.0F), Math.max(AndroidUtilities.dpFloat(1100.0F), Math.abs(yVelocity))) / AndroidUtilities.dpFloat(1100.0F);

                // An automatic scroll, or a pull past 10 percent, switches to the gallery.
                if (isAutoScrolling || headerProgress >= 0.1F) {
                    if (!isAnimating) {
                        isAnimating = true;

                        headerAnimator.cancel();

                        // The run starts from the alpha currently shown: with it at 0.4 and speed
                        // 1.2, the duration is 0.6 * 250 / 1.2 = 125 ms.
                        float fraction = AndroidUtilities.interpolateRange(alphaRange, animFraction);
                        alphaRange[0] = fraction;
                        alphaRange[1] = 1.0F;

                        headerAnimator.setDuration((long) ((1.0F - fraction) * 250.0F / animSpeed));

                        // A one-shot listener: at start it loads the gallery's first photo into
                        // the avatar's reveal layer; at the end it clears that layer, hides the
                        // avatar, shows the gallery and turns the bar's icons white.
                        headerAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                headerAnimator.removeListener(this);
                                avatarView.clearImage();
                                avatarContainer.setVisibility(View.GONE);
                                actionsView.setVisibility(View.VISIBLE);
                                actionBar.setItemsColor(Color.WHITE, false);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                avatarView.setImage(actionsView.getImageLocation(0), null, avatarView.getImageReceiver().getDrawable());
                                actionsView.resetCurrentItem();
                            }
                        });
                        headerAnimator.start();
                    }
                    // The gallery spans the list's width and the header height plus the bar.
                    final ViewGroup.LayoutParams actionParams = actionsView.getLayoutParams();
                    actionParams.width = listView.getMeasuredWidth();
                    float actionsHeight = value + minHeight;
                    actionParams.height = (int) actionsHeight;

                    actionsView.requestLayout();

                    // While the animator runs, the title is left where it was; afterwards it sits
                    // left-aligned 16 dp in, 5 dp above the gallery's bottom.
                    if (!headerAnimator.isRunning()) {
                        float openOffset;
                        if (hasAvatar && headerHeight == 2) {
                            // During the open transition the title starts 50 dp higher and settles
                            // as animationProgress reaches 1.
                            openOffset = -(1.0F - animationProgress) * AndroidUtilities.dp(50.0F);
                        } else {
                            openOffset = 0.0F;
                        }
                        contentLayout.setGravity(Gravity.START);
                        contentTranslationX = AndroidUtilities.dpFloat(16.0F) - contentLayout.getLeft();
                        contentLayout.setTranslationX(contentTranslationX);
                        contentLayout.setTranslationY(actionsHeight - (AndroidUtilities.dp(5.0F) + contentLayout.getMeasuredHeight()) + openOffset);

                        ViewGroup.LayoutParams emptyParams = emptyView.getLayoutParams();
                        // The gradient strip is 25 dp taller than the title block and starts 20 dp
                        // above it.
                        emptyParams.height = AndroidUtilities.dp(20.0F) + (AndroidUtilities.dp(5.0F) + contentLayout.getMeasuredHeight());
                        emptyView.setTranslationY(actionsHeight - (AndroidUtilities.dp(5.0F) + contentLayout.getMeasuredHeight()) + openOffset - AndroidUtilities.dp(20.0F));
                        emptyView.setVisibility(View.VISIBLE);
                        actionBar.setBackground(createGradientBackground());

                        // Over the gallery the texts shrink (name 16, others 14) and turn white
                        // (-1).
                        collapsedNameView.setTextSize(16.0F);
                        hintView.setTextSize(14.0F);
                        cellView.getTextView().setTextSize(14.0F);
                        statusView.setTextSize(14.0F);

                        collapsedNameView.setTextColor(-1);
                        hintView.setTextColor(-1);
                        cellView.getTextView().setTextColor(-1);
                        statusView.setTextColor(-1);
                    }

                    // A pending photo opens once the header is within 60 dp of the screen width,
                    // and only while PhotoViewer is not already showing.
                    if (headerAlpha >= AndroidUtilities.displaySize.x - AndroidUtilities.dp(60.0F)
                            && !PhotoViewer.getInstance().isVisible() && photoPending) {
                        photoPending = false;
                        PhotoViewer.getInstance().setParentActivity(getParentActivity());
                        PhotoViewer.getInstance().openPhoto(chat.photo.photo_big, photoListener);
                    }
                    if (storiesView != null) {
                        storiesView.setExpandProgress(1.0F);
                    }

                } else {
                    // Below 10 percent the gallery closes back to the round avatar.
                    if (isAnimating) {
                        isAnimating = false;
                        photoPending = false;

                        headerAnimator.cancel();

                        float fraction = AndroidUtilities.interpolateRange(alphaRange, animFraction);
                        alphaRange[0] = fraction;
                        alphaRange[1] = 0.0F;
                        // Rotated to landscape the switch back is immediate.
                        if (!isLandscape)
                            headerAnimator.setDuration((long) (fraction * 250.0F / animSpeed));
                        else
                            headerAnimator.setDuration(0L);

                        // The gallery's current photo becomes the reveal layer's image, so the
                        // avatar starts from what was on screen.
                        BackupImageView imageView = actionsView.getCurrentItemView();

                        if (imageView != null) {
                            avatarView.setThumb(imageView.getImageReceiver().getDrawable());
                        }

                        // A full reveal draws the reveal layer over the round avatar until the
                        // close animation finishes.
                        avatarView.setRevealProgress(1.0F);
                        avatarContainer.setVisibility(View.VISIBLE);
                        actionsView.setVisibility(View.GONE);
                        actionBar.setItemsColor(Theme.getColor("actionBarDefaultIcon"), false);

                        headerAnimator.start();
                    }

                    if (headerAnimator == null || !headerAnimator.isRunning()) {
                        // After the animator, the title is centred horizontally at the computed
                        // bottom offset.
                        contentTranslationX = (AndroidUtilities.displaySize.x - contentLayout.getMeasuredWidth()) / 2.0F;

                        contentLayout.setTranslationX(contentTranslationX);
                        contentLayout.setTranslationY(bottomOffset);

                        avatarContainer.setScaleX(toolbarAlpha);
                        avatarContainer.setScaleY(toolbarAlpha);

                        avatarContainer.setTranslationY(avatarTranslationY);
                        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) avatarContainer.getLayoutParams();

                        if (layoutParams2.width != AndroidUtilities.dp(100.0F) || layoutParams2.height != AndroidUtilities.dp(100.0F)) {
                            layoutParams2.width = AndroidUtilities.dp(100.0F);
                            layoutParams2.height = AndroidUtilities.dp(100.0F);
                            avatarContainer.setLayoutParams(layoutParams2);
                        }
                    }
                }
            } else {
                // Below the resting height the name grows from 16 sp to 20 sp as progress goes
                // from 0 to 1.
                collapsedNameView.setTextSize(AndroidUtilities.lerp(16, 20, progress));
            }

            // During the open transition the avatar morphs toward the gallery: its radius goes
            // from 50 dp to 0, it moves up to the bar's title line, and its size grows from 100 dp
            // to the header height divided by the scale.
            if (hasAvatar && headerHeight == 2) {
                float statusOffset2 = actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0;
                float titleCenterY = ActionBar.getCurrentActionBarHeight() / 2.0F + statusOffset2 - AndroidUtilities.density * 21.0F;
                float newY = actionBar.getTranslationY() + titleCenterY;
                toolbarAlpha = animationProgress * 1.4285715F + 1.0F;
                float radius = AndroidUtilities.dpFloat(50.0F);
                avatarView.setRoundRadius((int) ((0.0F - radius) * animationProgress + radius));
                float startY = (float) Math.ceil(newY);
                avatarContainer.setTranslationY((0.0F - startY) * animationProgress + startY);
                avatarContainer.setScaleX(toolbarAlpha);
                avatarContainer.setScaleY(toolbarAlpha);

                // Icon colour blends from the theme's to white as the transition advances.
                actionBar.setItemsColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), -1, animationProgress), false);
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) avatarContainer.getLayoutParams();
                float size = AndroidUtilities.dpFloat(100.0F);
                layoutParams2.width = layoutParams2.height = (int) (((headerAlpha + minHeight)
                        / toolbarAlpha - size) * animationProgress + size);
                avatarContainer.requestLayout();
            } else if (headerAlpha <= AndroidUtilities.dp(165.0F)) {
                // The weight is 0 when headerAlpha is 165 dp and 1 when it is 0; the avatar scale
                // is lerp(0.5, 1, weight).
                toolbarAlpha = AndroidUtilities.lerp(0.5F, 1.0F, Math.max(0F, Math.min(1F, (AndroidUtilities.dp(165.0F) - headerAlpha) / AndroidUtilities.dp(165.0F))));

                // The bar gets the discovery background once the header is fully scrolled away,
                // and loses it once it comes back.
                if (headerAlpha == 0.0F && backgroundState == 0) {
                    backgroundState = 1;
                    actionBar.setBackgroundColor(Theme.getColor("discoveryBackground"));
                } else if (headerAlpha != 0.0F && backgroundState == 1) {
                    backgroundState = 0;
                    actionBar.setBackgroundColor(0);
                }
                // Above 100 dp the running animator owns the avatar; below that the scroll always
                // does.
                if (headerAnimator == null || !headerAnimator.isRunning() || headerAlpha < AndroidUtilities.dp(100.0F)) {
                    avatarContainer.setScaleX(toolbarAlpha);
                    avatarContainer.setScaleY(toolbarAlpha);
                    avatarContainer.setTranslationY((float) Math.ceil(avatarTranslationY));
                    FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) avatarContainer.getLayoutParams();
                    if (layoutParams2.width != AndroidUtilities.dp(100.0F) || layoutParams2.height != AndroidUtilities.dp(100.0F)) {
                        layoutParams2.width = AndroidUtilities.dp(100.0F);
                        layoutParams2.height = AndroidUtilities.dp(100.0F);
                        avatarContainer.setLayoutParams(layoutParams2);
                    }
                }
                // The status and emoji status fade in with progress.
                statusView.setAlpha(AndroidUtilities.lerp(0, 1, progress));
                cellView.setAlpha(AndroidUtilities.lerp(0, 1, progress));
                contentTranslationX = (AndroidUtilities.displaySize.x - contentLayout.getMeasuredWidth()) / 2.0F;
                if (headerAnimator == null || !headerAnimator.isRunning()) {
                    contentLayout.setTranslationX(contentTranslationX);
                    contentLayout.setTranslationY(bottomOffset);
                }
            }
        }
    }



    /**
     * Position of the stranger's block row, set in updateRows together with blockRow; a tap on it
     * goes to confirmBlock, and when it is -1 refreshButtons adds the more action.
     */
    private int parentId;
    private boolean hasMoreInfo;
    /**
     * Tab pages in pager order; initTabs fills them, showTabs puts the common chats page in front,
     * and ProfilePagerAdapter serves them.
     */
    private ArrayList<ViewGroup> pageViews = new ArrayList<>();

    private ActionBarMenuItem editAction;
    /**
     * Position of the add-to-group row; a tap requests chat history and opens a group picker.
     */
    private int pendingRequestId;
    private int headerHeight2;



    private int rowMore;
    private int rowShare;
    private int rowNotify;
    private int rowShortcut;
    private int rowBlock;
    private int rowDelete;
    private int rowMute;
    private int rowReport;
    private int rowVideo;
    private int rowCall;
    private int rowVoice;
    private int rowMessage;



    /**
     * Set for bots in onFragmentCreate; the block row then acts as a switch instead of asking.
     */
    private boolean isSecretChat;


    /**
     * Set by markPendingSearch; ScrollableProfileLayout's first measure then opens the gallery
     * straight away.
     */
    boolean pendingSearchOpen;

    public static BaseFragment createProfileFragment(long dialogId) {
        Bundle bundle = new Bundle();
        // The cast keeps the low 32 bits: dialog id 42 opens a user profile; -42 gives chat_id 42
        // and a BotProfileActivity.
        int lowerId = (int) dialogId;
        if (dialogId >= 0) {
            bundle.putInt("user_id", lowerId);
            return new UserProfileActivity(bundle);
        } else {
            bundle.putInt("chat_id", -lowerId);
        }
        return new BotProfileActivity(bundle);
    }

    public UserProfileActivity() {
        super();
    }


    public UserProfileActivity markPendingSearch() {
        // Without photos there is no gallery to open, so the flag stays clear.
        if (hasProfilePhotos()) {
            pendingSearchOpen = true;
        }
        return this;
    }

    private GradientDrawable createGradientBackground() {
        GradientDrawable gradient = new GradientDrawable();
        // A GradientDrawable's default orientation is top to bottom, so the theme's translucent
        // colour at the top fades to transparent.
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradient.setColors(new int[]{
                Theme.getColor("key_profile_translucent_bg"), 0});
        return gradient;
    }

    public long getUserId() {
        if (userId != 0) {
            // The int user id widens to long; 0 when unset.
            return (long) userId;
        }

        return 0;
    }

    public void setHeaderAnimating(boolean animating) {
        if (bottomMenu != null) {
            // The bottom menu expands or collapses with the given flag.
            bottomMenu.expand(animating);
        }
    }

    public void setSearchVisible(boolean visible) {
        if (bottomMenu != null && bottomMenu.getSearchView() != null) {
            bottomMenu.getSearchView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void updateHeaderAnimation(boolean animated) {
        if (bottomMenu != null) {
            // Collapses the bottom menu and leaves edit mode.
            bottomMenu.collapse(animated);
        }
        setActionMode(false);
    }

    private boolean isCurrentPageSearching() {
        View tab = getCurrentTabView();
        if (tab instanceof ScrollablePage) {
            // Anything other than a ScrollablePage, such as the common chats page, never counts as
            // searching.
            return ((ScrollablePage) tab).isSearching();
        }
        return false;
    }

    private void dispatchPageShow() {
        View tab = getCurrentTabView();
        if (tab instanceof ScrollablePage) {
            ((ScrollablePage) tab).onPageShow();
        }
    }

    private void dispatchPageHide() {
        View tab = getCurrentTabView();
        if (tab instanceof ScrollablePage) {
            ((ScrollablePage) tab).onPageHide();
        }
    }

    private void dispatchPageDestroy() {
        View tab = getCurrentTabView();
        if (tab instanceof ScrollablePage) {
            ((ScrollablePage) tab).onPageDestroy();
        }
    }

    private void dispatchSearchText(String text) {
        View tab = getCurrentTabView();
        if (tab instanceof ScrollablePage) {
            ((ScrollablePage) tab).onSearch(text);
        }
    }

    public void setCurrentUser(TLRPC.User user) {
        // Stores the user under both fields without putting it into the cache, unlike setUser.
        chat = user;
        this.user = user;
    }

    @Override
    public boolean onBackPressed() {
        // While the header animates, back returns false before anything else runs.
        if (isBackBlocked()) {
            return false;
        }
        if (tabsLayout != null && pageViews != null) {
            View tab = pageViews.get(tabsLayout.viewPager.getCurrentItem());
            if (inEditMode) {
                // Leaving edit mode does not stop the page from also handling the press.
                setActionMode(false);
            }
            // A page that handles back itself makes this return false without the base handling.
            if (tab instanceof ScrollablePage && ((ScrollablePage) tab).onBackPressed()) {
                return false;
            }
        }
        return super.onBackPressed();
    }

    public boolean isHeaderExpanded() {
        return bottomMenu != null && bottomMenu.isExpanded();
    }

    public void openMessage(MessageObject messageObject) {
        Bundle bundle = new Bundle();
        // Decodes the dialog id: -100 has lower part -100 and high part -1, giving chat_id 100 (or
        // the chat it migrated to); 7 << 32 has lower part 0 and high part 7, giving enc_id 7; a
        // high part of 1 means chat_id is the lower part.
        long chat_id = dialogId != 0 ? dialogId : userId;
        int lower_part = (int) chat_id;
        int high_id = (int) (chat_id >> 32);
        if (lower_part != 0) {
            if (high_id == 1) {
                bundle.putInt("chat_id", lower_part);
            } else {
                if (lower_part > 0) {
                    bundle.putInt("user_id", lower_part);
                } else if (lower_part < 0) {
                    TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(-lower_part);
                    if (chat != null && chat.migrated_to != null) {
                        bundle.putInt("migrated_to", lower_part);
                        lower_part = -chat.migrated_to.channel_id;
                    }
                    bundle.putInt("chat_id", -lower_part);
                }
            }
        } else {
            bundle.putInt("enc_id", high_id);
        }
        bundle.putInt("message_id", messageObject.getId());
        // The chat is opened at the message through the openChatNotification path without closing
        // the profile.
        presentFragment(FragmentFactory.newFragment(NotificationCenter.getInstance(currentAccount), NotificationCenter.openChatNotification, new Object[0], bundle), false, false);
    }

    public void setUnreadCount(int count) {
        if (bottomMenu != null) {
            bottomMenu.setCount(count);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The landscape flag and width limits must be current before the checks below.
        updateScreenSize();
        // Rotated into landscape with the gallery up, the list jumps back so its first row sits at
        // 165 dp.
        if (isLandscape && isAnimating) {
            View child = layoutManager.findViewByPosition(0);
            if (child != null) {
                listView.scrollBy(0, child.getTop() - AndroidUtilities.dp(165.0F));
            }
        }
        if (isLandscape) {
            nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (tabsLayout != null) {
            tabsLayout.updateTabMode();
        }
        // The sheet and popup were placed for the old size, so they are closed.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // A pre-draw listener is registered 100 ms later to lay the header out again once the
        // rotation's layout has settled.
        fragmentView.postDelayed(() -> {
            registerPreDrawListener();
        }, 100);
    }

    private void handleItemClick(final View view, int position) {
        if (getParentActivity() == null) {
            return;
        }
        // The friend row edits the own profile for the signed-in account and opens
        // AddContactActivity for anyone else.
        if (position == rowFriend) {
            if (getUserConfig().isCurrentUser(userId)) {
                presentFragment(new ProfileEditFragment());
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("user_id", userId);
                presentFragment(new AddContactActivity(bundle));
            }
        } else if (position == rowBlock) {
            if (chat == null) {
                return;
            }
            // The block row's action needs a ProfileInfoCell in the normal case; any other view
            // does nothing.
            if(!(view instanceof ProfileInfoCell)){
                return;
            }
            // For non-bots, unblocking is immediate and blocking asks first; bots (isSecretChat)
            // toggle at once.
            if (!isSecretChat) {
                final ProfileInfoCell manageCell = (ProfileInfoCell) view;
                // Unblocking happens at once, while blocking needs confirmation. The dialog's
                // listener checks userBlocked again when OK is pressed, not when the dialog
                // was built.
                if (userBlocked) {
                    getMessagesController().unblockUser(userId);
                    return;
                } else {
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                    builder.setTitle(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName));
                    if (!userBlocked) {
                        builder.setMessage(LocaleController.getString("AddToBlackList", org.welnovel.messenger.web.R.string.AddToBlackList));
                    }
                    builder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (!userBlocked) {
                                getMessagesController().blockUser(userId);
                            } else {
                                getMessagesController().unblockUser(userId);
                            }
                        }
                    });
                    builder.setNegativeButton(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel), null);
                    showDialog(builder.create());
                }
            } else {
                final SwitchTextCell2 secretCell = (SwitchTextCell2) view;
                if (!userBlocked) {
                    getMessagesController().blockUser(userId);
                } else {
                    getMessagesController().unblockUser(userId);
                    // Unblocking a bot also sends it "/start".
                    getSendMessagesHelper().sendMessage("/start", userId, null, null, false, null, null, null);
                }
                secretCell.setChecked(userBlocked);
            }

        }
        // A second if-chain starts here, so a block row tap handled above also reaches the final
        // else, whose showActionMenu does nothing.
        if (position == parentId) {
            confirmBlock();
        } else if (position == rowShare) {
            Bundle args = new Bundle();
            if (userId != 0) {
                // Shared media opens for the dialog id, or the user id when there is none.
                args.putLong("dialog_id", dialogId == 0 ? userId : dialogId);
            }
            presentFragment(new SharedMediaFragment(args));
        } else if (position == rowMore) {
            presentFragment(new CommonGroupsFragment(userId));
        } else if (position == encryptionKeyRow) {
            Bundle args = new Bundle();
            // The encryption key screen gets the encrypted chat id from the dialog id's upper 32
            // bits.
            args.putInt("chat_id", (int) (dialogId >> 32));
            presentFragment(new SecretChatKeyActivity(args));
        } else if (position == headerHeight2) {
            showDialog(AlertDialogHelper.createDialogBuilder(currentAccount, getParentActivity(), linkedChat).create());
        } else if (position == rowMute) {
            final SwitchTextCell2 notifCell = (SwitchTextCell2) view;
            // The switch flips before the mute request is sent.
            if (getNotificationsController().isMuted(userId)) {
                notifCell.setChecked(false);
                getMessagesController().unmuteUser(userId);
            } else {
                notifCell.setChecked(true);
                getMessagesController().muteUser(userId);
            }
        } else if (position == rowDelete) {
            if (chat == null || getParentActivity() == null) {
                return;
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            String text = ActionBarTextHelper.buildActionBarText("AreYouSureDeleteContact", org.welnovel.messenger.web.R.string.AreYouSureDeleteContact, builder, "AppName", org.welnovel.messenger.web.R.string.AppName, "OK", org.welnovel.messenger.web.R.string.OK);
            // Confirming deletes the contact and closes the profile.
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ArrayList<TLRPC.User> arrayList = new ArrayList<>();
                    arrayList.add(chat);
                    getContactsController().deleteContacts(arrayList);
                    finishFragment();
                }
            });
            builder.setNegativeButton(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel), null);
            showDialog(builder.create());
        } else if (position == rowSecret) {
            toggleSecretChat();
        } else if (position == rowVoice) {
            if (chat != null) {
                VoIPHelper.startCall(this, chat);
            }
        } else if(position == rowShortcut) {
            try {
                long did = 0;

                if (linkedChat != null) {
                    // secret chats keep their id in the upper 32 bits of the dialog id
                    did = linkedChat.id;
                    did = did << 32;
                } else if (userId != 0) {
                    did = userId;
                } else {
                    return;
                }
                boolean exsits = AndroidUtilities.shortcutExists(currentAccount, did);
                if (exsits) {
                    AndroidUtilities.removeShortcut(currentAccount, getParentActivity(), did);
                    AndroidUtilities.showToast(LocaleController.getString("CreateSortcutHasExsitsPleaseDelete", org.welnovel.messenger.web.R.string.CreateSortcutHasExsitsPleaseDelete));
                } else {
                    openDialog(did);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        } else if(position == rowMessage) {
            // Taps are ignored while the global click lock is held, and when the user is missing
            // from the cache.
            if (AndroidUtilities.clickLocked) {
                return;
            }
            if (getMessagesController().getUser(userId) == null) {
                return;
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            // A blocked user must be unblocked before the album opens.
            if(userBlocked) {
                builder.setPositiveButton(ActionBarTextHelper.buildActionBarText("AreYouSureUnblockContact", org.welnovel.messenger.web.R.string.AreYouSureUnblockContact, builder, "AppName", org.welnovel.messenger.web.R.string.AppName, "OK", org.welnovel.messenger.web.R.string.OK), (dialogInterface, i) -> {
                    onUnblockConfirmed(dialogInterface, i);
                });
                builder.setNegativeButton(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel), null);
                showDialog(builder.create());
            } else {
                ActionBarLayout layout = ((LaunchActivity) getParentActivity()).getActionBarLayout();
                // the album is already open below this profile: go back to it instead of opening another one
                if (AndroidUtilities.isTablet()) {
                    // On phones the top of the stack is this profile, so index size - 2 is the
                    // fragment under it; tablets check the top entry.
                    if (layout.fragmentsStack.get(layout.fragmentsStack.size() - 1) instanceof PersonAlbumActivity) {
                        finishFragment();
                        return;
                    }
                } else {
                    if (layout.fragmentsStack.get(layout.fragmentsStack.size() - 2) instanceof PersonAlbumActivity) {
                        finishFragment();
                        return;
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putInt("uid", userId);
                PersonAlbumActivity fragment = new PersonAlbumActivity(bundle);
                presentFragment(fragment);
            }
        } else if(position == rowNotify) {
            showNotificationOptions();
        } else if (position == pendingRequestId) {
            LottieLoadingDialog loadingDialog = new LottieLoadingDialog(getParentActivity());
            TLRPC.GetChatHistoryRequest req = new TLRPC.GetChatHistoryRequest();
            req.user_id = getMessagesController().getInputPeer(userId);
            // A user without an input peer cannot be queried, so the dialog is closed and nothing
            // is sent.
            if (req.user_id instanceof TLRPC.TL_inputPeerEmpty) {
                loadingDialog.dismiss();
                return;
            }

            // Up to 100 entries from the newest (max_id 0).
            req.limit = 100;
            req.max_id = 0;
            // The loading dialog is handed to a 150 ms timer's consumer, and a quick reply cancels
            // the timer first.
            Disposable disposable = io.reactivex.Observable.timer(150, TimeUnit.MILLISECONDS)
                    .compose(RxSchedulers.mainThread())
                    .subscribe(new ProfileDialogConsumer(this, loadingDialog), Throwable::printStackTrace);
            int ident = getConnectionsManager().sendRequest(req, (response, error) -> {
                onAdminedGroupsResponse(disposable, loadingDialog, response, error);
            });
            // The request is bound to classGuid, tying it to this fragment.
            getConnectionsManager().bindRequestToGuid(ident, classGuid);
        } else if(position == rowVideo) {
            openUserChat(false);
        } else if(position == rowCall) {
            if (chat != null) {
                VoIPHelper.startCall(this, chat);
            }
        } else if (position == rowReport) {
            // Report screen for this user, the same screen action button 8 opens.
            presentFragment(AndroidUtilities.createReportFragment(1, userId, 0));
        } else {
            showActionMenu(position);
        }
    }

    private void registerPreDrawListener() {
        if (fragmentView == null) {
            return;
        }
        if (headerPosition2 != -1 && layoutManager != null) {
            // The action buttons are reread from their row when it is laid out.
            actionButtons = (ActionButtonsLayout) layoutManager.findViewByPosition(headerPosition2);
        }
        fragmentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // A one-shot listener: at the next frame it lays the header out from the current
                // scroll, then removes itself and lets the frame draw.
                if (fragmentView != null) {
                    updateHeaderLayout();
                    checkHeaderScroll();
                    fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    private int getItemIcon(int item) {
        int icon = 0;
        // Ids are the ActionButtonsLayout action ids. Ids 0 and 7 depend on the mute and block
        // state, so updateButton rebinds them after a change; unknown ids give 0 (no icon).
        switch (item) {
            case 0:
                icon = getNotificationsController().isMuted(userId) ? org.welnovel.messenger.web.R.drawable.icon_info_unmute : org.welnovel.messenger.web.R.drawable.icon_info_mute;
                break;
            case 1:
                icon = org.welnovel.messenger.web.R.drawable.icon_info_addfriend;
                break;
            case 2:
                icon = org.welnovel.messenger.web.R.drawable.icon_info_more_namecard;
                break;
            case 3:
                icon = org.welnovel.messenger.web.R.drawable.icon_info_more;
                break;
            case 4:
                icon = org.welnovel.messenger.web.R.drawable.btn_info_send_massge_36;
                break;
            case 5:
                icon = org.welnovel.messenger.web.R.drawable.icon_info_recordcall;
                break;
            case 6:
                icon = org.welnovel.messenger.web.R.drawable.icon_info_more_privacychat;
                break;
            case 7:
                icon = userBlocked ? org.welnovel.messenger.web.R.drawable.icon_info_more_removeblacklist : org.welnovel.messenger.web.R.drawable.icon_info_more_blacklist;
                break;
            case 8:

                icon = org.welnovel.messenger.web.R.drawable.icon_info_more_report;
                break;
            case 9:
                icon = org.welnovel.messenger.web.R.drawable.icon_info_search;
                break;
            case 10:
                icon = org.welnovel.messenger.web.R.drawable.icon_info_videocall;
                break;
        }
        return icon;
    }

    private String getItemTitle(int item) {

        String title = "";
        // Same ids as getItemIcon; unknown ids give an empty title.
        switch (item) {
            case 0:
                title = LocaleController.getString("", getNotificationsController().isMuted(userId) ? org.welnovel.messenger.web.R.string.Slience : org.welnovel.messenger.web.R.string.cancelSlience);
                break;
            case 1:
                title = LocaleController.getString("Add_Contact", org.welnovel.messenger.web.R.string.Add_Contact);
                break;
            case 2:
                title = LocaleController.getString("ShareContact_v1", org.welnovel.messenger.web.R.string.ShareContact_v1);
                break;
            case 3:
                title = LocaleController.getString("More", org.welnovel.messenger.web.R.string.More);
                break;
            case 4:
                title = LocaleController.getString("SendMessages1", org.welnovel.messenger.web.R.string.SendMessages1);
                break;
            case 5:
                title = LocaleController.getString("VoiceCall", org.welnovel.messenger.web.R.string.VoiceCall);
                break;
            case 6:
                title = LocaleController.getString("IntroPrivateChat", org.welnovel.messenger.web.R.string.IntroPrivateChat);
                break;
            case 7:
                title = LocaleController.getString("", userBlocked ? org.welnovel.messenger.web.R.string.DeleteUserBlockList : org.welnovel.messenger.web.R.string.AddToBlackListRow);
                break;
            case 8:

                title = LocaleController.getString("Report", org.welnovel.messenger.web.R.string.Report);
                break;
            case 9:
                title = LocaleController.getString("Search", org.welnovel.messenger.web.R.string.Search);
                break;
            case 10:
                title = LocaleController.getString("VideoCall", org.welnovel.messenger.web.R.string.VideoCall);
                break;
        }
        return title;
    }

    @Override
    protected AnimatorSet onCustomTransitionAnimation(final boolean open, final Runnable callback) {
        // The custom transition runs only after a first measure, while enabled and while the
        // gallery is closed; otherwise null leaves the default transition.
        if (headerHeight != 0 && animationEnabled && !isAnimating) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(180);
            // A hardware layer makes the list's fade and slide cheaper for the 180 ms run.
            listView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            if (open) {
                // Opening grows the header from 0 to 90 dp as animationProgress goes from 0 to 1;
                // closing shrinks it from the current height.
                alphaValue = AndroidUtilities.dp(90);
                setAnimationProgress(0);
                ArrayList<Animator> animators = new ArrayList<>();
                // ObjectAnimator finds getAnimationProgress and setAnimationProgress by name,
                // which is why those two methods are kept with @Keep.
                animators.add(ObjectAnimator.ofFloat(this, "animationProgress", 0.0f, 1.0f));
                animatorSet.playTogether(animators);
            } else {
                alphaValue = headerAlpha;
                ArrayList<Animator> animators = new ArrayList<>();
                animators.add(ObjectAnimator.ofFloat(this, "animationProgress", 1.0f, 0.0f));
                animatorSet.playTogether(animators);
            }
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listView.setLayerType(View.LAYER_TYPE_NONE, null);
                    callback.run();
                }
            });
            animatorSet.setInterpolator(new DecelerateInterpolator());
            // Starting 50 ms later lets the new fragment's first layout happen before the
            // animation.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    animatorSet.start();
                }
            }, 50);
            return animatorSet;
        }
        return null;
    }

    @Override
    protected void onDialogDismiss(final Dialog dialog) {
        if(listView != null) {
            // Rows are redrawn after any dialog closes.
            for (int i = 0; i < listView.getChildCount(); i++) {
                listView.getChildAt(i).invalidate();
            }
        }
    }


    boolean hasPhotos;
    private int avatarRow;
    private AvatarDrawable profileInfoCell;
    private int currentPage;
    private boolean userBlocked;
    /**
     * The "ban_chat_id" argument; non-zero adds the bottom ban bar and loads this user's
     * participant record in that chat.
     */
    private int banChatId;
    private int infoHeaderRow;
    private int settingsRow;
    /**
     * A second dialog whose photos are loaded after the main dialog's photos run out.
     */
    private long mergeDialogId;
    private float avatarX;
    private float avatarY;
    private boolean listAtBottom;
    int headerOffset;
    private int emptyRow;
    private boolean isBot = false;
    /**
     * Settings builder saved through the moments controller when the profile is destroyed.
     */
    ContactManager.ContactSettings.Builder contactSettings = ContactManager.ContactSettings.newBuilder();
    /**
     * Media state per media type; only the photo entry is filled by MEDIA_DID_LOAD.
     */
    private SharedMediaData[] userPhotos = new SharedMediaData[MediaDataController2.TYPE_COUNT];
    private Rect clipRect = new Rect();

  
    public UserProfileActivity(Bundle args) {
        super(args);
    }

    /**
     * The user as the caller knows it (a recommended friend not loaded here yet): it is kept, so
     * the profile and its requests have the user (and access hash) before the full profile loads.
     */
    public UserProfileActivity setUser(TLRPC.User user) {
        chat = user;
        this.user = user;
        if (user != null && getMessagesController().getUser(user.id) == null) {
            // A user not yet cached is stored first, so later lookups by id find it.
            getMessagesController().putUser(user, true);
        }
        return this;
    }

    /** Closes the loading dialog once the history request is under way. */
    public void dismissDialog(LottieLoadingDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
  @Override
    public boolean onFragmentCreate() {
        userId = arguments.getInt("user_id", 0);
        privateBanned = arguments.getBoolean("privateBanned");
        banChatId = arguments.getInt("ban_chat_id", 0);
        mergeDialogId = arguments.getLong("mergeDialogId", 0);
        // "chat_id" is read but its value is not kept.
        arguments.getInt("chat_id", 0);
        if (userId != 0) {
            dialogId = arguments.getLong("dialog_id", 0);
            for (int a = 0; a < userPhotos.length; a++) {
                userPhotos[a] = new SharedMediaData(dialogId);
                // offsets[0] starts at Integer.MIN_VALUE when the dialog id's low 32 bits are 0
                // (dialog 7 << 32, for instance) and at Integer.MAX_VALUE otherwise.
                userPhotos[a].offsets[0] = (int) dialogId == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
            }
            // Photos count as loading until MEDIA_DID_LOAD delivers them.
            userPhotos[MediaDataController2.TYPE_PHOTO].loading = true;
            if (dialogId != 0) {
                linkedChat = getMessagesController().getEncryptedChat((int) (dialogId >> 32));
                // the secret chat's rows (encryption key) read it as currentEncryptedChat
                currentEncryptedChat = getMessagesController().getEncryptedChat((int) (dialogId >> 32));
            }
            // A user handed in through setUser or setCurrentUser wins over the cache; if neither
            // has the user, the fragment is not created.
            if (chat == null) {
                chat = getMessagesController().getUser(userId);
            }
            if (chat == null) {
                return false;
            }
            user = chat;
            hasPhotos = hasProfilePhotos();
            // isBot is true only when the profile belongs to the signed-in account.
            isBot = userId == getUserConfig().getClientUserId();
            getNotificationCenter().addObserver(this, NotificationCenter.UPDATE_INTERFACES);
            getNotificationCenter().addObserver(this, NotificationCenter.USER_UPDATED);
            getNotificationCenter().addObserver(this, NotificationCenter.ENCRYPTED_CHAT_CREATED);
            getNotificationCenter().addObserver(this, NotificationCenter.CHAT_INFO_UPDATED);
            getNotificationCenter().addObserver(this, NotificationCenter.BLOCKED_USERS_CHANGED);
            getNotificationCenter().addObserver(this, NotificationCenter.userInfoDidLoad);
            getNotificationCenter().addObserver(this, NotificationCenter.USER_CONTACT_CHANGED);

            // Message loads are observed only with a linked chat, and onFragmentDestroy removes
            // the observer under the same check.
            if (linkedChat != null) {
                getNotificationCenter().addObserver(this, NotificationCenter.MESSAGES_DID_LOAD);
            }
            userBlocked = getMessagesController().blockedUsers.contains(userId);
            momentEnabled = getMessagesController().getMainSettings().getBoolean("showUserMoment", false);
            // Bots load their bot info and flip the block row into switch mode.
            if (chat.bot) {
                isSecretChat = true;
                getMediaDataController().loadBotInfo(chat.id, true, classGuid);
            }
            getMomentsController().loadPrivacySettings(userId, this::onMomentSettingLoaded, this::onMomentSettingLoaded, UserProfileActivity::onMomentSettingError);
            // The full profile is loaded right away; its result feeds stories, buttons, tabs and
            // rows.
            refreshUserInfo();
            // classGuid tags this request. MEDIA_DID_LOAD drops any result whose guid does
            // not match it.
            getMediaDataController().loadMediaCounts(userId, MediaDataController2.TYPE_FILE, classGuid, true);
        } else {
            return false;
        }
        getNotificationCenter().addObserver(this, NotificationCenter.DIALOG_PHOTO_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.UPDATE_INTERFACES);
        getNotificationCenter().addObserver(this, NotificationCenter.PROFILE_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.CONTACTS_RESET);
        getNotificationCenter().addObserver(this, NotificationCenter.USER_DATA_RESET);
        getNotificationCenter().addObserver(this, NotificationCenter.MEDIA_DID_LOAD);
        // Rows must exist before the adapter is first asked for its count.
        updateRows();
        subscribeUserData();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.MEDIA_DID_LOAD);
        getNotificationCenter().removeObserver(this, NotificationCenter.DIALOG_PHOTO_UPDATED);
        getNotificationCenter().removeObserver(this, NotificationCenter.UPDATE_INTERFACES);
        getNotificationCenter().removeObserver(this, NotificationCenter.PROFILE_CHANGED);
        getNotificationCenter().removeObserver(this, NotificationCenter.USER_DATA_RESET);
        getNotificationCenter().removeObserver(this, NotificationCenter.CONTACTS_RESET);

        if (userId != 0) {
            getNotificationCenter().removeObserver(this, NotificationCenter.USER_UPDATED);
            getNotificationCenter().removeObserver(this, NotificationCenter.ENCRYPTED_CHAT_CREATED);
            getNotificationCenter().removeObserver(this, NotificationCenter.CHAT_INFO_UPDATED);
            getNotificationCenter().removeObserver(this, NotificationCenter.BLOCKED_USERS_CHANGED);
            getNotificationCenter().removeObserver(this, NotificationCenter.userInfoDidLoad);
            getNotificationCenter().removeObserver(this, NotificationCenter.USER_CONTACT_CHANGED);
            // A pending full-user request is cancelled, so its result arrives after the fragment
            // is gone.
            getMessagesController().cancelLoadFullUser(userId);

            if (linkedChat != null) {
                getNotificationCenter().removeObserver(this, NotificationCenter.MESSAGES_DID_LOAD);
            }
        }

        // isSecretChatPending starts true, so the recorded contact sources are forgotten unless
        // something clears the flag first.
        if (isSecretChatPending) NearbyManager.Companion.clear();

        // Settings are saved on the way out; errors are ignored.
        if (contactSettings != null) getMomentsController().saveSettings(contactSettings, this::onMomentSettingSaved, UserProfileActivity::ignoreError);
    }

    @Override
    public ActionBar createActionBar(Context context) {
        ActionBar actionBar = new ActionBar(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Touches inside the avatar's bounds fall through the bar, which lies above the
                // header, to the avatar below.
                UserProfileActivity.this.avatarView.getHitRect(clipRect);
                if (clipRect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                return super.onTouchEvent(event);
            }
        };
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setCastShadows(false);
        // The bar is not placed by the base class; createView adds it to the fragment view after
        // the header views so it draws above them.
        actionBar.setAddToContainer(false);
        actionBar.setClipChildren(true);
        // On phones the bar extends under the status bar; tablets leave it out.
        actionBar.setOccupyStatusBar(!AndroidUtilities.isTablet());
        return actionBar;
    }

    @Override
    public View createView(Context context) {
        Theme.createCommonResources(context);

        // Window size and title width limits are needed before any views are sized.
        updateScreenSize();

        // Requires the fragment stack, so it runs once the fragment is attached.
        resolveEncryptedChat();
        this.context = context;
        doneAction = true;
        // The header starts at its resting 165 dp, matching the list's top padding set below.
        headerAlpha = AndroidUtilities.dp(165);
        initActionBar();

        fragmentView = new ScrollableProfileLayout(this, context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(Theme.getColor("key_profile_bg"));
        final FrameLayout contentView = frameLayout;

        initList(context, frameLayout);
        // the popup the action buttons' overflow and the mute options show in
        createPopupLayout();

        // A ban chat adds a bottom bar that opens the admin rights dialog; the participant's
        // current banned rights are fetched first when none are loaded.
        if (banChatId != 0) {
            if (chatInfo == null) {
                TLRPC.RequestChannelParticipant request = new TLRPC.RequestChannelParticipant();
                request.channel = getMessagesController().getInputChannel(banChatId);
                request.user_id = getMessagesController().getInputUser(userId);
                getConnectionsManager().sendRequest(request, new RequestDelegate() {
                    @Override
                    public void run(final TlObject response, TLRPC.TL_error error) {
                        if (response != null) {
                            AndroidUtilities.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    chatInfo = ((TLRPC.ChannelParticipantResult) response).participant;
                                }
                            });
                        }
                    }
                });
            }

            FrameLayout banLayout = new FrameLayout(context) {

                @Override
                protected void onDraw(Canvas canvas) {
                    // Draws the theme shadow line across the top, then fills the rest with the
                    // background paint.
                    int lineHeight = Theme.shadowDrawable.getIntrinsicHeight();
                    Theme.shadowDrawable.setBounds(0, 0, getMeasuredWidth(), lineHeight);
                    Theme.shadowDrawable.draw(canvas);
                    canvas.drawRect(0, lineHeight, getMeasuredWidth(), getMeasuredHeight(), Theme.backgroundPaint);
                }
            };
            banLayout.setWillNotDraw(false);
            frameLayout.addView(banLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 51, Gravity.BOTTOM | Gravity.LEFT));
            banLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdminRightsDialog rightsDialog = new AdminRightsDialog(userId, banChatId, null, chatInfo != null ? chatInfo.banned_rights : null, 1, true);
                    rightsDialog.setDelegate(new AdminRightsDialog.RightsCallback() {
                        @Override
                        public void onRightsChanged(int uid, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned, String rank) {
                            // A change of rights reloads the full profile.
                            loadUserFull();
                        }
                    });
                    presentFragment(rightsDialog);
                }
            });

            TextView textView = new TextView(context);
            textView.setTextColor(Theme.getColor("windowBackgroundWhiteRedText"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            textView.setText(LocaleController.getString("BanFromTheGroup", org.welnovel.messenger.web.R.string.BanFromTheGroup));
            banLayout.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 1, 0, 0));

            // With the 51 dp ban bar, the list starts 90 dp down and keeps 48 dp clear at the
            // bottom.
            listView.setPadding(0, AndroidUtilities.dp(90), 0, AndroidUtilities.dp(48));
            listView.setBottomGlowOffset(AndroidUtilities.dp(48));
        } else {
            // Otherwise the list starts 165 dp down, the resting header height.
            listView.setPadding(0, AndroidUtilities.dp(165), 0, 0);
        }

        // the header's back fill, which the scroll and the transition recolour
        frameLayout.addView(bottomShadow = new ProfileDividerView(context));
        // The overlay is added after the header background and before the avatar.
        initHeaderOverlay(context, frameLayout);

        // initHeaderView passes listView to the gallery, so the list must exist first.
        initHeaderView(context, frameLayout);

        contentView.addView(actionBar);
        contentView.addView(storiesView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        initTitleViews(context, frameLayout);
        // Runs before initHeaderAnimator; with headerAlpha at 165 dp and nothing animating, only
        // branches that allow a null animator are taken.
        updateHeaderLayout();

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With the tabs pinned to the top and the page searching, the search item replaces
                // edit; otherwise search closes.
                if (tabsLayout != null && tabsLayout.getTop() <= 0 && isCurrentPageSearching()) {
                    updateSearchAndEditActions(true);
                } else if (tabsLayout != null) {
                    updateSearchAndEditActions(false);
                    hideSearchView();
                }
                listAtBottom = !listView.canScrollVertically(1);
                checkHeaderScroll();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Dragging hides the keyboard.
                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                }
                // The avatar tap's automatic scroll ends once the list stops settling.
                if (isAutoScrolling && newState != RecyclerView.SCROLL_STATE_SETTLING) {
                    isAutoScrolling = false;
                }
            }
        });

        initHeaderAnimator();
        initBottomMenu(frameLayout);
        if (tabsLayout != null) {
            tabsLayout.updateTabMode();
        }

        // The snack bar is added last, so it draws above everything else.
        snackView = new SnackView(context);
        contentView.addView(snackView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));

        return fragmentView;
    }

    public void setActionMode(boolean enabled) {
        inEditMode = enabled;
        // With an edit action present, entering edit mode shows a Cancel item with id 5 (theme
        // colour without photos, white with them) and hides the edit action; leaving reverses
        // that.
        if (editAction != null) {
            if (enabled) {
                if (searchItem == null) {
                    searchItem = actionBar.createMenu().addItem(5, LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel));
                    searchItem.textView.setTextColor(!hasProfilePhotos() ? Theme.getColor("actionBarDefaultIcon") : 0xffffffff);
                } else {
                    searchItem.setVisibility(View.VISIBLE);
                }
                editAction.setVisibility(View.GONE);
            } else {
                editAction.setVisibility(View.VISIBLE);
                if (searchItem != null) {
                    searchItem.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TLRPC.User user = getMessagesController().getUser(userId);
        // Nothing happens when the user is gone or the fragment is detached.
        if (user == null || getParentActivity() == null) {
            return;
        }
        // Request 101 (microphone) starts a voice call when granted; 102 needs camera and
        // microphone for a video call, and a denial shows an alert for the camera first, then the
        // microphone.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                VoIPHelper.startCall(currentAccount, user, getParentActivity(), getMessagesController().getUserFull(user.id), 1);
            } else {
                VoIPHelper.showMicrophonePermissionAlert(getParentActivity(), null);
            }
        } else if (requestCode == 102) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                VoIPHelper.startCall(currentAccount, user, getParentActivity(), getMessagesController().getUserFull(user.id), 2);
            } else if (getParentActivity().checkCallingOrSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                VoIPHelper.showCameraPermissionAlert(getParentActivity(), null);
            } else if (getParentActivity().checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                VoIPHelper.showMicrophonePermissionAlert(getParentActivity(), null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pan mode keeps the layout from resizing when the keyboard opens.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        updateScreenSize();

        if (tabsLayout != null) tabsLayout.updateTabMode();

        // Texts are refreshed, then the header is laid out again at the next frame.
        updateProfileData();
        registerPreDrawListener();
    }

    @Override
    public void onTransitionStart(boolean isOpen, boolean backward) {
        if (!backward) {
            // A forward transition with the custom animation gives the header back to the scroll
            // until it ends.
            if (headerHeight != 0 && animationEnabled) {
                hasAvatar = false;
                if (hasMore) {
                    updateSearchAndEditActions(false);
                }
            }
        }
        // Notifications are held back while the transition runs.
        getNotificationCenter().setAnimationFinished(false);
    }

    @Override
    public void onTransitionEnd(boolean isOpen, boolean backward) {
        if (!backward && headerHeight != 0 && animationEnabled && !isAnimating) {
            hasAvatar = true;
        }
        // Only these three notifications pass while the transition is finishing.
        getNotificationCenter().setAllowedNotifications(new int[]{NotificationCenter.SETTINGS_CHANGED, NotificationCenter.PROFILE_CHANGED, NotificationCenter.DIALOG_PHOTO_UPDATED});
        getNotificationCenter().setAnimationFinished(true);
    }

    @Keep
    public float getAnimationProgress() {
        return animationProgress;
    }

    @Keep
    public void setAnimationProgress(float value) {
        animationProgress = value;
        // The list fades in and slides in from 48 dp as value goes from 0 to 1.
        listView.setAlpha(value);
        listView.setTranslationX(AndroidUtilities.dp(48) - AndroidUtilities.dp(48) * value);

        int color = Theme.getColor("profile_userinfo");
        int actionBarColor = Theme.getColor("actionBarDefault");

        int r = Color.red(actionBarColor);
        int g = Color.green(actionBarColor);
        int b = Color.blue(actionBarColor);

        int r2 = Color.red(color);
        int g2 = Color.green(color);
        int b2 = Color.blue(color);

        // The header band's colour moves from the bar colour to the profile colour: red 0 to 200
        // at value 0.5 gives 100.
        int dr = (int) ((r2 - r) * value);
        int dg = (int) ((g2 - g) * value);
        int db = (int) ((b2 - b) * value);

        bottomShadow.setBackgroundColor(Color.rgb(r + dr, g + dg, b + db));

        // Opening with alphaValue 90 dp, value 0.5 gives a 45 dp header.
        headerAlpha = (int) (alphaValue * value);

        int bgColor2 = AvatarDrawable.getColorForId(userId);
        int bgColor3 = AvatarDrawable.getColorForId(userId);
        if (bgColor2 != bgColor3) {
            r2 = Color.red(bgColor2);
            g2 = Color.green(bgColor2);
            b2 = Color.blue(bgColor2);

            r = Color.red(bgColor3);
            g = Color.green(bgColor3);
            b = Color.blue(bgColor3);

            dr = (int) ((r2 - r) * value);
            dg = (int) ((g2 - g) * value);
            db = (int) ((b2 - b) * value);
            r += dr;
            g += dg;
            b += db;
            profileInfoCell.setColor(Color.rgb(r, g, b));
            avatarView.invalidate();
        }

        // The header is laid out again for the new height.
        updateHeaderLayout();
    }

    public void forwardDialogs(ArrayList<Long> dids, int openType) {
        TLRPC.User user = getMessagesController().getUser(userId);
        LottieLoadingDialog lottieLoadingDialog = new LottieLoadingDialog(getParentActivity());
        // The loading dialog is shown and closed in the same call.
        showDialog(lottieLoadingDialog);
        // openType 0 shares the contact card and 1 shares a username link, or the contact card
        // when there is no username. Any other value sends nothing.
        if (openType == 0 || (openType == 1 && TextUtils.isEmpty(user.username))) {
            for (long did : dids) {
                getSendMessagesHelper().sendContact(user, did, null, null, null);
            }
        } else if (openType == 1) {
            getMessagesController();
            String userLink = "https://" + MessagesController.linkPrefix + "/" + user.username;
            for (long did : dids) {
                getSendMessagesHelper().sendMessage(userLink, did, null, null, false, null, null, null);
            }
        }
        lottieLoadingDialog.dismiss();
    }

    @Override
    public void didReceivedNotification(int id, int account, final Object... args) {
        if (id == NotificationCenter.UPDATE_INTERFACES) {
            // The cached user is reloaded on every interface update.
            chat = getMessagesController().getUser(userId);
            int mask = (Integer) args[0];
            if (userId != 0) {
                // Any of the three lowest mask bits rebuilds the texts and rows; bit 0x400
                // refreshes the texts and rebinds avatarRow only.
                if ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0) {
                    updateProfileData();
                    updateRows();
                    adapter.notifyDataSetChanged();
                }
                if ((mask & 0x400) != 0) {
                    updateProfileData();
                    if (adapter != null) {
                        adapter.notifyItemChanged(avatarRow);
                    }
                }
            }
        } else if (id == NotificationCenter.userInfoDidLoad) {
            // args[0] is the user id and args[1] the full info; info for other users is ignored.
            if ((Integer) args[0] == userId && args.length > 1 && args[1] instanceof ApiTypes.UserFullInfo) {
                userFullInfo = (ApiTypes.UserFullInfo) args[1];

                updateRows();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.USER_UPDATED) {
            chat = getMessagesController().getUser(userId);
            // A user update reloads the full profile.
            refreshUserInfo();
        } else if (id == NotificationCenter.DIALOG_PHOTO_UPDATED) {
            long did = (Long) args[0];
            // without a dialog id the photo update is matched against the user id
            long currentDialogId = dialogId;
            // Without a dialog id the photo update is matched against the user id.
            if (currentDialogId == 0 && userId != 0) {
                currentDialogId = userId;
            }
            if (did == currentDialogId) {
                if (listView != null) {
                    int count = listView.getChildCount();

                    for (int a = 0; a < count; a++) {
                        View child = listView.getChildAt(a);
                        RecyclerListView.ListHolder holder = (RecyclerListView.ListHolder) listView.getChildViewHolder(child);
                        int type = holder.getAdapterPosition();
                        // Only the shared media row is rebound, and the search stops at the first
                        // match.
                        if (type == rowShare) {
                            adapter.onBindViewHolder(holder, rowShare);
                            return;
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.ENCRYPTED_CHAT_CREATED) {
            if (hasChatSettings) {
                // Opening the created encrypted chat is posted to the UI thread, and only when
                // this profile started it (hasChatSettings, set on its confirm).
                AndroidUtilities.runOnUIThread(() -> openEncryptedChat(args));
            }
        } else if (id == NotificationCenter.CHAT_INFO_UPDATED) {
            TLRPC.ChatParticipant info = (TLRPC.ChatParticipant) args[0];
            // A chat update counts only for the linked chat, whose record it replaces.
            if (linkedChat != null && info.id == linkedChat.id) {
                linkedChat = info;
                updateRows();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.BLOCKED_USERS_CHANGED) {
            userBlocked = getMessagesController().blockedUsers.contains(userId);
            // the header's buttons are bound with the list's first layout (as onDataSetChanged reads them)
            if (actionButtons != null)
                actionButtons.updateButton(7);
            // The rows are rebuilt and every row rebound, so labels that depend on userBlocked
            // change.
            updateRows();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.PROFILE_CHANGED) {
            loadUserFull();
        } else if (id == NotificationCenter.USER_CONTACT_CHANGED) {
            int uid = (Integer) args[0];
            if (uid == userId) {
                chat = getMessagesController().getUser(userId);
                // During the transition, hasMore makes the next forward transition refresh the
                // edit item.
                if (hasAvatar) {
                    hasMore = true;
                }
                updateRows();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.MESSAGES_DID_LOAD) {
            long did = (Long) args[0];
            if (did == dialogId) {
                ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[1];
                for (int i = 0; i < arr.size(); i++) {
                    MessageObject messageObject = arr.get(i);
                    if (linkedChat != null) {
                        TLRPC.MessageAction action = messageObject.messageOwner.action;
                        // Only encrypted layer-change actions in the linked dialog trigger a
                        // rebind.
                        if (action instanceof TLRPC.EncryptedChatAction && action.encryptedAction instanceof TLRPC.NotifyLayerChange) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.USER_DATA_RESET) {
            if (chat != null) {
                // The user is reloaded only when one was already set.
                chat = getMessagesController().getUser(userId);
            }
            updateProfileData();
        } else if (id == NotificationCenter.CONTACTS_RESET) {
            updateProfileData();
            adapter.notifyDataSetChanged();
        } else if (id == NotificationCenter.MEDIA_DID_LOAD) {
            long uid = (Long) args[0];
            // args: 0 dialog id, 1 total count, 2 messages, 3 guid, 4 media type, 5 end reached.
            // Only photo results for this fragment's guid are handled.
            int guid = (Integer) args[3];
            if (guid == classGuid) {
                int type = (int) args[4];
                if (type == MediaDataController2.TYPE_PHOTO) {
                    userPhotos[type].loading = false;
                    userPhotos[type].totalCount = (Integer) args[1];
                    ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[2];
                    boolean userOrChatFinal = (int) dialogId == 0;
                    // Index 0 tracks the main dialog and 1 the merged one; once the main dialog's
                    // end is reached and a merge dialog is set, the next 50 photos load from it.
                    int currenLoadingIndex = uid == dialogId ? 0 : 1;
                    for (int a = 0; a < arr.size(); a++) {
                        MessageObject messageObject = arr.get(a);
                        userPhotos[type].addMessage(messageObject, false, userOrChatFinal);
                    }
                    userPhotos[type].endReached[currenLoadingIndex] = (Boolean) args[5];
                    if (currenLoadingIndex == 0 && userPhotos[type].endReached[currenLoadingIndex] && mergeDialogId != 0) {
                        userPhotos[type].loading = true;
                        getMediaDataController().loadMedia(mergeDialogId, 50, userPhotos[type].offsets[1], type, true, classGuid);
                    }
                }
            }
        }
    }



    /**
     * Raw screen x and y of the last press on the username row.
     */
    private float headerProgressStart;
    private float headerProgressEnd;


    private int rowPhone;
    private int rowSource;
    private int rowBotSquare;
    private int messageLifetimeRow;
    private int actionButtonsRow;
    /**
     * True while the tab pager row is attached; the nested scroll container ignores scrolls
     * otherwise.
     */
    private boolean headerScrollEnabled;



    private int section1;


    /**
     * Height of the last empty row; other empty rows are 13 dp.
     */
    private int lastItemPadding = AndroidUtilities.dp(7);

    class ProfileAdapter extends RecyclerListView.SelectionAdapter {


        ProfileAdapter(Context context) {
            this.context = context;
            // notifyDataSetChanged cannot be overridden, so this observer runs onDataSetChanged
            // after every call.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    onDataSetChanged();
                }
            });
        }

        private RecyclerView.LayoutParams createLayoutParams(int height) {
            // Full width, 16 dp side margins and 6 dp below each card.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, height);
            params.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(6));
            return params;
        }


        private Context context;

        /**
         * False for the first album bind and true after it, passed to bindAlbums.
         */
        private boolean enabled = false;

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // Only these rows react to taps; nickname, shadow and empty rows are not enabled, and
            // nothing is when userId is 0.
            return userId != 0 && (position == rowFriend || position == rowPhone || position == rowSecret
                    || position == pendingRequestId || position == rowBotSquare
                    || position == rowMessage || position == rowBlock
                    || position == rowReport || position == rowMore
                    || rowShare == position || position == rowMute
                    || position == parentId || position == rowShortcut
                    || position == messageLifetimeRow || position == encryptionKeyRow
                    || position == rowDelete || position == rowNotify
                    || position == rowVoice || position == rowVideo);
        }

        @Override
        public int getItemViewType(int position) {

            // Type 1 rows are ProfileInfoCell cards; the moments row is the album (type 2) except
            // on tablets where it is empty (0); call rows are type 3, tabs 4, the portrait filler
            // 5, the buttons 10, and anything else an empty cell (0).
            if (position == rowFriend
                    || position == rowPhone
                    || position == rowSecret
                    || position == pendingRequestId
                    || position == rowBotSquare
                    || position == rowSource
                    || position == rowMore
                    || rowShare == position
                    || position == rowMute
                    || position == parentId
                    || position == rowShortcut
                    || position == messageLifetimeRow
                    || position == encryptionKeyRow  || position == rowNotify
                    || position == rowDelete  || position == rowReport
                    || position == rowBlock || position == usernameInfoRow) {
                return 1;
            }else if(position == rowMessage) {
                return AndroidUtilities.isTablet() ? 0 : 2;
            } else if (position == rowVoice || position == rowVideo) {
                return 3;
            }else if (position == headerPosition) {
                return 4;
            }else if (position == headerPosition2 && !isLandscape) {
                return 5;
            }else if(position == actionButtonsRow){
                return 10;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return selectionMode;
        }


        /** Run on every notifyDataSetChanged (that method is final, so an observer hears it). */
        private void onDataSetChanged() {
            if(actionButtons!=null)
                actionButtons.refreshButtons();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The user is read from the cache on every bind.
            final TLRPC.User user = getMessagesController().getUser(userId);
            switch (holder.getItemViewType()) {
                case 0:
                    // The last row (selectionMode - 1) gets the 7 dp bottom padding.
                    if (position == (selectionMode - 1)) {
                        EmptyCell emptyCell = (EmptyCell) holder.itemView;
                        emptyCell.setHeight(lastItemPadding);
                    } else {
                        EmptyCell emptyCell = (EmptyCell) holder.itemView;
                        emptyCell.setHeight(AndroidUtilities.dp(13));
                    }
                    break;
                case 1: {
                    ProfileInfoCell infoCell = (ProfileInfoCell) holder.itemView;
                    // Holders are reused, so each bind clears the previous row's views and check
                    // state.
                    infoCell.resetViews();
                    infoCell.setChecked(false);
                    if (position == rowFriend) {
                        infoCell.setLabelText(LocaleController.getString("EditNote", R.string.EditNote));
                    }else if (position == rowPhone) {
                        String text = "";
                        if (UserObjectUtils.hasValidPhone(user)) {
                            // The number is stripped of formatting and formatted again with a
                            // leading "+".
                            text = PhoneFormat.getInstance().strip("+" + user.phone);
                            text = PhoneFormat.getInstance().format(text);

                        }
                        infoCell.setLabelAndContent(LocaleController.getString("MyPhoneNum", R.string.MyPhoneNum), text);

                    } else if (position == rowSource) {
                        String location = DistanceFormatter.Companion.getSourceInfo(userDetail).getFirst();
                        infoCell.setLabelAndContent(LocaleController.getString("emptySource", R.string.emptySource), location);
                    } else if (position == rowSecret) {
                        String text = "-";
                        if (user != null && !TextUtils.isEmpty(user.username)) {
                            text = "@" + user.username;
                        }
                        // Handles longer than 32 characters are cut: a 40-character handle shows
                        // its first 32 characters and "...".
                        if (text.length() > 32) {
                            text = text.substring(0, 32) + "...";
                        }
                        infoCell.setLabelAndContent(LocaleController.getString("Username", R.string.Username), text);
                        // The listener records the press position and returns false, so taps and
                        // long presses still work.
                        infoCell.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if(event.getAction() == MotionEvent.ACTION_DOWN){
                                    headerProgressStart = event.getRawX();
                                    headerProgressEnd = event.getRawY();
                                }
                                return false;
                            }

                        });
                    } else if (position == pendingRequestId) {
                        infoCell.setLabelText(LocaleController.getString("addToGroup", R.string.addToGroup));
                    } else if (position == rowBotSquare) {
                        BotSquareData botSquareData = BotSquareManager.getBotInfo(classGuid, currentAccount).getBotData(userId);
                        infoCell.setLabelText(botSquareData!=null?botSquareData.getAbout():null);
                    }else if (position == rowMore) {
                        TLRPC.UserFull full = getMessagesController().getUserFull(userId);
                        // Shows 0 until the full user with its common chat count is cached.
                        infoCell.setLabelAndContent(
                                LocaleController.getString("GroupsInCommon", R.string.GroupsInCommon),
                                String.format("%d", full != null ? full.common_chats_count : 0));
                    }else if (rowShare == position) {
                        infoCell.setLabelText(LocaleController.getString("SharedMedia", R.string.SharedMedia));
                    } else if (position == parentId) {
                        // Label text and icon both follow userBlocked: one pair adds the user to the
                        // blacklist, the other removes them.
                        infoCell.setLabelWithSpannable(LocaleController.getString(!userBlocked?"AddToBlackListRow":"DeleteUserBlockList", !userBlocked?R.string.AddToBlackListRow:R.string.DeleteUserBlockList),
                           !userBlocked? R.drawable.icon_info_addblacklist : R.drawable.icon_info_removeblacklist, Theme.getColor("key_profile_label_red"));
                    } else if (position == rowNotify) {
                        String text = LocaleController.getString("AddFriends", R.string.AddFriends);
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                        String status = "";
                        if (isFriendRequested) {
                            status = "\t\t\t(" + LocaleController.getString("requestsSent", R.string.requestsSent) + ")";
                            spannableStringBuilder.append(status);
                        }
                        // The colour span covers only the suffix; without one it is an empty span
                        // at the end.
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Theme.getColor(Theme.key_profile_label_chat)),
                                spannableStringBuilder.length() - status.length(),
                                spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        infoCell.setLabelWithSpannable(spannableStringBuilder, R.drawable.icon_info_addfriend,Theme.getColor("key_profile_label_text"));
                    } else if (position == rowShortcut) {
                        infoCell.setLabelText(LocaleController.getString("AddToBMainPage", R.string.AddToBMainPage));
                    }  else if (position == rowMute) {
                        if (dialogId != 0) {
                            long notifyDialogId = dialogId;
                        } else if (userId != 0) {
                            int notifyUserId = userId;
                        }
                        infoCell.setLabelText(LocaleController.getString("ProfileMessageNotifications", R.string.ProfileMessageNotifications));
                    } else if (position == messageLifetimeRow) {
                        int ttl = getMessagesController().getEncryptedChat((int) (dialogId >> 32)).ttl;
                        if (ttl == 0) {
                            LocaleController.getString("ShortMessageLifetimeForever", R.string.ShortMessageLifetimeForever);
                        } else {
                            LocaleController.formatTtl(ttl);
                        }
                        infoCell.setLabelText(LocaleController.getString("MessageLifetime", R.string.MessageLifetime));
                    } else if (position == encryptionKeyRow) {
                        EncryptionKeyDrawable keyDrawable = new EncryptionKeyDrawable();
                        keyDrawable.setChat(getMessagesController().getEncryptedChat((int) (dialogId >> 32)));
                        infoCell.setLabelWithIcon(LocaleController.getString("EncryptionKey", R.string.EncryptionKey), null, keyDrawable);
                    } else if (position == rowReport) {
                        infoCell.setLabelText(LocaleController.getString("StartEncryptedChat", R.string.StartEncryptedChat));
                    } else if (position == rowBlock) {
                        infoCell.setLabelText(LocaleController.getString("ShareContact_v1", R.string.ShareContact_v1));
                    } else if (position == usernameInfoRow) {
                        infoCell.setLabelAndContent(LocaleController.getString("NickName", R.string.NickName),UserObjectUtils.formatNameInfo(userDetail.userNameInfo));
                    }

                }
                break;
                case 2://相册
                    LargeAlbumGridCell textCell = (LargeAlbumGridCell) holder.itemView;
                    // The album cell gets the moments title, the user id and the flag, which
                    // becomes true after this first bind.
                    textCell.bindAlbums(LocaleController.getString("MomentsNew", R.string.MomentsNew),userId,enabled);
                    enabled = true;
                    break;
                case 3:
                    ActionRowView rowView = (ActionRowView) holder.itemView;
                    if (position == rowNotify) {
                        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.icon_info_add_contact);
                        Theme.setDrawableColor(drawable, Theme.getColor("actionBarDefaultIcon"));
                        rowView.setIconText( drawable, LocaleController.getString("Add_Contact", R.string.Add_Contact));
                    }  else if (position == rowVoice) {
                        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.icon_info_send_message);
                        Theme.setDrawableColor(drawable, Theme.getColor("actionBarDefaultIcon"));
                        rowView.setIconText( drawable, LocaleController.getString("profileSendMessage", R.string.profileSendMessage));
                    } else if (position == rowVideo) {
                        Drawable drawable = ContextCompat.getDrawable(context,R.drawable.icon_info_voice_video_call);
                        Theme.setDrawableColor(drawable, Theme.getColor("actionBarDefaultIcon"));
                        rowView.setIconText( drawable, LocaleController.getString("profileVoiceCall", R.string.profileVoiceCall));
                    }
                    break;
                case 6:

                    ExpandableTextCell textCell1 = (ExpandableTextCell) holder.itemView;
                    textCell1.setTitle(LocaleController.getString("",R.string.Signature));
                    TLRPC.UserFull userFull = getMessagesController().getUserFull(chat.id);
                    if (userFull != null) textCell1.setContent(userFull.about);
                    break;
                case 7:
                    TextLabelCell textLabelCell = (TextLabelCell) holder.itemView;
                    textLabelCell.reset().setArrowVisible(false);
                    break;
                case 10:
                    // The live buttons row is remembered here and rebuilt on every bind.
                    actionButtons = (ActionButtonsLayout) holder.itemView;
                    actionButtons.refreshButtons();
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            switch (viewType) {
                case 1:
                    view = new ProfileInfoCell(context);
                    view.setLayoutParams(createLayoutParams(AndroidUtilities.dp(50)));
                    break;
                case 2:// 相册view
                    view = new LargeAlbumGridCell(context);
                    view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10), Theme.getColor("key_profile_container_bg")));
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                    params.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(6));
                    view.setLayoutParams(params);
                    break;
                case 3:
                    view = new ActionRowView(context);
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(AndroidUtilities.scaleSize(98))));
                    break;
                case 4:
                    // The tab pager is created once and reused; it is removed from its old parent
                    // before a new holder takes it.
                    if(tabsLayout == null){
                        tabsLayout = new ProfileTabsLayout(context);
                        tabsLayout.initTabs(context);
                    }
                    if (tabsLayout.getParent() != null)
                        ((ViewGroup) tabsLayout.getParent()).removeView(tabsLayout);
                    view = tabsLayout;
                    break;
                case 5:
                    view = new View(context);
                    // Filler height: screen height minus the bar, the 165 dp header, a scaled 170
                    // dp and 10 dp.
                    float height = AndroidUtilities.getDisplayMetrics(getParentActivity()).heightPixels -
                            ActionBar.getCurrentActionBarHeight() - AndroidUtilities.dp(165) -
                            AndroidUtilities.dp(AndroidUtilities.scaleSize(170))-AndroidUtilities.dp(10);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) height));

                    break;
                case 6:
                    ExpandableTextCell textCell1 = new ExpandableTextCell(context);
                    view = textCell1;
                    textCell1.setCanExpand(true);
                    textCell1.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaleSize(30));
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 7:
                    view = new TextLabelCell(context);
                    view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 0://空的
                    view = new EmptyCell(context);
                    view.setBackgroundColor(Theme.getColor("key_profile_bg"));
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(12)));
                    break;
                case 10:
                    view = new ActionButtonsLayout(context);
                    view.setLayoutParams(createLayoutParams(AndroidUtilities.dp(58)));
                    break;
                default:
                    view = new View(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerListView.ListHolder(view);
        }


        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            // Nested scrolling into the tabs is allowed only while their row is on screen.
            if (holder.itemView == tabsLayout) {
                headerScrollEnabled = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (holder.itemView == tabsLayout) {
                headerScrollEnabled = false;
            }
        }

        class ActionRowView extends FrameLayout {
            TextView titleView;
            public ActionRowView(Context context) {
                super(context);
                titleView = new TextView(ProfileAdapter.this.context);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(Theme.getColor("actionBarDefaultIcon"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,AndroidUtilities.scaleSize(30));
                addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
                View line = new View(context);
                line.setBackgroundColor(Theme.getColor("key_global_divider"));
                addView(line, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM));
            }

            public void setIconText(Drawable icon,String text) {
                // Empty text leaves the current title; a non-null icon goes to the left with 10 dp
                // padding.
                if(text !=null && !TextUtils.isEmpty(text))
                    titleView.setText(text);
                if(icon != null){
                    titleView.setCompoundDrawablePadding(AndroidUtilities.dp(10));
                    icon.setBounds(0,0,icon.getIntrinsicWidth(),icon.getIntrinsicHeight());
                    titleView.setCompoundDrawables(icon,null,null,null);
                }
            }


            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (titleView != null) {
                    int x;
                    int y;
                    if (!LocaleController.getCurrentLanguageName().equals("English")) {
                        x = ActionBarLayout2.computeSize(90, getMeasuredWidth(), 2);
                    } else {
                        x = ActionBarLayout2.computeSize(132, getMeasuredWidth(), 2);
                    }
                     // The title is centred vertically; its left edge comes from
                     // ActionBarLayout2.computeSize with 90 for most languages and 132 for
                     // English.
                     y = (getMeasuredHeight()-titleView.getMeasuredHeight())/2;
					int y1 =getMeasuredHeight();
                    int y2 = (y1+titleView.getMeasuredHeight())/2;
                    titleView.layout(x , y, x-l+ r , y2);
                }
            }
        }
    }



	private ProfileChatsView actionButtons2;
	private ProfileGroupView groupView;
	private boolean hasMediaTab;
	private int selectedTab;


	private boolean infoLoaded;
	boolean layoutReady;
	int extraHeight;

	class ProfileTabsLayout extends LinearLayout {
		private ProfilePagerAdapter pagerAdapter;
		/**
		 * Index 0 titles the common chats page, indexes 1 to 7 the following pages.
		 */
		private final String[] tabTitles = {
				LocaleController.getString("", R.string.Group),
				LocaleController.getString("Story", R.string.Story),
				LocaleController.getString("MediaVideo", R.string.MediaVideo),
				LocaleController.getString("MediaPhoto", R.string.MediaPhoto),
				LocaleController.getString("MediaDocument", R.string.MediaDocument),
				LocaleController.getString("MediaMusic", R.string.MediaMusic),
				LocaleController.getString("MediaAudio", R.string.MediaAudio),
				LocaleController.getString("MediaLink", R.string.MediaLink)
		};
		private ViewPager viewPager;
		private TabLayout tabLayout;

		public ProfileTabsLayout(@NonNull Context context) {
			super(context);
			// The inflated layout supplies the pager, the tab strip and a divider.
			View layout = LayoutInflater.from(context).inflate(R.layout.layout_groupinfo_bottom, this, false);
			viewPager = layout.findViewById(R.id.group_viewpager);
			tabLayout = layout.findViewById(R.id.group_tablayout);
			layout.findViewById(R.id.divider).setBackgroundColor(Theme.getColor("key_profile_divider"));
			setBackgroundColor(Theme.getColor("key_profile_container_bg"));

			addView(layout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		// Puts the common chats page in front once it has content.
		private void showTabs() {
			if (pageViews.contains(actionButtons2)) {
				return;
			}
			// The page goes in front and the adapter is set again, so the pager rereads the page
			// count.
			pageViews.add(0, actionButtons2);
			viewPager.setAdapter(pagerAdapter);
			tabLayout.removeAllTabs();
			// Adds eight tabs, one a page, titled from tabTitles[0] to tabTitles[7].
			for (int i = 0; i < 8; i++) {
				TabLayout.Tab tab = tabLayout.newTab();
				tab.setText(tabTitles[i]);
				tabLayout.addTab(tab);
			}
		}

		private View createTabView(String title) {
			TextView textView = new TextView(getContext());
			textView.setText(title);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Theme.getColor("key_group_tab_textNormal"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(26));
			textView.setBackgroundColor(0xFFFF0000);
			return textView;
		}

		private void resetTabs() {
			tabLayout.removeAllTabs();
			// Titles are read one slot ahead. A normal user gets seven tabs titled tabTitles[1..7];
			// a service user starts at i = 1 and gets six tabs titled tabTitles[2..7]. Once
			// showTabs has put the common chats page in front, i starts at -1 for its tab, as there.
			for (int i = pageViews.contains(actionButtons2) ? -1 : UserObjectUtils.isServiceUser(chat) ? 1 : 0; i < 7; i++) {
				TabLayout.Tab tab = tabLayout.newTab();
				tab.setText(tabTitles[i + 1]);
				tabLayout.addTab(tab);
			}
		}

		public RecyclerView getCurrentRecyclerView() {
			// Returns the current page's list so nested scrolling can move it; pages other than
			// ScrollablePage and ProfileGroupView use the common chats list.
			int currentItem = viewPager.getCurrentItem();
			ViewGroup page = pageViews.get(currentItem);
			if (page instanceof ScrollablePage) {
				return ((ScrollablePage) page).getRecyclerView();
			} else if (page instanceof ProfileGroupView) {
				return groupView.recyclerView;
			} else {
				return actionButtons2.recyclerView;
			}
		}

		public void initTabs(Context context) {
			GradientDrawable gradientDrawable = new GradientDrawable();
			float[] radii = new float[]{AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), 0, 0, 0, 0};
			gradientDrawable.setCornerRadii(radii);
			tabLayout.setSelectedTabIndicatorColor(Theme.getColor("key_group_tab_textSelected"));
			tabLayout.setSelectedTabIndicator(gradientDrawable);
			tabLayout.setSelectedTabIndicatorHeight(AndroidUtilities.dp(3));
			tabLayout.setTabTextColors(Theme.getColor("key_group_tab_textNormal"), Theme.getColor("key_group_tab_textSelected"));

			Bundle args = new Bundle();
			// Pages load media for the dialog id or, without one, the user id, tagged with
			// classGuid.
			args.putLong("dialog_id", ((dialogId != 0) ? dialogId : userId));
			args.putInt("classGuid", classGuid);
			args.putBoolean("showSearch", false);

			pageViews.clear();
			actionButtons2 = new ProfileChatsView(context);

			ScrollablePage page = new ScrollablePage(context, args, MediaDataController2.TYPE_VIDEO, UserProfileActivity.this);
			ScrollablePage page2 = new ScrollablePage(context, args, MediaDataController2.TYPE_PHOTO, UserProfileActivity.this);
			ScrollablePage page3 = new ScrollablePage(context, args, MediaDataController2.TYPE_FILE, UserProfileActivity.this);
			ScrollablePage page4 = new ScrollablePage(context, args, MediaDataController2.TYPE_MUSIC, UserProfileActivity.this);
			ScrollablePage page5 = new ScrollablePage(context, args, MediaDataController2.TYPE_AUDIO, UserProfileActivity.this);
			ScrollablePage page6 = new ScrollablePage(context, args, MediaDataController2.TYPE_LINK, UserProfileActivity.this);
			// Service users get no group page, so their pager starts with the video page.
			if (!UserObjectUtils.isServiceUser(chat)) {
				groupView = new ProfileGroupView(context, UserProfileActivity.this, userId);
				pageViews.add(groupView);
			}
			pageViews.add(page);
			pageViews.add(page2);
			pageViews.add(page3);
			pageViews.add(page4);
			pageViews.add(page5);
			pageViews.add(page6);
			// Every media page is told it is shown once at creation.
			for (int i = 0; i < pageViews.size(); i++) {
				if (pageViews.get(i) instanceof ScrollablePage) {
					((ScrollablePage)pageViews.get(i)).onShow();
				}
			}
			pagerAdapter = new ProfilePagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			// setupWithViewPager makes tabs from the adapter; resetTabs then replaces them with
			// the titled set.
			tabLayout.setupWithViewPager(viewPager);
			resetTabs();
			tabLayout.setTabIndicatorFullWidth(false);
			updateTabMode();
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					setTabIndex(tab.getPosition());
					ViewGroup page = getCurrentTabView();
					selectedTab = tab.getPosition();
					tabLayout.getTabAt(selectedTab).select();
					// With the tabs pinned to the top, switching pages closes search and shows the
					// search item only when the new page is scrolled to its top.
					if (tabsLayout != null && tabsLayout.getTop() == 0) {
						boolean isScrollToTop = page instanceof ScrollablePage && ((ScrollablePage) page).isAtTop();
						dispatchPageHide();
						hideSearchView();
						updateSearchAndEditActions(isScrollToTop);
					}
					if (page instanceof ScrollablePage) {
						((ScrollablePage)page).onShow();
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
					// A page losing selection hides, saves its scroll position and leaves edit
					// mode.
					ViewGroup page = pageViews.get(tab.getPosition());
					if (page instanceof ScrollablePage) {
						((ScrollablePage)page).onHide();
						((ScrollablePage)page).saveScrollPosition();
						setActionMode(false);
					}
					if (tab.getCustomView() instanceof TextView) {
						((TextView) tab.getCustomView()).setTextColor(Theme.getColor("key_group_tab_textNormal"));
					}
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}
			});

			if (tabLayout.getTabAt(0) != null) {
				if (tabLayout.getTabAt(0).getCustomView() instanceof TextView)
					((TextView) tabLayout.getTabAt(0).getCustomView()).setTextColor(Theme.getColor("key_group_tab_textSelected"));
			}
		}

		public void updateTabMode() {
			if (tabLayout != null) {
				// Landscape uses fixed tabs, portrait scrollable tabs; the saved selection is
				// restored afterwards.
				tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
				tabLayout.setTabMode(isLandscape ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
				tabLayout.getTabAt(selectedTab).select();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// In portrait the pager fills the screen below the bar and status bar minus the
			// navigation bar: 2340 - 240 - 126 = 1974 px; landscape subtracts only the navigation
			// bar.
			int height = isLandscape ? (AndroidUtilities.displayMetrics.heightPixels - (AndroidUtilities.hasNavigationBar(getParentActivity()) ? AndroidUtilities.getNavigationBarHeight(context) : 0)) : (AndroidUtilities.getDisplayMetrics(getParentActivity()).heightPixels - (ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0)) - (AndroidUtilities.hasNavigationBar(getParentActivity()) ? AndroidUtilities.getNavigationBarHeight(context) : 0));
			setMeasuredDimension(width, height);

			int contentHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View view = getChildAt(i);
				if (view != null && view.getVisibility() != GONE) {
					// Children get exactly that height, so each page fills the space left once the
					// tabs are pinned.
					measureChildWithMargins(view, widthMeasureSpec, 0, contentHeightSpec, 0);
				}
			}
		}

		private class ProfilePagerAdapter extends PagerAdapter {

			public ProfilePagerAdapter() {
			}

			@Override
			public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@NonNull
			@Override
			public Object instantiateItem(@NonNull ViewGroup container, int position) {

				View view = pageViews.get(position);
				// Pages are reused, so each one is detached from any previous container before it
				// is added.
				if (view.getParent() != null) {
					((ViewGroup)view.getParent()).removeView(view);
				}
				container.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
				return view == object;
			}
		}

	}

	private class ProfileChatsView extends FrameLayout {

		private boolean reachedEnd, isLoading;
		private ArrayList<TLRPC.Chat> chats = new ArrayList<>();
		private RecyclerView recyclerView;
		private LinearLayoutManager layoutManager;
		private ChatsAdapter adapter;

		public ProfileChatsView(@NonNull Context context) {
			super(context);
			setBackgroundColor(Theme.getColor("key_profile_container_bg"));
			recyclerView = new RecyclerView(context);
			layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);
			adapter = new ChatsAdapter();
			recyclerView.setAdapter(adapter);

			recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}

				@Override
				public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					int position = layoutManager.findFirstVisibleItemPosition();
					// Visible count is last minus first position plus 1, or 0 when nothing is
					// visible.
					int visibleItemCount = position == RecyclerView.NO_POSITION ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - position) + 1;
					if (visibleItemCount > 0) {
						int totalItemCount = adapter.getItemCount();
						int limit = 100;
						// Load the next page when the list is scrolled close to its end.
						if (!reachedEnd && !isLoading && !chats.isEmpty() && position + visibleItemCount >= totalItemCount - 5) {
							loadChats(chats.get(chats.size() - 1).id, limit);
						}
					}
				}
			});
			addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
			// The first page asks for 50 chats; later pages ask for 100.
			loadChats(0, 50);
		}

		private void loadChats(int offset, final int limit) {
			// A load in progress blocks new ones; the list is rebound so the loading row appears.
			if (isLoading) return;
			isLoading = true;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			TLRPC.TL_messages_getChatHistory req = new TLRPC.TL_messages_getChatHistory();
			if ((req.user_id = getMessagesController().getInputPeer(chat.id)) instanceof TLRPC.TL_inputPeerEmpty) {
				return;
			}
			req.limit = limit;
			req.max_id = offset;

			final int req_id = getConnectionsManager().sendRequest(req, new RequestDelegate() {
				@Override
				public void run(final TlObject response, final TLRPC.TL_error error) {
					AndroidUtilities.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							if (error == null) {
								TLRPC.BotInfoFactory res = (TLRPC.BotInfoFactory) response;
								getMessagesController().putChats(res.chats, false);
								// A page that is empty or shorter than asked ends loading: 37
								// chats for a limit of 100 means no more.
								reachedEnd = res.chats.isEmpty() || res.chats.size() != limit;
								chats.addAll(res.chats);
							} else {
								reachedEnd = true;
							}
							// The first loaded chats bring the common chats tab in front.
							if (chats.size() > 0) {
								if (tabsLayout != null) {
									tabsLayout.showTabs();
								}
								isLoading = false;
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					});
				}
			});
			getConnectionsManager().bindRequestToGuid(req_id, classGuid);
		}

		public void refresh() {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		private class ChatsAdapter extends RecyclerView.Adapter {

			@Override
			public int getItemCount() {
				// Chats, then a loading row while more may come, then a closing section row; 10
				// chats not yet at the end give 12 items, and no chats give 0.
				int count = chats.size();
				if (!chats.isEmpty()) {
					count++;
					if (!reachedEnd) count++;
				}
				return count;
			}

			@Override
			public int getItemViewType(int position) {
				if (position < chats.size()) {
					return 0;
				} else if (!reachedEnd && position == chats.size()){
					return 1;
				} else {
					return 2;
				}
			}

			@Override
			public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
				switch (holder.getItemViewType()) {
					case 0: {
						ChatInfoCell cell = (ChatInfoCell) holder.itemView;
						final TLRPC.Chat chatItem = chats.get(position);
						cell.bindChat(chatItem);
						cell.setOnClickListener(v -> {
							// Tapping a chat opens it in place of the profile when
							// checkCanOpenChat allows it.
							Bundle args = new Bundle();
							args.putInt("chat_id", chatItem.id);
							if (!getMessagesController().checkCanOpenChat(args, UserProfileActivity.this)) return;
							getNotificationCenter().addObserver(UserProfileActivity.this, NotificationCenter.chatOpened);
							getNotificationCenter().removeObserver(UserProfileActivity.this, NotificationCenter.chatOpened);
							presentFragment(new ChatActivity(args), true);
						});
						break;
					}
				}
			}

			@NonNull
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
				View view = null;
				switch (viewType) {
					case 0: {
						view = new ChatInfoCell(context);
						view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44)));
						break;
					}
					case 1: {
						view = new InviteCell(context, null);
						view.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
						break;
					}
					default: {
						view = new SectionTextCell(context);
						view.setBackgroundDrawable(Theme.createShadowDrawable(context, R.drawable.greydivider_bottom, "windowBackgroundGrayShadow"));
						break;
					}
				}
				return new RecyclerView.ViewHolder(view) {};
			}
		}
	}


    private LinearLayout actionsContainer;
    private UserCell userCell;
    private int mergeChatId = -1;
    boolean hasStories;
    private boolean headerCollapsed;
    private boolean firstLayout = true;

    private class ActionButtonsLayout extends LinearLayout {
        public static final int ACTION_CALL = 0;
        public static final int ACTION_MUTE = 1;
        public static final int ACTION_MESSAGE = 2;
        public static final int ACTION_SEARCH = 3;
        public static final int ACTION_EDIT = 4;
        public static final int ACTION_SHARE = 5;
        public static final int ACTION_ADD = 6;
        public static final int ACTION_MORE = 7;
        public static final int ACTION_BLOCK = 8;
        public static final int ACTION_LEAVE = 9;
        /**
         * Up to five buttons fit; with more, the fifth becomes the overflow button.
         */
        public static final int MAX_BUTTONS = 5;
        public static final int DEFAULT_BUTTONS = 4;
        public static final int ACTION_VIDEO_CALL = 10;

        private int maxVisible = MAX_BUTTONS;     // maximum number of buttons shown
        private float buttonScale = 1.0f;
        private boolean expanded = false;

        /**
         * Action ids in display order; the first maxVisible become buttons.
         */
        private ArrayList<Integer> buttonIds = new ArrayList<>(); // 存放动作ID的列表
        private ArrayList<Integer> overflowIds = new ArrayList<>();


        public void refreshButtons() {
            buttonIds.clear();

            // && binds tighter than ||: the block runs for other users while mergeChatId is -1, or
            // for chat dialogs once it is set; the signed-in account takes the isBot branch.
            if (!isBot && mergeChatId == -1 || isGroupLike() && mergeChatId != -1) {
                // Service users get three fixed buttons.
                if (UserObjectUtils.isServiceUser(chat)) {
                    buttonIds.add(ACTION_EDIT);
                    buttonIds.add(ACTION_CALL);
                    buttonIds.add(ACTION_LEAVE);
                    rebuildButtons();
                    return;
                }
                if (isGroupLike() && mergeChatId != -1) {
                    if (!chat.bot && !userBlocked && hasEncryptedChat) {
                        buttonIds.add(ACTION_CALL);
                    }
                    if (chat.contact) {
                        if (linkedChat == null) {
                            buttonIds.add(ACTION_ADD);
                        }
                    }

                    if (parentId == -1) {
                        buttonIds.add(ACTION_MORE);
                    }
                    buttonIds.add(ACTION_BLOCK);
                    rebuildButtons();
                    return;
                }

                TLRPC.UserFull userInfo = getMessagesController().getUserFull(userId);

                // Trace for a contact with calls available, not blocked, no linked chat, no chat
                // in the stack, opened from elsewhere: 4, 5, 10, 9, 2, then 6, 8, 7 below;
                // rebuildButtons puts 3 at index 4, so 4, 5, 10, 9 and 3 show.
                if (!hasEncryptedChat) {
                    if (currentUserId != chat.id) {
                        buttonIds.add(ACTION_EDIT);
                    } else {
                        if ((userInfo == null || userInfo.phone_calls_available) && (!userBlocked || chat.contact)) {
                            buttonIds.add(ACTION_SHARE);
                            buttonIds.add(ACTION_VIDEO_CALL);
                        }
                    }

                    if (buttonIds.contains(ACTION_EDIT) && (userInfo == null || userInfo.phone_calls_available)
                            && (!userBlocked || chat.contact)) {
                        buttonIds.add(ACTION_SHARE);
                        buttonIds.add(ACTION_VIDEO_CALL);
                    } else if (!userBlocked) {
                        buttonIds.add(ACTION_CALL);
                    }
                } else {
                    if (!userBlocked || chat.contact) {
                        buttonIds.add(ACTION_EDIT);
                    }
                    if (userInfo != null && userInfo.phone_calls_available && (!userBlocked || chat.contact)) {
                        buttonIds.add(ACTION_SHARE);
                        buttonIds.add(ACTION_VIDEO_CALL);
                    }
                    if (!chat.bot && !userBlocked && getMessagesController().dialogsDict.containsKey((long) userId)) {
                        buttonIds.add(ACTION_CALL);
                    }
                }
                if (linkedChat == null) {
                    buttonIds.add(ACTION_LEAVE);
                }
                if (chat.contact) {
                    buttonIds.add(ACTION_MESSAGE);
                }
            } else if (isBot) {
                buttonIds.add(ACTION_EDIT);
                buttonIds.add(ACTION_LEAVE);
                rebuildButtons();
                return;
            }
            // Contacts get the add action (secret chat) unless a linked chat exists.
            if (chat.contact) {
                if (linkedChat == null) {
                    buttonIds.add(ACTION_ADD);
                }
            }

            buttonIds.add(ACTION_BLOCK);

            // Without a stranger block row, the more action is added.
            if (parentId == -1) {
                buttonIds.add(ACTION_MORE);
            }
            rebuildButtons();

        }

        /** A dialog of a chat (negative id) rather than of a user. */
        private boolean isGroupLike() {
            return dialogId < 0;
        }

        public ActionButtonsLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

        }


        private void rebuildButtons() {
            // Too many actions: the last visible slot becomes the overflow button
            if (buttonIds.size() > maxVisible) {
                // The overflow id goes into the fifth slot: [4, 5, 10, 9, 2, 6] becomes [4, 5, 10,
                // 9, 3, 2, 6].
                buttonIds.add(maxVisible - 1, ACTION_SEARCH);
            }

            int visibleCount = visibleButtonCount();
            removeAllViews();

            int defaultWidth = 63;
            // Fewer buttons get wider: three buttons are 63 + 2 * 10 = 83 dp each.
            if (visibleCount < MAX_BUTTONS) {
                defaultWidth += (MAX_BUTTONS - visibleCount) * 10;
            }

            for (int i = 0; i < visibleCount; i++) {
                ActionButton btn = new ActionButton(getContext());
                int actionId = buttonIds.get(i);
                btn.bind(actionId);
                btn.setOnClickListener(view -> onButtonClicked(btn));
                addView(btn, LayoutHelper.createLinear(defaultWidth, LayoutHelper.MATCH_PARENT));

                if (i != visibleCount - 1) {
                    // Weighted spaces split the leftover width and make children alternate button,
                    // space, button.
                    Space space = new Space(getContext());
                    addView(space, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f));
                }
            }

            if (popupWindow != null && popupWindow.isShowing()) {
                // With the notification options open, the "turn on" item hides for a blocked user.
                if (isOptionsHidden) {
                    if (getMessagesController().blockedUsers.contains(userId)) {
                        popupLayout.getItemAt(0).setVisibility(View.GONE);
                    } else {
                        popupLayout.getItemAt(0).setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        private int visibleButtonCount() {
            return Math.min(buttonIds.size(), maxVisible);
        }

        public int computeWidth() {
            int visibleCount = visibleButtonCount();
            int w = AndroidUtilities.dp(30) * visibleCount;
            // 30 dp plus 12 dp per button: five buttons give 150 + 60 = 210 dp.
            return w + AndroidUtilities.dp(6) * (visibleButtonCount() * 2);
        }

        private void onButtonClickHandled(ActionButton btn, View view) {
            onButtonClicked(btn);

        }

        private void onButtonClicked(ActionButton button) {
            // Ignore clicks while the icon is scaled down
            if (button.iconView.getScaleX() < 0.8) {
                return;
            }
            runAction(button.getId());
        }

        private boolean runAction(int id) {
            // Action ids run other actions than their names suggest: 0 notification options, 1
            // mute toggle, 2 user picker, 3 overflow popup, 4 open chat, 5 voice call, 6 secret
            // chat, 7 action sheet, 8 report, 9 open chat replacing the profile, 10 video call;
            // unknown ids return false.
            switch (id) {
                case ACTION_CALL:
                    showNotificationOptions();
                    break;
                case ACTION_MUTE:
                    showNotificationMenu(null);
                    break;
                case ACTION_MESSAGE:
                    showUserPicker();
                    break;
                case ACTION_SEARCH:
                    selectNotificationOption((ActionButton) actionButtons.getChildAt(buttonIds.indexOf(ACTION_SEARCH) * 2));
                    break;
                case ACTION_EDIT:
                    openUserChat(false);
                    break;
                case ACTION_SHARE:
                    VoIPHelper.startCall(currentAccount, chat, getParentActivity(), getMessagesController().getUserFull(userId), 1);
                    break;
                case ACTION_ADD:
                    toggleSecretChat();
                    break;
                case ACTION_MORE:
                    showActionSheet(1);
                    break;
                case ACTION_BLOCK:
                    presentFragment(AndroidUtilities.createReportFragment(1, userId, 0));
                    break;
                case ACTION_LEAVE:
                    openUserChat(true);
                    break;
                case ACTION_VIDEO_CALL:
                    VoIPHelper.startCall(currentAccount, chat, getParentActivity(), getMessagesController().getUserFull(userId), 2);
                    break;
                default:
                    return false;
            }
            return true;
        }

        public ArrayList<Integer> getOverflowIds() {
            overflowIds.clear();
            // Only with the overflow button present: every id from index 4 on, including 3 itself.
            if (buttonIds.contains(ACTION_SEARCH)) {
                for (int i = 0; i < buttonIds.size(); ++i) {
                    if (i > 3) {
                        overflowIds.add(buttonIds.get(i));
                    }
                }
            }
            return overflowIds;
        }

        public void updateButton(int buttonId) {
            // Buttons and spacers alternate among the children
            View view = getChildAt(buttonIds.indexOf(buttonId) * 2);
            if (view instanceof ActionButton) {
                ((ActionButton) view).bind(buttonId);
            }
        }

        class ActionButton extends LinearLayout {

            public ImageView iconView;
            public TextView labelView;
            private int boundId;

            public ActionButton(Context context) {
                super(context);
                setOrientation(LinearLayout.VERTICAL);
                setGravity(Gravity.CENTER);
                int h10 = AndroidUtilities.dp(10);
                setBackground(Theme.createRoundRectDrawable(h10, Theme.getColor("key_profile_container_bg")));

                iconView = new ImageView(context);
                iconView.setColorFilter(Theme.getColor(Theme.key_profileActionIcon));
                addView(iconView, LayoutHelper.createLinear(20, 20));

                labelView = new TextView(context);
                labelView.setGravity(Gravity.CENTER);
                labelView.setMaxLines(1);
                labelView.setEllipsize(TextUtils.TruncateAt.END);
                labelView.setTextSize(11);
                labelView.setTextColor(Theme.getColor("key_day007ee5_nightd2d2d2"));
                addView(labelView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0));
            }

            public void setIconResource(int resId) {
                iconView.setImageResource(resId);
            }

            public void setLabel(String label) {
                if (!TextUtils.isEmpty(label)) {
                    labelView.setText(label);
                }
            }

            public void setIconAndLabel(int iconRes, String label) {
                if (labelView != null) {
                    labelView.setText(label);
                }
                if (iconView != null) {
                    this.iconView.setImageResource(iconRes);
                }
            }

            public void bind(int actionId) {
                setId(actionId);
                // -1 leaves an invisible, disabled slot; any other id shows the icon and title for
                // that id.
                if (actionId != -1) {
                    if (getVisibility() != VISIBLE) {
                        setVisibility(VISIBLE);
                        setEnabled(true);
                    }

                    setIconAndLabel(getItemIcon(actionId), getItemTitle(actionId));
                } else {
                    setVisibility(INVISIBLE);
                    setEnabled(false);
                }
            }

            @Override
            public int getId() {
                return boundId;
            }

            @Override
            public void setId(int id) {
                boundId = id;
            }

            @Override
            public void setOnClickListener(@Nullable OnClickListener l) {
                super.setOnClickListener(l);
            }
        }
    }

    public class AvatarImageView extends BackupImageView {

        private ImageReceiver imageReceiver3;
        private final Paint fillPaint;
        private float revealProgress;
        private final RectF clipRect = new RectF();
        public boolean drawOverlay = true;
        public float defaultScale = 1f;
        private boolean hasStories;

        public AvatarImageView(Context context) {
            super(context);
            // Kept on detach so the image survives the avatar moving between parents.
            setKeepOnDetach(true);

            imageReceiver3 = new ImageReceiver(this);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Black fill drawn while the reveal layer has no image yet.
            fillPaint.setColor(0xff000000);
        }

        @Override
        public void setRoundRadius(int radius) {
            super.setRoundRadius(radius);
            // Both layers share the corner radius, so the reveal layer morphs with the avatar.
            imageReceiver3.setRoundRadius(radius);
        }

        public void clearImage() {
            // Clearing drops the reveal layer's image and hides it.
            imageReceiver3.clearImage();
            revealProgress = 0f;
            invalidate();
        }

        public float getRevealProgress() {
            return revealProgress;
        }

        public void setRevealProgress(float progress) {
            revealProgress = progress;
            invalidate();
        }

        public void setImage(TLRPC.FileLocation fileLocation, String filter, Drawable thumb) {
            imageReceiver3.setImage(fileLocation, null, filter, thumb, null , null, 0, null, 0 );
        }

        public void setThumb(Drawable drawable) {
            imageReceiver3.setImageDrawable(drawable);
        }

        public void setHasStories(boolean value) {
            if (hasStories == value) {
                return;
            }
            hasStories = value;
            invalidate();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            imageReceiver3.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            imageReceiver3.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The round avatar draws while the reveal is below 1, inset 3.5 dp for a story ring,
            // so a 100 dp view shows a 93 dp image.
            if (revealProgress < 1f) {
                float padding;
                if (hasStories) {
                    padding = (int) AndroidUtilities.dpf(3.5f);
                } else {
                    padding = 0;
                }
                ImageReceiver imageReceiver3 = this.imageReceiver;
                if (imageReceiver3 != null && revealProgress < 1f) {
                    this.imageReceiver.setImageCoords(padding, padding, getMeasuredWidth() - padding * 2, getMeasuredHeight() - padding * 2);
                    if (drawOverlay) {
                        this.imageReceiver.draw(canvas);
                    }
                }
            }

            // The reveal layer draws over it with alpha equal to the progress; 0.5 gives alpha 127
            // for the black fill when no image has loaded.
            if (revealProgress > 0f) {
                if (imageReceiver3.getDisplayDrawable() != null) {
                    imageReceiver3.setImageCoords(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    imageReceiver3.setAlpha(revealProgress);
                    imageReceiver3.draw(canvas);
                } else {
                    clipRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    fillPaint.setAlpha((int) (255 * revealProgress));
                    canvas.drawRoundRect(clipRect, imageReceiver3.getRoundRadius(), imageReceiver3.getRoundRadius(), fillPaint);
                }
            }
        }
    }

    private class ProfileDividerView extends View {
        private Paint fillPaint = new Paint();

        public ProfileDividerView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The band height is extraHeight plus the bar and, when the bar covers it, the status
            // bar.
            int halfInsetColor = ActionBar.getCurrentActionBarHeight();
            if (actionBar.getOccupyStatusBar()) {
                halfInsetColor += AndroidUtilities.statusBarHeight;
            }
            float yOffset = extraHeight + halfInsetColor;

            int y = (int) (yOffset * 1);

            if (y != 0) {
                fillPaint.setColor(fillColor);
                canvas.drawRect(0, 0, getMeasuredWidth(), y, fillPaint);
            }

            if (y != yOffset) {
                fillPaint.setColor(Theme.getColor("windowBackgroundWhite"));
                canvas.drawRect(0, y, getMeasuredWidth(), yOffset, fillPaint);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(widthMeasureSpec);

            setMeasuredDimension(width, height + AndroidUtilities.dp(3));
        }

        private int fillColor;

        @Override
        public void setBackgroundColor(int color) {
            // Replaces the view's background: only the paint colour changes, with a redraw only on
            // a real change.
            if (color != fillColor) {
                fillColor = color;
                fillPaint.setColor(color);
                invalidate();
            }
        }
    }


    class NestedScrollContainer extends FrameLayout implements NestedScrollingParent3 {
        /**
         * Handles nested scrolls between the profile list and the current tab page's list.
         */
        private NestedScrollingParentHelper nestedHelper = new NestedScrollingParentHelper(this);
        public NestedScrollContainer(Context context) {
            super(context);
        }

        @Override
        public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
            return super.onNestedPreFling(target, velocityX, velocityY);
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            cachedHeight = 0;
            // Only the profile list's scrolls count, and only with the tab pager row present and
            // on screen.
            if (target == listView && headerPosition != -1 && headerScrollEnabled) {
                boolean backAnimated = false;
                boolean actionBarCollapsed = isHeaderCollapsed;
                int top = tabsLayout.getTop();
                // When scrolling toward the top with the tabs pinned, the page's own list scrolls
                // back first: its first item 40 px above the padding and dy -100 give consumed
                // -40.
                if (dy < 0) {
                    if (top <= 0) {
                        RecyclerView recyclerView = tabsLayout.getCurrentRecyclerView();
                        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        if (firstVisibleItem != -1) {
                            RecyclerView.ViewHolder hold = recyclerView.findViewHolderForAdapterPosition(firstVisibleItem);
                            int top0 = -1;
                            if (hold != null) {
                                top0 = hold.itemView.getTop();
                            }
                            int paddingTop = recyclerView.getPaddingTop();
                            if (top0 != paddingTop || firstVisibleItem != 0) {
                                int newOffset;
                                if (firstVisibleItem == 0) {
                                    int top1 = top0 - paddingTop;
                                    newOffset = Math.max(dy, top1);
                                } else {
                                    newOffset = dy;
                                }
                                consumed[1] = newOffset;
                                recyclerView.scrollBy(0, dy);
                                backAnimated = true;
                            }
                        }
                    }
                    if (actionBarCollapsed) {
                        if (!backAnimated && top < 0) {
                            // With the tabs 30 px above the top and dy -100, the header flag makes
                            // the container take -70 of the scroll.
                            consumed[1] = dy - Math.max(top, dy);
                        } else {
                            consumed[1] = dy;
                        }
                    }
                } else {
                    // Scrolling down with the header flag set hands the whole dy to the page,
                    // except while the tabs are below the top, when nothing is consumed.
                    if (actionBarCollapsed) {
                        RecyclerView recyclerView = tabsLayout.getCurrentRecyclerView();
                        consumed[1] = dy;
                        if (top > 0) {
                            consumed[1] = dy - Math.min(dy, dy);
                        }
                        if (consumed[1] > 0) {
                            recyclerView.scrollBy(0, consumed[1]);
                        }
                    }
                }
            }
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

        }

        @Override
        public void onNestedScrollAccepted(View child, View target, int axes, int type) {
            nestedHelper.onNestedScrollAccepted(child, target, axes);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            // Only vertical scrolls are accepted, and only while the tabs row exists.
            return headerPosition != -1 && axes == View.SCROLL_AXIS_VERTICAL;
        }

        @Override
        public void onStopNestedScroll(View child) {

        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
            if (target == listView && headerPosition != -1 && headerScrollEnabled) {
                RecyclerView recyclerView = tabsLayout.getCurrentRecyclerView();
                // Whatever the profile list could not use goes to the page once the tabs sit at
                // the very top.
                if (tabsLayout.getTop() == 0) {
                    consumed[1] = dyUnconsumed;
                    recyclerView.scrollBy(0, dyUnconsumed);
                }
            }
        }

        @Override
        public void onStopNestedScroll(View target, int type) {
            nestedHelper.onStopNestedScroll(target);
        }
    }



    private class ChatInfoCell extends FrameLayout {

        private BackupImageView avatarView;
        private TextView titleView;
        private Paint dividerPaint;
        private AvatarDrawable avatarDrawable;
        private ImageView typeIconView;

        public ChatInfoCell(@NonNull Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            setWillNotDraw(false);

            dividerPaint = new Paint();
            dividerPaint.setAntiAlias(true);
            dividerPaint.setStyle(Paint.Style.FILL);
            dividerPaint.setColor(Theme.getColor("key_global_divider"));
            dividerPaint.setStrokeWidth(1);

            avatarDrawable = new AvatarDrawable();
            avatarView = new BackupImageView(getContext());
            avatarView.setRoundRadius(AndroidUtilities.dp(18));
            // Layout: 36 dp avatar 20 dp from the left, type icon at 67 dp, title from 87 dp,
            // divider from 67 dp.
            addView(avatarView, LayoutHelper.createFrame(36, 36, Gravity.CENTER_VERTICAL | Gravity.LEFT,
                    20, 0, 0, 0));

            typeIconView = new ImageView(getContext());
            int size = AndroidUtilities.dp(3);
            typeIconView.setPadding(size, size, size, size);
            addView(typeIconView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL,
                    67, 0, 0, 0));

            titleView = new TextView(getContext());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getFontSize(30));
            titleView.setTextColor(Theme.getColor("key_day323232_nightffffff"));
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL,
                    87, 0, 20, 0));
        }

        public void bindChat(TLRPC.Chat chat) {
            if (chat == null) return;

            TLRPC.ChatPhoto photoLink = chat.photo;
            TLRPC.FileLocation fileLocation = photoLink != null ? photoLink.photo_small : null;
            avatarDrawable.setInfo(chat);

            String filter = "37_37";
            avatarView.setImageWithThumb(fileLocation, filter, avatarDrawable);

            titleView.setText(chat.title);

            // The icon shows broadcast, megagroup or plain group.
            if (ChatObject.isBroadcast(chat)) typeIconView.setImageDrawable(Theme.broadcastIconDrawable);
            else if (chat.megagroup) typeIconView.setImageDrawable(Theme.megagroupIconDrawable);
            else typeIconView.setImageDrawable(Theme.groupIconDrawable);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawLine(AndroidUtilities.dp(67), getHeight() - 1, getWidth(), getHeight() - 1, dividerPaint);
        }
    }

    static class ScrollableProfileLayout extends UserProfileActivity.NestedScrollContainer {
            private final UserProfileActivity activity;
            // suppresses requestLayout while the list is re-laid out from onMeasure
            private boolean measuring;
            private boolean initialLayout = true;

            ScrollableProfileLayout(UserProfileActivity activity, Context context) {
                // NestedScrollContainer is an inner class, so this static class must name the
                // enclosing fragment when it calls the super constructor.
                activity.super(context);
                this.activity = activity;
            }

            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    activity.touchingHeader = activity.isAnimating;
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    activity.touchingHeader = false;
                }
                return super.onInterceptTouchEvent(ev);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                // Every layout pass, the first included, lays the header out again from the
                // current scroll.
                initialLayout = false;
                activity.updateHeaderLayout();
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int listTopPadding = ActionBar.getCurrentActionBarHeight() + (activity.actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0);
                if (activity.listView != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.listView.getLayoutParams();
                    if (layoutParams.topMargin != listTopPadding) {
                        // The list always starts below the bar and status bar.
                        layoutParams.topMargin = listTopPadding;
                    }
                }

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                boolean force = false;
                // A width change remeasures every row: the first time with force off, later with
                // force on, which skips keeping the scroll position below.
                if (activity.lastMeasuredWidth != getMeasuredWidth()) {
                    force = activity.lastMeasuredWidth != 0;
                    activity.contentHeight = 0;
                    int count = activity.adapter.getItemCount();
                    activity.lastMeasuredWidth = getMeasuredWidth();
                    int parentWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
                    int parentHeight = MeasureSpec.makeMeasureSpec(activity.listView.getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
                    activity.sectionOffsets.clear();
                    for (int i = 0; i < count; ++i) {
                        // Each item is bound into a throwaway holder to get its height. sectionOffsets
                        // maps each position to the summed height above it; heights 100 and 40 give
                        // offsets 0 and 100.
                        // The live tabs view is wrapped as it is, so it stays in the list.
                        RecyclerView.ViewHolder holder = activity.adapter.getItemViewType(i) == 4 && activity.tabsLayout != null
                                ? new RecyclerListView.ListHolder(activity.tabsLayout)
                                : activity.adapter.createViewHolder(null, activity.adapter.getItemViewType(i));
                        // actionButtons keeps pointing at the row on screen, not at this copy.
                        UserProfileActivity.ActionButtonsLayout liveButtons = activity.actionButtons;
                        activity.adapter.onBindViewHolder(holder, i);
                        activity.actionButtons = liveButtons;
                        activity.sectionOffsets.put(i, activity.contentHeight);
                        if (holder.itemView instanceof UserProfileActivity.ProfileTabsLayout) {
                            // The tab pager counts as a full screen minus the top bar in
                            // landscape, or minus the bar alone in portrait.
                            if (activity.isLandscape) {
                                activity.contentHeight += AndroidUtilities.displayMetrics.heightPixels - listTopPadding;
                            } else {
                                activity.contentHeight += AndroidUtilities.displayMetrics.heightPixels - ActionBar.getCurrentActionBarHeight();
                            }
                        } else {
                            holder.itemView.measure(parentWidth, parentHeight);
                            activity.contentHeight += holder.itemView.getMeasuredHeight();
                        }
                    }
                }

                // The first layout opens straight into the gallery when a search was marked or the
                // transition has headerHeight 2, with padding equal to the list width minus the
                // bar and 60 dp.
                if (initialLayout && ( activity.pendingSearchOpen || (activity.hasAvatar && activity.headerHeight == 2))) {
                    measuring = true;
                    if (activity.pendingSearchOpen) {
                        activity.actionBar.setItemsColor(0x40FFFFFF, false);
                        activity.avatarView.setRevealProgress(1f);
                        activity.avatarContainer.setVisibility(View.GONE);
                        activity.actionsView.resetCurrentItem();
                        activity.actionsView.setVisibility(View.VISIBLE);
                        activity.pendingSearchOpen = false;
                    }

                    activity.isHeaderCollapsed = true;
                    activity.isAnimating = true;
                    // animFraction 1 means the button alpha already reached the gallery's end
                    // value.
                    activity.animFraction = 1f;
                    int padding;
                    if (activity.isLandscape) {
                        padding = AndroidUtilities.dp(165);
                    } else {
                        if (activity.hasProfilePhotos()) {
                            padding = activity.listView.getMeasuredWidth() - listTopPadding - AndroidUtilities.dp(60);
                        } else {
                            padding = AndroidUtilities.dp(165);
                        }
                    }
                    activity.listView.setBottomGlowOffset(0);
                    // The transition's height target is the padding less the bar.
                    activity.alphaValue = padding - listTopPadding;
                    activity.listView.setPadding(0, padding, 0, 0);
                    // The list is measured and placed here, directly below the bar, while
                    // requestLayout is held back.
                    measureChildWithMargins(activity.listView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    activity.listView.layout(0, listTopPadding, activity.listView.getMeasuredWidth(), activity.listView.getMeasuredHeight() + listTopPadding);
                    measuring = false;
                } else if (!activity.hasAvatar && !initialLayout) {
                    measuring = true;
                    int padding;
                    if (activity.isLandscape) {
                        padding = AndroidUtilities.dp(165);
                    } else {
                        if (activity.hasProfilePhotos()) {
                            padding = activity.listView.getMeasuredWidth() - AndroidUtilities.dp(60);
                        } else {
                            padding = AndroidUtilities.dp(165);
                        }
                    }
                    activity.listView.setBottomGlowOffset(0);
                    int currentPaddingTop = activity.listView.getPaddingTop();
                    int top = 0;
                    int listViewTopChild = -1;
                    final int listViewTopHeight;
                    View child = activity.listView.getChildAt(0);
                    if (child != null) {
                        RecyclerView.ViewHolder holder = activity.listView.findContainingViewHolder(child);
                        // The first visible row's top and position are captured before the padding
                        // changes.
                        listViewTopHeight = child.getTop();
                        listViewTopChild = holder.getAdapterPosition();
                        if (listViewTopChild == RecyclerView.NO_POSITION) {
                            listViewTopChild = holder.getPosition();
                        }
                        top = listViewTopHeight;
                    } else {
                        listViewTopHeight = 0;
                    }
                    if (child == null) {
                        // An empty list counts as touch scrolling, so the next re-layout goes to
                        // the last row.
                        activity.cachedHeight++;
                        activity.isTouchScrolling = true;
                    }

                    boolean changed = false;
                    if (!force && listViewTopChild != -1) {
                        if (child instanceof EmptyCell && activity.isTouchScrolling) {
                            activity.cachedHeight++;
                        }
                        if (activity.isTouchScrolling) {
                            activity.layoutManager.scrollToPositionWithOffset(activity.selectionMode - 1, -padding);
                        } else {
                            // The row keeps its place on screen: position 3 at top 500 with
                            // padding 400 is scrolled to offset 100.
                            activity.layoutManager.scrollToPositionWithOffset(listViewTopChild, top - padding);
                        }
                        changed = true;
                    }

                    // The padding is written only when it differs or a bottom padding remains.
                    if (currentPaddingTop != padding || activity.listView.getPaddingBottom() != 0) {
                        activity.listView.setPadding(0, padding, 0, 0);
                        changed = true;
                    }
                    if (changed) {
                        // The list is measured and placed again only when something changed.
                        measureChildWithMargins(activity.listView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                        activity.listView.layout(0, listTopPadding, activity.listView.getMeasuredWidth(), activity.listView.getMeasuredHeight() + listTopPadding);
                    }
                    measuring = false;
                }
            }

            @Override
            public void requestLayout() {
                // Layout requests made while onMeasure lays the list out itself are dropped.
                if (measuring) {
                    return;
                }
                super.requestLayout();
            }
        }
}

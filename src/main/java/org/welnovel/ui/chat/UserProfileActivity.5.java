package org.welnovel.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.welnovel.messenger.ActionBarTextHelper;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.FragmentFactory;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.ui.ActionBar.ActionBarLayout;
import org.welnovel.ui.ActionBar.ActionBarPopupWindow;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.ProfileInfoCell;
import org.welnovel.ui.Cells.SwitchTextCell2;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.components.AlertDialogHelper;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.components.voip.VoIPHelper;
import org.welnovel.ui.ScrollablePage;
import org.welnovel.ui.SecretChatKeyActivity;
import org.welnovel.ui.moment.ui.PersonAlbumActivity;
import org.welnovel.ui.moment.util.RxSchedulers;
import org.welnovel.ui.SharedMediaFragment;
import org.welnovel.ui.UserInfoMoreActivity;
import org.welnovel.ui.ProfileEditFragment;
import org.welnovel.ui.AddContactActivity;
import org.welnovel.tgnet.TLRPC;

public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    boolean isLandscape;
    RecyclerListView listView;

    private int parentId;
    private boolean hasMoreInfo;
    private boolean hasChatSettings;
    private boolean isFriendRequested;
    private ArrayList<ViewGroup> pageViews = new ArrayList<>();

    private ActionBarMenuItem editAction;
    private int pendingRequestId;
    boolean isAnimating;
    androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    float alphaValue;
    private int headerPosition2;
    private int headerHeight2;
    int headerHeight;
    private float headerAlpha;
    private boolean inEditMode;
    private float bottomOffset;
    private ProfileDividerView bottomShadow;
    private ActionButtonsLayout actionButtons;

    private ScrollablePage.BottomMenu bottomMenu;
    private ProfileTabsLayout tabsLayout;

    private boolean animationEnabled = true;

    AvatarImageView avatarView;
    private TextView statusView;
    private int rowFriend;
    private int rowMore;
    private int rowShare;
    private ActionBarPopupWindow popupWindow;
    private int rowNotify;
    private int rowShortcut;
    private int rowBlock;
    private int rowDelete;
    private int rowSecret;
    private int rowMute;
    private int rowReport;
    private int rowVideo;
    private int rowCall;
    private int rowVoice;
    private int rowMessage;

    private ActionBarMenuItem actionBarView;
    private AlertDialog3 alertDialog;

    private int classGuid;
    private int userId;
    private long dialogId;

    private boolean isSecretChat;
    private TLRPC.ChatParticipant linkedChat;

    private static final int ACTION_REQUEST_CODE = 1;

    boolean pendingSearchOpen;

    /**
     * Only the low 32 bits of dialogId are kept. A non-negative id is passed as user_id, and a
     * negative one is negated into chat_id, e.g. -42 gives chat_id 42.
     */
    public static ProfileActivity createProfileFragment(long dialogId) {
        Bundle bundle = new Bundle();
        int lowerId = (int) dialogId;
        if (dialogId >= 0) {
            bundle.putInt("user_id", lowerId);
        } else {
            bundle.putInt("chat_id", -lowerId);
        }
        return new ProfileActivity(bundle);
    }

    /**
     * The flag is set only when the profile has photos. This returns itself so the call can be
     * chained.
     */
    public UserProfileActivity markPendingSearch() {
        if (hasProfilePhotos()) {
            pendingSearchOpen = true;
        }
        return this;
    }

    /**
     * The gradient runs from the theme's translucent profile color to 0, which is fully
     * transparent.
     */
    private GradientDrawable createGradientBackground() {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradient.setColors(new int[]{
                Theme.getColor("key_profile_translucent_bg"), 0});
        return gradient;
    }

    public long getUserId() {
        if (userId != 0) {
            return (long) userId;
        }

        return 0;
    }

    public void setHeaderAnimating(boolean animating) {
        if (bottomMenu != null) {
            bottomMenu.expand(animating);
        }
    }

    public void setSearchVisible(boolean visible) {
        if (bottomMenu != null && bottomMenu.getSearchView() != null) {
            bottomMenu.getSearchView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Action mode is left even when there is no bottom menu.
     */
    public void updateHeaderAnimation(boolean animated) {
        if (bottomMenu != null) {
            bottomMenu.collapse(animated);
        }
        setActionMode(false);
    }

    /**
     * Only tabs that are ScrollablePage take part; any other tab counts as not searching.
     */
    private boolean isCurrentPageSearching() {
        View tab = getCurrentTabView();
        if (tab instanceof ScrollablePage) {
            return ((ScrollablePage) tab).isSearching();
        }
        return false;
    }

    /**
     * Tabs that are not ScrollablePage ignore this and the other page events below.
     */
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
        chat = user;
    }

    /**
     * Back is refused while blocked. Edit mode is left before the current page is asked, and a
     * page that handles back stops the fragment from closing.
     */
    @Override
    public boolean onBackPressed() {
        if (isBackBlocked()) {
            return false;
        }
        if (tabsLayout != null && pageViews != null) {
            // The tab index comes from the pager, so pageViews must hold one entry per pager item.
            View tab = pageViews.get(tabsLayout.viewPager.getCurrentItem());
            if (inEditMode) {
                setActionMode(false);
            }
            if (tab instanceof ScrollablePage && ((ScrollablePage) tab).onBackPressed()) {
                return false;
            }
        }
        return super.onBackPressed();
    }

    public boolean isHeaderExpanded() {
        return bottomMenu != null && bottomMenu.isExpanded();
    }

    /**
     * The id is split into its low and high 32 bits. A high part of 1 sends the low part as
     * chat_id. A low part of 0 means an encrypted chat whose id sits in the high part, e.g. (5L <<
     * 32) gives enc_id 5. When dialogId is 0, userId is used instead.
     */
    public void openMessage(MessageObject messageObject) {
        Bundle bundle = new Bundle();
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
                        // A migrated group opens as its channel: migrated_to keeps the old
                        // negative id, and lower_part becomes the negated channel id, so chat_id
                        // below gets the positive channel id.
                        lower_part = -chat.migrated_to.channel_id;
                    }
                    bundle.putInt("chat_id", -lower_part);
                }
            }
        } else {
            bundle.putInt("enc_id", high_id);
        }
        bundle.putInt("message_id", messageObject.getId());
        presentFragmentWithOptions(FragmentFactory.newFragment(NotificationCenter.getInstance(currentAccount), NotificationCenter.openChatNotification, new Object[0], bundle), false, false);
    }

    public void setUnreadCount(int count) {
        if (bottomMenu != null) {
            bottomMenu.setCount(count);
        }
    }

    /**
     * In landscape during an animation, the list is scrolled so the first row's top sits at 165dp.
     * For example, a top of 500px at density 2 (330px) scrolls by 170.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateScreenSize();
        if (isLandscape && isAnimating) {
            View child = layoutManager.findViewByPosition(0);
            if (child != null) {
                listView.scrollBy(0, child.getTop() - AndroidUtilities.dp(165.0F));
            }
        }
        if (isLandscape) {
            setTitleEllipsizeEnd();
        }
        if (tabsLayout != null) {
            tabsLayout.relayout();
        }
        // The open dialog and the popup are dismissed when the configuration changes.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The pre-draw listener is added 100 ms later, so it runs after the relayout caused by the
        // new configuration.
        messageView.postDelayed(() -> {
            registerPreDrawListener();
        }, 100);
    }

    private void handleItemClick(final View view, int position) {
        if (getParentActivity() == null) {
            return;
        }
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
            if(!(view instanceof ProfileInfoCell)){
                return;
            }
            if (!isSecretChat) {
                final ProfileInfoCell manageCell = (ProfileInfoCell) view;
                // Unblocking happens at once, while blocking needs confirmation. The dialog's
                // listener checks hasChatSettings again when OK is pressed, not when the dialog
                // was built.
                if (hasChatSettings) {
                    getMessagesController().unblockUser(userId);
                    return;
                } else {
                    AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
                    builder.setTitle(LocaleController.getString("AppName", org.welnovel.messenger.web.R.string.AppName));
                    if (!hasChatSettings) {
                        builder.setMessage(LocaleController.getString("AddToBlackList", org.welnovel.messenger.web.R.string.AddToBlackList));
                    }
                    builder.setPositiveButton(LocaleController.getString("OK", org.welnovel.messenger.web.R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (!hasChatSettings) {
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
                if (!hasChatSettings) {
                    getMessagesController().blockUser(userId);
                } else {
                    getMessagesController().unblockUser(userId);
                    getSendMessagesHelper().sendMessage("/start", userId, null, null, false, null, null, null);
                }
                secretCell.setChecked(hasChatSettings);
            }

        }
        if (position == rowShare) {
            Bundle args = new Bundle();
            if (userId != 0) {
                args.putLong("dialog_id", dialogId == 0 ? userId : dialogId);
            }
            presentFragment(new SharedMediaFragment(args));
        } else if (position == rowMore) {
            presentFragment(new UserInfoMoreActivity(userId));
        } else if (position == classGuid) {
            Bundle args = new Bundle();
            args.putInt("chat_id", (int) (dialogId >> 32));
            presentFragment(new SecretChatKeyActivity(args));
        } else if (position == headerHeight2) {
            showDialog(AlertDialogHelper.createChatDialog(currentAccount, getParentActivity(), linkedChat).create());
        } else if (position == rowMute) {
            // The switch is flipped before the controller call, so the row shows the new state
            // immediately.
            final SwitchTextCell2 notifCell = (SwitchTextCell2) view;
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
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // After confirmation the contact is deleted and this profile is closed.
                    ArrayList<TLRPC.User> arrayList = new ArrayList<>();
                    arrayList.add(chat);
                    getContactsController().deleteContacts(arrayList);
                    finishFragment();
                }
            });
            builder.setNegativeButton(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel), null);
            showDialog(builder.create());
        } else if (position == rowSecret) {
            onSecretRowClick();
        } else if (position == rowVoice) {
            onVoiceRowClick();
        } else if(position == rowShortcut) {
            try {
                long did = 0;

                // A linked chat wins over userId. With linkedChat.id 7, did becomes 7 << 32 =
                // 30064771072. With neither set, no shortcut is made.
                if (linkedChat != null) {
                    // secret chats keep their id in the upper 32 bits of the dialog id
                    did = linkedChat.id;
                    did = did << 32;
                } else if (userId != 0) {
                    did = userId;
                } else {
                    return;
                }
                // An existing shortcut is never recreated; the user is told to delete it first.
                // Any failure here is only logged.
                boolean exsits = AndroidUtilities.hasShortcut(currentAccount, did);
                if (exsits) {
                    AndroidUtilities.handleExistingShortcut(currentAccount, getParentActivity(), did);
                    AndroidUtilities.showToast(LocaleController.getString("CreateSortcutHasExsitsPleaseDelete", org.welnovel.messenger.web.R.string.CreateSortcutHasExsitsPleaseDelete));
                } else {
                    createShortcut(did);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        } else if(position == rowMessage) {
            // The click is ignored while clicks are locked or while the user is not loaded.
            if (AndroidUtilities.clickLocked) {
                return;
            }
            if (getMessagesController().getUser(userId) == null) {
                return;
            }
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            // A blocked user must be unblocked after confirmation; the album is not opened in that
            // case.
            if(hasChatSettings) {
                builder.setPositiveButton(ActionBarTextHelper.buildActionBarText("AreYouSureUnblockContact", org.welnovel.messenger.web.R.string.AreYouSureUnblockContact, builder, "AppName", org.welnovel.messenger.web.R.string.AppName, "OK", org.welnovel.messenger.web.R.string.OK), (dialogInterface, i) -> {
                    onUnblockConfirmed(dialogInterface, i);
                });
                builder.setNegativeButton(LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel), null);
                showDialog(builder.create());
            } else {
                // This assumes the parent activity is a LaunchActivity. Tablet and phone layouts
                // check different positions in the fragment stack.
                ActionBarLayout layout = ((LaunchActivity) getParentActivity()).getActionBarLayout();
                // the album is already open below this profile: go back to it instead of opening another one
                if (AndroidUtilities.isTablet()) {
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
            toggleNotifications();
        } else if (position == pendingRequestId) {
            LottieLoadingDialog loadingDialog = new LottieLoadingDialog(getParentActivity());
            TLRPC.GetChatHistoryRequest req = new TLRPC.GetChatHistoryRequest();
            req.user_id = getMessagesController().getInputPeer(userId);
            // An empty input peer means the peer cannot be addressed, so the loading dialog is
            // closed and no request is sent.
            if (req.user_id instanceof TLRPC.TL_inputPeerEmpty) {
                loadingDialog.dismiss();
                return;
            }

            // This asks for at most 100 messages. A max_id of 0 starts from the newest.
            req.limit = 100;
            req.max_id = 0;
            Disposable disposable = io.reactivex.Observable.timer(150, TimeUnit.MILLISECONDS)
                    .compose(RxSchedulers.mainThread())
                    .subscribe(new ProfileDialogConsumer(this, loadingDialog), Throwable::printStackTrace);
            // The timer subscription and the loading dialog are both passed to the response
            // handler.
            int ident = getConnectionsManager().sendRequest(req, (response, error) -> {
                onChatHistoryLoaded(disposable, loadingDialog, response, error);
            });
            getConnectionsManager().bindRequestToGuid(ident, undoBackground);
        } else if(position == rowVideo) {
            openUserChat(false);
        } else if(position == rowCall) {
            if (chat != null) {
                VoIPHelper.startCall(this, chat);
            }
        } else if (position == rowReport) {
            onReportRowClick();
        } else {
            showActionMenu(position);
        }
    }

    /**
     * The listener is one-shot: after the first pre-draw it applies the layout, restores the
     * scroll and removes itself. Returning true lets that frame draw.
     */
    private void registerPreDrawListener() {
        if (messageView == null) {
            return;
        }
        // A headerPosition2 of -1 skips the action-buttons lookup, and actionButtons keeps its
        // previous value.
        if (headerPosition2 != -1 && layoutManager != null) {
            actionButtons = (ActionButtonsLayout) layoutManager.findViewByPosition(headerPosition2);
        }
        messageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (messageView != null) {
                    applyPendingLayout();
                    restoreScrollPosition();
                    messageView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    /**
     * Item indexes 0 to 10 must mean the same action here and in getItemTitle. Any other index
     * gives icon 0.
     */
    private int getItemIcon(int item) {
        int icon = 0;
        switch (item) {
            case 0:
                // Items 0 and 7 show the action that reverses the current mute or block state.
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
                icon = hasChatSettings ? org.welnovel.messenger.web.R.drawable.icon_info_more_removeblacklist : org.welnovel.messenger.web.R.drawable.icon_info_more_blacklist;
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

    /**
     * Any other index gives an empty title. Items 0 and 7 follow the current mute and block state,
     * as in getItemIcon.
     */
    private String getItemTitle(int item) {

        String title = "";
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
                title = LocaleController.getString("", hasChatSettings ? org.welnovel.messenger.web.R.string.DeleteUserBlockList : org.welnovel.messenger.web.R.string.AddToBlackListRow);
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

    /**
     * The custom transition runs only when the header has a height, animation is enabled and no
     * animation is already running; otherwise this returns null.
     */
    @Override
    protected AnimatorSet createTransitionAnimator(final boolean open, final Runnable callback) {
        if (headerHeight != 0 && animationEnabled && !isAnimating) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(180);
            // The list is drawn on a hardware layer only while animating. The end listener resets
            // it and then runs the callback, so callback must not be null.
            listView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            if (open) {
                // Opening starts from progress 0 with alphaValue at 90dp. Closing starts from the
                // current headerAlpha, so the header shrinks from where it is.
                alphaValue = AndroidUtilities.dp(90);
                setAnimationProgress(0);
                ArrayList<Animator> animators = new ArrayList<>();
                // ObjectAnimator drives the "animationProgress" property through
                // setAnimationProgress(float), so that setter must keep this exact name.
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
            // The start is posted 50 ms later, so the set returned here has not started yet when
            // the caller receives it.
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

    /**
     * Any dialog being dismissed redraws the list rows, so they show the current state.
     */
    @Override
    protected void onDialogDismissed(final Dialog dialog) {
        if(listView != null) {
            listView.invalidateViews();
        }
    }
}

package org.welnovel.ui.chat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.SharedMediaData;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.BackDrawable;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.Stories.ProfileStoriesView;
import org.welnovel.ui.components.SnackView;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.dialog.LottieLoadingDialog;
import org.welnovel.ui.components.voip.FileSaveHelper;
import org.welnovel.ui.AdminRightsDialog;
import org.welnovel.ui.nearby.NearbyManager2;
import srv.contact.ContactManager;

/**
 * Profile screen for one user. It needs a non-zero "user_id" argument, and creation fails when
 * that user is not in the MessagesController cache.
 */
public class UserProfileActivity extends org.welnovel.ui.ActionBar.BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    boolean hasPhotos;
    private int avatarRow;
    private ProfileTabsLayout tabsLayout;
    private ActionButtonsLayout actionButtons;
    private Context context;
    private AvatarDrawable profileInfoCell;
    private TLRPC.ChatParticipant linkedChat;
    private ActionBarMenuItem menuItem;
    private ProfileDividerView bottomShadow;
    private int userId;
    private long dialogId;
    private boolean hasChatSettings;
    private int currentPage;
    private boolean userBlocked;
    private boolean privateBanned;
    private int rowShare;
    private int banChatId;
    boolean hasAvatar;
    private boolean hasMore;
    int headerHeight;
    private int infoHeaderRow;
    private float headerAlpha;
    float alphaValue;
    private float animationProgress;
    private TLRPC.UserFull userFullInfo;
    private TLRPC.ChannelParticipant chatInfo;
    private int infoSectionRow;
    private TLRPC.User chat;
    private int settingsRow;
    private long mergeDialogId;
    private float avatarScale;
    private boolean inEditMode;
    private float avatarX;
    private float avatarY;
    private boolean listAtBottom;
    int headerOffset;
    private boolean isSecretChat;
    private ActionBarMenuItem moreItem;
    private ProfileStoriesView storiesView;
    private ActionBarMenuItem editAction;
    private ActionBarMenuItem searchItem;
    RecyclerListView listView;
    boolean isAnimating;
    private int emptyRow;
    ProfileAdapter adapter;
    AvatarImageView avatarView;
    private int usernameRow;
    private boolean isAutoScrolling;
    private boolean animationEnabled = true;
    private boolean isBot = false;
    ContactManager.ContactSettingsHolder.ContactSettings contactSettings = ContactManager.ContactSettingsHolder.newBuilder();
    private boolean isSecretChatPending = true;
    private SharedMediaData[] userPhotos;
    private Rect clipRect;

    @Override
    public boolean onFragmentCreate() {
        userId = arguments.getInt("user_id", 0);
        privateBanned = arguments.getBoolean("privateBanned");
        banChatId = arguments.getInt("ban_chat_id", 0);
        mergeDialogId = arguments.getLong("mergeDialogId", 0);
        // The "chat_id" argument is read but its value is not kept.
        arguments.getInt("chat_id", 0);
        if (userId != 0) {
            dialogId = arguments.getLong("dialog_id", 0);
            for (int a = 0; a < userPhotos.length; a++) {
                userPhotos[a] = new SharedMediaData(dialogId);
                // A dialog whose lower 32 bits are zero starts its first cursor at
                // Integer.MIN_VALUE; any other dialog starts at Integer.MAX_VALUE. For example, 5L
                // << 32 casts to 0 and gets MIN_VALUE.
                userPhotos[a].maxId[0] = (int) dialogId == 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
            }
            // Only the photo/video slot is marked as loading. The MEDIA_DID_LOAD branch clears the
            // flag when a page for this fragment arrives.
            userPhotos[MediaDataController.MEDIA_PHOTOVIDEO].loading = true;
            if (dialogId != 0) {
                // The encrypted chat id is taken from the upper 32 bits of the dialog id. For
                // example, 0x0000000700000000 gives 7.
                linkedChat = getMessagesController().getEncryptedChat((int) (dialogId >> 32));
            }
            if (chat == null) {
                chat = getMessagesController().getUser(userId);
            }
            // This returns before any observer is registered, so a failed creation leaves nothing
            // to remove in onFragmentDestroy.
            if (chat == null) {
                return false;
            }
            hasPhotos = hasProfilePhotos();
            isBot = userId == getUserConfig().getClientUserId();
            // Each observer added in this block is removed in onFragmentDestroy under the same
            // userId != 0 check. Keep the two lists matched.
            getNotificationCenter().addObserver(this, NotificationCenter.UPDATE_INTERFACES);
            getNotificationCenter().addObserver(this, NotificationCenter.USER_UPDATED);
            getNotificationCenter().addObserver(this, NotificationCenter.ENCRYPTED_CHAT_CREATED);
            getNotificationCenter().addObserver(this, NotificationCenter.CHAT_INFO_UPDATED);
            getNotificationCenter().addObserver(this, NotificationCenter.BLOCKED_USERS_CHANGED);
            getNotificationCenter().addObserver(this, NotificationCenter.USER_FULL_INFO_UPDATED);
            getNotificationCenter().addObserver(this, NotificationCenter.USER_CONTACT_CHANGED);

            // MESSAGES_DID_LOAD is registered only when an encrypted chat was found. Removal uses
            // the same condition. linkedChat is only ever replaced by a non-null value, so the
            // condition cannot change between the two calls.
            if (linkedChat != null) {
                getNotificationCenter().addObserver(this, NotificationCenter.MESSAGES_DID_LOAD);
            }
            // The blocked state is read once here. After that it is refreshed only on
            // BLOCKED_USERS_CHANGED.
            userBlocked = getMessagesController().blockedUsers.contains(userId);
            if (chat.bot) {
                isSecretChat = true;
                getMessagesStorage().loadBotInfo(chat.id, true, undoBackground);
            }
            loadMoments();
            refreshUserInfo();
            // undoBackground tags this request. MEDIA_DID_LOAD drops any result whose guid does
            // not match it.
            getMediaDataController().getMediaCount(userId, MediaDataController.MEDIA_FILE, undoBackground, true);
        } else {
            return false;
        }
        getNotificationCenter().addObserver(this, NotificationCenter.DIALOG_PHOTO_UPDATED);
        getNotificationCenter().addObserver(this, NotificationCenter.UPDATE_INTERFACES);
        getNotificationCenter().addObserver(this, NotificationCenter.PROFILE_CHANGED);
        getNotificationCenter().addObserver(this, NotificationCenter.CONTACTS_RESET);
        getNotificationCenter().addObserver(this, NotificationCenter.USER_DATA_RESET);
        getNotificationCenter().addObserver(this, NotificationCenter.MEDIA_DID_LOAD);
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
            getNotificationCenter().removeObserver(this, NotificationCenter.USER_FULL_INFO_UPDATED);
            getNotificationCenter().removeObserver(this, NotificationCenter.USER_CONTACT_CHANGED);
            // Pending full-user and photo loads for this user are cancelled together with the
            // observers.
            getMessagesController().cancelLoadFullUser(userId);
            getMessagesController().cancelLoadUserPhotos(userId);

            if (linkedChat != null) {
                getNotificationCenter().removeObserver(this, NotificationCenter.MESSAGES_DID_LOAD);
            }
        }

        // isSecretChatPending starts true, so the release runs unless something clears the flag
        // first.
        if (isSecretChatPending) NearbyManager2.instance.release();

        // Pending contact settings are submitted when the screen closes.
        if (contactSettings != null) submitContactBuild(contactSettings);
    }

    @Override
    protected ActionBar createActionBar(Context context) {
        ActionBar actionBar = new ActionBar(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                UserProfileActivity.this.avatarView.getHitRect(clipRect);
                // Touches inside the avatar's hit rect return false. They then reach the views
                // under the transparent action bar instead of being consumed by it.
                if (clipRect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                return super.onTouchEvent(event);
            }
        };
        actionBar.setBackgroundColor(Color.TRANSPARENT);
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setCastShadows(false);
        // The bar is not added to the container automatically. createView adds it after the header
        // views, so it draws above them.
        actionBar.setAddToContainer(false);
        actionBar.setClipContent(true);
        // On tablets the bar does not reserve room for the status bar.
        actionBar.setOccupyStatusBar(!AndroidUtilities.isTablet());
        return actionBar;
    }

    @Override
    public View createView(Context context) {
        Theme.createCommonResources(context);

        updateScreenSize();

        resolveEncryptedChat();
        this.context = context;
        doneAction = true;
        headerAlpha = AndroidUtilities.dp(165);
        initActionBar();

        messageView = new ScrollableProfileLayout(this, context);
        FrameLayout frameLayout = (FrameLayout) messageView;
        frameLayout.setBackgroundColor(Theme.getColor("key_profile_bg"));
        final FrameLayout contentView = frameLayout;

        initList(context, frameLayout);

        if (banChatId != 0) {
            if (chatInfo == null) {
                TLRPC.RequestChannelParticipant request = new TLRPC.RequestChannelParticipant();
                request.channel = getMessagesController().getInputChannel(banChatId);
                request.user_id = getMessagesController().getInputUser(userId);
                getConnectionsManager().sendRequest(request, new RequestDelegate() {
                    @Override
                    public void run(final TlObject response, TLRPC.TL_error error) {
                        // An error leaves chatInfo null. The ban dialog then opens with no
                        // existing banned rights.
                        if (response != null) {
                            // The response arrives off the UI thread, so chatInfo is only written
                            // on the UI thread.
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
                    // A shadow strip is drawn along the top edge, and the rest of the bar is
                    // filled with the plain background.
                    int lineHeight = Theme.shadowDrawable.getIntrinsicHeight();
                    Theme.shadowDrawable.setBounds(0, 0, getMeasuredWidth(), lineHeight);
                    Theme.shadowDrawable.draw(canvas);
                    canvas.drawRect(0, lineHeight, getMeasuredWidth(), getMeasuredHeight(), Theme.backgroundPaint);
                }
            };
            // FrameLayout skips onDraw by default. Without this line the shadow and background
            // above would never be drawn.
            banLayout.setWillNotDraw(false);
            // The bar is 51dp tall and pinned to the bottom.
            frameLayout.addView(banLayout, LayoutHelper.createFrame(-1, 51, Gravity.BOTTOM | Gravity.LEFT));
            banLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdminRightsDialog rightsDialog = new AdminRightsDialog(userId, banChatId, null, chatInfo != null ? chatInfo.banned_rights : null, 1, true);
                    rightsDialog.setDelegate(new AdminRightsDialog.RightsCallback() {
                        @Override
                        public void didSetRights(int uid, TLRPC.ChatAdminRights rightsAdmin, TLRPC.ChatBannedRights rightsBanned, String rank) {
                            reloadProfile();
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
            banLayout.addView(textView, LayoutHelper.createFrame(-2, -2, Gravity.CENTER, 0, 1, 0, 0));

            // The 48dp bottom padding and glow offset keep the last rows and the overscroll glow
            // clear of the ban bar.
            listView.setPadding(0, AndroidUtilities.dp(90), 0, AndroidUtilities.dp(48));
            listView.setBottomGlowOffset(AndroidUtilities.dp(48));
        } else {
            listView.setPadding(0, AndroidUtilities.dp(165), 0, 0);
        }

        initDecorView(context, frameLayout);

        initHeaderView(context, frameLayout);

        contentView.addView(actionBar);
        contentView.addView(storiesView, LayoutHelper.createFrame(-1, -1));

        initTitleViews(context, frameLayout);
        updateHeaderLayout();

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Search mode turns on only once the tabs have scrolled to the top and the current
                // page supports searching. Any other scroll position turns it off and hides the
                // search view.
                if (tabsLayout != null && tabsLayout.getTop() <= 0 && isCurrentPageSearching()) {
                    setSearchMode(true);
                } else if (tabsLayout != null) {
                    setSearchMode(false);
                    hideSearchView();
                }
                // canScrollVertically(1) is false when nothing is left to scroll downward.
                listAtBottom = !listView.canScrollVertically(1);
                updateScrollPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Starting a drag hides the keyboard for whichever view currently has focus.
                    AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
                }
                // The auto-scroll flag survives only while the list settles. Any idle or drag
                // state clears it.
                if (isAutoScrolling && newState != RecyclerView.SCROLL_STATE_SETTLING) {
                    isAutoScrolling = false;
                }
            }
        });

        initHeaderAnimator();
        initBottomMenu(frameLayout);
        initPagerTabs();

        snackView = new SnackView(context);
        contentView.addView(snackView, LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM));

        return messageView;
    }

    public void setActionMode(boolean enabled) {
        inEditMode = enabled;
        if (editAction != null) {
            if (enabled) {
                if (searchItem == null) {
                    searchItem = actionBar.createMenu().addItem(5, LocaleController.getString("Cancel", org.welnovel.messenger.web.R.string.Cancel));
                    // Over a profile photo the Cancel text is white. Without a photo it uses the
                    // theme's action bar icon colour.
                    searchItem.getTextView().setTextColor(!hasProfilePhotos() ? Theme.getColor("actionBarDefaultIcon") : 0xffffffff);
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
        if (user == null || getParentActivity() == null) {
            return;
        }
        // Code 101 asks for the microphone only and starts call type 1. Code 102 needs both camera
        // and microphone and starts call type 2.
        if (requestCode == 101) {
            // An empty result array, for example a cancelled request, counts as a denial and shows
            // the alert.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                FileSaveHelper.startCall(dismissAction, user, getParentActivity(), getMessagesController().getUserFull(user.id), 1);
            } else {
                FileSaveHelper.showMicrophonePermissionAlert(getParentActivity(), null);
            }
        } else if (requestCode == 102) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                FileSaveHelper.startCall(dismissAction, user, getParentActivity(), getMessagesController().getUserFull(user.id), 2);
            } else if (getParentActivity().checkCallingOrSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                FileSaveHelper.showCameraPermissionAlert(getParentActivity(), null);
            } else if (getParentActivity().checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                FileSaveHelper.showMicrophonePermissionAlert(getParentActivity(), null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // ADJUST_PAN is set on every resume because other screens may change the window's input
        // mode.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        updateScreenSize();

        if (tabsLayout != null) tabsLayout.refresh();

        updateStatus();
        registerPreDrawListener();
    }

    @Override
    protected void onTransitionAnimationStart(boolean isOpen, boolean backward) {
        if (!backward) {
            if (headerHeight != 0 && animationEnabled) {
                hasAvatar = false;
                if (hasMore) {
                    setSearchMode(false);
                }
            }
        }
        // Start and end of the transition toggle the NotificationCenter animation flag. The
        // allowed notification list is set before the flag is turned back on.
        getNotificationCenter().setAnimationFinished(false);
    }

    @Override
    protected void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        if (!backward && headerHeight != 0 && animationEnabled && !isAnimating) {
            hasAvatar = true;
        }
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
        listView.setAlpha(value);
        // The list slides in from 48dp to 0 as value goes from 0 to 1. At 0.5 it sits 24dp to the
        // right.
        listView.setTranslationX(AndroidUtilities.dp(48) - AndroidUtilities.dp(48) * value);

        int color = Theme.getColor("profile_userinfo");
        int actionBarColor = Theme.getColor("actionBarDefault");

        int r = Color.red(actionBarColor);
        int g = Color.green(actionBarColor);
        int b = Color.blue(actionBarColor);

        int r2 = Color.red(color);
        int g2 = Color.green(color);
        int b2 = Color.blue(color);

        // Each channel moves linearly from the action bar colour toward the profile colour,
        // truncated toward zero. For example, red 0 to 255 at 0.5 gives 127. Color.rgb makes the
        // result fully opaque.
        int dr = (int) ((r2 - r) * value);
        int dg = (int) ((g2 - g) * value);
        int db = (int) ((b2 - b) * value);

        bottomShadow.setBackgroundColor(Color.rgb(r + dr, g + dg, b + db));

        headerAlpha = (int) (alphaValue * value);

        int bgColor2 = AvatarDrawable.getColorForId(userId);
        int bgColor3 = AvatarDrawable.getColorForId(userId);
        // The avatar is recoloured and redrawn only when the profile and regular back colours
        // differ for this user.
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

        updateHeaderLayout();
    }

    public void forwardDialogs(ArrayList<Long> dids, int openType) {
        TLRPC.User user = getMessagesController().getUser(userId);
        LottieLoadingDialog lottieLoadingDialog = new LottieLoadingDialog(getParentActivity());
        showDialog(lottieLoadingDialog);
        // openType 0 shares the contact card and 1 shares a username link. Any other value sends
        // nothing.
        if (openType == 0) {
            for (long did : dids) {
                getSendMessagesHelper().sendContact(user, did, null, null, null);
            }
        } else if (openType == 1) {
            getMessagesController();
            // The link is the link domain followed by the username. For "bob" it ends in "/bob".
            String userLink = "https://" + MessagesController.linkDomain + "/" + user.username;
            for (long did : dids) {
                getSendMessagesHelper().sendMessage(userLink, did, null, null, false, null, null, null);
            }
        }
        // The loading dialog is hidden once the sends are queued, not when they are delivered.
        lottieLoadingDialog.hideLoading();
    }

    @Override
    public void didReceivedNotification(int id, int account, final Object... args) {
        if (id == NotificationCenter.UPDATE_INTERFACES) {
            chat = getMessagesController().getUser(userId);
            int mask = (Integer) args[0];
            if (userId != 0) {
                // Bits 1, 2 and 4 rebuild every row. Bit 0x400 refreshes only the status and the
                // avatar row.
                if ((mask & 2) != 0 || (mask & 1) != 0 || (mask & 4) != 0) {
                    updateStatus();
                    updateRows();
                    adapter.notifyDataSetChanged();
                }
                if ((mask & 0x400) != 0) {
                    updateStatus();
                    if (adapter != null) {
                        adapter.notifyItemChanged(avatarRow);
                    }
                }
            }
        } else if (id == NotificationCenter.USER_FULL_INFO_UPDATED) {
            TLRPC.UserFull userInfo = (TLRPC.UserFull) args[0];
            if (userInfo.user_id == userId) {
                userFullInfo = userInfo;

                updateRows();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.USER_UPDATED) {
            chat = getMessagesController().getUser(userId);
            refreshUserInfo();
        } else if (id == NotificationCenter.DIALOG_PHOTO_UPDATED) {
            long did = (Long) args[0];
            // without a dialog id the photo update is matched against the user id
            long currentDialogId = dialogId;
            if (currentDialogId == 0 && userId != 0) {
                currentDialogId = userId;
            }
            if (did == currentDialogId) {
                if (listView != null) {
                    int count = listView.getChildCount();

                    for (int a = 0; a < count; a++) {
                        View child = listView.getChildAt(a);
                        RecyclerListView.ListHolder holder = (RecyclerListView.ListHolder) listView.getChildViewHolder(child);
                        // This is the adapter position, not a view type. Only the share row is
                        // rebound, and the first match ends the method.
                        int type = holder.getAdapterPosition();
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
                // hasChatSettings is set.
                AndroidUtilities.runOnUIThread(() -> openEncryptedChat(args));
            }
        } else if (id == NotificationCenter.CHAT_INFO_UPDATED) {
            TLRPC.ChatParticipant info = (TLRPC.ChatParticipant) args[0];
            if (linkedChat != null && info.id == linkedChat.id) {
                linkedChat = info;
                updateRows();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (id == NotificationCenter.BLOCKED_USERS_CHANGED) {
            userBlocked = getMessagesController().blockedUsers.contains(userId);
            actionButtons.updateButton(7);
            updateRows();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.PROFILE_CHANGED) {
            reloadProfile();
        } else if (id == NotificationCenter.USER_CONTACT_CHANGED) {
            int uid = (Integer) args[0];
            if (uid == userId) {
                chat = getMessagesController().getUser(userId);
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
                        // Only encrypted layer-change actions trigger a refresh. A batch holding
                        // several of them refreshes once for each.
                        if (action instanceof TLRPC.EncryptedChatAction && action.encryptedAction instanceof TLRPC.NotifyLayerChange) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } else if (id == NotificationCenter.USER_DATA_RESET) {
            // The user is fetched again only if one was loaded before.
            if (chat != null) {
                chat = getMessagesController().getUser(userId);
            }
            updateStatus();
        } else if (id == NotificationCenter.CONTACTS_RESET) {
            updateStatus();
            adapter.notifyDataSetChanged();
        } else if (id == NotificationCenter.MEDIA_DID_LOAD) {
            // Arguments are the dialog id, total count, messages, guid, media type and end-reached
            // flag, in that order.
            long uid = (Long) args[0];
            int guid = (Integer) args[3];
            if (guid == undoBackground) {
                int type = (int) args[4];
                if (type == MediaDataController.MEDIA_PHOTOVIDEO) {
                    userPhotos[type].loading = false;
                    userPhotos[type].totalCount = (Integer) args[1];
                    ArrayList<MessageObject> arr = (ArrayList<MessageObject>) args[2];
                    // True when the lower 32 bits of the dialog id are zero, matching the cursor
                    // choice made at creation.
                    boolean userOrChatFinal = (int) dialogId == 0;
                    // Slot 0 tracks this dialog and slot 1 tracks the merged dialog.
                    int currenLoadingIndex = uid == dialogId ? 0 : 1;
                    for (int a = 0; a < arr.size(); a++) {
                        MessageObject messageObject = arr.get(a);
                        userPhotos[type].addMessage(messageObject, false, userOrChatFinal);
                    }
                    userPhotos[type].endReached[currenLoadingIndex] = (Boolean) args[5];
                    // When this dialog runs out and a merge dialog is set, loading continues there
                    // in pages of 50 from the merged cursor.
                    if (currenLoadingIndex == 0 && userPhotos[type].endReached[currenLoadingIndex] && mergeDialogId != 0) {
                        userPhotos[type].loading = true;
                        getMediaDataController().loadMedia(mergeDialogId, 50, userPhotos[type].maxId[1], type, true, undoBackground);
                    }
                }
            }
        }
    }

    class ProfileAdapter extends RecyclerListView.SelectionAdapter {

        private boolean enabled = false;
        private Context context;

        ProfileAdapter(Context context) {
            this.context = context;
        }

        /**
         * Rows span the full width, with 16dp side margins and a 6dp gap below each.
         */
        private RecyclerView.LayoutParams createLayoutParams(int height) {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, height);
            params.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(6));
            return params;
        }
    }
}

/*
 * Builds the chat attachment panel: a paged grid of icon-and-label actions whose set depends on
 * the current chat, user and encrypted chat, with a page indicator and two initially invisible
 * hint labels. The constructor runs init, which inflates the layout and wires the pager to the
 * indicator. It then calls reloadItems, which reads state from ChatActivity and picks
 * createAlbumItems or createMenuItems by fromKnock, before updateLayout sizes the pager from the
 * item count. ChatAttachAdapter binds each item and, on tap, posts attachItemClicked with the item
 * id, so observers of that notification carry out the action. An updateInterfaces notification for
 * a channel chat re-reads the chat and rebuilds the list until unregisterObserver is called, and
 * onMeasure switches between a rounded, elevated tablet style and a flat phone style.
 */
package org.welnovel.ui.components.ChatAttachView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.viewpager.widget.ViewPager;

import android.annotation.TargetApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.welnovel.messenger.config.AppConfig;
import org.welnovel.messenger.config.AppConfig3;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.query.MediaDataController;
import org.welnovel.messenger.qrcode.util.BitmapUtils;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.HintTextView;
import org.welnovel.ui.ChatActivity;

public class ChatAttachLayout extends FrameLayout implements NestedScrollingChild, NotificationCenter.NotificationCenterDelegate {
    private static final int PADDING = 16;
    /**
     * Items per grid row; it also divides the display width in getItemWidth and is passed to the
     * pager as its column count.
     */
    private static final int COLUMNS = 4;//列数
    /**
     * Passed to the pager as its per-page item count, and compared with itemCount so the indicator
     * shows only when items overflow one page of 12.
     */
    private static final int SPACING = 12;
    private static final String LOG_TAG = "ChatAttachViewChild";
    private Context context;
    private ChatActivity chatActivity;
    /**
     * Held as Object and cast back to ViewOutlineProvider when onMeasure applies the tablet style.
     */
    private Object outlineProvider;
    private int lastWidth;
    private HintTextView menuHintView;
    private TextView hintView;
    private AnimatorSet hintAnimator;
    private Runnable hideHintRunnable;
    private GridViewPager viewPager;
    private View contentView;
    private NestedScrollingChildHelper nestedScrollingHelper;
    private BottomPagesView bottomPagesView;
    private TLRPC.Chat chat;
    private TLRPC.User user;
    private TLRPC.ChatFull chatInfo;
    /**
     * Size of the last list built by createMenuItems; createAlbumItems does not change it, so with
     * fromKnock it stays 0.
     */
    private int itemCount;
    /**
     * True only while onMeasure runs; requestLayout ignores calls made in that window.
     */
    private boolean measuring;
    private boolean isPortrait = true;
    private boolean isChannel;
    private boolean hintEnabled = true;
    /**
     * -1 before the first measure, 0 after the phone style, 1 after the tablet style; onMeasure
     * reapplies a style only when the device type no longer matches this value.
     */
    private int outlineMode = -1;
    private DecelerateInterpolator interpolator = new DecelerateInterpolator();
    private TLRPC.ChatParticipant encryptedChat;
    /**
     * Number of grid rows, 2 or 3, set by updateLayout; getItemHeight divides the panel height by
     * it, so item sizes follow the last updateLayout.
     */
    private int columnCount = 2;
    private int currentAccount;
    /**
     * Chooses the two-item album list instead of the full menu, skips the panel backgrounds in
     * onMeasure and gives icons a fixed tint.
     */
    private boolean fromKnock;

    /**
     * currentAccount and fromKnock are stored before init because init registers the observer for
     * that account and reloadItems reads fromKnock.
     */
    public ChatAttachLayout(int currentAccount, Context context, ChatActivity chatActivity, boolean fromKnock) {
        super(context);
        this.currentAccount = currentAccount;
        this.fromKnock = fromKnock;
        init(context, chatActivity);
    }

    /**
     * 返回需要显示的item的列表
     */
    private ArrayList<AttachItem> createAlbumItems() {
        // Keyed by id so the list comes out in ascending id order: 0 (album), then 1 (camera).
        TreeMap<Integer, AttachItem> selectedItems = new TreeMap<>();
        CharSequence[] titles =
                new CharSequence[]{
                        LocaleController.getString("Album", R.string.Album),
                        LocaleController.getString("ChatCamera", R.string.ChatCamera)
                };
        // titles, ids and icons are parallel arrays; index i of each describes one item.
        int[] ids = new int[]{0, 1};
        Drawable[] iconIds = new Drawable[]{
                context.getResources().getDrawable(R.drawable.btn_photo),
                context.getResources().getDrawable(R.drawable.btn_potaograph)
        };

        // Capped at 2, so all three arrays need at least two entries.
        int count = Math.min(2, titles.length);
        for (int i = 0; i < count; i++) {
            AttachItem item = new AttachItem();
            item.setTitle(titles[i].toString());
            item.setIcon(iconIds[i]);
            item.setId(ids[i]);
            selectedItems.put(ids[i], item);
        }

        ArrayList<AttachItem> items = new ArrayList<>(selectedItems.size());
        for (Map.Entry<Integer, AttachItem> entry : selectedItems.entrySet()) {
            items.add(entry.getValue());
        }
        return items;
    }

    /**
     * Also refreshes isPortrait from displaySize as a side effect. Example: a 600px panel in
     * portrait at density 2 gives (600 - 100) / 2 = 250px per row with two rows.
     */
    private int getItemHeight() {//计算item的尺寸，需要显示全部数据
        isPortrait = AndroidUtilities.displaySize.x < AndroidUtilities.displaySize.y;
        return (AndroidUtilities.getPanelHeight() - AndroidUtilities.dp(isPortrait ? 50 : 35)) / columnCount;
    }

    /**
     * The icon box's side: 56dp, or less in a row too low for it above its label (the one-line
     * label with its 4dp padding keeps its whole height).
     */
    private int getIconBoxSize(TextView label) {
        int labelHeight = label.getPaddingTop() + label.getPaddingBottom() + label.getPaint().getFontMetricsInt(null);
        return Math.min(AndroidUtilities.dp(56), getItemHeight() - labelHeight);
    }

    /**
     * Integer division drops the remainder: a 1081px-wide display gives 270px items and a 1080px
     * grid.
     */
    private int getItemWidth() {
        return AndroidUtilities.displaySize.x / COLUMNS;
    }

    /**
     * Creates the helper on first use and enables it, so every NestedScrollingChild method below
     * works even if setNestedScrollingEnabled was never called.
     */
    private NestedScrollingChildHelper getNestedScrollingHelper() {
        if (nestedScrollingHelper == null) {
            nestedScrollingHelper = new NestedScrollingChildHelper(this);
            nestedScrollingHelper.setNestedScrollingEnabled(true);
        }
        return nestedScrollingHelper;
    }

    private void hideHint() {//隐藏提示view
        // Cancels any pending runnable from showHint so it cannot run after the hint starts
        // hiding.
        if (hideHintRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(hideHintRunnable);
            hideHintRunnable = null;
        }
        if (hintView == null) {
            return;
        }
        // Fades from the current alpha to 0 over 300ms.
        hintAnimator = new AnimatorSet();
        hintAnimator.playTogether(
                ObjectAnimator.ofFloat(hintView, "alpha", 0.0f)
        );
        hintAnimator.setInterpolator(interpolator);
        hintAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // The equality check leaves the field alone when a newer animator has already
                // replaced this one.
                if (hintAnimator != null && hintAnimator.equals(animation)) {
                    hintAnimator = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the current animator hides the view, so an older fade that ends after a new
                // show has started does not hide the hint again.
                if (hintAnimator != null && hintAnimator.equals(animation)) {
                    hintAnimator = null;
                    if (hintView != null) {
                        hintView.setVisibility(INVISIBLE);
                    }
                }
            }
        });
        hintAnimator.setDuration(300);
        hintAnimator.start();
    }

    private void init(Context context, ChatActivity chatActivity) {
        this.context = context;
        this.chatActivity = chatActivity;

        // Rounded rectangle inset by the view's padding with 6dp corners, used with clipToOutline
        // to round the tablet panel.
        outlineProvider = new ViewOutlineProvider() {
            @TargetApi(21)
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(view.getPaddingLeft(), view.getPaddingTop(), view.getMeasuredWidth() - view.getPaddingRight(), view.getMeasuredHeight() - view.getPaddingBottom(), AndroidUtilities.dp(6));
            }
        };

        isPortrait = AndroidUtilities.displaySize.x < AndroidUtilities.displaySize.y;
        // Inflated without a parent and added first, so it sits beneath the two hint views added
        // after it.
        View contentView = View.inflate(context, R.layout.chat_attach_view_layout, null);
        this.contentView = contentView;
        bottomPagesView = (BottomPagesView) contentView.findViewById(R.id.bottomPagesView);
        viewPager = (GridViewPager) contentView.findViewById(R.id.viewPager);
        viewPager.setColumnCount(COLUMNS);
        // Pages hold SPACING (12) items, matching the indicator threshold in updateLayout.
        viewPager.setPageItemCount(SPACING);
        // Only scrolling is forwarded, letting the indicator follow both the page and the fraction
        // between pages.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                bottomPagesView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        bottomPagesView.setViewPager(viewPager);

        addView(contentView);

        // Hint anchored at the bottom right, 32dp high, invisible at start; showHint is what makes
        // it visible.
        hintView = new TextView(context);
        hintView.setBackgroundDrawable(Theme.createRoundRectDrawable(AndroidUtilities.dp(3), Theme.getColor("chat_gifSaveHintBackground")));
        hintView.setTextColor(Theme.getColor("chat_gifSaveHintText"));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        hintView.setPadding(AndroidUtilities.dp(10), 0, AndroidUtilities.dp(10), 0);
        hintView.setText(LocaleController.getString("AttachBotsHelp", R.string.AttachBotsHelp));
        hintView.setGravity(Gravity.CENTER_VERTICAL);
        hintView.setVisibility(INVISIBLE);
        hintView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.scroll_tip, 0, 0, 0);
        hintView.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        addView(hintView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 32, Gravity.BOTTOM | Gravity.RIGHT, 5, 0, 5, 5));

        // Second hint label anchored at the top left, with fixed dark background and white text
        // instead of theme colors, also invisible at start.
        menuHintView = new HintTextView(context);
        menuHintView.setBackgroundDrawable(Theme.createRoundRectDrawable(AndroidUtilities.dp(3), 0xff464646));
        menuHintView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        menuHintView.setGravity(Gravity.CENTER_VERTICAL);
        menuHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        menuHintView.setTextColor(0xffffffff);
        menuHintView.setVisibility(INVISIBLE);
        addView(menuHintView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 14, 0, 14, 0));

        // reloadItems must run before updateLayout: it sets itemCount, which picks the row count,
        // and installs the adapter that updateLayout notifies. Null arguments mean all state comes
        // from chatActivity.
        reloadItems(null, null, null);
        updateLayout();

        // The registration stays until unregisterObserver removes it.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
    }

    /**
     * Starts with all 14 items keyed by ids 2 to 15, then removes those the current chat does not
     * allow; the TreeMap keeps the result in ascending id order whatever is removed.
     */
    private ArrayList<AttachItem> createMenuItems() {
        TreeMap<Integer, AttachItem> selectedItems = new TreeMap<>();
        CharSequence[] titles = new CharSequence[]{
                LocaleController.getString("Camera", R.string.Camera),
                LocaleController.getString("Gallery", R.string.Gallery),
                LocaleController.getString("AttachRedpacket", R.string.AttachRedpacket),
                LocaleController.getString("ChatTransfer", R.string.ChatTransfer),
                LocaleController.getString("SecretChat", R.string.SecretChat),
                LocaleController.getString("ChatCall", R.string.ChatCall),
                LocaleController.getString("ChatLocation", R.string.ChatLocation),
                LocaleController.getString("ChatBusinessCard", R.string.ChatBusinessCard),
                LocaleController.getString("ChatMusic", R.string.ChatMusic),
                LocaleController.getString("ChatMyCloudDisk", R.string.ChatMyCloudDisk),
                LocaleController.getString("ChatDocument", R.string.ChatDocument),
                LocaleController.getString("ChatRobot", R.string.ChatRobot),
                LocaleController.getString("ChatTrading", R.string.ChatTrading),
                LocaleController.getString("VOTE", R.string.VOTE)
        };
        int[] ids = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        Drawable[] iconIds = new Drawable[]{
                context.getResources().getDrawable(R.drawable.icon_chat_camera),
                context.getResources().getDrawable(R.drawable.icon_chat_photo),
                context.getResources().getDrawable(R.drawable.icon_chat_redpacket),
                context.getResources().getDrawable(R.drawable.icon_chat_transfer),
                context.getResources().getDrawable(R.drawable.icon_chat_privatechat),
                context.getResources().getDrawable(R.drawable.icon_chat_call),
                context.getResources().getDrawable(R.drawable.icon_chat_location),
                context.getResources().getDrawable(R.drawable.icon_chat_namecard),
                context.getResources().getDrawable(R.drawable.icon_chat_music),
                context.getResources().getDrawable(R.drawable.icon_chat_cloud),
                context.getResources().getDrawable(R.drawable.icon_chat_file),
                context.getResources().getDrawable(R.drawable.icon_chat_robot),
                context.getResources().getDrawable(R.drawable.icon_chat_trade),
                context.getResources().getDrawable(R.drawable.icon_chat_vote)
        };

        // Capped at 14, so ids and icons need at least 14 entries, parallel to titles.
        int count = Math.min(14, titles.length);
        for (int i = 0; i < count; i++) {
            AttachItem item = new AttachItem();
            item.setTitle(titles[i].toString());
            item.setIcon(iconIds[i]);
            item.setId(ids[i]);
            selectedItems.put(ids[i], item);
        }
        // isSecret holds the megagroup result and serves as the supergroup flag for canSendMedia;
        // the local isChannel shadows the field and also requires a broadcast chat.
        boolean isSecret = ChatObject.isMegagroup(chat);
        boolean isChat = chat != null;
        boolean isChannel = ChatObject.isChannel(chat) && chat.broadcast;
        boolean isBot = UserObjectUtils.isBot(user);
        boolean isBot2 = UserObjectUtils.isServiceUser(user);
        boolean isVip = UserObjectUtils.isCurrentUser(UserConfig.selectedAccount, user);
        boolean isEncrypt = encryptedChat != null;
        // A plain private chat: a user is set, there is no encrypted chat, and the user is not a
        // bot, not a service user and not the user of UserConfig.selectedAccount.
        boolean isNor = user != null && !isEncrypt && !isBot && !isBot2 && !isVip;//普通

        // Secret chat (id 6) survives only in that plain case.
        if (!isNor) {
            selectedItems.remove(6);
        }
        // Call (id 7) is dropped for any chat and for bots, service users and the current user,
        // leaving it for other user dialogs, encrypted ones included.
        if (isChat || isSecret) {
            selectedItems.remove(7);
        }
        if (isBot2 || isChannel || isBot || isVip) {
            selectedItems.remove(7);
        }
        if (isEncrypt) {
            selectedItems.remove(9);//加密去掉名片
        }
        // Red packet (id 4) stays only outside broadcast channels, bots, service users, self and
        // encrypted chats, when canSendMedia allows it, and unless a loaded serverConfig has
        // hasRedpacket false; a null serverConfig does not remove it.
        if (isChannel || isBot2 || isBot || isVip || isEncrypt || !canSendMedia(isSecret) || (MessagesController.getInstance(currentAccount).serverConfig != null && !MessagesController.getInstance(currentAccount).serverConfig.hasRedpacket)) {//普通人、群可以选择发红包
            selectedItems.remove(4);
        }
        boolean isWallet = AppConfig3.Companion.getInstance().getPreferences().getBoolean("hasDigitalWallet", false);
        // Transfer (5) needs a real, non-bot user other than the current account or id 777000. It
        // also needs the channel's wallet ("hasDigitalWallet", kept by loadWalletConfig, false until
        // then) and a loaded serverConfig with hasDigitalWallet.
        if (user == null || user.bot || encryptedChat != null || user.id == UserConfig.getInstance(currentAccount).getClientUserId() || user.id == 777000 || !isWallet || MessagesController.getInstance(currentAccount).serverConfig == null || !MessagesController.getInstance(currentAccount).serverConfig.hasDigitalWallet) {
            selectedItems.remove(5);
        }
        // Trading (id 14) needs tradingEnabled, a user, and that user both present in contactsById
        // and a plain private chat as isNor defines it.
        if (!MessagesController.getInstance(currentAccount).tradingEnabled) {
            selectedItems.remove(14);
        } else {
            if (user == null) {
                selectedItems.remove(14);
            } else {
                TLRPC.ContactItem contactItem = ContactsController.getInstance(currentAccount).contactsById.get(user.id);
                boolean isFriend = contactItem != null && isNor;
                if (!isFriend) {
                    selectedItems.remove(14);
                }
            }
        }
        // Vote (id 15) stays only when a chat is set.
        if (!isChat) {
            selectedItems.remove(15);//投票
        }

        ArrayList<AttachItem> items = new ArrayList<>(selectedItems.size());
        for (Map.Entry<Integer, AttachItem> entry : selectedItems.entrySet()) {
            items.add(entry.getValue());
        }
        // Recorded for updateLayout, which picks three rows when more than 8 items remain.
        itemCount = items.size();
        return items;
    }

    /**
     * Reads chat, user, chatInfo, isChannel and encryptedChat from chatActivity when it is set,
     * then lets each non-null argument override; a null argument keeps the activity's value, or
     * the previous field value without an activity. Example: reloadChat passes only a fresh chat,
     * so user and encrypted chat come from the activity.
     */
    private void reloadItems(TLRPC.Chat chat, TLRPC.User user, TLRPC.ChatParticipant encryptedChat) {
        if (chatActivity != null) {
            this.chat = chatActivity.getCurrentChat();
            this.user = chatActivity.getCurrentUser();
            this.chatInfo = chatActivity.getCurrentChatInfo();
            this.isChannel = chatActivity.isChannelChat();
            this.encryptedChat = chatActivity.getCurrentEncryptedChat();
        }
        if (chat != null) {
            this.chat = chat;
        }
        if (user != null) {
            this.user = user;
        }
        if (encryptedChat != null) {
            this.encryptedChat = encryptedChat;
        }

        // A new adapter replaces the old one on every call; updateLayout is not re-run here, so
        // the row count stays as last computed.
        ArrayList<AttachItem> items = fromKnock ? createAlbumItems() : createMenuItems();

        AttachAdapter adapter = new ChatAttachAdapter(R.layout.chat_attach_item_view_layout, items);
        viewPager.setGridAdapter(adapter);
        adapter.notifyDataChanged();
    }

    private void showHint() {//显示提示view
        // Returns early when there are no attach bots or the hint is already marked as shown.
        if (MediaDataController.getInstance(currentAccount).attachBots.isEmpty()) {
            return;
        }

        if (AppConfig.INSTANCE.isAttachHintShown()) return;
        hintView.setVisibility(VISIBLE);
        hintAnimator = new AnimatorSet();
        hintAnimator.playTogether(
                ObjectAnimator.ofFloat(hintView, "alpha", 0.0f, 1.0f)
        );
        hintAnimator.setInterpolator(interpolator);
        hintAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (hintAnimator != null && hintAnimator.equals(animation)) {
                    hintAnimator = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (hintAnimator != null && hintAnimator.equals(animation)) {
                    hintAnimator = null;
                    // The runnable checks that it is still the stored one, so a cancelled or
                    // replaced runnable does nothing; hideHint cancels it through the same field.
                    AndroidUtilities.runOnUIThread(hideHintRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (hideHintRunnable != this) {
                                return;
                            }
                            hideHintRunnable = null;
                        }
                    }, 2000);
                }
            }
        });
        hintAnimator.setDuration(300);
        hintAnimator.start();
    }


    /**
     * True picks the supergroup flags, false the ordinary chat flags; either the enabled or the
     * whitelisted flag is enough. createMenuItems uses it only for the red packet item.
     */
    private boolean canSendMedia(boolean isChannel) {
        return isChannel ? (MessagesController.getInstance(currentAccount).redpacketSuperGroupEnabled || MessagesController.getInstance(currentAccount).redpacketSuperGroupWhitelisted) : (MessagesController.getInstance(currentAccount).redpacketChatEnabled || MessagesController.getInstance(currentAccount).redpacketChatWhitelisted);
    }

    /**
     * 更新attachView的布局结构
     */
    private void updateLayout() {
        // Returns early after unregisterObserver has cleared contentView.
        if (viewPager == null || contentView == null) return;
        // Example: 10 items exceed COLUMNS * 2 = 8 and give 3 rows; 8 items give 2.
        this.columnCount = itemCount > COLUMNS * 2 ? 3 : 2;
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        contentView.setLayoutParams(layoutParams);
        layoutParams = (LayoutParams) viewPager.getLayoutParams();
        // The pager is sized to exactly COLUMNS items across and columnCount rows down, the same
        // cell sizes onBindItem gives each item.
        layoutParams.width = getItemWidth() * COLUMNS;
        layoutParams.height = getItemHeight() * columnCount;
        viewPager.setLayoutParams(layoutParams);
        // The cast needs bottomPagesView's parent in the inflated layout to be a LinearLayout.
        // isPortrait here was just refreshed from displaySize by getItemHeight in the height line
        // above.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomPagesView.getLayoutParams();
        lp.bottomMargin = isPortrait ? AndroidUtilities.dp(12) : AndroidUtilities.dp(5);
        bottomPagesView.setLayoutParams(lp);
        bottomPagesView.setVisibility(itemCount > SPACING ? VISIBLE : GONE);
        // Rebinding pushes the new cell and icon sizes to views already created.
        if (viewPager.getGridAdapter() != null) {
            viewPager.getGridAdapter().notifyDataChanged();
        }
        viewPager.requestLayout();
        contentView.requestLayout();
        requestLayout();
    }

    /**
     * Each NestedScrollingChild method delegates to the lazily created helper, which passes scroll
     * and fling deltas to the nearest nested-scrolling parent.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getNestedScrollingHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getNestedScrollingHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getNestedScrollingHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getNestedScrollingHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getNestedScrollingHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getNestedScrollingHelper().isNestedScrollingEnabled();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than portrait or landscape leave isPortrait as it was; updateLayout
        // then recomputes it from displaySize inside getItemHeight before using it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        }
        updateLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asks every ancestor not to intercept, on each event, so gestures that start here stay
        // with the pager and its items; this view itself still intercepts only as FrameLayout
        // does.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;
        if (lastWidth != width) {
            lastWidth = width;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set so the style changes below, which can request layout, do not start a new layout pass
        // from inside measurement.
        measuring = true;

        // The style is reapplied only when the tablet check disagrees with outlineMode, so after
        // the first pass most measures skip this block.
        if (AndroidUtilities.isTablet()) {
            if (outlineMode != 1) {
                setOutlineProvider((ViewOutlineProvider) outlineProvider);
                setClipToOutline(true);
                setElevation(AndroidUtilities.dp(2));
                // With fromKnock the background is left untouched in both styles.
                if (!fromKnock) {
                    setBackgroundResource(R.drawable.smiles_popup);
                    getBackground().setColorFilter(new PorterDuffColorFilter(Theme.getColor("key_keyboard_popu_bg_color"), PorterDuff.Mode.MULTIPLY));
                }
                outlineMode = 1;
            }
        } else {
            if (outlineMode != 0) {
                setOutlineProvider(null);
                setClipToOutline(false);
                setElevation(0);
                if (!fromKnock) {
                    setBackgroundColor(Theme.getColor("key_keyboard_popu_bg_color"));
                }
                outlineMode = 0;
            }
        }
        ((LinearLayout.LayoutParams) getLayoutParams()).width = MeasureSpec.getSize(widthMeasureSpec);
        // Both specs are forced to EXACTLY with the given sizes, so the panel fills what the
        // parent offers whatever mode it was given. The width written into this view's params
        // beforehand requires them to be LinearLayout.LayoutParams.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
        );
        measuring = false;
    }

    @Override
    public void requestLayout() {
        // Dropped while measuring is true; at any other time the request passes through normally.
        if (measuring) {
            return;
        }
        super.requestLayout();
    }

    /**
     * Clearing contentView makes later updateLayout calls return early, including those from
     * configuration changes.
     */
    public void unregisterObserver() {
        contentView = null;
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getNestedScrollingHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getNestedScrollingHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getNestedScrollingHelper().stopNestedScroll();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            // args[0] must be an Integer mask; the list is rebuilt only for a channel chat when
            // bit 0x2000 is set.
            int mask = (Integer) args[0];
            if (chat != null && (mask & 0x2000) != 0 && ChatObject.isChannel(chat)) {
                reloadChat();
            }
        }
    }

    private void reloadChat() {
        // Looks up the chat by the stored id, which needs chat to be non-null as
        // didReceivedNotification checks; if MessagesController has no such chat, the current list
        // stays.
        TLRPC.Chat newChat = MessagesController.getInstance(currentAccount).getChat(this.chat.id);
        if (newChat == null) {
            return;
        }
        reloadItems(newChat, null, null);
    }

    /**
     * Binds chat_attach_item_view_layout for each AttachItem; cell sizes come from the outer class
     * so they follow the current row count.
     */
    private class ChatAttachAdapter extends AttachAdapter<AttachItem> {
        public ChatAttachAdapter(int itemId, List<AttachItem> items) {
            super(itemId, items);
        }

        @Override
        public void onBindItem(View view, int position, AttachItem info) {
            if (info == null || view == null) {
                return;
            }
            // Disabled items are drawn at 20% opacity but still get the click listener below.
            if (info.isEnabled()) {
                view.setAlpha(1f);
            } else {
                view.setAlpha(0.2f);
            }
            // Fresh params on every bind give each cell getItemWidth by getItemHeight.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    getItemWidth(),
                    getItemHeight()
            );
            view.setLayoutParams(params);
            FrameLayout imgLayout = (FrameLayout) view.findViewById(R.id.iv_img_layout);
            ViewGroup.LayoutParams boxParams = imgLayout.getLayoutParams();
            // The square icon box comes from getIconBoxSize, so the label still fits below it in
            // short rows.
            boxParams.width = boxParams.height = getIconBoxSize((TextView) view.findViewById(R.id.tv_name));
            imgLayout.setLayoutParams(boxParams);
            imgLayout.setBackground(context.getResources().getDrawable(Theme.isNightTheme() ? R.drawable.chat_menu_circle_bg_night : R.drawable.chat_menu_circle_bg_day));
            ImageView iconView = (ImageView) view.findViewById(R.id.iv_img);
            TextView nameView = (TextView) view.findViewById(R.id.tv_name);
            nameView.setText(info.getTitle());
            nameView.setTextColor(Theme.getColor("key_chat_attach_view_text_color"));

            iconView.setImageDrawable(info.getIcon());
            // fromKnock uses a fixed tint instead of the theme color.
            BitmapUtils.tintImageView(iconView, fromKnock ? Color.parseColor("#babae2") :Theme.getColor("key_chat_attach_view_icon_bg"));

            // The listener is replaced on every bind, so a reused view posts the id of the item it
            // now shows; the click itself only posts attachItemClicked for observers to handle.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.attachItemClicked, info.getId());
                }
            });
        }
    }
}

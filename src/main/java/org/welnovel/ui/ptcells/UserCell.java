/*
 * A contact list row that shows a round avatar, name and status lines, an optional selection
 * checkbox and a small emoji status badge for a user or a chat. setData stores the object with
 * optional name and status overrides and calls update, which runs bindPeer to fill the views. With
 * a non-zero mask, bindPeer returns early unless the status expiry or the title changed. While an
 * object is bound, the avatar draws through StoryRingHelper and hands touches to swipeDelegate,
 * whose openChat goes to the active fragment's navigator. The row measures to the parent width by
 * 64dp or a fixed height, and can draw a divider.
 */
package org.welnovel.ui.ptcells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.SimpleTextView;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.LaunchActivity;
import org.welnovel.ui.Stories.StoryRingHelper;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.GeneralCheckBox;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.myviews.StatusView;
import org.welnovel.PhoneFormat.PhoneFormat;
import org.welnovel.tgnet.ApiTypes;

public class UserCell extends FrameLayout {

    private BackupImageView avatarView;
    protected SimpleTextView nameView;
    public SimpleTextView statusView;
    public StatusView onlineStatusView;
    public GeneralCheckBox checkBox;
    private AvatarDrawable avatarDrawable;
    private CharSequence statusText;
    /**
     * A TLRPC.User or a TLRPC.Chat; bindPeer casts anything that is not a User to Chat.
     */
    private TlObject user;
    /**
     * Expiry of the bound user's online status as last rendered, 0 when there is none; compared
     * when mask bit 4 is set.
     */
    private int statusExpires;
    /**
     * Title last put in nameView when no override name was given; it is null while an override is
     * shown, which turns off the title-change check.
     */
    private String cachedTitle;
    private boolean hasUser;
    private int chatId;
    /**
     * fixedHeight is in pixels and is used only once hasFixedHeight is set, which then stays set.
     */
    private boolean hasFixedHeight;
    private int fixedHeight;
    private int resId;
    protected long userId;
    /**
     * Grey used for most status text, including bot lines, last-seen text and the own phone
     * number.
     */
    private int onlineColor = 0xffb2b2b2;
    private int backgroundColor = 0;
    private CharSequence displayName;
    private boolean needDivider = true;
    private boolean needStarFlag;

    /**
     * Captured when the cell is created, so switching the selected account later does not move
     * existing cells to it.
     */
    private int currentAccount = UserConfig.selectedAccount;

    /**
     * The avatar, text views and checkbox are added in that order, so the checkbox, which sits at
     * the same 16dp start inset, draws over the avatar.
     */
    public UserCell(Context context) {
        super(context);
        initAvatar(context, false);
        initViews(context, false);
        initCheckBox(context);
    }

    public UserCell(Context context, boolean isSelfInfo) {
        super(context);
        initAvatar(context, isSelfInfo);
        initViews(context, isSelfInfo);
        initCheckBox(context);
    }

    private void initAvatar(Context context, boolean isSelfInfo) {
        avatarView = new BackupImageView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                // While a user is bound, the avatar is drawn through StoryRingHelper. avatarRect is
                // reset to the measured size on every draw so it follows layout changes. After
                // setData(null), plain image drawing is used.
                if (hasUser) {
                    swipeDelegate.avatarRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    StoryRingHelper.drawRing(userId, canvas, imageReceiver, swipeDelegate);
                } else {
                    super.onDraw(canvas);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // The story ring delegate sees each touch first; only events it does not consume
                // reach the image view's own handling.
                if (swipeDelegate.checkOnTouchEvent(event, this)) {
                    return true;
                }
                return super.onTouchEvent(event);
            }
        };
        avatarView.setRoundRadius(AndroidUtilities.dp(20));
        // A 40dp avatar with a 20dp radius, so it draws as a circle, placed on the left or, for
        // RTL, the right, with a 16dp inset.
        addView(avatarView, LayoutHelper.createFrame(40, 40, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 16, 0, 12, 0));

        // Lets children draw outside their own bounds.
        setClipChildren(false);
    }

    private void initCheckBox(Context context) {
        checkBox = new GeneralCheckBox(context);
        checkBox.setDrawBackground(true);
        addView(checkBox, LayoutHelper.createFrame(20, 20, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));
    }

    /**
     * The badge shows only for another user who has an emoji status while the checkbox is not
     * visible; otherwise it is taken out of layout with GONE.
     */
    private void updateOnlineStatus(TLRPC.User currentUser) {
        ApiTypes.EmojiStatusItem emojiStatus = UserObjectUtils.getUserStatus(currentAccount, currentUser);
        if (currentUser != null && !UserObjectUtils.isSelfUser(currentUser) && emojiStatus != null
                && checkBox.getVisibility() != View.VISIBLE) {
            onlineStatusView.setStatus(emojiStatus);
            onlineStatusView.setVisibility(View.VISIBLE);
        } else {
            onlineStatusView.setVisibility(View.GONE);
        }
    }

    /** The row left the list: its avatar stops loading and lets its picture go. */
    public void recycle() {
        avatarView.getImageReceiver().cancelLoadImage();
    }

    /**
     * Showing the checkbox moves every element 36dp: name and status from 72 to 108dp, the badge
     * from 39 to 75dp, and the avatar from 16 to 52dp. Any value other than GONE, INVISIBLE
     * included, counts as shown.
     */
    public void setCheckVisibility(int visibility) {
        if (checkBox != null) {
            checkBox.setVisibility(visibility);
        }
        FrameLayout.LayoutParams params = (LayoutParams) nameView.getLayoutParams();
        params.leftMargin = AndroidUtilities.dp(visibility == View.GONE ? 72 : 108);

        params = (LayoutParams) statusView.getLayoutParams();
        params.leftMargin = AndroidUtilities.dp(visibility == View.GONE ? 72 : 108);

        params = (LayoutParams) onlineStatusView.getLayoutParams();
        params.leftMargin = AndroidUtilities.dp(visibility == View.GONE ? 39 : 75);

        params = (LayoutParams) avatarView.getLayoutParams();
        params.leftMargin = AndroidUtilities.dp(visibility == View.GONE ? 16 : 52);

    }

    public TlObject getUser() {
        return user;
    }

    public void initViews(Context context, boolean isSelfInfo) {
        // FrameLayout skips onDraw by default; this lets the divider in onDraw be drawn.
        setWillNotDraw(false);
        backgroundColor = Theme.isDark() ? onlineColor : 0xff007ee5;
        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setTextSize(AndroidUtilities.dp(16));
        setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        if (isSelfInfo) {
            nameView = new SimpleTextView(context, null);
            nameView.setTextColor(Theme.getColor("contactNameText"));
            nameView.setTextSize(16);
            nameView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
            addView(nameView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 20, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 91.5f, 21.5f, 61, 0));

            statusView = new SimpleTextView(context, null);
            statusView.setTextSize(12);
            statusView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
            addView(statusView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 20, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 91.5f, 49, 61, 0));
        } else {
            nameView = new SimpleTextView(context, null);
            nameView.setTextColor(Theme.getColor("contactNameText"));
            nameView.setTextSize(15);
            nameView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
            addView(nameView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 20, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 72, 11.5f, 61, 0));

            statusView = new SimpleTextView(context, null);
            statusView.setTextSize(12);
            statusView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
            addView(statusView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 20, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 72, 34.5f, 61, 0));
        }

        onlineStatusView = new StatusView(context);
        onlineStatusView.applyStyle();
        // The badge sits 39dp from the start and 6.5dp above the bottom, overlapping the lower
        // corner of the avatar in the default 64dp row.
        addView(onlineStatusView, LayoutHelper.createFrame(20, 20, Gravity.BOTTOM | Gravity.START, 39, 0, 0, 6.5f));
    }

    /**
     * Needs an active fragment from LaunchActivity; without one nothing opens and onAnimationEnd
     * never runs. The runnable is registered with the navigator before the dialog is opened.
     */
    public void openChat(long dialog_id, Runnable onAnimationEnd) {

        BaseFragment fragment = LaunchActivity.getActiveInstance();
        if (fragment != null) {
            fragment.getNavigator().setPendingRunnable(onAnimationEnd);
            fragment.getNavigator().openChatDialog(getContext(), dialog_id, null);
        }
    }

    /**
     * The height is in pixels and replaces the 64dp default from the next measure on.
     */
    public void setFixedHeight(int height) {
        fixedHeight = height;
        hasFixedHeight = true;
        requestLayout();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Read by the chat-specific title (nickname) lookup. It must be set before
     * setData or update to affect the next bind.
     */
    public void setChatId(int chat_id) {
        chatId = chat_id;
    }

    public void setChecked(boolean checked, boolean animated) {
        if (checkBox == null) {
            return;
        }
        checkBox.setChecked(checked, animated);
        invalidate();
    }

    /**
     * Null clears the texts and the avatar image and leaves the row unbound, so later update calls
     * return at once. When name or status is non-null, it replaces the computed title or status
     * line. update(0) forces a full bind with no change checks.
     */
    public void setData(TlObject user, CharSequence name, CharSequence status, int resId) {
        if (user == null) {
            statusText = null;
            displayName = null;
            this.user = null;
            nameView.setText("");
            statusView.setText("");
            avatarView.setImageDrawable2(null);
            hasUser = false;
            return;
        }
        statusText = status;
        displayName = name;
        this.user = user;
        this.resId = resId;
        hasUser = true;
        update(0);
    }

    public void setNeedDivider(boolean needDivider) {
        this.needDivider = needDivider;
    }

    public void setNeedStar(boolean need) {
        needStarFlag = need;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (needDivider) {
            // In LTR the line starts 70dp in and runs to the right edge; in RTL it runs from 0 to
            // 70dp short of the right edge. It sits 0.5dp above the bottom.
            int paddingx = (LocaleController.isRTL ? 0 : AndroidUtilities.dp(70));
            canvas.drawLine(paddingx, getMeasuredHeight() - AndroidUtilities.dp(0.5f), getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(70) : 0), getMeasuredHeight() - AndroidUtilities.dp(0.5f), Theme.getDividerPaint(0.5f));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken exactly from the parent, and the height is forced to the fixed value
        // or 64dp whatever the parent asks.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(hasFixedHeight ? fixedHeight : AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    public void setStatusText(String text) {
        statusView.setText(text);
    }

    /**
     * Mask 0 rebinds everything. Bit 4 checks the user's status expiry and bit 1 the title, and a
     * non-zero mask with no detected change leaves the row as it is.
     */
    public void update(int mask) {
        bindPeer(mask, true);
    }

    public void refresh(int mask, boolean showSec) {
        bindPeer(mask, showSec);
    }

    /**
     * Fills the avatar, name, status and badge from the bound object. The status line is chosen in
     * this order: an override from setData, bot read-access text, then online or last-seen text.
     * Last, the phone number of the account's own user replaces whatever was chosen.
     */
    public void bindPeer(int mask, boolean showSecret) {
        TlObject um = user;
        if (um == null) {
            return;
        }
        // userId is reset and refilled from the bound User or Chat; the avatar's story ring reads
        // it when drawing.
        userId = 0;
        String newName = null;
        TLRPC.User user = null;
        TLRPC.Chat chat = null;
        TLRPC.FileLocation photo = null;
        if (um instanceof TLRPC.User) {
            user = (TLRPC.User) um;
            photo = UserObjectUtils.getUserPhoto(user, false);
            userId = user.id;
        } else {
            chat = (TLRPC.Chat) um;
            if (chat.photo != null) {
                photo = chat.photo.photo_small;
            }
            userId = chat.id;
        }

        if (mask != 0) {
            boolean newFlags = false;
            int newExpires;
            // Only a user can trigger on bit 4; for example, a stored expiry of 1000 against a new
            // one of 1200 marks a change.
            if (user != null && (mask & 4) != 0) {
                newExpires = user.status != null ? user.status.expires : 0;
                if (newExpires != statusExpires) {
                    newFlags = true;
                }
            }

            // The title check needs an earlier computed title and no override name; the freshly
            // read name is kept in newName so the rebind below reuses it.
            if (!newFlags && displayName == null) {
                if (cachedTitle != null && (mask & 1) != 0) {
                    if (user != null) {
                        newName = UserObjectUtils.getFullName(user);
                    } else {
                        newName = chat.title;
                    }
                    if (!newName.equals(cachedTitle)) {
                        newFlags = true;
                    }
                }
            }
            // nothing relevant changed, keep the current binding
            if (!newFlags) {
                return;
            }
            updateOnlineStatus(user);
        }

        if (user != null) {
            avatarDrawable.setInfo(user);

            if (user.status != null) {
                statusExpires = user.status.expires;
            } else {
                statusExpires = 0;
            }
            updateOnlineStatus(user);
        } else {
            avatarDrawable.setInfo(chat);
        }

        if (displayName != null) {
            cachedTitle = null;
            nameView.setText(displayName);
        } else {
            if (user != null) {
                cachedTitle = newName != null ? newName : UserObjectUtils.getFullName(user);
                // A non-empty nickname for this user in chatId takes precedence over the full
                // name.
                if (!TextUtils.isEmpty(ChatObject.getMemberNickname(currentAccount, chatId, user.id, true))) {
                    cachedTitle = ChatObject.getMemberNickname(currentAccount, chatId, user.id, true);
                }
            } else {
                cachedTitle = newName != null ? newName : chat.title;
            }
            nameView.setText(cachedTitle);
        }

        if (statusText != null) {
            statusView.setTextColor(onlineColor);
            statusView.setText(statusText);
        } else {
            if (user != null) {
                if (user.bot) {
                    statusView.setTextColor(onlineColor);
                    if (user.bot_chat_history) {
                        statusView.setText(LocaleController.getString("BotStatusRead", R.string.BotStatusRead));
                    } else {
                        statusView.setText(LocaleController.getString("BotStatusCantRead", R.string.BotStatusCantRead));
                    }
                } else {
                    MessagesController.getInstance(currentAccount).putUser(user);
                    TLRPC.MessageStatus messageStatus = user.status;
                    // An emoji status wraps the presence; its inner onlineStatus carries the
                    // expiry checked below.
                    if (messageStatus instanceof ApiTypes.EmojiStatusItem)
                        messageStatus = ((ApiTypes.EmojiStatusItem) messageStatus).onlineStatus;

                    // A user counts as offline only when not the account's own user, with a status
                    // that is missing or expired against server time, and absent from onlineUsers.
                    // For example, expires 1000 with current time 1200 gives the formatted
                    // last-seen text in grey.
                    if (user.id != UserConfig.getInstance(currentAccount).getClientUserId() && (messageStatus == null || messageStatus.expires <= ConnectionsManager.getInstance(currentAccount).getCurrentTime()) && !MessagesController.getInstance(currentAccount).onlineUsers.containsKey(user.id)) {
                        statusView.setTextColor(onlineColor);
                        statusView.setText(LocaleController.formatUserStatus(currentAccount, user));
                    } else {
                        statusView.setTextColor(Theme.getColor(Theme.onlineTextKey));
                        statusView.setText(LocaleController.getString("currentOnlines", R.string.currentOnlines));
                    }
                }
            }
        }

        // For the account's own user the status line is always replaced by the formatted phone, or
        // by the unknown-number text when the phone is not valid, even over a status override.
        if (user != null && UserConfig.getInstance(currentAccount).getClientUserId() == user.id) {
            String text = UserObjectUtils.hasValidPhone(user) ? PhoneFormat.getInstance().format("+" + user.phone) : LocaleController.getString("NumberUnknown", R.string.NumberUnknown);
            statusView.setTextColor(onlineColor);
            statusView.setText(text);
        }

        // The star icon needs both setNeedStar and a starred user; otherwise the icon is cleared
        // so an earlier bind's icon does not linger.
        if (needStarFlag && user != null && user.star) {
            statusView.setRightDrawable(Theme.starDrawable);
            statusView.setRightDrawablePadding(AndroidUtilities.dp(5));
        } else {
            statusView.setRightDrawable(null);
        }

        avatarView.setImageWithThumb(photo, "50_50", avatarDrawable);
        // Checked again last, so the badge reflects the checkbox visibility at the end of the
        // bind.
        updateOnlineStatus(user);
    }

    /**
     * Set up with the field initializers, which run before the constructor body, so it already
     * exists when the avatar view built in initAvatar uses it. Its openChat forwards to the cell's
     * openChat.
     */
    public StoryRingHelper.StoryRing swipeDelegate = new StoryRingHelper.StoryRing(false, null) {
        @Override
        public void openChat(long dialog_id, Runnable onAnimationEnd) {
            UserCell.this.openChat(dialog_id, onAnimationEnd);
        }
    };
}

package org.welnovel.ui.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.ActionBarPopupWindow;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.UserCell;
import org.welnovel.ui.MathUtils2;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.voip.FileSaveHelper;

public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private TextView collapsedNameView;
    private int headerPosition;
    private ProfileTabsLayout tabsLayout;
    private boolean headerScrollEnabled;
    private ActionButtonsLayout actionButtons;
    private LinearLayout actionsContainer;
    private UserCell userCell;
    private TLRPC.ChatParticipant linkedChat;
    private int userId;
    private long dialogId;
    private int mergeChatId;
    private boolean isLoadingInfo;
    private int currentUserId;
    private boolean hasAvatar;
    private boolean isBlocked;
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    private int pendingRequestId;
    private ActionBarPopupWindow popupWindow;
    boolean hasStories;
    private boolean headerCollapsed;
    private float extraHeight;
    private float headerAlpha;
    private int headerHeight;
    private TLRPC.ChatFull chatInfo;
    private TLRPC.User chat;
    private int scrollOffset;
    private float toolbarAlpha;
    private float bottomOffset;
    int cachedHeight;
    private ActionBarMenuItem actionBar2;
    private boolean isOptionsHidden;
    RecyclerListView listView;
    private int rowCount;
    private int parentId;
    private boolean firstLayout = true;
    private boolean isBot = false;
    private boolean hasEncryptedChat;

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
        public static final int MAX_BUTTONS = 5;
        public static final int DEFAULT_BUTTONS = 4;
        public static final int ACTION_VIDEO_CALL = 10;

        private int maxVisible = MAX_BUTTONS;     // maximum number of buttons shown
        private float buttonScale = 1.0f;
        private boolean expanded = false;

        private ArrayList<Integer> buttonIds = new ArrayList<>(); // 存放动作ID的列表
        private ArrayList<Integer> overflowIds = new ArrayList<>();


        public void refreshButtons() {
            // The order of add() calls is the order on screen. Anything past the fifth id ends up
            // behind the overflow button, so add the most important actions first.
            buttonIds.clear();

            // && binds tighter than ||, so this reads (!isBot && mergeChatId == -1) ||
            // (isGroupLike() && mergeChatId != -1). A non-bot with mergeChatId != -1 that is not
            // group-like skips both branches and gets only the add, block and more buttons below.
            if (!isBot && mergeChatId == -1 || isGroupLike() && mergeChatId != -1) {
                // Service users get a fixed three-button set and none of the later rules apply.
                if (ChatObject.isServiceUser(chat)) {
                    buttonIds.add(ACTION_EDIT);
                    buttonIds.add(ACTION_CALL);
                    buttonIds.add(ACTION_LEAVE);
                    rebuildButtons();
                    return;
                }
                if (isGroupLike() && mergeChatId != -1) {
                    if (!chat.bot && !isBlocked && hasEncryptedChat) {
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

                if (!hasEncryptedChat) {
                    if (currentUserId != chat.id) {
                        buttonIds.add(ACTION_EDIT);
                    } else {
                        if ((userInfo == null || userInfo.phone_calls_available) && (!isBlocked || chat.contact)) {
                            buttonIds.add(ACTION_SHARE);
                            buttonIds.add(ACTION_VIDEO_CALL);
                        }
                    }

                    // This only holds when the EDIT button was added just above, which means the
                    // profile is not the current user's.
                    if (buttonIds.contains(ACTION_EDIT) && (userInfo == null || userInfo.phone_calls_available)
                            && (!isBlocked || chat.contact)) {
                        buttonIds.add(ACTION_SHARE);
                        buttonIds.add(ACTION_VIDEO_CALL);
                    } else if (!isBlocked) {
                        buttonIds.add(ACTION_CALL);
                    }
                } else {
                    if (!isBlocked || chat.contact) {
                        buttonIds.add(ACTION_EDIT);
                    }
                    if (userInfo != null && userInfo.phone_calls_available && (!isBlocked || chat.contact)) {
                        buttonIds.add(ACTION_SHARE);
                        buttonIds.add(ACTION_VIDEO_CALL);
                    }
                    // The dialog lookup key is a long, so userId is widened before containsKey.
                    if (!chat.bot && !isBlocked && getMessagesController().dialogsDict.containsKey((long) userId)) {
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
            if (chat.contact) {
                if (linkedChat == null) {
                    buttonIds.add(ACTION_ADD);
                }
            }

            buttonIds.add(ACTION_BLOCK);

            if (parentId == -1) {
                buttonIds.add(ACTION_MORE);
            }
            rebuildButtons();

        }

        public ActionButtonsLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

        }


        /**
         * Rebuilds every child view from buttonIds. Children alternate button, spacer, button, so
         * button i is child i * 2. Other code relies on that layout. With 7 ids and maxVisible 5,
         * ACTION_SEARCH is inserted at index 4, giving 8 ids of which the first 5 are shown.
         */
        private void rebuildButtons() {
            // Too many actions: the last visible slot becomes the overflow button
            if (buttonIds.size() > maxVisible) {
                buttonIds.add(maxVisible - 1, ACTION_SEARCH);
            }

            int visibleCount = visibleButtonCount();
            removeAllViews();

            // Fewer buttons get wider slots: 10 more per missing slot below MAX_BUTTONS. For
            // example, 3 visible buttons are 63 + 2 * 10 = 83 wide.
            int defaultWidth = 63;
            if (visibleCount < MAX_BUTTONS) {
                defaultWidth += (MAX_BUTTONS - visibleCount) * 10;
            }

            for (int i = 0; i < visibleCount; i++) {
                ActionButton btn = new ActionButton(getContext());
                int actionId = buttonIds.get(i);
                btn.bind(actionId);
                btn.setOnClickListener(view -> onButtonClicked(btn));
                addView(btn, LayoutHelper.createLinear(defaultWidth, -1));

                // No spacer after the last button. The weight-1 spacers share the leftover width
                // equally between buttons.
                if (i != visibleCount - 1) {
                    Space space = new Space(getContext());
                    addView(space, LayoutHelper.createLinear(0, -2, 1));
                }
            }

            // The open popup is updated in place. Its first item is hidden while the user is
            // blocked and shown again otherwise.
            if (popupWindow != null && popupWindow.isShowing()) {
                if (isOptionsHidden) {
                    if (getUserController().isUserBlocked(userId)) {
                        popupLayout.getItemAt(0).setVisibility(View.GONE);
                    } else {
                        popupLayout.getItemAt(0).setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Never more than maxVisible, and 0 when buttonIds is empty.
         */
        private int visibleButtonCount() {
            int count = Math.min(buttonIds.size(), maxVisible);
            return count;
        }

        /**
         * 30dp per visible button, passed to MathUtils2.addSpacing together with twice the visible
         * count.
         */
        public int computeWidth() {
            int visibleCount = visibleButtonCount();
            int w = AndroidUtilities.dp(30) * visibleCount;
            return MathUtils2.addSpacing(6, visibleButtonCount() * 2,
                    w);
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

        /**
         * Dispatches on the action id stored by bind(), not the Android view id. Returns false for
         * an id no case handles.
         */
        private boolean runAction(int id) {
            switch (id) {
                case ACTION_CALL:
                    showNotificationOptions();
                    break;
                case ACTION_MUTE:
                    toggleMute();
                    break;
                case ACTION_MESSAGE:
                    showUserPicker();
                    break;
                case ACTION_SEARCH:
                    // Finds the overflow button's view through the button/spacer alternation: list
                    // index * 2.
                    selectNotificationOption((ActionButton) actionButtons.getChildAt(buttonIds.indexOf(ACTION_SEARCH) * 2));
                    break;
                case ACTION_EDIT:
                    openUserChat(false);
                    break;
                case ACTION_SHARE:
                    FileSaveHelper.startCall(fragmentContext, chat, getParentActivity(), getMessagesController().getUserFull(userId), 1);
                    break;
                case ACTION_ADD:
                    toggleSecretChat();
                    break;
                case ACTION_MORE:
                    showMoreOptions();
                    break;
                case ACTION_BLOCK:
                    presentFragment(AndroidUtilities.createFragment(1, userId, 0));
                    break;
                case ACTION_LEAVE:
                    openUserChat(true);
                    break;
                case ACTION_VIDEO_CALL:
                    FileSaveHelper.startCall(fragmentContext, chat, getParentActivity(), getMessagesController().getUserFull(userId), 2);
                    break;
                default:
                    return false;
            }
            return true;
        }

        /**
         * Only filled when an overflow button exists. It then takes every id from index 4 on. That
         * 4 matches maxVisible - 1 only while maxVisible is 5, so change both together. The list
         * is reused and cleared on each call.
         */
        public ArrayList<Integer> getOverflowIds() {
            overflowIds.clear();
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

        /**
         * One icon-over-label tile. Its action id is held in boundId.
         */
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
                addView(labelView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0));
            }

            public void setIconResource(int resId) {
                iconView.setImageResource(resId);
            }

            public void setLabel(String label) {
                // Null or empty labels leave the previous text in place.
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

            /**
             * An id of -1 makes the tile INVISIBLE, not GONE, so it still takes its slot. Enabled
             * is only reset when the tile was not visible before.
             */
            public void bind(int actionId) {
                setId(actionId);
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

            /**
             * getId/setId are overridden to keep the action id in a field instead of the view's
             * own id.
             */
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

    /**
     * The avatar with a second image, imageReceiver3, drawn over the base image and faded in by
     * revealProgress (0 to 1).
     */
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
            // setKeepOnDetach(true) is kept together with the attach/detach forwarding to
            // imageReceiver3 below.
            setKeepOnDetach(true);

            imageReceiver3 = new ImageReceiver(this);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(0xff000000);
        }

        @Override
        public void setImageAlpha(int alpha) {
            // The same value is also passed to imageReceiver3 as its round radius.
            super.setImageAlpha(alpha);
            imageReceiver3.setRoundRadius(alpha);
        }

        /**
         * Releases the overlay image and resets progress, so only the base image is drawn again.
         */
        public void clearImage() {
            imageReceiver3.recycleAll();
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
            imageReceiver3.loadImage(fileLocation, null, filter, thumb, null , null, 0, null, 0 );
        }

        public void setThumb(Drawable drawable) {
            imageReceiver3.setImageDrawable(drawable);
        }

        public void setHasStories(boolean value) {
            // Skips the redraw when the value is unchanged.
            if (hasStories == value) {
                return;
            }
            hasStories = value;
            invalidate();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            imageReceiver3.attach();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            imageReceiver3.detach();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The base image is drawn only while the overlay is not fully opaque. At
            // revealProgress 1 only the overlay is drawn.
            if (revealProgress < 1f) {
                float padding;
                if (hasStories) {
                    // With stories the image is inset by 3.5dp on each side, truncated to whole
                    // pixels.
                    padding = (int) AndroidUtilities.dpf(3.5f);
                } else {
                    padding = 0;
                }
                // This local is the inherited base receiver, not the field of the same name. The
                // field is used in the block below.
                ImageReceiver imageReceiver3 = this.imageReceiver;
                if (imageReceiver3 != null && revealProgress < 1f) {
                    this.imageReceiver.setDrawBoundsF(padding, padding, getMeasuredWidth() - padding * 2, getMeasuredHeight() - padding * 2);
                    if (drawOverlay) {
                        this.imageReceiver.drawImage(canvas);
                    }
                }
            }

            if (revealProgress > 0f) {
                if (imageReceiver3.getDisplayDrawable() != null) {
                    imageReceiver3.setDrawBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    imageReceiver3.setAlpha(revealProgress);
                    imageReceiver3.drawImage(canvas);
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
            // The fill height is the action bar height, plus the status bar when the bar covers
            // it, plus extraHeight.
            int halfInsetColor = ActionBar.getCurrentActionBarHeight();
            if (actionBar.getOccupyStatusBar()) {
                halfInsetColor += AndroidUtilities.statusBarHeight;
            }
            float yOffset = extraHeight + halfInsetColor;

            // y is the truncated whole-pixel part. A fractional remainder, for example 0.4 of
            // 120.4, is painted as a white band under it.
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

        /**
         * Does not call super. The color is kept only for onDraw, and a redraw happens only when
         * it changes.
         */
        @Override
        public void setBackgroundColor(int color) {
            if (color != fillColor) {
                fillColor = color;
                fillPaint.setColor(color);
                invalidate();
            }
        }
    }


    /**
     * Splits vertical scrolling between the outer listView and the current tab's RecyclerView,
     * based on whether the tabs row is pinned at the top (getTop() <= 0).
     */
    class NestedScrollContainer extends FrameLayout implements NestedScrollingParent3 {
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
            if (target == listView && headerPosition != -1 && headerScrollEnabled) {
                boolean backAnimated = false;
                boolean actionBarCollapsed = actionBar.isCollapsed();
                int top = tabsLayout.getTop();
                // dy < 0 moves the content down. While the tabs are pinned, the tab list scrolls
                // back first until its first item sits at the padding top.
                if (dy < 0) {
                    if (top <= 0) {
                        RecyclerView recyclerView = tabsLayout.getCurrentRecyclerView();
                        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        if (firstVisibleItem != -1) {
                            // The holder may not be bound yet. top0 then stays -1, which differs
                            // from the padding, so the inner scroll still runs.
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
                                    // Consumption is capped by the distance left. For example, dy
                                    // = -30 with the first item 10px below its padding gives
                                    // max(-30, -10) = -10.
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
                            // The outer list only takes what is needed to bring the tabs back to
                            // 0. For example, top = -12 and dy = -30 consume -30 - (-12) = -18
                            // here.
                            consumed[1] = dy - Math.max(top, dy);
                        } else {
                            consumed[1] = dy;
                        }
                    }
                } else {
                    if (actionBarCollapsed) {
                        RecyclerView recyclerView = tabsLayout.getCurrentRecyclerView();
                        // With the bar collapsed, an upward scroll goes to the tab list. While the
                        // tabs are still below the top, dy - min(dy, dy) is 0, so nothing is
                        // consumed.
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
            // Only a purely vertical scroll is accepted, and only when a header row exists.
            return headerPosition != -1 && axes == View.SCROLL_AXIS_VERTICAL;
        }

        @Override
        public void onStopNestedScroll(View child) {

        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
            // Whatever the outer list cannot use once the tabs are pinned at 0 goes on to the tab
            // list.
            if (target == listView && headerPosition != -1 && headerScrollEnabled) {
                RecyclerView recyclerView = tabsLayout.getCurrentRecyclerView();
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



    /**
     * A row with a chat's avatar, a type icon and a title, over a divider line.
     */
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
            // A FrameLayout skips onDraw by default. Without this line the divider would never be
            // drawn.
            setWillNotDraw(false);

            dividerPaint = new Paint();
            dividerPaint.setAntiAlias(true);
            dividerPaint.setStyle(Paint.Style.FILL);
            dividerPaint.setColor(Theme.getColor("key_global_divider"));
            dividerPaint.setStrokeWidth(1);

            avatarDrawable = new AvatarDrawable();
            avatarView = new BackupImageView(getContext());
            // The value is used as a corner radius: 18dp on a 36dp avatar makes it round.
            avatarView.setImageAlpha(AndroidUtilities.dp(18));
            addView(avatarView, LayoutHelper.createFrame(36, 36, Gravity.CENTER_VERTICAL | Gravity.LEFT,
                    20, 0, 0, 0));

            typeIconView = new ImageView(getContext());
            int size = AndroidUtilities.dp(3);
            typeIconView.setPadding(size, size, size, size);
            addView(typeIconView, LayoutHelper.createFrame(-2, -2, Gravity.CENTER_VERTICAL,
                    67, 0, 0, 0));

            titleView = new TextView(getContext());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.getFontSize(30));
            titleView.setTextColor(Theme.getColor("key_day323232_nightffffff"));
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            addView(titleView, LayoutHelper.createFrame(-2, -2, Gravity.CENTER_VERTICAL,
                    87, 0, 20, 0));
        }

        public void bindChat(TLRPC.Chat chat) {
            // A null chat leaves the previous contents in place.
            if (chat == null) return;

            TLRPC.ChatPhoto photoLink = chat.photo;
            TLRPC.FileLocation fileLocation = photoLink != null ? photoLink.photo_small : null;
            avatarDrawable.setInfo(chat);

            String filter = "37_37";
            avatarView.setImageWithThumb(fileLocation, filter, avatarDrawable);

            titleView.setText(chat.title);

            // Broadcast is checked first. Only a non-broadcast megagroup gets the megagroup icon,
            // and everything else gets the group icon.
            if (ChatObject.isBroadcast(chat)) typeIconView.setImageDrawable(Theme.broadcastIconDrawable);
            else if (chat.megagroup) typeIconView.setImageDrawable(Theme.megagroupIconDrawable);
            else typeIconView.setImageDrawable(Theme.groupIconDrawable);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The divider runs from 67dp to the right edge on the last pixel row.
            canvas.drawLine(AndroidUtilities.dp(67), getHeight() - 1, getWidth(), getHeight() - 1, dividerPaint);
        }
    }
}

package org.welnovel.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.StringFormatter;
import org.welnovel.messenger.UserObject;
import org.welnovel.messenger.video.MathUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenuItem;
import org.welnovel.ui.ActionBar.ActionBarMenuItem2;
import org.welnovel.ui.ActionBar.ActionBarPopupWindow;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.Cells.ProfileInfoCell;
import org.welnovel.ui.PhotoViewer;
import org.welnovel.ui.Stories.ProfileStoriesView;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.ProfileGalleryView;
import org.welnovel.ui.components.RequestCallback;
import org.welnovel.ui.components.common.RecyclerListView;
import org.welnovel.ui.components.voip.VoIPHelper;
import org.welnovel.tgnet.ApiTypes;

public class UserProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final int ACTION_REQUEST_CODE = 1;

    private TextView hintView;
    ProfileGalleryView actionsView;
    private TextView statusView;
    private LinearLayout contentLayout;
    private View emptyView;
    private ActionButtonsLayout actionButtons;
    private ProfileInfoCell cellView;
    private Context context;
    private AvatarDrawable avatarDrawable;
    private ActionBarMenuItem otherItem;
    private int backgroundState;
    private ActionBarMenuItem menuItem;
    private ProfileDividerView bottomShadow;
    private int userId;
    private boolean isLoadingInfo;
    private boolean isBlocked;
    boolean photoPending;
    private boolean hasLocalChanges;
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    private int currentChatType;
    private ActionBarPopupWindow popupWindow;
    boolean hasAvatar;
    private Rect visibleRect;
    private boolean isExpanded;
    int headerHeight;
    private int menuState;
    private float headerAlpha;
    float alphaValue;
    private float animationProgress;
    private boolean hasMore;
    private float titleTranslationY;
    private TLRPC.User chat;
    private float avatarTranslationY;
    private float toolbarAlpha;
    private boolean isLoadingStories;
    private float contentTranslationX;
    private float bottomOffset;
    int rowFriend;
    private ActionBarMenuItem searchItem;
    private ProfileStoriesView storiesView;
    private float headerProgress;
    FrameLayout avatarContainer;
    private float yVelocity;
    private ActionBarMenuItem editItem;
    private ValueAnimator headerAnimator;
    float animFraction;
    private ApiTypes.UserFullInfo userDetail;
    boolean isLandscape;
    RecyclerListView listView;
    boolean isAnimating;
    androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    private int scrollPosition;
    private AlertDialog3 alertDialog;
    ProfileAdapter adapter;
    AvatarImageView avatarView;
    private int scrollOffset;
    private TextView collapsedNameView;
    private boolean isAutoScrolling;
    private boolean animationEnabled = true;
    private boolean hideEditItem = false;
    private boolean isSecretChatPending = true;
    private float[] alphaRange = {0.0F, 1.0F};
    private PhotoViewer.PlaceProvider photoListener;

    private void addPopupItem(final int index, final int iconRes, final String text) {
        ActionBarMenuItem2 item = new ActionBarMenuItem2(getParentActivity());
        item.setTextAndIcon(text, null, iconRes);
        item.setTag(index);
        popupLayout.addView(item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option index is read back from the tag set in addPopupItem.
                int i = (Integer) v.getTag();
                menuState = i;
                // The popup is dismissed before the chosen action runs.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (i == 0) {
                    getMessagesController().unmuteUser(userId);
                    actionButtons.updateButton(0);
                } else if (i == 1) {
                    // Options 1 to 3 pass 120, 3600 (60*60) and 172800 (60*60*24*2) to
                    // muteUserFor.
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
                    // Option 5 opens a dialog and leaves the button unchanged.
                    showMuteDialog();
                }
            }
        });
    }

    private void onDialogsSelected(ArrayList dialogs) {
        int type = 0;
        // Bots forward with type 0 and other users with type 1.
        if (!chat.bot) {
            type = 1;
        }
        forwardDialogs(dialogs, type);
    }

    private void confirmBlock() {
        // An already blocked user is unblocked straight away, without confirmation.
        if (isBlocked) {
            getMessagesController().unblockUser(userId);
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setPositiveButton(StringFormatter.applyDialogTexts("AppName", R.string.AppName, builder, "AddToBlackList", R.string.AddToBlackList, "OK", R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // isBlocked is checked again at click time because it may change while the dialog
                // is open.
                if (!isBlocked) {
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
        // lc 0 starts a call, using size 1 or 2 as the call type; other sizes do nothing. Any
        // other lc hands size to the action buttons.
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
        for (int i = 0, N = actionButtons.visibleButtonCount(); i < N; i++) {
            // Buttons with id 0 keep their own alpha.
            if ((Integer) actionButtons.buttonIds.get(i) == 0) {
                continue;
            }
            actionButtons.getChildAt(i).setAlpha(alpha);
        }
    }

    private void onDeleteChatConfirmed(DialogInterface dialogInterface, int i) {
        // Both flags are set before deleteContact is called.
        isLoadingInfo = true;
        isSecretChatPending = false;
        getContactsController().deleteContact(
                getParentActivity(),
                getMessagesController().getUser(userId));
    }

    /**
     * headerAlpha holds the top offset in pixels of adapter position 0. It is 0 when that item has
     * scrolled above the top or is not the first child. Nothing is done when hasAvatar.
     */
    final void checkHeaderScroll() {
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
        if (top >= 0 && adapterPosition == 0) {
            newOffset = top;
        }
        if (headerAlpha != newOffset) {
            headerAlpha = newOffset;
            bottomShadow.invalidate();
            // animationEnabled is updated only once headerHeight is non-zero.
            if (headerHeight != 0) {
                animationEnabled = headerAlpha != 0;
            }
            updateHeaderLayout();
        }
    }

    /**
     * The result may arrive off the UI thread, so views are touched only inside runOnUIThread. An
     * empty result and an error both change nothing.
     */
    private void loadUserFull() {
        if (chat == null) {
            return;
        }
        getMessagesController().loadFullUser(chat, classGuid, true, new RequestCallback() {
            @Override
            public void onResult(Object... objects) {
                if (objects != null && objects.length != 0) {
                    userDetail = (ApiTypes.UserFullInfo) objects[0];
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // These views may be null, so each is checked before use.
                            if (storiesView != null) {
                                storiesView.setStories(userDetail.user_full.stories);
                            }
                            if (avatarView != null) {
                                avatarView.setHasStories(hasStories());
                            }
                            updateActionRows();
                            refreshProfileTabs();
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

    /**
     * Search mode hides the edit item and shows the search item. The menu ids are 5 for edit and 8
     * for search, and each item is created only once.
     */
    private void updateSearchAndEditActions(boolean isSearch) {
        if (chat == null) {
            return;
        }
        if (!isSearch) {
            if (searchItem != null && searchItem.getVisibility() == View.VISIBLE) {
                searchItem.setVisibility(View.GONE);
                editItem.setVisibility(View.VISIBLE);
                refreshMenu();
                refreshActionBar();
            }
            // The edit item is never shown for the user's own profile or when hideEditItem is set.
            if (!UserObject.isUserSelf(chat) && !hideEditItem) {
                if (editItem == null) {
                    Drawable drawable = Theme.createTintedDrawable(context, R.drawable.icon_nav_edit,
                            !isHeaderExpanded() ? Theme.getColor("actionBarDefaultIcon") : -1);
                    editItem = actionBarView.createMenu().addItem(5, drawable);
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
            if (searchItem == null) {
                Drawable drawable = Theme.createTintedDrawable(context, R.drawable.icon_information_search,
                        Theme.getColor(Theme.key_searchIcon));
                searchItem = actionBarView.createMenu().addItem(8, drawable);
            } else {
                searchItem.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean hasStories() {
        return getMessagesController().getStoriesController().hasStories(userId);
    }

    private void createPopupLayout() {
        // The popup layout is built once and reused.
        if (popupLayout != null) {
            return;
        }
        visibleRect = new Rect();
        popupLayout = new ActionBarPopupWindow.ActionBarPopupWindowLayout(getParentActivity());
        // mutate() keeps the colour filter from changing other users of the same drawable.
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
                    // A press outside the popup's hit rect dismisses it. Returning false lets the
                    // event carry on.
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
                // A repeat count of 0 dismisses the popup once per Back press, not on every key
                // repeat.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0 && popupWindow != null
                        && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    private void updateHeaderLayout() {
        int statusHeight = 0;

        if (actionBarView.getOccupyStatusBar()) {
            statusHeight = AndroidUtilities.statusBarHeight;
        }

        // The smallest header is the action bar plus the status bar when the bar draws under it.
        final int minHeight = ActionBar.getCurrentActionBarHeight() + statusHeight;

        if (listView != null && !hasAvatar) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
            // The margin is changed only when it differs, to avoid a relayout on every call.
            if (params.topMargin != minHeight) {
                params.topMargin = minHeight;
                listView.setLayoutParams(params);
            }
        }

        // The layout is measured unconstrained, so getMeasuredWidth and getMeasuredHeight are
        // valid for the translations below.
        contentLayout.measure(0, 0);

        if (avatarView != null) {
            // progress is the header offset over 165 dp, capped at 1. For example, an offset of
            // 82.5 dp gives 0.5.
            float progress = Math.min(1.0F, headerAlpha / AndroidUtilities.dp(165.0F));
            listView.setTopGlowOffset((int) headerAlpha);

            // Overscroll glow is turned off while the header sits between 165 dp and the list
            // width minus minHeight.
            listView.setOverScrollMode(headerAlpha > AndroidUtilities.dp(165.0F) && headerAlpha < listView.getMeasuredWidth() - minHeight ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_ALWAYS);

            titleTranslationY = -AndroidUtilities.dpFloat(47.0F) * progress;

            float statusOffset = actionBarView.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0;
            // At progress 0 the avatar sits at statusOffset - 165 dp. At progress 1 it sits at bar
            // height - 20 dp + statusOffset.
            avatarTranslationY = (ActionBar.getCurrentActionBarHeight() - AndroidUtilities.dp(20.0F)) * progress + statusOffset + AndroidUtilities.lerp(-AndroidUtilities.dp(165.0F), 0, progress);

            int start = AndroidUtilities.dp(4.0F) + AndroidUtilities.statusBarHeight;
            int end = actionBarView.getExtraHeight();
            // bottomOffset moves from 4 dp plus status bar at progress 0 to 90 dp plus the extra
            // bar height at 1.
            bottomOffset = AndroidUtilities.lerp(start, AndroidUtilities.dp(90.0F) + end, progress);

            // With an avatar the expansion follows alphaValue, not the list offset.
            float value = hasAvatar ? alphaValue : headerAlpha;

            if (progress == 0) {
                hintView.setTextColor(Theme.getColor(Theme.key_profileCollapsedText));
            } else {
                hintView.setTextColor(Theme.getColor("actionBarDefaultTitle"));
            }

            if (storiesView != null) {
                float x = ((FrameLayout) fragmentView).getMeasuredWidth() / 2.0F;
                float y = actionBarView.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0;
                storiesView.setExpandCoords(x, false, ActionBar.getCurrentActionBarHeight() / 2.0F + y);
            }

            // The gallery mode starts once the scroll value passes 165 dp, and is kept while an
            // expand is already in progress.
            if (value > AndroidUtilities.dp(165.0F) || isAnimating) {
                // The part of the scroll past 165 dp is normalised over the space left up to list
                // width minus minHeight. For example, 220 px past the threshold on a 440 px span
                // gives 0.5.
                headerProgress = Math.max(0.0F, Math.min(1.0F, (value - AndroidUtilities.dp(165.0F)) / (listView.getMeasuredWidth() - minHeight - AndroidUtilities.dp(165.0F))));
                // toolbarAlpha is used as the avatar scale. It reaches its cap of about 1.43 once
                // headerProgress hits 0.1 and starts at 1.0.
                toolbarAlpha = Math.min(1.0F, headerProgress * 10.0F) * 0.42857146F + 1.0F;

                bottomOffset += value - AndroidUtilities.dp(165.0F);

                // Fling velocity is clamped to 1100..1650 dp and divided by 1100 dp, so animSpeed
                // is always 1.0..1.5. A hard fling shortens the animation by up to a third.
                float animSpeed = Math.min(AndroidUtilities.dpFloat(1650.0F), Math.max(AndroidUtilities.dpFloat(1100.0F), Math.abs(yVelocity))) / AndroidUtilities.dpFloat(1100.0F);

                // Expansion is triggered by auto-scroll or by 10% progress. Below that the header
                // collapses back to the round avatar.
                if (isAutoScrolling || headerProgress >= 0.1F) {
                    if (!isAnimating) {
                        isAnimating = true;

                        // The running animator is cancelled before the interpolated point is read,
                        // so a reversal resumes from where the last animation stood instead of
                        // jumping.
                        headerAnimator.cancel();

                        float fraction = AndroidUtilities.interpolateRange(alphaRange, animFraction);
                        alphaRange[0] = fraction;
                        alphaRange[1] = 1.0F;

                        // The duration scales with the distance left. For example, from fraction
                        // 0.4 at animSpeed 1.0 it is 0.6 * 250 = 150 ms; at animSpeed 1.5 it is
                        // 100 ms.
                        headerAnimator.setDuration((long) ((1.0F - fraction) * 250.0F / animSpeed));

                        // The listener removes itself on end, so repeated expands never stack
                        // listeners on the shared headerAnimator.
                        headerAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                headerAnimator.removeListener(this);
                                avatarView.clearForeground();
                                avatarContainer.setVisibility(View.GONE);
                                actionsView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                avatarView.setForegroundImage(actionsView.getImageLocation(0), null, avatarView.getImageReceiver().getDrawable());
                                actionsView.resetCurrentItem();
                            }
                        });
                        headerAnimator.start();
                    }
                    final ViewGroup.LayoutParams actionParams = actionsView.getLayoutParams();
                    actionParams.width = listView.getMeasuredWidth();
                    // The gallery height covers the scroll value plus the bar area, so it fills
                    // the header from the top of the screen.
                    float actionsHeight = value + minHeight;
                    actionParams.height = (int) actionsHeight;

                    actionsView.requestLayout();

                    // Text is restyled and repositioned only once the expand animation has
                    // finished, so its geometry does not fight the animation.
                    if (!headerAnimator.isRunning()) {
                        float openOffset;
                        // The content is pushed up by as much as 50 dp while the opening animation
                        // is below 1, and by nothing once it completes.
                        if (hasAvatar && headerHeight == 2) {
                            openOffset = -(1.0F - animationProgress) * AndroidUtilities.dp(50.0F);
                        } else {
                            openOffset = 0.0F;
                        }
                        contentLayout.setGravity(Gravity.START);
                        contentTranslationX = AndroidUtilities.dpFloat(16.0F) - contentLayout.getLeft();
                        contentLayout.setTranslationX(contentTranslationX);
                        // The name block sits 5 dp above the bottom edge of the gallery.
                        contentLayout.setTranslationY(actionsHeight - (AndroidUtilities.dp(5.0F) + contentLayout.getMeasuredHeight()) + openOffset);

                        ViewGroup.LayoutParams emptyParams = emptyView.getLayoutParams();
                        // emptyView is 20 dp taller than the text block and is placed 20 dp above
                        // it, so it spans behind the whole block.
                        emptyParams.height = AndroidUtilities.dp(20.0F) + (AndroidUtilities.dp(5.0F) + contentLayout.getMeasuredHeight());
                        emptyView.setTranslationY(actionsHeight - (AndroidUtilities.dp(5.0F) + contentLayout.getMeasuredHeight()) + openOffset - AndroidUtilities.dp(20.0F));
                        emptyView.setVisibility(View.VISIBLE);
                        actionBarView.setBackground(createGradientBackground());

                        collapsedNameView.setTextSize(16.0F);
                        hintView.setTextSize(14.0F);
                        cellView.getTextView().setTextSize(14.0F);
                        statusView.setTextSize(14.0F);

                        collapsedNameView.setTextColor(-1);
                        hintView.setTextColor(-1);
                        cellView.getTextView().setTextColor(-1);
                        statusView.setTextColor(-1);
                    }

                    // The photo viewer opens only when the header is within 60 dp of the screen
                    // width. photoPending is cleared first so it opens at most once per request.
                    if (headerAlpha >= AndroidUtilities.displaySize.widthPixels - AndroidUtilities.dp(60.0F)
                            && !PhotoViewer.getInstance().isVisible() && photoPending) {
                        photoPending = false;
                        PhotoViewer.getInstance().setParentActivity(getParentActivity());
                        PhotoViewer.getInstance().openPhoto(chat.photo.photo_big, photoListener);
                    }
                    if (storiesView != null) {
                        storiesView.setExpandProgress(1.0F);
                    }

                } else {
                    if (isAnimating) {
                        isAnimating = false;
                        photoPending = false;

                        // Cancelling here also fires onAnimationEnd on the expand listener, which
                        // hides avatarContainer and shows the gallery. The visibility calls below
                        // must come after the cancel so they win.
                        headerAnimator.cancel();

                        float fraction = AndroidUtilities.interpolateRange(alphaRange, animFraction);
                        alphaRange[0] = fraction;
                        alphaRange[1] = 0.0F;
                        // In landscape the collapse has zero duration and snaps back immediately.
                        if (!isLandscape)
                            headerAnimator.setDuration((long) (fraction * 250.0F / animSpeed));
                        else
                            headerAnimator.setDuration(0L);

                        BackupImageView imageView = actionsView.getCurrentItemView();

                        if (imageView != null) {
                            // The collapse starts from the gallery frame currently shown, so the
                            // avatar does not flash the first image.
                            avatarView.setForegroundImageDrawable(imageView.getImageReceiver().getDrawable());
                        }

                        avatarView.setForegroundAlpha(1.0F);
                        avatarContainer.setVisibility(View.VISIBLE);
                        actionsView.setVisibility(View.GONE);

                        headerAnimator.start();
                    }

                    if (headerAnimator == null || !headerAnimator.isRunning()) {
                        // Centres the content block horizontally on the screen.
                        contentTranslationX = (AndroidUtilities.displaySize.widthPixels - contentLayout.getMeasuredWidth()) / 2.0F;

                        contentLayout.setTranslationX(contentTranslationX);
                        contentLayout.setTranslationY(bottomOffset);

                        avatarContainer.setScaleX(toolbarAlpha);
                        avatarContainer.setScaleY(toolbarAlpha);

                        avatarContainer.setTranslationY(avatarTranslationY);
                        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) avatarContainer.getLayoutParams();

                        // Layout params are reassigned only when the size differs. This avoids a
                        // layout pass on every scroll frame.
                        if (layoutParams2.width != AndroidUtilities.dp(100.0F) || layoutParams2.height != AndroidUtilities.dp(100.0F)) {
                            layoutParams2.width = AndroidUtilities.dp(100.0F);
                            layoutParams2.height = AndroidUtilities.dp(100.0F);
                            avatarContainer.setLayoutParams(layoutParams2);
                        }
                    }
                }
            } else {
                // Below the threshold the name size follows progress, from 16 at 0 to 20 at 1.
                collapsedNameView.setTextSize(AndroidUtilities.lerp(16, 20, progress));
            }

            if (hasAvatar && headerHeight == 2) {
                float statusOffset2 = actionBarView.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0;
                float titleCenterY = ActionBar.getCurrentActionBarHeight() / 2.0F + statusOffset2 - AndroidUtilities.density * 21.0F;
                float newY = actionBarView.getTranslationY() + titleCenterY;
                // toolbarAlpha grows from 1.0 at animationProgress 0 to about 2.43 at 1.
                toolbarAlpha = animationProgress * 1.4285715F + 1.0F;
                float radius = AndroidUtilities.dpFloat(50.0F);
                avatarView.setRoundRadius((int) ((0.0F - radius) * animationProgress + radius));
                float startY = (float) Math.ceil(newY);
                // The translation goes from startY at progress 0 to 0 at progress 1. Math.ceil
                // keeps the start on a whole pixel.
                avatarContainer.setTranslationY((0.0F - startY) * animationProgress + startY);
                avatarContainer.setScaleX(toolbarAlpha);
                avatarContainer.setScaleY(toolbarAlpha);

                actionBarView.setItemsColor(ColorUtils.blendARGB(Theme.getColor("actionBarDefaultIcon"), -1, animationProgress), false);
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) avatarContainer.getLayoutParams();
                float size = AndroidUtilities.dpFloat(100.0F);
                // The header height is divided by toolbarAlpha because the container is scaled by
                // the same factor just above.
                layoutParams2.width = layoutParams2.height = (int) (((headerAlpha + minHeight)
                        / toolbarAlpha - size) * animationProgress + size);
                avatarContainer.requestLayout();
            } else if (headerAlpha <= AndroidUtilities.dp(165.0F)) {
                toolbarAlpha = MathUtils.interpolate(AndroidUtilities.dp(165.0F) - headerAlpha, AndroidUtilities.dp(165.0F), 0.5F, 1.0F);

                if (headerAlpha == 0.0F && backgroundState == 0) {
                    backgroundState = 1;
                    actionBarView.setBackgroundColor(Theme.getColor("discoveryBackground"));
                } else if (backgroundState == 1) {
                    backgroundState = 0;
                    actionBarView.setBackgroundColor(0);
                }
                // Avatar geometry is applied unless a header animation is running and the header
                // is still 100 dp or taller.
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
                // The status line and the info cell fade in with progress, from 0 to 1.
                statusView.setAlpha(AndroidUtilities.lerp(0, 1, progress));
                cellView.setAlpha(AndroidUtilities.lerp(0, 1, progress));
                contentTranslationX = (AndroidUtilities.displaySize.widthPixels - contentLayout.getMeasuredWidth()) / 2.0F;
                if (headerAnimator == null || !headerAnimator.isRunning()) {
                    contentLayout.setTranslationX(contentTranslationX);
                    contentLayout.setTranslationY(bottomOffset);
                }
            }
        }
    }

}

/*
 * Shows a user or a chat in a row that is 44dp high, or a custom height, with an avatar, name,
 * status line, optional checkbox and optional rank icon. In "add" mode it shows only an icon and a
 * label. The constructor decides which children exist. setUser stores the object, the name and
 * status overrides and the icon resource, then calls updateInfo(0) for a full refresh. Later,
 * updateInfo with a bit mask redraws only when the photo, the status expiry or the derived name
 * differs from what lastPhoto, statusExpires and lastTitle recorded at the last refresh.
 */
package org.welnovel.ui.chat.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ConnectionsManager;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.SimpleTextView;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.BackupImageView;
import org.welnovel.ui.components.CheckBox;
import org.welnovel.ui.components.CheckBoxSquare;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.LayoutHelper;

public class ProfileUserCell extends FrameLayout {

    private ImageView iconView;
    private SimpleTextView nameView;
    private SimpleTextView statusView;
    private BackupImageView avatarView;
    private ImageView rankIcon;
    private AvatarDrawable avatarDrawable;
    private TLRPC.FileLocation lastPhoto;
    private CharSequence status;
    private TlObject user;
    private boolean showDivider;
    private CharSequence name;
    private int statusColor = Theme.getColor("windowBackgroundWhiteGrayText");
    private int onlineColor = Theme.getColor("windowBackgroundWhiteBlueText");
    private int statusExpires;
    private int iconRes;
    private String lastTitle;
    private int chatId;

    private CheckBox roundCheckBox;
    private CheckBoxSquare squareCheckBox;

    /**
     * When set, onMeasure uses customHeight, in dp, instead of the default 44dp.
     */
    boolean hasCustomHeight;
    int customHeight;

    public boolean isSquareChecked() {
        if (squareCheckBox != null) {
            return squareCheckBox.isChecked();
        }
        return false;
    }

    public boolean isSquareChanging() {
        if (squareCheckBox != null) {
            return squareCheckBox.isChanging();
        }
        return false;
    }

    /**
     * h is in dp because onMeasure converts it. The method returns this so calls can be chained.
     */
    public ProfileUserCell setFixedHeight(int h) {
        customHeight = h;
        hasCustomHeight = true;
        requestLayout();

        return this;
    }

    public ProfileUserCell(Context context, int padding, int checkbox, boolean admin, boolean add) {
        super(context);
        // Add mode creates only the icon and the name and returns early. The avatar, status,
        // checkbox and rank fields stay null here, even when admin is true.
        if (add) {
            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(iconView, LayoutHelper.createFrame(24, 24, Gravity.CENTER_VERTICAL, 25, 0, 0, 0));

            nameView = new SimpleTextView(context, null);
            nameView.setTextColor(Theme.getColor("mainColor"));
            nameView.setTextSize(15);
            addView(nameView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 67, 0, 0, 0));
            return;
        } else {
            avatarDrawable = new AvatarDrawable();
            avatarDrawable.setTextSize(AndroidUtilities.dp(15));

            avatarView = new BackupImageView(context);
            avatarView.setRoundRadius(AndroidUtilities.dp(24));
            addView(avatarView, LayoutHelper.createFrame(37, 37, (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 20, 0, 0, 0));

            nameView = new SimpleTextView(context, null);
            nameView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            nameView.setTextSize(15);
            nameView.setGravity((LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
            // The name's left margin is 68dp plus padding in LTR, clearing the avatar. In RTL it
            // is 28dp, plus 18dp when the square checkbox sits on the left. The 40dp right margin
            // stays free at the trailing side.
            addView(nameView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 21, (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRtl ? (28 + (checkbox == 2 ? 18 : 0)) : 68 + padding, 3.5f, 40, 0));

            statusView = new SimpleTextView(context, null);
            statusView.setTextSize(12);
            statusView.setGravity((LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
            addView(statusView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 20, (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRtl ? 28 : 68 + padding, 24, 0, 0));

            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER);
            iconView.setVisibility(GONE);
            addView(iconView, LayoutHelper.createFrame(24, 24, (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleController.isRtl ? 0 : 25, 0, LocaleController.isRtl ? 25 : 0, 0));

            // 2 puts a square checkbox at the trailing edge. 1 puts a round checkbox over the
            // avatar's lower corner. Any other value adds no checkbox.
            if (checkbox == 2) {
                squareCheckBox = new CheckBoxSquare(context, false);
                addView(squareCheckBox, LayoutHelper.createFrame(18, 18, (LocaleController.isRtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, LocaleController.isRtl ? 19 : 0, 0, LocaleController.isRtl ? 0 : 19, 0));
            } else if (checkbox == 1) {
                roundCheckBox = new CheckBox(context, R.drawable.round_check2);
                // Stays invisible until setChecked is first called.
                roundCheckBox.setVisibility(INVISIBLE);
                roundCheckBox.setColors(Theme.getColor("checkbox"), Theme.getColor("checkboxCheck"));
                addView(roundCheckBox, LayoutHelper.createFrame(22, 22, (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRtl ? 0 : 37 + padding, 38, LocaleController.isRtl ? 37 + padding : 0, 0));
            }
        }

        if (admin) {
            rankIcon = new ImageView(context);
            addView(rankIcon, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LocaleController.isRtl ? Gravity.LEFT : (Gravity.RIGHT | Gravity.CENTER_VERTICAL), LocaleController.isRtl ? 24 : 0, 0, LocaleController.isRtl ? 0 : 24, 0));
        }
    }

    public void setNameIcon(CharSequence name, Drawable drawable, boolean divider) {
        showDivider = divider;
        iconView.setImageDrawable(drawable);
        nameView.setText(name);
    }

    public void setSquareDisabled(boolean disabled) {
        if (squareCheckBox != null) {
            squareCheckBox.setDisabled(disabled);
        }
    }

    /**
     * Whichever checkbox exists is made visible on the first call, then given the new state.
     */
    public void setChecked(boolean checked, boolean animated) {
        if (roundCheckBox != null) {
            if (roundCheckBox.getVisibility() != VISIBLE) {
                roundCheckBox.setVisibility(VISIBLE);
            }
            roundCheckBox.setChecked(checked, animated);
        } else if (squareCheckBox != null) {
            if (squareCheckBox.getVisibility() != VISIBLE) {
                squareCheckBox.setVisibility(VISIBLE);
            }
            squareCheckBox.setChecked(checked, animated);
        }
    }

    public void setUser(TlObject object, CharSequence newName, CharSequence newStatus, int resId, boolean divider) {
        showDivider = divider;
        // A null object clears the texts and the avatar. Because user becomes null, any later
        // updateInfo returns at once. iconRes, lastPhoto and statusExpires keep their old values.
        if (object == null) {
            status = null;
            name = null;
            user = null;
            nameView.setText("");
            statusView.setText("");
            avatarView.setImageDrawable2(null);
            return;
        }
        status = newStatus;
        name = newName;
        user = object;
        iconRes = resId;
        // Mask 0 skips every change check and redraws everything.
        updateInfo(0);
    }

    public void setRank(int value) {
        if (rankIcon == null) {
            return;
        }
        rankIcon.setVisibility(value == 0 ? GONE : VISIBLE);
        // 16dp of padding on the side where the rank icon sits (right in LTR, left in RTL) keeps
        // the name from running under it. Value 0 hides the icon and removes the padding. Values
        // other than 1 or 2 show the icon without setting an image.
        int leftPadding = LocaleController.isRtl && value != 0 ? AndroidUtilities.dp(16) : 0;
        int rightPadding = !LocaleController.isRtl && value != 0 ? AndroidUtilities.dp(16) : 0;
        nameView.setPadding(leftPadding, 0, rightPadding, 0);
        if (value == 1) {
            rankIcon.setImageResource(R.drawable.icon_group_info_lord);
        } else if (value == 2) {
            rankIcon.setImageResource(R.drawable.icon_group_info_admin);
        }

    }

    /**
     * Null or empty strings are ignored. Because name and lastTitle are untouched, a later full
     * updateInfo replaces this text.
     */
    public void setNickname(String str) {
        if (!TextUtils.isEmpty(str)) {
            nameView.setText(str);
        }
    }


    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (squareCheckBox != null) {
            squareCheckBox.invalidate();
        }
    }

    /**
     * These colours take effect only at the next updateInfo.
     */
    public void setStatusColors(int notOnline, int online) {
        statusColor = notOnline;
        onlineColor = online;
    }

    public void setChatId(int chatId){
        this.chatId = chatId;
    }

    public void updateInfo(int mask) {
        if (user == null) {
            return;
        }
        TLRPC.User simpleUser = null;
        TLRPC.Chat simpleChat = null;
        TLRPC.FileLocation photo = null;

        // Any object that is not a User is treated as a Chat.
        if (user instanceof TLRPC.User) {
            simpleUser = (TLRPC.User) user;
            if (simpleUser.photo != null) {
                photo = simpleUser.photo.photo_small;
            }
        } else {
            simpleChat = (TLRPC.Chat) user;
            if (simpleChat.photo != null) {
                photo = simpleChat.photo.photo_small;
            }
        }

        String newName = null;

        // mask bits: 1 = name, 2 = avatar, 4 = status
        if (mask != 0) {
            boolean continueUpdate = false;
            if ((mask & 2) != 0) {
                // The photo counts as changed if it appeared, disappeared, or has a different
                // volume_id or local_id. For example, the same volume_id with a new local_id
                // triggers a redraw.
                if ((lastPhoto != null && photo == null) || (lastPhoto == null && photo != null) || (lastPhoto != null && photo != null && (lastPhoto.volume_id != photo.volume_id || lastPhoto.local_id != photo.local_id))) {
                    continueUpdate = true;
                }
            }
            // Only users have a status. A missing status counts as 0 and is compared with the
            // statusExpires recorded at the last refresh.
            if (simpleUser != null && !continueUpdate && (mask & 4) != 0) {
                int newStatus = 0;
                if (simpleUser.status != null) {
                    newStatus = simpleUser.status.expires;
                }
                if (newStatus != statusExpires) {
                    continueUpdate = true;
                }
            }
            // The name is compared only when there is no explicit name and a derived title was
            // shown before. The newName computed here is reused below, so it is not built twice.
            if (!continueUpdate && name == null && lastTitle != null && (mask & 1) != 0) {
                if (simpleUser != null) {
                    newName = UserObjectUtils.getFullName(simpleUser);
                } else {
                    newName = simpleChat.title;
                }
                if (!newName.equals(lastTitle)) {
                    continueUpdate = true;
                }
            }
            if (!continueUpdate) {
                return;
            }
        }

        if (simpleUser != null) {
            // Recording statusExpires here gives the next mask-4 check its baseline.
            avatarDrawable.setInfo(simpleUser);
            if (simpleUser.status != null) {
                statusExpires = simpleUser.status.expires;
            } else {
                statusExpires = 0;
            }
        } else {
            avatarDrawable.setInfo(simpleChat);
        }

        // An explicit name wins and clears lastTitle, which turns off the mask-1 check.
        if (name != null) {
            lastTitle = null;
            nameView.setText(name);
        } else {
            if (simpleUser != null) {
                if (newName == null) {
                    newName = UserObjectUtils.getFullName(simpleUser);
                }
                lastTitle = newName;
            } else {
                if (newName == null) {
                    newName = simpleChat.title;
                }
                lastTitle = newName;
            }
            nameView.setText(lastTitle);
        }
        // An explicit status wins. Otherwise a bot shows "read" when it can read history or when
        // the rank icon is visible. A user other than the current account, whose status is missing
        // or expired and who is absent from onlineUsers, gets the formatted last-seen text.
        // Everyone else shows online in onlineColor. For a chat with no explicit status, the
        // status text is left as it was.
        if (status != null) {
            statusView.setTextColor(statusColor);
            statusView.setText(status);
        } else if (simpleUser != null) {
            if (simpleUser.bot) {
                statusView.setTextColor(statusColor);
                if (simpleUser.bot_chat_history) {
                    statusView.setText(LocaleController.getString("BotStatusRead", R.string.BotStatusRead));
                } else {
                    if (rankIcon != null && rankIcon.getVisibility() == VISIBLE) {
                        statusView.setText(LocaleController.getString("BotStatusRead", R.string.BotStatusRead));
                    } else {
                        statusView.setText(LocaleController.getString("BotStatusCantRead", R.string.BotStatusCantRead));
                    }
                }
            } else if (simpleUser.id != UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId() && (simpleUser.status == null || simpleUser.status.expires <= ConnectionsManager.getInstance(UserConfig.selectedAccount).getCurrentTime()) && !MessagesController.getInstance(UserConfig.selectedAccount).onlineUsers.containsKey(simpleUser.id)) {
                statusView.setTextColor(statusColor);
                statusView.setText(LocaleController.formatUserStatus(UserConfig.selectedAccount, simpleUser));
            } else {
                statusView.setTextColor(onlineColor);
                statusView.setText(LocaleController.getString("currentOnline", R.string.currentOnline));
            }

        }

        // The icon is updated only when its visibility must change: shown for a nonzero iconRes,
        // hidden for zero.
        if ((iconView.getVisibility() == VISIBLE && iconRes == 0) || (iconView.getVisibility() == GONE && iconRes != 0)) {
            iconView.setVisibility(iconRes == 0 ? GONE : VISIBLE);
            iconView.setImageResource(iconRes);
            iconView.setColorFilter(Theme.getColor("chats_nameIcon"));
        }

        // lastPhoto becomes the baseline for the next mask-2 check. The avatar is loaded with the
        // "50_50" filter, and avatarDrawable, filled above, is passed along as the thumb.
        lastPhoto = photo;
        avatarView.setImageWithThumb(photo, "50_50", avatarDrawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showDivider) {
            // Theme.dividerPaint is shared, so its colour and width are set again on every draw.
            Theme.dividerPaint.setColor(Theme.getColor("divider_global"));
            Theme.dividerPaint.setStrokeWidth(AndroidUtilities.dp(1));
            // The line runs along the bottom edge, from 20dp past the left padding to the right
            // padding.
            canvas.drawLine(getPaddingLeft() + AndroidUtilities.dp(20), getHeight(), getWidth() - getPaddingRight(), getHeight(), Theme.dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken exactly at the size offered, and the height is forced to 44dp or
        // customHeight, converted from dp.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(hasCustomHeight ?  customHeight : 44), MeasureSpec.EXACTLY));
    }
}

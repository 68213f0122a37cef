/*
 * Renders one row of a chat list: avatar, title, date, a one- or two-line preview with optional
 * media thumbnails, delivery checks, unread and mention badges, and a swipe-to-archive background.
 * Data comes in through one of the bind methods (setDialog variants, setMessageDialog,
 * setAdDialog, setDialogInfo), and each ends in update. update resolves the user, chat or
 * secret-chat participant and the avatar, then updateStatusIcons builds the StaticLayouts and x
 * positions that onLayout and onDraw read. Swipe state arrives through the overridden
 * setTranslationX, and onDraw keeps invalidating itself while any progress field is still moving.
 * Touches reach swipeController first, which reports presses and swipe actions to the Delegate.
 */
package org.welnovel.ui.Cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import androidx.annotation.Keep;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.ContactsController;
import org.welnovel.messenger.DialogObject;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.MessagesStorage;
import org.welnovel.messenger.PhotoMerger;
import org.welnovel.messenger.PlayImageDrawable;
import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.config.AppConfig2;
import org.welnovel.messenger.query.DraftController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlTypes;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.ShareGameData;
import org.welnovel.ui.Stories.StoryRingHelper;
import org.welnovel.ui.components.AnimatedIconDrawable;
import org.welnovel.ui.components.AnimationConstants;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.Drawable2;
import org.welnovel.ui.components.GeneralCheckBox;
import org.welnovel.ui.components.RLottieDrawable;
import org.welnovel.ui.components.StaticLayoutFactory;
import org.welnovel.ui.components.TypefaceColorSpan;
import org.welnovel.ui.myviews.StatusView;
import org.welnovel.tgnet.ApiTypes;

@SuppressLint("ViewConstructor")
public class DialogCell extends BaseCell {
    /**
     * Tag used only by Log.e when building the archived-folder avatar fails in update.
     */
    private static final String LOG_TAG = "DialogCell";

    /**
     * Set to System.nanoTime() at the start of every update and passed to
     * DialogObject.buildDialogTitle when the title is built.
     */
    private long lastUpdateNanos = 0L;
    /**
     * Edge of the square chat-type badge; onMeasure and onLayout both use it, so the badge is
     * always 18dp by 18dp.
     */
    private final int groupIconSize = AndroidUtilities.dp(18);
    /**
     * Avatar loader. updateLayoutPositions sets its coordinates, and onDraw hands it to
     * StoryRingHelper.drawRing.
     */
    public ImageReceiver avatarImage = new ImageReceiver(this);
    private AvatarDrawable avatarDrawable = new AvatarDrawable();
    private BounceInterpolator bounceInterpolator = new BounceInterpolator();
    /**
     * Horizontal shift used in group (selection) mode. updateLayoutPositions adds it to the x
     * positions, and updateStatusIcons subtracts it from the name and message widths so the row
     * makes room for the check box.
     */
    private int folderExtraOffsetValue = AndroidUtilities.dp(52);
    /**
     * The peer of the row. update resets user, chat and participant together and then sets chat
     * for a negative lower id, user for a positive one, or participant plus its user for a secret
     * chat, so user and chat are never both set after a full update.
     */
    private TLRPC.User user = null;
    private TLRPC.Chat chat = null;
    private TLRPC.ChatParticipant participant = null;
    /**
     * Printing text last shown instead of the message preview. updateStatusIcons sets it, update
     * compares it against the controller's printing string for mask 0x40, and buildThumbDrawables
     * returns no thumbnails while it is non-null.
     */
    private CharSequence customSubtitle = null;
    public boolean showDivider = false;
    /**
     * All vertical text offsets are relative to this -3dp base. For example firstLineY is
     * dp(10)-dp(3), about 7dp, and thirdLineY is about 32dp.
     */
    private final int baseOffset = AndroidUtilities.dp(-3);
    private final int firstLineY = AndroidUtilities.dp(10) + baseOffset;
    /**
     * The alternate and special y values equal the base ones, so folder rows and normal rows put
     * the title and preview at the same height.
     */
    private final int firstLineYAlt = firstLineY;
    private final int secondLineY = AndroidUtilities.dp(11) + baseOffset;
    /**
     * Check and clock icons sit 1dp below the date line.
     */
    private final int iconY = AndroidUtilities.dp(1) + secondLineY;
    private final int firstLineYSpecial = firstLineYAlt;
    private final int thirdLineY = AndroidUtilities.dp(35) + baseOffset;
    private final int thirdLineYSpecial = thirdLineY;
    private final int maxMessageLines;
    /**
     * badgeY, pinnedIconY and countY are all set to 39dp plus baseOffset in the constructor, about
     * 36dp, so every right-side badge shares one baseline.
     */
    private final int badgeY;
    private final int pinnedIconY;
    private final int countY;
    /**
     * Starts at Integer.MIN_VALUE. When the mention badge is pushed to the right edge in onDraw,
     * tablets keep the largest measured width seen so far and other devices use the current width.
     */
    private int maxWidthCache;
    /**
     * Size of the online-status view. onMeasure measures it exactly to this size, and onLayout
     * centers it on the title line.
     */
    private final int statusSize;
    private final int avatarTop;
    /**
     * Scratch rectangle reused by every rounded-rect draw in onDraw: swipe strip, error badge,
     * count pill and mention badge.
     */
    private final RectF rect;
    /**
     * When false, update never marks the row pinned, whatever the dialog says.
     */
    private boolean pinnedStatusEnabled;
    /**
     * Values 1 and 2 replace the preview with a member count for groups or channels. Any positive
     * value also suppresses the date layout.
     */
    private int chatType;
    /**
     * When set, a sent outgoing message always shows the double check, whatever its read state.
     */
    private boolean forceMentionIcon;
    /**
     * Scratch list refilled on each buildThumbDrawables call, holding either the album messages or
     * just the current message.
     */
    private ArrayList<MessageObject> groupMessageList;
    /**
     * One slot per preview thumbnail. The array length (3) caps how many thumbnails are shown, and
     * a slot is reused for the same position across rebuilds.
     */
    private PlayImageDrawable[] playDrawables;
    /**
     * Single drawable used for document previews that are not music, voice or stickers.
     */
    private AnimatedIconDrawable animatedIcon;
    /**
     * Story-ring helper that also owns the touch handling for the avatar. The anonymous subclass
     * in the constructor forwards its callbacks to the Delegate.
     */
    public final StoryRingHelper.StoryRing swipeController;
    private Context context;
    private int currentAccount;

    /**
     * Unread count for the badge. update refreshes it from the dialog (or from storage's secret
     * unread count for secret dialogs), and the mask 0x100 path compares against it.
     */
    private int unreadCount;
    private int unreadMentionsCount;
    /**
     * Last known unread state of messageObject. Under mask 0x100, a change in it alone is enough
     * to rebuild the cell.
     */
    private boolean lastUnreadState;
    private GeneralCheckBox checkBox;
    private boolean showSideIcon;
    private boolean highlighted;
    /**
     * Send state captured when the message is bound. Under mask 0x1000 the cell rebuilds only when
     * the message's send_state differs from this value.
     */
    private int sendState;
    private boolean isSecretChat;
    private boolean hasTtl;
    private boolean compactMode;
    private MessageObject messageObject;
    private int position;
    private int dialogsType;
    /**
     * Reveal progress of the pin-colored circle behind the swiped row, from 0 to 1. onDraw moves
     * it over 300 ms toward 1 while the swipe threshold is reached and back to 0 otherwise.
     */
    private float archiveProgress;
    private boolean showFirstIcon;
    DialogCell.Delegate delegate;
    private boolean pinAnimating;
    /**
     * Milliseconds elapsed in the avatar bounce animation, from 0 to 170, advanced by onDraw while
     * pinAnimating is true.
     */
    private float pinAnimProgress;
    private int iconX;
    private int iconX2;
    private Drawable2 pinnedDelegate;
    /**
     * Time of the previous onDraw, used to compute the per-frame step for every animation.
     */
    private long lastDrawTime;
    /**
     * Theme-owned swipe icon currently animating. It is released (stopped, reset, callback
     * cleared) when the swipe ends or the view detaches, so the shared drawable stops invalidating
     * this cell.
     */
    private RLottieDrawable archiveIcon;
    private float clipProgress;
    /**
     * Reset to 0 by every onMeasure; setMeasuredOffset can set it in between.
     */
    private int measuredOffset;
    private int measuredHeightCache;
    /**
     * Left edge of the title. updateStatusIcons computes it, and updateLayoutPositions and the RTL
     * and alignment adjustments change it further.
     */
    private int messageX;
    private float swipeBgScale;
    private int subtitleX;
    private int statusX;
    /**
     * Scale phase of the swipe icon. onDraw applies a bounce scale only while it is strictly
     * between 0 and 1, grows it over 170 ms after the threshold is reached, and snaps it from 1
     * back to 0 when the threshold is lost.
     */
    private float archiveIconScale;
    private StaticLayout titleLayout;
    private StaticLayout messageLayout;
    private boolean archiveAnimStarted;
    /**
     * Despite its name, onDraw uses this to draw the lock drawable before the title. It is set for
     * secret-chat rows and for dialogInfo type 2 rows.
     */
    private boolean showUnreadBadge;
    private StaticLayout subtitleLayout;
    private boolean swiping;
    private boolean showBotIcon;
    private boolean showLeftBadge;
    private int badgeX;
    /**
     * Height of the count text paint (descent minus ascent), used to center the badge number
     * vertically inside the 20dp pill.
     */
    private float fontHeight;
    private boolean groupEnabled;
    private int iconStartX;
    /**
     * Fade between the folder overlay and no overlay, from 0 to 1. onDraw moves it over 230 ms
     * toward 0 when the archive is pinned and toward 1 otherwise.
     */
    private float pinProgress;
    /**
     * Bound dialog. update replaces it with the controller's dialogsDict entry when one exists for
     * dialogId.
     */
    private TLRPC.Dialog2 dialog;
    private boolean pinEnabled;
    /**
     * Chat used when the controller has no chat for the dialog's id and this field is non-null.
     */
    private TLRPC.Chat fallbackChat;
    /**
     * Drag-to-reorder mode. setReordering only lets pinned rows enter it.
     */
    private boolean reordering;
    private CharSequence customName;
    /**
     * Fade of the reorder handle, from 0 to 1. onDraw moves it over 170 ms, and it also fades the
     * pinned icon and badges out by (1 - progress).
     */
    private float reorderProgress;
    private StatusView statusView;
    /**
     * Horizontal swipe distance in whole pixels, negative for a leftward swipe. It is stored by
     * setTranslationX and applied with canvas.translate in onDraw rather than by moving the view.
     */
    private float swipeOffset;
    private boolean animateOnAttach;
    private ImageView groupIcon;
    private boolean hoveredBg;
    private boolean pinned;
    private boolean statusVisible;
    private StaticLayout ttlLayout;
    private int pinnedIconX;
    /**
     * Preset row content (ads and prebuilt entries). While it is non-null, update and
     * updateStatusIcons take their data from it instead of from the controller.
     */
    private DialogCell.DialogInfo dialogInfo;
    private int messageStartX;
    private boolean showBadgeCount;
    /**
     * Dialog id of the row. If it is 0 and dialogInfo is null, onDraw and onLayout do nothing.
     */
    private long dialogId;
    private TLRPC.ChatPhoto folderPhoto;
    private int badgeLeft;
    /**
     * Non-zero only for folder rows bound from a TLSecretDialog. Such rows show the latest folder
     * message, the "ArchivedChats" title and the folder swipe icon.
     */
    private int folderId;
    /**
     * True once the swipe passes 30% of the row width. It drives the archive reveal in onDraw and
     * the haptic tick in setTranslationX.
     */
    private boolean swipeThresholdReached;
    private int badgeWidth;
    private int subtitleCount;
    private StaticLayout badgeLayout;
    /**
     * Folder whose list getDialogList returns for dialogsType 0. It also decides whether the swipe
     * reads Archive (0) or Unarchive.
     */
    private int archiveFolder;
    private boolean showMentionBadge;
    private int folderIndex;
    private int dateX;
    /**
     * Left edge and width of the mention badge, computed in updateStatusIcons. onDraw may move the
     * left edge when it draws the badge.
     */
    private int pinIconX;
    private int editDate;
    private int pinIconWidth;
    /**
     * True when the row was bound from a dialog. Only then does update read dialogsDict and
     * printing strings and does updateStatusIcons look up drafts.
     */
    private boolean hasDialogData;
    private StaticLayout dateLayout;
    private float lastMessageLength;
    private int lastMessageDate;
    /**
     * Draft shown instead of the last message. updateStatusIcons keeps it only under the rules
     * there, and updateDialogIfChanged compares it by reference.
     */
    private TLRPC.DraftMessage draftMessage;
    private boolean showDoubleIcon;
    private boolean unreadMark;
    private boolean verified;

    /**
     * needCheck controls whether the selection check box starts visible. The fields set here come
     * before init because init reads none of them but later code expects all of them non-null.
     */
    public DialogCell(int currentAccount, Context context, boolean needCheck) {
        super(context);
        maxMessageLines = 2;
        badgeY = AndroidUtilities.dp(39) + baseOffset;
        pinnedIconY = AndroidUtilities.dp(39) + baseOffset;
        countY = AndroidUtilities.dp(39) + baseOffset;
        maxWidthCache = Integer.MIN_VALUE;
        statusSize = AndroidUtilities.dp(24);
        avatarTop = AndroidUtilities.dp(9);
        rect = new RectF();
        pinnedStatusEnabled = true;
        chatType = 0;
        forceMentionIcon = false;
        groupMessageList = new ArrayList<>();
        playDrawables = new PlayImageDrawable[]{new PlayImageDrawable(this), new PlayImageDrawable(this),
                new PlayImageDrawable(this)};
        animatedIcon = new AnimatedIconDrawable(this);
        // The story ring's callbacks are forwarded to the Delegate. Nothing happens when no
        // delegate has been set.
        swipeController = new StoryRingHelper.StoryRing(false, null) {

            @Override
            public void onAvatarPressed() {
                if (DialogCell.this.delegate == null) {
                    return;
                }
                DialogCell.this.delegate.onCellPressed(DialogCell.this);
            }

            @Override
            public void openStories(long dialogId, Runnable onDone) {
                if (DialogCell.this.delegate == null) {
                    return;
                }
                if (DialogCell.this.folderId != 0) {
                    DialogCell.this.delegate.onFolderSwipeAction();
                } else if (DialogCell.this.delegate != null) {
                    DialogCell.this.delegate.onCellSwipeAction(DialogCell.this, onDone);
                }
            }
        };
        this.context = context;
        this.currentAccount = currentAccount;
        // Called last so that the child views are added once the context and account are stored.
        init(context, needCheck);
    }

    /**
     * Walks the folder's dialogs in list order, keeping the newest message by date, and returns
     * once it reaches an unpinned dialog after a message has been found. Example: dates A=100
     * (pinned), B=300 (pinned), C=200 (unpinned), D=400 gives B, because the loop stops at C and D
     * is never read. An empty list, or one with no loaded messages, gives null.
     */
    private MessageObject findLatestMessage() {
        ArrayList<TLRPC.Dialog2> dialogs = MessagesController.getInstance(currentAccount).getDialogs(folderId);
        MessageObject latestMessage = null;
        if (dialogs.isEmpty()) {
            return latestMessage;
        }
        for (int a = 0, N = dialogs.size(); a < N; a++) {
            TLRPC.Dialog2 dialog = dialogs.get(a);
            MessageObject message = MessagesController.getInstance(currentAccount).dialogMessage.get(dialog.id);
            if (message != null && (latestMessage == null || message.messageOwner.date > latestMessage.messageOwner.date)) {
                latestMessage = message;
            }
            if (dialog.pinnedNum == 0 && latestMessage != null) {
                return latestMessage;
            }
        }
        return latestMessage;
    }

    /**
     * Joins the titles of the folder's dialogs with ", ", styling unread ones with the medium
     * typeface in the archived-name color, then appends a plural stories count. subtitleCount is
     * the full dialog count even when the loop stops early.
     */
    private CharSequence buildSubtitle() {
        ArrayList<TLRPC.Dialog2> dialogs = MessagesController.getInstance(currentAccount).getDialogs(folderId);
        subtitleCount = dialogs.size();
        SpannableStringBuilder subtitle = new SpannableStringBuilder();
        for (int a = 0, N = dialogs.size(); a < N; a++) {
            TLRPC.Dialog2 dialog = dialogs.get(a);
            TLRPC.User user = null;
            TLRPC.Chat chat = null;
            // Secret-chat ids keep the encrypted chat id in the high 32 bits. Other ids use the
            // sign of the low 32 bits, positive for a user and negative for a chat.
            if (MessagesController.getInstance(currentAccount).isEncryptedDialog(dialog.id)) {
                TLRPC.ChatParticipant part = MessagesController.getInstance(currentAccount)
                        .getEncryptedChat((int) (dialog.id >> 32));
                if (part != null) {
                    user = MessagesController.getInstance(currentAccount).getUser(part.user_id);
                }
            } else {
                int lowerId = (int) dialog.id;
                if (lowerId > 0) {
                    user = MessagesController.getInstance(currentAccount).getUser(lowerId);
                } else {
                    chat = MessagesController.getInstance(currentAccount).getChat(-lowerId);
                }
            }
            String title = null;
            if (chat != null) {
                title = chat.title.replace('\n', ' ');
            } else if (user != null) {
                // Deleted users appear as the localized hidden name, so the list never shows an
                // empty entry.
                if (UserObjectUtils.isDeletedUser(user)) {
                    title = LocaleController.getString("HiddenName", R.string.HiddenName);
                } else {
                    ContactsController.getInstance(currentAccount);
                    title = ContactsController.getFullName(user.first_name, user.last_name, true).replace('\n', ' ');
                }
            }
            if (title != null) {
                if (subtitle.length() > 0) {
                    subtitle.append(", ");
                }
                int start = subtitle.length();
                int end = start + title.length();
                subtitle.append(title);
                if (dialog.unread_count > 0) {
                    subtitle.setSpan(new TypefaceColorSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf"), 0,
                            Theme.getColor("chats_nameArchived")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The check comes after appending, so the text can go past 150 characters by the
                // last title added. For example, at length 140 a 30-character title makes 170
                // before the loop stops.
                if (subtitle.length() > 150) {
                    break;
                }
            }
        }
        if (MessagesController.getInstance(currentAccount).storiesController.getStoriesCount(true) > 0) {
            int storiesDialogs = MessagesController.getInstance(currentAccount).storiesController.getStoriesCount(true);
            // The stories clause is appended only when at least one story exists, even when no
            // dialog titles were added.
            storiesDialogs = Math.max(1, storiesDialogs);
            if (subtitle.length() > 0) {
                subtitle.append(", ");
            }
            subtitle.append(LocaleController.formatPluralString("Stories", storiesDialogs));
        }
        // Emoji are replaced at 17dp against the name paint's metrics so they match the title
        // font.
        return Emoji.replaceEmoji(subtitle, Theme.dialogsNamePaint.getFontMetricsInt(), AndroidUtilities.dp(17), false);
    }

    /**
     * Returns the drawables to prepend to the preview. It returns none when there is no message,
     * when printing text replaces the preview, or when the message is restricted.
     */
    private ArrayList<Drawable> buildThumbDrawables(ArrayList<MessageObject> messageObjects) {
        ArrayList<Drawable> thumbDrawables = new ArrayList<>();
        if (messageObject == null) {
            return thumbDrawables;
        }
        if (customSubtitle != null) {
            return thumbDrawables;
        }
        if (messageObject.isRestricted()) {
            return thumbDrawables;
        }
        groupMessageList.clear();
        // A message is treated as an album only when the group list's first entry has the same
        // group id. Otherwise only the message itself is shown.
        if (messageObject.getGroupId() != 0 && messageObjects != null && !messageObjects.isEmpty()
                && messageObjects.get(0).getGroupId() == messageObject.getGroupId()) {
            groupMessageList.addAll(messageObjects);
        } else {
            groupMessageList.add(messageObject);
        }
        int count = groupMessageList.size();
        // At most playDrawables.length thumbnails. For example, a 7-photo album shows 3.
        if (count > playDrawables.length) {
            count = playDrawables.length;
        }
        for (int i = 0; i < count; i++) {
            MessageObject message = groupMessageList.get(i);
            Drawable drawable = null;
            // The media-type checks use the cell's messageObject, while each thumbnail image comes
            // from the group entry at index i.
            if (messageObject.isPhoto() || messageObject.isVideo() || messageObject.isDocumentWithThumb()) {
                ArrayList<TLRPC.PhotoSize> sizes = message.photoThumbs;
                // photoThumbs is used unless it is null or empty, in which case photoThumbs2 is
                // used, with the size closest to 15dp chosen.
                TLRPC.PhotoSize size = FileLoader.getClosestPhotoSize(
                        sizes != null && !sizes.isEmpty() ? message.photoThumbs : message.photoThumbs2,
                        AndroidUtilities.dp(15));
                TLRPC.FileLocation mediaLocation = size != null ? size.location : null;

                PlayImageDrawable tempThumbDrawable = playDrawables[i];
                // The old image is cleared only when the slot previously held a different message,
                // so a rebuild for the same message keeps its loaded bitmap instead of flashing.
                if (tempThumbDrawable.getExtraData() != message) {
                    playDrawables[i].getImageReceiver().setImageDrawable(null);
                }
                playDrawables[i].getImageReceiver().setImage(mediaLocation, "30_30", null, null, null, 0);
                playDrawables[i].setExtraData(message);
                playDrawables[i].getPadding().set(0, 0, AndroidUtilities.dp(2), 0);
                // 17dp wide including the 2dp right padding, so neighboring thumbnails keep a gap
                // at 15dp height.
                playDrawables[i].setBounds(0, 0, AndroidUtilities.dp(17), AndroidUtilities.dp(15));
                playDrawables[i].setShowPlay(messageObject.isVideo() || messageObject.isGif());
                drawable = tempThumbDrawable;
            }
            // Documents without a usable thumbnail, other than music, voice and stickers, get the
            // animated file icon. Looping is turned on for outgoing messages.
            if (drawable == null && messageObject.hasDocument() && !messageObject.isMusic()
                    && !messageObject.isVoice() && !messageObject.isSticker()) {
                drawable = animatedIcon;
                animatedIcon.setLooping(message.isOut());
                animatedIcon.setBounds(0, 0, AndroidUtilities.dp(15), AndroidUtilities.dp(15));
                animatedIcon.loadAnimation(FileLoader.getDocumentFileName(message.getDocument()), AndroidUtilities.dp(4));
            }
            if (drawable != null) {
                thumbDrawables.add(drawable);
            }
        }
        return thumbDrawables;
    }

    /**
     * Maps dialogsType 0 to 3 to the matching controller list. Any other value returns null, which
     * makes updateDialogIfChanged return without doing anything.
     */
    private ArrayList<TLRPC.Dialog2> getDialogList() {
        if (dialogsType == 0) {
            return MessagesController.getInstance(currentAccount).getDialogs(archiveFolder);
        } else if (dialogsType == 1) {
            return MessagesController.getInstance(currentAccount).dialogsServerOnly;
        } else if (dialogsType == 2) {
            return MessagesController.getInstance(currentAccount).dialogsGroupsOnly;
        } else if (dialogsType == 3) {
            return MessagesController.getInstance(currentAccount).dialogsForward;
        }
        return null;
    }

    /**
     * Always false, so the TTL case never picks the small badge in updateStatusIcons.
     */
    private boolean shouldShowTtl() {
        return false;
    }

    private void init(Context context, boolean needCheck) {
        Theme.createDialogsResources(context);
        // A 28dp radius on the 56dp avatar makes it a full circle.
        avatarImage.setRoundRadius(AndroidUtilities.dp(28));

        checkBox = new GeneralCheckBox(context);
        checkBox.setRoundStyle(true);
        // INVISIBLE instead of GONE keeps the check box measured and laid out, so setGroupEnabled
        // can show it later without a layout change.
        checkBox.setVisibility(needCheck ? VISIBLE : INVISIBLE);
        addView(checkBox);

        Paint.FontMetrics fontMetrics = Theme.dialogsCountTextPaint.getFontMetrics();
        // Computed once, because the count text paint comes from Theme and the value is only used
        // to center the badge number.
        fontHeight = (fontMetrics.descent - fontMetrics.ascent);

        statusView = new StatusView(context);
        // Status view and group badge start hidden. updateStatusView and updateGroupIcon decide on
        // each rebuild.
        statusView.setVisibility(GONE);
        addView(statusView);

        groupIcon = new ImageView(context);
        groupIcon.setElevation(context.getResources().getDimension(R.dimen.groupIconElevation));
        groupIcon.setTranslationZ(context.getResources().getDimension(R.dimen.groupIconZ));
        groupIcon.setBackground(context.getResources().getDrawable(R.drawable.dialog_list_group_circle_bg));
        int padding = AndroidUtilities.dp(3);
        groupIcon.setPadding(padding, padding, padding, padding);
        groupIcon.setVisibility(GONE);
        addView(groupIcon);
    }

    /**
     * Runs at the end of updateStatusIcons, after the x positions have been assigned there, and
     * shifts them by folderExtraOffsetValue in group mode. It then places the 56dp avatar, the
     * story ring's touch rectangle and the avatar frame on the same square, so drawing and hit
     * testing agree.
     */
    private void updateLayoutPositions() {
        messageStartX += (groupEnabled ? folderExtraOffsetValue : 0);
        messageX += (groupEnabled ? folderExtraOffsetValue : 0);
        subtitleX += (groupEnabled ? folderExtraOffsetValue : 0);
        iconStartX += (groupEnabled ? folderExtraOffsetValue : 0);
        statusX += (groupEnabled ? folderExtraOffsetValue : 0);
        badgeLeft += (groupEnabled ? folderExtraOffsetValue : 0);

        // avatar
        avatarImage.setImageCoords(statusX, avatarTop, AndroidUtilities.dp(56), AndroidUtilities.dp(56));
        swipeController.avatarRect.set(statusX, avatarTop, statusX + AndroidUtilities.dp(56),
                avatarTop + AndroidUtilities.dp(56));
        int avatarL = statusX;
        int avatarT = avatarTop;
        int avatarR = statusX + AndroidUtilities.dp(56);
        int avatarB = avatarT + AndroidUtilities.dp(56);
        Theme.dialogsAvatarFrameDrawable.setBounds(avatarL, avatarT, avatarR, avatarB);
    }

    /**
     * Shows the badge matching the chat kind (broadcast, megagroup, basic group) and hides it for
     * non-chat rows. update calls it only when a chat exists, but updateStatusIcons calls it on
     * every rebuild.
     */
    private void updateGroupIcon() {
        if (chat != null) {
            groupIcon.setVisibility(View.VISIBLE);
            if (ChatObject.isBroadcast(chat)) {
                groupIcon.setImageDrawable(Theme.dialogsBroadcastDrawable);
            } else if (chat.megagroup) {
                groupIcon.setImageDrawable(Theme.dialogsMegagroupDrawable);
            } else {
                groupIcon.setImageDrawable(Theme.dialogsGroupDrawable);
            }
        } else {
            groupIcon.setVisibility(GONE);
        }
    }

    /**
     * The status is shown only for plain user rows (not secret chats), not for the current user,
     * only when a status is known and never while the selection check box is visible.
     */
    private void updateStatusView() {
        statusVisible = false;
        TLRPC.UserStatus userStatus = null;
        if (user != null && participant == null) {
            userStatus = UserObjectUtils.getStatus(currentAccount, user);
            statusVisible = !UserObjectUtils.isSelfUser(user) && userStatus != null && !isCheckBoxVisible();
        }
        if (statusVisible) {
            statusView.setStatus(userStatus);
        } else {
            statusView.setVisibility(GONE);
        }
    }

    /**
     * Puts one placeholder character with an ImageSpan at the front for each thumbnail. The list
     * is walked from the end, so the first drawable ends up first: for [A, B], B is inserted, then
     * A before it, giving A B text. A SpannableStringBuilder passed in is changed in place rather
     * than copied.
     */
    private CharSequence appendThumbs(CharSequence str, ArrayList<Drawable> thumbDrawables,
            ArrayList<MessageObject> messageObjects) {
        if (thumbDrawables == null) {
            return str;
        }
        SpannableStringBuilder stringBuilder = str instanceof SpannableStringBuilder
                ? (SpannableStringBuilder) str
                : new SpannableStringBuilder(str);

        int count = thumbDrawables.size();
        for (int i = count - 1; i >= 0; i--) {
            Drawable thumbDrawable = thumbDrawables.get(i);
            if (thumbDrawable != null) {
                stringBuilder.insert(0, "P");
                stringBuilder.setSpan(new ImageSpan(thumbDrawable, 2), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Uncaptioned albums get a summary appended: the count plus "Media" when photos and videos
        // are mixed, the Videos plural when there is any video and no photo, and the Photos plural
        // otherwise.
        if (messageObject != null
                && messageObjects != null
                && TextUtils.isEmpty(messageObject.caption)
                && messageObjects.size() > 1) {
            boolean hasVideo = false;
            boolean hasPhoto = false;
            for (int i = 0; i < messageObjects.size(); i++) {
                hasVideo |= messageObjects.get(i).isVideo();
                hasPhoto |= messageObjects.get(i).isPhoto();
            }
            if (hasVideo && hasPhoto) {
                stringBuilder.append(messageObjects.size() + LocaleController.getString("Media", R.string.Media));
            } else if (hasVideo) {
                stringBuilder.append(LocaleController.formatPluralString("Videos", messageObjects.size()));
            } else {
                stringBuilder.append(LocaleController.formatPluralString("Photos", messageObjects.size()));
            }
        }

        return stringBuilder;
    }

    /**
     * Skipped in group mode. It is called after the swipe translation has been restored, so it
     * subtracts |swipeOffset| itself to keep the dot on the avatar's bottom-right during a
     * leftward swipe, drawing a 6dp border circle under a 5dp fill.
     */
    private void drawOnlineDot(Canvas canvas) {
        if (groupEnabled) {
            return;
        }
        if (LocaleController.isUserOnline(currentAccount, user) && !ChatObject.isOnlineHidden(currentAccount, user)
                && !isFolder()) {
            canvas.drawCircle(AndroidUtilities.dp(66) - Math.abs(swipeOffset), AndroidUtilities.dp(54),
                    AndroidUtilities.dp(6), Theme.dialogsOnlineBorderPaint);
            canvas.drawCircle(AndroidUtilities.dp(66) - Math.abs(swipeOffset), AndroidUtilities.dp(54),
                    AndroidUtilities.dp(5), Theme.dialogsOnlinePaint);
        }
    }

    public TLRPC.Dialog2 getDialog() {
        return dialog;
    }

    public long getDialogId() {
        return dialogId;
    }

    public MessageObject getMessageObject() {
        return messageObject;
    }

    public boolean isCheckBoxVisible() {
        return checkBox != null && checkBox.getVisibility() == View.VISIBLE;
    }

    public boolean isChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    /**
     * Any bound dialogInfo counts here, whether or not its isAd flag is set.
     */
    public boolean isAd() {
        return dialogInfo != null;
    }

    /**
     * Reports a positive folderId, not the pinned field used for drawing.
     */
    public boolean isPinned() {
        return folderId > 0;
    }

    public boolean isFolder() {
        return folderId != 0;
    }

    public boolean hasUnreadMark() {
        return unreadMark;
    }

    public boolean hasUnreadBadge() {
        // Secret chats never report a badge, even when unread.
        return (unreadCount != 0 || unreadMark) && !isSecretChat;
    }

    /**
     * Entering reorder mode is allowed only for pinned rows, and leaving is always allowed. When
     * animated, progress starts at the far end and onDraw moves it to the target over 170 ms.
     * Otherwise it jumps to the target. An unpinned row asked to enter just has reordering
     * cleared, without invalidating.
     */
    public void setReordering(boolean value, boolean animated) {
        if (pinned || !value) {
            if (reordering != value) {
                reordering = value;
                if (animated) {
                    reorderProgress = value ? 0 : 1;
                } else {
                    reorderProgress = value ? 1 : 0;
                }
                invalidate();
            }
        } else {
            reordering = false;
        }
    }

    public void refreshMessageText() {
        updateMessageText(true);
    }

    /**
     * Rewrites messageText of chat-action service messages from localized templates, where un1
     * marks the sender and un2 the affected user. It returns early without a message or when
     * ChatObject says the chat's actions are hidden. With fade set it rebuilds the cell through
     * update(0). update itself calls this with false after updateStatusIcons, so text changed
     * there shows on the next layout pass and there is no recursion.
     */
    public void updateMessageText(boolean fade) {
        if (messageObject == null) {
            return;
        }
        if (!ChatObject.isChatActionVisible(currentAccount, messageObject.getChatId())) {
            return;
        }
        MessageObject message = messageObject;
        TLRPC.Message2 action = message.messageOwner;
        TLRPC.User fromUser = MessagesController.getInstance(currentAccount).getUser(message.messageOwner.from_id);
        if (action.action instanceof TLRPC.MessageActionChatEditPhoto) {
            if (message.messageOwner.out) {
                message.messageText = message.replaceWithLink(
                        LocaleController.getString("ActionChangedPhoto", R.string.ActionChangedPhoto), "un1", fromUser);
            } else {
                message.messageText = message.replaceWithLink(
                        LocaleController.getString("ActionChangedPhoto", R.string.ActionChangedPhoto), "un1", fromUser);
            }
        } else if (action.action instanceof TLRPC.MessageActionChatDeleteUser) {
            // A delete-user action whose target is its own sender is a leave. Otherwise it is a
            // kick, with the target filled into un2 before the sender into un1.
            if (action.action.user_id == action.from_id) {
                if (action.out) {
                    message.messageText = LocaleController.getString("ActionYouLeftUser", R.string.ActionYouLeftUser);
                } else {
                    message.messageText = message.replaceWithUserLink(
                            LocaleController.getString("ActionLeftUser", R.string.ActionLeftUser), "un1", fromUser, true);
                }
            } else {
                TLRPC.User whoUser = MessagesController.getInstance(currentAccount).getUser(action.action.user_id);
                message.messageText = message.replaceWithUserLink(
                        LocaleController.getString("ActionKickUser", R.string.ActionKickUser), "un2", whoUser, true);
                message.messageText = message.replaceWithUserLink(message.messageText, "un1", fromUser, false);
            }
        } else if (action.action instanceof TLRPC.MessageActionChatCreate) {
            if (action.out) {
                message.messageText = LocaleController.getString("ActionYouCreateGroup", R.string.ActionYouCreateGroup);
            } else {
                message.messageText = message.replaceWithLink(
                        LocaleController.getString("ActionCreateGroup", R.string.ActionCreateGroup), "un1", fromUser);
                // The created group's title is added in quotes after the localized line.
                message.messageText = message.messageText.toString()
                        .concat(String.format("\"%s\"", action.action.title));
            }
        } else if (action.action instanceof TLRPC.MessageActionChatAddUser) {
            int targetId = action.action.user_id;
            // Some add-user actions carry the id only in a one-element users list. Lists of any
            // other size keep targetId 0 and go to the multi-user branch.
            if (targetId == 0 && action.action.users.size() == 1) {
                targetId = action.action.users.get(0).intValue();
            }
            if (targetId != 0) {
                TLRPC.User whoUser = MessagesController.getInstance(currentAccount).getUser(targetId);
                // A user who added themselves joined. The wording depends on whether that user is
                // the current account.
                if (targetId == action.from_id) {
                    if (targetId == UserConfig.getInstance(currentAccount).getClientUserId()) {
                        message.messageText = LocaleController.getString("ChannelMegaJoined", R.string.ChannelMegaJoined);
                    } else {
                        message.messageText = LocaleController.getString("ActionAddUserSelfMega",
                                R.string.ActionAddUserSelfMega);
                        message.messageText = message.replaceWithUserLink(message.messageText, "un1", fromUser, true);
                    }
                } else {
                    if (action.out) {
                        message.messageText = message.replaceWithUserLink(
                                LocaleController.getString("ActionAddUser", R.string.ActionAddUser), "un2", whoUser, true);
                        message.messageText = message.replaceWithUserLink(message.messageText, "un1", fromUser, false);
                    } else {
                        if (targetId == UserConfig.getInstance(currentAccount).getClientUserId()) {
                            // When the current account was added, a non-zero channel id picks the
                            // supergroup wording.
                            if (action.to_id.channel_id != 0) {
                                message.messageText = message.replaceWithUserLink(
                                        LocaleController.getString("MegaAddedBy", R.string.MegaAddedBy), "un1",
                                        fromUser, false);
                            } else {
                                message.messageText = message.replaceWithUserLink(
                                        LocaleController.getString("ActionAddUserYou", R.string.ActionAddUserYou),
                                        "un1", fromUser, false);
                            }
                        } else {
                            message.messageText = message.replaceWithUserLink(
                                    LocaleController.getString("ActionAddUser", R.string.ActionAddUser), "un2",
                                    whoUser, true);
                            message.messageText = message.replaceWithUserLink(message.messageText, "un1", fromUser,
                                    false);
                        }
                    }
                }
            } else {
                if (action.out) {
                    message.messageText = message.replaceWithUsersLink(
                            LocaleController.getString("ActionYouAddUser", R.string.ActionYouAddUser), "un2",
                            action.action.users, null, true);
                } else {
                    message.messageText = message.replaceWithUsersLink(
                            LocaleController.getString("ActionAddUser", R.string.ActionAddUser), "un2",
                            action.action.users, null, true);
                    message.messageText = message.replaceWithLink(message.messageText, "un1", fromUser);
                }
            }
        } else if (action.action instanceof TLRPC.MessageActionChatDeletePhoto) {
            if (action.out) {
                message.messageText = LocaleController.getString("ActionYouRemovedPhoto", R.string.ActionYouRemovedPhoto);
            } else {
                message.messageText = message.replaceWithLink(
                        LocaleController.getString("ActionRemovedPhoto", R.string.ActionRemovedPhoto), "un1", fromUser);
            }
        } else if (action.action instanceof TLRPC.MessageActionChatEditTitle) {
            FileLog.debug("changetitle ");
            if (action.out) {
                // The new title replaces un2 first, so the sender link for un1 is inserted into an
                // already complete sentence.
                message.messageText = LocaleController.getString("ActionYouChangedTitle", R.string.ActionYouChangedTitle)
                        .replace("un2", action.action.title);
            } else {
                message.messageText = message.replaceWithLink(
                        LocaleController.getString("ActionChangedTitle", R.string.ActionChangedTitle)
                                .replace("un2", action.action.title), "un1", fromUser);
            }
            FileLog.debug("changetitle " + message.messageText);
        } else if (action.action instanceof TLRPC.MessageActionChatEvent) {
            message.updateActionText(fromUser, MessagesController.getInstance(currentAccount).getChat(message.getChatId()));
        } else if (action.action instanceof ApiTypes.UserPair) {
            ApiTypes.UserPair userPair = (ApiTypes.UserPair) action.action;
            MessagesController.getInstance(currentAccount).getUser(userPair.owner);
            TLRPC.User toUser = MessagesController.getInstance(currentAccount).getUser(userPair.to_user);
            // Ownership transfer reads differently when the current account is the new owner.
            if (UserConfig.getInstance(currentAccount).getClientUserId() == userPair.to_user) {
                message.messageText = LocaleController.getString("ActionTransferGroupSelf",
                        R.string.ActionTransferGroupSelf);
            } else {
                message.messageText = message.replaceWithUserLink(
                        LocaleController.getString("ActionTransferGroup", R.string.ActionTransferGroup), "un1",
                        toUser, true);
            }
        }
        if (fade) {
            update(0);
        }
    }

    /**
     * Restores the animation state for a freshly attached cell. pinProgress is set to the end
     * value for the current pin setting, so no fade plays on attach. setTranslationX(0) goes
     * through this class's override and also clears the swipe.
     */
    public void resetState() {
        pinEnabled = AppConfig2.Companion.getInstance(currentAccount).isArchivePinned();
        pinProgress = pinEnabled ? 0 : 1;
        avatarDrawable.setArchivedProgress(pinProgress);
        clipProgress = 0;
        swiping = false;
        reorderProgress = pinned && reordering ? 1 : 0;
        animateOnAttach = true;
        swipeBgScale = 0;
        setTranslationX(0);
        setTranslationY(0);
    }

    public void setPinnedDelegate(Drawable2 drawable) {
        pinnedDelegate = drawable;
    }

    public void setMeasuredHeightCache(int measuredHeightCache) {
        this.measuredHeightCache = measuredHeightCache;
    }

    /**
     * Rebuilds the layouts after checking, because updateStatusIcons derives hoveredBg from
     * isChecked().
     */
    public void setChecked(boolean checked, boolean animated) {
        if (checkBox == null) {
            return;
        }
        checkBox.setTranslationX(0);
        checkBox.setChecked(checked, animated);
        updateStatusIcons();
        invalidate();
    }

    /**
     * Binds a single message without a dialog. With hasDialogData false, update skips the
     * controller lookups and drafts, and the unread counters stay zero. sendState is captured so a
     * later mask 0x1000 update can detect a change.
     */
    public void setMessageDialog(long dialogId, MessageObject messageObject, int date) {
        this.dialogInfo = null;
        this.dialogId = dialogId;
        this.messageObject = messageObject;
        hasDialogData = false;
        lastMessageDate = date;
        editDate = messageObject != null ? messageObject.messageOwner.edit_date : 0;
        unreadCount = 0;
        unreadMark = false;
        unreadMentionsCount = 0;
        lastUnreadState = messageObject != null && messageObject.isUnread();
        if (this.messageObject != null) {
            sendState = this.messageObject.messageOwner.send_state;
        }
        update(0);
    }

    /**
     * Builds a DialogInfo from the ad payload, so update takes the dialogInfo branch even though a
     * dialog is also stored. When adInfo is null the info keeps its default empty fields.
     */
    public void setAdDialog(TLRPC.DialogAd dialogAd, int position) {
        this.position = position;
        hasDialogData = true;
        dialog = dialogAd;
        dialogInfo = new DialogInfo();
        messageObject = null;

        if (dialogAd.adInfo != null) {
            dialogInfo.message = dialogAd.adInfo.getText();
            dialogInfo.name = dialogAd.adInfo.getNickName();
            dialogInfo.avatarUrl = dialogAd.adInfo.getHead();
            dialogInfo.isAd = true;
            dialogInfo.hideAdTag = dialogAd.adInfo.hideAdTag();
            dialogInfo.disableClose = dialogAd.adInfo.disableClose();
        }

        update(0);
    }

    public void setDialog(TLRPC.Dialog2 dialog) {
        setDialogWithName(dialog, null);
    }

    /**
     * Binds a dialog together with its list position and type, which updateDialogIfChanged later
     * uses to re-read the list at that position.
     */
    public void setDialogWithType(TLRPC.Dialog2 dialog2, int position, int dialogsType) {
        dialogInfo = null;
        dialogId = dialog2.id;
        dialog = dialog2;
        hasDialogData = true;
        this.position = position;
        this.dialogsType = dialogsType;
        messageObject = null;

        update(0);
    }

    public void setFolderDialog(TLRPC.Dialog2 dialog2, int position, int dialogsType, int folder) {
        dialogInfo = null;
        dialogId = dialog2.id;
        dialog = dialog2;
        hasDialogData = true;
        this.position = position;
        this.dialogsType = dialogsType;
        messageObject = null;

        // Only a TLSecretDialog carries a folder. Its id makes this a folder row, and the pinned
        // delegate is attached to this cell so it can draw the folder overlay.
        if (dialog2 instanceof TLRPC.TLSecretDialog) {
            TLRPC.TLSecretDialog toFolderDialog = (TLRPC.TLSecretDialog) dialog2;
            this.folderId = toFolderDialog.folder.id;
            this.folderPhoto = toFolderDialog.folder.photo;
            if (this.pinnedDelegate != null) {
                pinnedDelegate.setParent(this);
            }
        } else {
            this.folderId = 0;
        }

        // archiveFolder selects the list for dialogsType 0 and the swipe label in onDraw.
        this.archiveFolder = folder;
        this.folderIndex = 0;

        update(0);
    }

    /**
     * A non-null dialogName replaces the computed title in updateStatusIcons.
     */
    public void setDialogWithName(TLRPC.Dialog2 dialog, CharSequence dialogName) {
        dialogInfo = null;
        this.dialog = dialog;
        dialogId = dialog.id;
        hasDialogData = true;
        customName = dialogName;
        messageObject = null;

        update(0);
    }

    /**
     * chatType is kept so a positive value replaces the preview with a member count and hides the
     * date.
     */
    public void setGroupDialog(TLRPC.Dialog2 dialog, CharSequence dialogName, int chatType) {
        dialogInfo = null;
        this.dialog = dialog;
        dialogId = dialog.id;
        this.chatType = chatType;
        hasDialogData = true;
        customName = dialogName;
        messageObject = null;

        update(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            swipeController.checkOnTouchEvent(ev, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Leaves hasDialogData as it was. The non-null info alone steers update and updateStatusIcons.
     */
    public void setDialogInfo(DialogInfo info) {
        dialogInfo = info;
        messageObject = null;

        update(0);
    }

    public void setDelegate(DialogCell.Delegate delegate) {
        this.delegate = delegate;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Keep
    public float getClipProgress() {
        return clipProgress;
    }

    @Override
    public float getTranslationX() {
        return swipeOffset;
    }

    public void setHighlighted(boolean isHighlighted) {
        // Redraws only on an actual change. The new value is read by the next onDraw.
        if (highlighted != isHighlighted) {
            invalidate();
        }
        highlighted = isHighlighted;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public void setPinnedStatusEnabled(boolean enablePinnedStatus) {
        pinnedStatusEnabled = enablePinnedStatus;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public void setForceMentionIcon(boolean forceMentionIcon) {
        this.forceMentionIcon = forceMentionIcon;
    }

    /**
     * Only changes the flag. It does not invalidate.
     */
    public void setSwiping(boolean value) {
        swiping = value;
    }

    public void setMeasuredOffset(int offset) {
        measuredOffset = offset;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        avatarImage.onAttachedToWindow();
        // Resetting after the avatar attaches means any swipe or reorder state left from a
        // previous binding does not carry over.
        resetState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the swipe and archive state so a recycled cell does not come back half revealed.
        // reorderProgress snaps to its end value.
        swiping = false;
        swipeThresholdReached = false;
        archiveProgress = 0;
        animateOnAttach = false;
        reorderProgress = pinned && reordering ? 1 : 0;

        avatarImage.onDetachedFromWindow();

        if (archiveIcon != null) {
            archiveIcon.stop();
            archiveIcon.setProgress(0);
            // The archive icon is a drawable shared through Theme, so its callback is cleared to
            // stop it from invalidating this detached view.
            archiveIcon.setCallback(null);
            archiveIcon = null;
            archiveAnimStarted = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With nothing bound there is nothing to draw.
        if (dialogId == 0 && dialogInfo == null) {
            return;
        }
        long newTime = SystemClock.elapsedRealtime();
        long dt = newTime - lastDrawTime;
        // Frame steps are clamped to 17 ms so a long pause does not make animations jump. After a
        // 500 ms gap, reorderProgress still advances only 17/170 = 0.1.
        if (dt > 17) {
            dt = 17;
        }
        lastDrawTime = newTime;
        boolean result;

        // With no swipe and no swipe background, the archive icon is released. result stays true,
        // and the tail of this method decides whether invalidating continues.
        if (swipeOffset == 0 && swipeBgScale == 0) {
            if (archiveIcon != null) {
                archiveIcon.stop();
                archiveIcon.setProgress(0);
                archiveIcon.setCallback(null);
                archiveIcon = null;
                archiveAnimStarted = false;
            }
            result = true;
        } else {
            canvas.save();

            Theme.getColor("chats_archiveBackground");
            int archivePinColor = Theme.getColor("chats_archivePinBackground");
            int archiveColor;
            String text;
            // Folder rows use the folder swipe icon with no label. Rows in the main list say
            // Archive, and rows inside the archive say Unarchive with the two colors swapped.
            if (folderId != 0) {
                text = "";
                if (pinEnabled) {
                    archiveColor = Theme.getColor("chats_archivePinBackground");
                    archiveIcon = Theme.dialogsFolderSwipeDrawable;
                } else {
                    archiveColor = Theme.getColor("chats_archiveBackground");
                    archiveIcon = Theme.dialogsFolderSwipeDrawable;
                }
            } else if (archiveFolder == 0) {
                archiveColor = Theme.getColor("chats_archiveBackground");
                archivePinColor = Theme.getColor("chats_archivePinBackground");
                text = LocaleController.getString("Archive", R.string.Archive);
                archiveIcon = Theme.dialogsArchiveDrawable;
            } else {
                archiveColor = Theme.getColor("chats_archivePinBackground");
                archivePinColor = Theme.getColor("chats_archiveBackground");
                text = LocaleController.getString("Unarchive", R.string.Unarchive);
                archiveIcon = Theme.dialogsUnarchiveDrawable;
            }

            // The icon animation starts once per swipe, when the offset passes 43dp.
            // setTranslationX clears archiveAnimStarted when the offset returns to 0.
            if (!archiveAnimStarted && Math.abs(swipeOffset) > AndroidUtilities.dp(43)) {
                archiveAnimStarted = true;
                archiveIcon.setProgress(0);
                archiveIcon.setCallback(this);
                archiveIcon.start();
            }

            // Left edge of the revealed strip. For a 1080px row swiped by -300px it is 780, and
            // the strip is filled from 780 minus 8dp to 1080.
            float widthf = getMeasuredWidth() + swipeOffset;
            if (archiveProgress < 1.0f) {
                Theme.dialogsBackgroundPaint.setColor(archiveColor);
                canvas.drawRect(widthf - AndroidUtilities.dp(8), 0, getMeasuredWidth(), getMeasuredHeight(),
                        Theme.dialogsBackgroundPaint);
                // When the reveal is back at 0, the arrow layer gets the base color again. The
                // static Theme flag makes this happen once, not every frame.
                if (archiveProgress == 0 && Theme.dialogsArchiveArrowPinColored) {
                    Theme.dialogsArchiveDrawable.setLayerColor("Arrow.**",
                            Theme.getCurrentColor("chats_archiveBackground"));
                    Theme.dialogsArchiveArrowPinColored = false;
                }
            }

            int x = getMeasuredWidth() - AndroidUtilities.dp(43) - archiveIcon.getIntrinsicWidth() / 2;
            int y = AndroidUtilities.dp(12);
            int cx = x + archiveIcon.getIntrinsicWidth() / 2;
            int cy = y + archiveIcon.getIntrinsicHeight() / 2;

            if (archiveProgress > 0.0f) {
                canvas.save();
                canvas.clipRect(widthf - AndroidUtilities.dp(8), 0, getMeasuredWidth(), getMeasuredHeight());
                Theme.dialogsBackgroundPaint.setColor(archivePinColor);
                // Radius is the distance from the icon center to the row's bottom-left corner, so
                // at archiveProgress 1 the circle covers the whole strip. The decelerate
                // interpolation makes it grow fast at first.
                float rad = (float) Math.sqrt((cx * cx + (cy - getMeasuredHeight()) * (cy - getMeasuredHeight())));
                canvas.drawCircle(cx, cy, rad * AndroidUtilities.decelerateInterpolator.getInterpolation(archiveProgress),
                        Theme.dialogsBackgroundPaint);
                canvas.restore();

                // Once the pin-colored circle shows, the arrow layer switches to the pin color,
                // again only once per change thanks to the shared flag.
                if (!Theme.dialogsArchiveArrowPinColored) {
                    Theme.dialogsArchiveDrawable.setLayerColor("Arrow.**",
                            Theme.getCurrentColor("chats_archivePinBackground"));
                    Theme.dialogsArchiveArrowPinColored = true;
                }
            }

            canvas.save();
            canvas.translate(x, y);
            // A bounce scale of 0.5 plus the interpolated value is applied only mid-animation, so
            // at 0 and 1 the icon is drawn at its natural size.
            if (archiveIconScale != 0 && archiveIconScale != 1) {
                float scale = 0.5f + bounceInterpolator.getInterpolation(archiveIconScale);
                canvas.scale(scale, scale, archiveIcon.getIntrinsicWidth() / 2, archiveIcon.getIntrinsicHeight() / 2);
            }
            if (!groupEnabled) {
                setDrawableBounds(archiveIcon, 0, 0);
                archiveIcon.draw(canvas);
            }
            canvas.restore();

            // The label is clipped to the revealed area and centered on the same axis as the icon,
            // 43dp from the right edge.
            canvas.clipRect(widthf, 0, getMeasuredWidth(), getMeasuredHeight());
            int textSize = (int) Math.ceil(Theme.dialogsCountTextPaint.measureText(text));
            canvas.drawText(text, getMeasuredWidth() - AndroidUtilities.dp(43) - textSize / 2, AndroidUtilities.dp(59),
                    Theme.dialogsArchiveTextPaint);
            canvas.restore();

            result = true;
        }

        // Everything up to the matching restore, including the avatar ring, moves with the swipe.
        // The check box is a child view, so it is translated directly.
        if (swipeOffset != 0) {
            canvas.save();
            canvas.translate(swipeOffset, 0);
            if (checkBox != null) {
                checkBox.setTranslationX(swipeOffset);
            }
        }

        if (highlighted) {
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), Theme.dialogsPressedPaint);
        }

        // While the archive is unpinned, or the pin fade is running, folder rows get the pinned
        // overlay blended in by pinProgress. Otherwise pinned or hovered rows get the flat gray
        // background.
        if (folderId != 0 && (!AppConfig2.Companion.getInstance(currentAccount).isArchivePinned() || pinProgress != 0)) {
            Theme.dialogsBackgroundPaint.setColor(AndroidUtilities.getOffsetColor(0,
                    Theme.getColor("chats_pinnedOverlay"), pinProgress, 1));
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), Theme.dialogsBackgroundPaint);
        } else if (pinned || hoveredBg) {
            Theme.dialogsBackgroundPaint.setColor(Theme.getColor("key_dayF8F8F8_nigh010101"));
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), Theme.dialogsBackgroundPaint);
        }

        // Without a swipe, a pinned archive row gets the full overlay. During a swipe, the right
        // 64dp of the content is painted in the window color with corners rounded by 8dp times
        // swipeBgScale, then tinted the same way as the background above.
        if (swipeOffset == 0 && swipeBgScale == 0) {
            if (folderId != 0 && AppConfig2.Companion.getInstance(currentAccount).isArchivePinned()) {
                Theme.dialogsBackgroundPaint.setColor(Theme.getColor("chats_pinnedOverlay"));
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), Theme.dialogsBackgroundPaint);
            }
        } else {
            canvas.save();
            Theme.dialogsBackgroundPaint.setColor(Theme.getColor("windowBackgroundWhite"));
            rect.set(getMeasuredWidth() - AndroidUtilities.dp(64), 0, getMeasuredWidth(), getMeasuredHeight());
            canvas.drawRoundRect(rect, AndroidUtilities.dp(8) * swipeBgScale, AndroidUtilities.dp(8) * swipeBgScale,
                    Theme.dialogsBackgroundPaint);
            if (folderId != 0 && (!AppConfig2.Companion.getInstance(currentAccount).isArchivePinned() || pinProgress != 0)) {
                Theme.dialogsBackgroundPaint.setColor(AndroidUtilities.getOffsetColor(0,
                        Theme.getColor("chats_pinnedOverlay"), pinProgress, 1));
                canvas.drawRoundRect(rect, AndroidUtilities.dp(8) * swipeBgScale,
                        AndroidUtilities.dp(8) * swipeBgScale, Theme.dialogsBackgroundPaint);
            } else if (pinned || hoveredBg) {
                Theme.dialogsBackgroundPaint.setColor(Theme.getColor("chats_pinnedOverlay"));
                canvas.drawRoundRect(rect, AndroidUtilities.dp(8) * swipeBgScale,
                        AndroidUtilities.dp(8) * swipeBgScale, Theme.dialogsBackgroundPaint);
            }
            canvas.restore();
        }

        // The lock (secret chats) or bot icon goes before the title at messageStartX. The two are
        // exclusive.
        if (showUnreadBadge) {
            setDrawableBounds(Theme.dialogsLockDrawable, messageStartX, firstLineYAlt);
            Theme.dialogsLockDrawable.draw(canvas);
        } else if (showBotIcon) {
            setDrawableBounds(Theme.dialogsBotDrawable, messageStartX, firstLineYAlt);
            Theme.dialogsBotDrawable.draw(canvas);
        }

        // Folder rows recompute messageX just before drawing: 85dp in LTR or 14dp in RTL, plus the
        // group offset.
        if (folderId != 0) {
            if (!LocaleController.isRTL) {
                messageX = AndroidUtilities.dp(85) + (groupEnabled ? folderExtraOffsetValue : 0);
            } else {
                messageX = AndroidUtilities.dp(14) + (groupEnabled ? folderExtraOffsetValue : 0);
            }
        }

        if (titleLayout != null) {
            canvas.save();
            canvas.translate(messageX, folderId == 0 ? firstLineY : firstLineYSpecial);
            titleLayout.draw(canvas);
            canvas.restore();
        }

        if (dateLayout != null && folderId == 0) {
            canvas.save();
            canvas.translate(dateX, secondLineY);
            dateLayout.draw(canvas);
            canvas.restore();
        }

        if (messageLayout != null) {
            canvas.save();
            canvas.translate(subtitleX, folderId == 0 ? thirdLineY : thirdLineYSpecial);
            // Exceptions thrown while drawing the preview are logged, so the rest of the row is
            // still drawn.
            try {
                messageLayout.draw(canvas);
            } catch (Exception e) {
                FileLog.error(e);
            }
            canvas.restore();
        }

        if (subtitleLayout != null) {
            canvas.save();
            int y = AndroidUtilities.dp(20);
            // The second preview line (group message text after the sender line) sits 20dp below
            // the first.
            canvas.translate(subtitleX, (folderId == 0 ? thirdLineY : thirdLineYSpecial) + y);
            try {
                subtitleLayout.draw(canvas);
            } catch (Exception e) {
                FileLog.error(e);
            }
            canvas.restore();
        }

        // The clock for sending messages takes priority. Checks are never drawn for folder rows or
        // in group mode. The double check is a half check at iconX2 plus a full check at iconX.
        if (showFirstIcon) {
            setDrawableBounds(Theme.dialogsClockDrawable, iconX, iconY);
            Theme.dialogsClockDrawable.draw(canvas);
        } else if (showSideIcon && !isFolder() && !groupEnabled) {
            if (showDoubleIcon) {
                setDrawableBounds(Theme.dialogsHalfCheckDrawable, iconX2, iconY);
                Theme.dialogsHalfCheckDrawable.draw(canvas);
                setDrawableBounds(Theme.dialogsCheckDrawable, iconX, iconY);
                Theme.dialogsCheckDrawable.draw(canvas);
            } else {
                setDrawableBounds(Theme.dialogsCheckDrawable, iconX, iconY);
                Theme.dialogsCheckDrawable.draw(canvas);
            }
        }

        // Icons after the name are chained from iconStartX: verified, then secret, then TTL. Each
        // advances the next left edge by its width plus a gap, and each is centered on the title
        // line with its intrinsic width used as its height.
        int nameLockLeft = iconStartX;
        if (verified) {
            float nameLockTranY = firstLineY
                    - (Theme.dialogsVerifiedDrawable.getIntrinsicWidth() - titleLayout.getHeight()) / 2.0f;
            setDrawableBounds(Theme.dialogsVerifiedDrawable, nameLockLeft, nameLockTranY);
            Theme.dialogsVerifiedDrawable.draw(canvas);
            nameLockLeft = AndroidUtilities.dp(6) + Theme.dialogsVerifiedDrawable.getIntrinsicWidth() + nameLockLeft;
        }

        if (isSecretChat) {
            float nameLockTranY = firstLineY
                    - (Theme.dialogsSecretDrawable.getIntrinsicWidth() - titleLayout.getHeight()) / 2.0f;
            setDrawableBounds(Theme.dialogsSecretDrawable, nameLockLeft, nameLockTranY);
            Theme.dialogsSecretDrawable.draw(canvas);
            nameLockLeft = AndroidUtilities.dp(4) + Theme.dialogsSecretDrawable.getIntrinsicWidth() + nameLockLeft;
        }

        if (hasTtl) {
            float nameLockTranY = firstLineY
                    - (Theme.dialogsTtlDrawable.getIntrinsicWidth() - titleLayout.getHeight()) / 2.0f;
            setDrawableBounds(Theme.dialogsTtlDrawable, nameLockLeft, nameLockTranY);
            Theme.dialogsTtlDrawable.draw(canvas);
            // The TTL text is centered horizontally over its icon and drawn 1dp lower.
            int layoutLeft = (int) Math.ceil(
                    (Theme.dialogsTtlDrawable.getIntrinsicWidth() - ttlLayout.getWidth()) / 2.0f + nameLockLeft);
            canvas.save();
            canvas.translate(layoutLeft, nameLockTranY + AndroidUtilities.dp(1));
            ttlLayout.draw(canvas);
            canvas.restore();
        }

        // The reorder handle fades in with reorderProgress at the pinned icon's spot.
        if (reordering || reorderProgress != 0) {
            Theme.dialogsReorderDrawable.setAlpha((int) (reorderProgress * 255));
            setDrawableBounds(Theme.dialogsReorderDrawable, pinnedIconX, pinnedIconY);
            Theme.dialogsReorderDrawable.draw(canvas);
        }

        // A send error replaces all count badges with a 23dp red round badge, faded out during
        // reorder.
        if (showLeftBadge) {
            int color = (int) ((1.0f - reorderProgress) * 255);
            Theme.dialogsErrorDrawable.setAlpha(color);
            Theme.dialogsErrorPaint.setAlpha(color);
            rect.set(badgeX, badgeY, badgeX + AndroidUtilities.dp(23), badgeY + AndroidUtilities.dp(23));
            canvas.drawRoundRect(rect, 11.5f * AndroidUtilities.density, AndroidUtilities.density * 11.5f,
                    Theme.dialogsErrorPaint);
            setDrawableBounds(Theme.dialogsErrorDrawable, badgeX + AndroidUtilities.dp(5.5f),
                    badgeY + AndroidUtilities.dp(5));
            Theme.dialogsErrorDrawable.draw(canvas);
        } else if (!showBadgeCount && !showMentionBadge) {
            if (pinned) {
                Theme.dialogsPinnedDrawable.setAlpha((int) ((1.0f - reorderProgress) * 255));
                setDrawableBounds(Theme.dialogsPinnedDrawable, pinnedIconX, pinnedIconY);
                Theme.dialogsPinnedDrawable.draw(canvas);
            }
        } else {
            // These changes to showBadgeCount, unreadMark and showMentionBadge happen during
            // drawing and last until the next updateStatusIcons.
            boolean secret = isSecretChat;
            if (secret && showMentionBadge) {
                showBadgeCount = false;
                unreadMark = false;
            }
            if (reordering) {
                showMentionBadge = false;
                showBadgeCount = false;
            }
            if (showBadgeCount) {
                // Secret and folder rows use the gray pill.
                Paint countPaint = (!secret && folderId == 0) ? Theme.dialogsCountPaint : Theme.dialogsCountGrayPaint;
                countPaint.setAlpha((int) ((1.0f - reorderProgress) * 255));
                Theme.dialogsCountTextPaint.setAlpha((int) ((1.0f - reorderProgress) * 255));
                // Lock rows and non-compact secret rows use a small 10dp dot instead of a numbered
                // pill. A mark with no unread count uses the small mark drawable, 10dp further
                // left for secret chats.
                if (isSecretChat && !compactMode || showUnreadBadge) {
                    if (unreadMark && unreadCount < 1) {
                        int bLeft = badgeLeft;
                        if (isSecretChat) {
                            bLeft -= AndroidUtilities.dp(10);
                        }
                        if (!groupEnabled) {
                            setDrawableBounds(Theme.dialogsUnreadMarkSmallDrawable, bLeft,
                                    countY + AndroidUtilities.dp(2));
                            Theme.dialogsUnreadMarkSmallDrawable.draw(canvas);
                        }
                    } else {
                        rect.set(badgeLeft, countY, badgeLeft + badgeWidth, countY + AndroidUtilities.dp(10));
                        canvas.drawRoundRect(rect, AndroidUtilities.dp(10), AndroidUtilities.dp(10), countPaint);
                    }
                } else if (unreadMark && unreadCount < 1) {
                    if (!groupEnabled) {
                        setDrawableBounds(Theme.dialogsUnreadMarkDrawable, badgeLeft, countY + AndroidUtilities.dp(2));
                        Theme.dialogsUnreadMarkDrawable.draw(canvas);
                    }
                } else {
                    // Numbered pill, 20dp tall. Text is centered horizontally with integer
                    // division and vertically with fontHeight. A 60px pill holding a 60px layout
                    // starts the text at badgeLeft.
                    rect.set(badgeLeft, countY, badgeLeft + badgeWidth, countY + AndroidUtilities.dp(20));
                    canvas.drawRoundRect(rect, AndroidUtilities.dp(10), AndroidUtilities.dp(10), countPaint);

                    canvas.save();
                    if (badgeLayout != null) {
                        float layX = (badgeWidth - badgeLayout.getWidth()) / 2 + badgeLeft;
                        float layY = (AndroidUtilities.dp(20) - fontHeight) / 2.0f + countY;
                        canvas.translate(layX, layY);
                        badgeLayout.draw(canvas);
                    }
                    canvas.restore();
                }
            }
            if (showMentionBadge) {
                Theme.dialogsCountPaint.setAlpha((int) ((1.0f - reorderProgress) * 255));
                // The mention badge goes to the left of the count pill unless no numbered pill is
                // beside it, in which case it takes badgeLeft.
                int mentionLeft = pinIconX;
                if (unreadCount > 1 && !isSecretChat || unreadMark) {
                    if (unreadCount <= 1 && unreadMark) {
                        mentionLeft = badgeLeft;
                    }
                } else {
                    mentionLeft = badgeLeft;
                }
                // When that x is under 1500px or past the row, and no multi-count pill shares the
                // row, the badge is pinned to the right edge. At 1080px width and density 3
                // (dpRounded(15)=45, pinIconWidth 60) it lands at 975.
                if ((mentionLeft < 1500 || mentionLeft > getMeasuredWidth()) && (unreadCount <= 1 || isSecretChat)) {
                    maxWidthCache = AndroidUtilities.isTablet()
                            ? Math.max(maxWidthCache, getMeasuredWidth()) : getMeasuredWidth();
                    mentionLeft = maxWidthCache - (AndroidUtilities.dpRounded(15) + pinIconWidth);
                }
                pinIconX = mentionLeft;
                rect.set(pinIconX, countY, pinIconX + pinIconWidth, countY + pinIconWidth);
                canvas.drawRoundRect(rect, AndroidUtilities.dp(10), AndroidUtilities.dp(10), Theme.dialogsCountPaint);
                setDrawableBounds(Theme.dialogsMentionDrawable, pinIconX + AndroidUtilities.dp(3),
                        countY + AndroidUtilities.dp(3), AndroidUtilities.dp(14), AndroidUtilities.dp(14));
                Theme.dialogsMentionDrawable.draw(canvas);
            }
        }

        // Ads show a close icon at the right on the pinned-icon line unless the ad tag is hidden.
        if (dialogInfo != null && dialogInfo.isAd && !dialogInfo.hideAdTag) {
            setDrawableBounds(Theme.dialogsAdCloseDrawable,
                    getMeasuredWidth() - Theme.dialogsAdCloseDrawable.getIntrinsicWidth() - AndroidUtilities.dp(14),
                    pinnedIconY);
            Theme.dialogsAdCloseDrawable.draw(canvas);
        }

        if (pinAnimating) {
            canvas.save();
            // The avatar bounce maps 0 to 170 ms of progress through the bounce curve plus 0.5. At
            // 85 ms the scale is 0.5 plus bounce(0.5).
            float scale = 0.5f + bounceInterpolator.getInterpolation(pinAnimProgress / 170f);
            canvas.scale(scale, scale, avatarImage.getCenterX(), avatarImage.getCenterY());
        }
        // For folder rows the avatar is skipped while the pinned delegate is drawing it.
        if (folderId == 0 || pinnedDelegate == null || !pinnedDelegate.isDrawing()) {
            StoryRingHelper.drawRing(dialogId, canvas, avatarImage, swipeController);
        }
        if (pinAnimating) {
            canvas.restore();
        }
        if (swipeOffset != 0) {
            canvas.restore();
        }

        // The delegate's overlay is drawn only for folder rows at rest, outside the swipe
        // translation.
        if (folderId != 0 && swipeOffset == 0 && pinnedDelegate != null) {
            pinnedDelegate.drawOverlay(canvas);
        }

        if (showDivider) {
            if (LocaleController.isRTL) {
                // The divider starts at the text column (85dp) in LTR and mirrors it in RTL. It
                // sits on the extra pixel that onMeasure adds.
                canvas.drawLine(0, getMeasuredHeight() - 1, getMeasuredWidth() - AndroidUtilities.dp(85),
                        getMeasuredHeight() - 1, Theme.dividerPaint);
            } else {
                canvas.drawLine(AndroidUtilities.dp(85), getMeasuredHeight() - 1, getMeasuredWidth(),
                        getMeasuredHeight() - 1, Theme.dividerPaint);
            }
        }

        // Each progress moves by dt divided by its duration in ms: 170 for reorder, 230 for the
        // pin fade. It is clamped to 0..1, and animating stays true while any value moves.
        boolean animating = false;
        if (reordering || reorderProgress != 0) {
            if (reordering) {
                if (reorderProgress < 1) {
                    reorderProgress += dt / 170.0f;
                    if (reorderProgress > 1) {
                        reorderProgress = 1;
                    }
                    animating = true;
                }
            } else if (reorderProgress > 0) {
                reorderProgress -= dt / 170.0f;
                if (reorderProgress < 0) {
                    reorderProgress = 0;
                }
                animating = true;
            }
        }
        if (pinEnabled) {
            if (pinProgress > 0) {
                pinProgress -= dt / 230f;
                if (pinProgress < 0) {
                    pinProgress = 0;
                }
                // Only the archive avatar (type 2) follows the pin fade, through the ease curve.
                if (avatarDrawable.getAvatarType() == 2) {
                    avatarDrawable.setArchivedProgress(AnimationConstants.easeInterpolator.getInterpolation(pinProgress));
                }
                animating = true;
            }
        } else if (pinProgress < 1) {
            pinProgress += dt / 230f;
            if (pinProgress > 1) {
                pinProgress = 1;
            }
            if (avatarDrawable.getAvatarType() == 2) {
                avatarDrawable.setArchivedProgress(AnimationConstants.easeInterpolator.getInterpolation(pinProgress));
            }
            animating = true;
        }

        if (pinAnimating) {
            pinAnimProgress += dt;
            if (pinAnimProgress >= 170) {
                pinAnimProgress = 170;
                pinAnimating = false;
            }
            animating = true;
        }

        // while the archive background is still growing or shrinking the cell keeps redrawing
        if (swipeThresholdReached) {
            // Icon scale grows over 170 ms and the reveal over 300 ms. Only when the reveal is
            // complete does result fall back to animating, so the redraw loop ends then unless
            // another animation is running.
            if (archiveIconScale < 1) {
                archiveIconScale += dt / 170f;
                if (archiveIconScale > 1) {
                    archiveIconScale = 1;
                    animating = true;
                }
            }
            if (archiveProgress < 1) {
                archiveProgress += dt / 300f;
                if (archiveProgress > 1) {
                    archiveProgress = 1;
                }
            } else {
                result = animating;
            }
        } else {
            // Losing the threshold snaps the icon scale from 1 to 0, and the reveal shrinks over
            // 300 ms. An idle row with nothing moving ends with result false and stops
            // invalidating.
            if (archiveIconScale == 1) {
                archiveIconScale = 0;
                animating = true;
            }
            if (archiveProgress > 0) {
                archiveProgress -= dt / 300f;
                if (archiveProgress < 0) {
                    archiveProgress = 0;
                }
            } else {
                result = animating;
            }
        }

        drawOnlineDot(canvas);
        // Folder rows never show the check box. This runs every frame, which also undoes
        // setGroupEnabled.
        if (isFolder()) {
            checkBox.setVisibility(GONE);
        }
        if (result) {
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The story ring gets the gesture first, and once it claims it, children stop receiving
        // it.
        if (swipeController.checkOnTouchEvent(ev, this)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Unbound cells have nothing to place.
        if (dialogId == 0 && dialogInfo == null) {
            return;
        }
        int l, t;
        // l and t anchor the group badge near the avatar's lower corner: 44dp into the avatar
        // minus half the check box width, mirrored in RTL.
        if (!LocaleController.isRTL) {
            l = avatarImage.getImageX();
            l = AndroidUtilities.dp(44) + l - checkBox.getMeasuredWidth() / 2;
        } else {
            l = avatarImage.getImageX();
            l = avatarImage.getImageWidth() + l - checkBox.getMeasuredWidth() / 2 - AndroidUtilities.dp(44);
        }
        t = AndroidUtilities.dp(39);

        if (checkBox != null) {
            int x = AndroidUtilities.dp(16);
            int y = AndroidUtilities.dp(27);
            // The check box sits at a fixed 16dp, 27dp, independent of the avatar position.
            checkBox.layout(x, y, x + checkBox.getMeasuredWidth(), y + checkBox.getMeasuredHeight());
        }

        // On a size change the layouts are rebuilt, since every x position depends on the measured
        // width. update relies on this when it requests layout for an unmeasured cell.
        if (changed) {
            try {
                updateStatusIcons();
            } catch (Exception e) {
                FileLog.error(e);
            }
        }
        if (titleLayout != null) {
            int resl = (int) (titleLayout.getLineWidth(0) + messageX);
            int statusLeft = resl + AndroidUtilities.dp(3);
            // The status view sits 3dp past the end of the title's first line and is centered
            // vertically on it. A 20px title with a 24px view puts its top 2px above firstLineY.
            int statusTop = (int) (firstLineY - (statusSize - titleLayout.getHeight()) / 2f);
            statusView.layout(statusLeft, statusTop, statusLeft + statusSize, statusTop + statusSize);
        }

        int iconLeft = l + AndroidUtilities.dp(6);
        int iconTop = t + AndroidUtilities.dp(6);
        // The badge is inset 6dp from the anchor and always groupIconSize square.
        groupIcon.layout(iconLeft, iconTop, iconLeft + groupIconSize, iconTop + groupIconSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getVisibility() == GONE) {
            setMeasuredDimension(0, 0);
        } else {
            if (checkBox != null) {
                checkBox.measure(
                        MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(22), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(22), MeasureSpec.EXACTLY));
            }
            // Row height is fixed at 74dp, plus one pixel when the divider is drawn, whatever the
            // content.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    AndroidUtilities.dp(74) + (showDivider ? 1 : 0));
            statusView.measure(MeasureSpec.makeMeasureSpec(statusSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(statusSize, MeasureSpec.EXACTLY));
            measuredOffset = 0;
            // The cached height is refreshed on every measure.
            measuredHeightCache = getMeasuredHeight();
            groupIcon.measure(MeasureSpec.makeMeasureSpec(groupIconSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(groupIconSize, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeController.checkOnTouchEvent(event, this)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Copies the avatar center, radius and alpha to the pinned delegate so its overlay lines up
     * with the avatar. It should be called after the avatar coordinates change.
     */
    public void updatePinnedDelegatePosition() {
        if (pinnedDelegate != null) {
            pinnedDelegate.avatarCenterY = avatarImage.getCenterY();
            pinnedDelegate.avatarCenterX = avatarImage.getCenterX();
            pinnedDelegate.avatarRadius = avatarImage.getImageWidth() / 2f;
            pinnedDelegate.avatarAlpha = avatarImage.getCurrentAlpha();
            pinnedDelegate.update();
        }
    }

    /**
     * Refreshes the bound data, then rebuilds the layouts. mask 0 (or -1) forces a full rebuild.
     * Other masks first check whether any changed field matters, and if none does they only
     * invalidate. The rebuild resolves the peer and avatar, then runs updateStatusIcons, or
     * requests layout when the cell has no size yet.
     */
    public void update(int mask) {
        lastUpdateNanos = System.nanoTime();
        TLRPC.FileLocation currentFileLocation = null;
        boolean skipAvatarImage = true;
        if (this.dialogInfo != null) {
            lastMessageDate = this.dialogInfo.date;
            int count = this.dialogInfo.unreadCount;
            lastUnreadState = count != 0;
            unreadCount = count;
            pinned = this.dialogInfo.pinned;
            isSecretChat = this.dialogInfo.secret;
            hasTtl = false;
            // Preset rows get a letter avatar from id and name plus the remote avatar URL. Their
            // peers are cleared so updateStatusIcons takes the dialogInfo branch.
            avatarDrawable.setInfo(this.dialogInfo.id, this.dialogInfo.name, null, false);
            avatarImage.setImage(this.dialogInfo.avatarUrl, "50_50", avatarDrawable, null, 0);
            hoveredBg = this.dialogInfo.isAd
                    && (MessagesController.getInstance(currentAccount).isSelectionMode() || isChecked());
            user = null;
            chat = null;
            participant = null;
        } else {
            if (hasDialogData) {
                // The controller's copy of the dialog wins over the bound one, so unread counts
                // and pin state come from the shared object.
                TLRPC.Dialog2 storedDialog = MessagesController.getInstance(currentAccount).dialogsDict.get(dialogId);
                if (storedDialog == null) {
                    storedDialog = dialog;
                }
                dialog = storedDialog;
                if (storedDialog != null) {
                    if (mask == 0) {
                        // Only a full update reloads the message and counters. A cleared dialog
                        // shows no message even when one is cached.
                        messageObject = MessagesController.getInstance(currentAccount).isDialogCleared(storedDialog.id)
                                ? null : MessagesController.getInstance(currentAccount).dialogMessage.get(storedDialog.id);
                        lastUnreadState = messageObject != null && messageObject.isUnread();
                        if (storedDialog instanceof TLRPC.TLSecretDialog) {
                            unreadCount = MessagesStorage.getInstance(currentAccount).getSecretUnreadCount();
                            unreadMentionsCount = 0;
                        } else {
                            unreadCount = storedDialog.unread_count;
                            unreadMentionsCount = storedDialog.unread_mentions_count;
                        }
                        unreadMark = storedDialog.unread_mark;
                        editDate = messageObject != null ? messageObject.messageOwner.edit_date : 0;
                        lastMessageDate = storedDialog.last_message_date;
                        // Folder rows are never drawn as pinned, and pinning needs
                        // pinnedStatusEnabled.
                        pinned = pinnedStatusEnabled && folderId == 0 && storedDialog.pinned;
                        if (messageObject != null) {
                            sendState = messageObject.messageOwner.send_state;
                        }
                    }
                } else {
                    unreadCount = 0;
                    unreadMentionsCount = 0;
                    editDate = 0;
                    lastMessageDate = 0;
                }
            } else {
                pinned = false;
            }
            // a partial update only rebuilds the cell when one of the masked parts really changed
            if (mask != 0 && mask != -1) {
                // A user refresh swaps in the latest user object, requests its status and repaints
                // the status view, then lets the other mask bits decide whether to rebuild.
                if (user != null && (mask & 4) != 0) {
                    TLRPC.User newUser = MessagesController.getInstance(currentAccount).getUser(user.id);
                    if (newUser != null) {
                        user = newUser;
                    }
                    MessagesController.getInstance(currentAccount).requestUserStatus(user);
                    updateStatusView();
                    invalidate();
                }
                boolean continueUpdate;
                if (hasDialogData && (mask & 0x40) != 0) {
                    CharSequence printString = MessagesController.getInstance(currentAccount).printingStrings.get(dialogId);
                    // Rebuild when the printing text appeared, disappeared or changed. For
                    // example, a stored subtitle with a null printing string means typing stopped.
                    continueUpdate = customSubtitle != null && printString == null
                            || customSubtitle == null && printString != null
                            || customSubtitle != null && printString != null && !customSubtitle.equals(printString);
                } else {
                    continueUpdate = false;
                }
                // These bits only force a rebuild for rows with no chat (2 and 1) or no user (8
                // and 0x10).
                if (!continueUpdate && (mask & 2) != 0 && chat == null) {
                    continueUpdate = true;
                }
                if (!continueUpdate && (mask & 1) != 0 && chat == null) {
                    continueUpdate = true;
                }
                if (!continueUpdate && (mask & 8) != 0 && user == null) {
                    continueUpdate = true;
                }
                if (!continueUpdate && (mask & 0x10) != 0 && user == null) {
                    continueUpdate = true;
                }
                if (!continueUpdate && (mask & 0x100) != 0) {
                    if (messageObject != null && lastUnreadState != messageObject.isUnread()) {
                        lastUnreadState = messageObject.isUnread();
                        continueUpdate = true;
                    } else if (hasDialogData) {
                        TLRPC.Dialog2 storedDialog = MessagesController.getInstance(currentAccount).dialogsDict.get(dialogId);
                        int newCount;
                        int newMentionsCount;
                        if (storedDialog instanceof TLRPC.TLSecretDialog) {
                            newCount = MessagesStorage.getInstance(currentAccount).getSecretUnreadCount();
                            newMentionsCount = 0;
                        } else if (storedDialog != null) {
                            newCount = storedDialog.unread_count;
                            newMentionsCount = storedDialog.unread_mentions_count;
                        } else {
                            newCount = 0;
                            newMentionsCount = 0;
                        }
                        if (storedDialog != null) {
                            // The counters are compared as a group, so a change in any one of the
                            // three rebuilds the cell.
                            int oldCount = unreadCount;
                            if (oldCount != newCount || unreadMark != storedDialog.unread_mark
                                    || unreadMentionsCount != newMentionsCount) {
                                // When the count drops to zero, the unread mark is cleared both
                                // here and on the controller's dialog object storedDialog. The shared dialog
                                // is changed, not just this cell.
                                if (oldCount != newCount && newCount == 0) {
                                    unreadMark = false;
                                    storedDialog.unread_mark = false;
                                }
                                unreadCount = newCount;
                                unreadMentionsCount = newMentionsCount;
                                unreadMark = storedDialog.unread_mark;
                                continueUpdate = true;
                            }
                        }
                    }
                }
                if (!continueUpdate && (mask & 0x1000) != 0) {
                    if (messageObject != null) {
                        int newSendState = messageObject.messageOwner.send_state;
                        // A send-state change, such as sending to sent, rebuilds the cell so the
                        // clock becomes a check.
                        if (sendState != newSendState) {
                            sendState = newSendState;
                            continueUpdate = true;
                        }
                    }
                }
                // Nothing relevant changed, so the cell only repaints.
                if (!continueUpdate) {
                    invalidate();
                    return;
                }
            }
            this.user = null;
            this.chat = null;
            participant = null;

            long peerDialogId;
            if (folderId != 0) {
                // Folder rows have no single peer. They show the newest folder message, and
                // peerDialogId 0 skips the peer lookup.
                isSecretChat = false;
                hasTtl = false;
                messageObject = findLatestMessage();
                peerDialogId = 0;
            } else {
                isSecretChat = hasDialogData && MessagesController.getInstance(currentAccount).isEncryptedDialog(dialogId);
                peerDialogId = dialogId;
                int ttl = dialog == null ? 0 : dialog.ttl_period;
                // The TTL label is built only for dialog-backed rows outside group mode with a
                // positive period.
                hasTtl = ttl > 0 && hasDialogData && !groupEnabled;
                if (hasTtl) {
                    String str = LocaleController.formatTtl(ttl);
                    ttlLayout = new StaticLayout(
                            str,
                            Theme.dialogsTtlPaint,
                            (int) Math.ceil(Theme.dialogsTtlPaint.measureText(str)),
                            Layout.Alignment.ALIGN_NORMAL,
                            1.0f,
                            0.0f,
                            false);
                }
            }
            if (peerDialogId != 0) {
                // The low 32 bits choose the peer: negative is a chat (-123 means chat 123),
                // positive is a user, and 0 means the high bits hold a secret chat id, so 5L
                // shifted left by 32 gives encrypted chat 5.
                int lower_id = (int) peerDialogId;
                int high_id = (int) (peerDialogId >> 32);
                if (lower_id != 0) {
                    if (lower_id < 0) {
                        chat = MessagesController.getInstance(currentAccount).getChat(-lower_id);
                        // Only rows not bound from a dialog follow a migrated group to its
                        // channel, when that channel is loaded.
                        if (!hasDialogData && chat != null && chat.migrated_to != null) {
                            TLRPC.Chat chat2 = MessagesController.getInstance(currentAccount)
                                    .getChat(this.chat.migrated_to.channel_id);
                            if (chat2 != null) {
                                chat = chat2;
                            }
                        }
                        if (chat == null) {
                            if (fallbackChat != null) {
                                chat = fallbackChat;
                            }
                        }
                    } else {
                        user = MessagesController.getInstance(currentAccount).getUser(lower_id);
                    }
                } else {
                    participant = MessagesController.getInstance(currentAccount).getEncryptedChat(high_id);
                    if (participant != null) {
                        user = MessagesController.getInstance(currentAccount).getUser(participant.user_id);
                    }
                }
            }

            if (folderId != 0) {
                try {
                    avatarDrawable.clear();
                    // Clearing resets the type, so the archive avatar type is set after the reset.
                    // Failures here are logged and the rest of the update continues.
                    avatarDrawable.setAvatarType(0);
                    avatarDrawable.setAvatarType(2);
                    avatarImage.setImage((TLRPC.FileLocation) null, "50_50", avatarDrawable, null, 0);
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.toString());
                }
                currentFileLocation = null;
            } else {
                avatarDrawable.clear();
                avatarDrawable.setAvatarType(0);
                if (user != null) {
                    avatarDrawable.setInfo(user);
                    // The current user gets the saved-messages avatar type and no photo is
                    // requested.
                    if (UserObjectUtils.isSelfUser(user)) {
                        avatarDrawable.setAvatarType(1);
                    } else {
                        currentFileLocation = UserObjectUtils.getUserPhoto(user, false);
                    }
                } else if (chat != null) {
                    if (chat.photo != null) {
                        currentFileLocation = chat.photo.photo_small;
                    }
                    avatarDrawable.setInfo(chat);
                } else {
                    avatarDrawable.clear();
                }
                skipAvatarImage = false;
            }
            // A chat photo that lists users is drawn as a merged 56dp bitmap instead of loading a
            // file.
            if (chat != null && chat.photo != null && chat.photo.users != null) {
                Bitmap photo = PhotoMerger.mergePhotos(chat.photo.users, AndroidUtilities.dp(56),
                        AndroidUtilities.dp(56));
                avatarImage.setImageBitmap(photo);
            } else if (!skipAvatarImage) {
                avatarImage.setImage(currentFileLocation, "50_50", avatarDrawable, null, 0);
            }
        }
        if (chat != null) {
            updateGroupIcon();
        }
        // An unmeasured cell cannot place its layouts, so layout is requested and onLayout
        // rebuilds them once the width is known.
        if (getMeasuredWidth() == 0 && getMeasuredHeight() == 0) {
            requestLayout();
        } else {
            updateStatusIcons();
        }
        updateMessageText(false);

        invalidate();
    }

    @Keep
    public void setClipProgress(float value) {
        clipProgress = value;
        invalidate();
    }

    /**
     * Overridden without calling the superclass, so the view is never moved. The offset is
     * truncated to whole pixels and applied by onDraw. Returning to 0 ends the swipe: the icon
     * progress resets, pinEnabled is re-read from config and the reveal returns to 0.
     */
    @Override
    public void setTranslationX(float value) {
        swipeOffset = (int) value;
        if (archiveIcon != null && swipeOffset == 0) {
            archiveIcon.setProgress(0);
            archiveAnimStarted = false;
            pinEnabled = AppConfig2.Companion.getInstance(currentAccount).isArchivePinned();
            archiveProgress = 0;
            swiping = false;
        }
        if (swipeOffset != 0) {
            swiping = true;
        }
        if (swiping) {
            boolean wasReached = swipeThresholdReached;
            // The threshold is 30% of the width, for example 324px on a 1080px row.
            swipeThresholdReached = Math.abs(swipeOffset) >= getMeasuredWidth() * 0.3f;
            // Haptic feedback plays on each crossing of the threshold, but not while pinEnabled
            // differs from the stored setting. Failures are ignored.
            if (wasReached != swipeThresholdReached
                    && pinEnabled == AppConfig2.Companion.getInstance(currentAccount).isArchivePinned()) {
                try {
                    performHapticFeedback(3, 2);
                } catch (Exception ignore) {
                }
            }
        }
        invalidate();
    }

    /**
     * Only the archive avatar (type 2) bounces. onDraw advances the 170 ms animation from here.
     */
    public void startArchiveAvatarAnimation() {
        if (avatarDrawable.getAvatarType() != 2) {
            return;
        }
        pinAnimating = true;
        pinAnimProgress = 0;
        Theme.dialogsPinArchiveDrawable.setProgress(0);
        Theme.dialogsPinArchiveDrawable.start();
        invalidate();
    }

    /**
     * Builds every text layout and x position for the current binding. It reads the peers set by
     * update and chooses the preview from, in order, preset info, printing text, a draft, or the
     * last message. The badge and icon flags it sets are read by onDraw, so it must run after any
     * data change and after the width is known.
     */
    @SuppressLint("DefaultLocale")
    public void updateStatusIcons() {
        subtitleCount = 0;
        CharSequence messageString;
        if (hasDialogData) {
            messageString = MessagesController.getInstance(currentAccount).printingStrings.get(dialogId);
        } else {
            messageString = null;
        }
        TextPaint namePaint = Theme.dialogsNamePaint;
        TextPaint messagePaint = Theme.dialogsMessagePaint;
        showUnreadBadge = false;
        showBotIcon = false;
        statusVisible = false;
        verified = false;
        hoveredBg = false;
        // Chats with the current user never show delivery checks.
        boolean drawCheckIcons = !UserObjectUtils.isSelfUser(user);
        // the "|<br>|" marker separates the sender line from the message line in group chats
        String messageFormat;
        // Folder rows put the second argument first. Other rows emit the sender, a line break and
        // the marker, which is later split into a sender line and a message line.
        if (folderId != 0) {
            messageFormat = "%2$s: \u2068%1$s\u2069";
        } else {
            messageFormat = "%s: \n\u2068|<br>|%s\u2069";
        }
        boolean checkMessage;
        String timeString;
        String countString;
        String nameString;
        String mentionString;
        boolean drawTime;
        if (dialogInfo != null) {
            int type = dialogInfo.type;
            // Type 2 preset rows get the lock icon, and the title starts 4dp past its width, 89dp
            // plus the icon instead of 85dp.
            if (type == 2) {
                if (!isFolder()) {
                    showUnreadBadge = true;
                }
                if (!LocaleController.isRTL) {
                    messageStartX = AndroidUtilities.dp(85);
                    messageX = AndroidUtilities.dp(89) + Theme.dialogsLockDrawable.getIntrinsicWidth();
                } else {
                    messageStartX = getMeasuredWidth() - AndroidUtilities.dp(85)
                            - Theme.dialogsLockDrawable.getIntrinsicWidth();
                    messageX = AndroidUtilities.dp(14);
                }
            } else {
                verified = dialogInfo.verified;
                if (type == 1) {
                    isFolder();
                    if (!LocaleController.isRTL) {
                        messageStartX = AndroidUtilities.dp(85);
                        messageX = AndroidUtilities.dp(85);
                    } else {
                        messageStartX = getMeasuredWidth() - AndroidUtilities.dp(85);
                        messageX = AndroidUtilities.dp(14);
                    }
                } else if (!LocaleController.isRTL) {
                    messageX = AndroidUtilities.dp(85);
                } else {
                    messageX = AndroidUtilities.dp(14);
                }
            }
            // Type 1 preset rows read as sent by the current account. When highlighted, the text
            // after the name and separator gets the attachment color. Without highlighting it is
            // cut to 150 characters with newlines flattened.
            if (dialogInfo.type == 1) {
                String fromYou = LocaleController.getString("FromYou", R.string.FromYou);
                SpannableStringBuilder builder;
                if (dialogInfo.highlightMessage) {
                    messagePaint = Theme.dialogsMessagePrintingPaint;
                    builder = SpannableStringBuilder.valueOf(String.format(messageFormat, fromYou,
                            dialogInfo.message));
                    builder.setSpan(new ForegroundColorSpan(Theme.getColor("chats_attachMessage")),
                            fromYou.length() + 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    String text = dialogInfo.message;
                    builder = SpannableStringBuilder.valueOf(String.format(messageFormat, fromYou,
                            (text.length() > 150 ? text.substring(0, 150) : text).replace('\n', ' ')));
                }
                // The name span covers the name plus its separator character, for example 0..4 for
                // a three-letter name followed by a colon.
                if (builder.length() > 0) {
                    builder.setSpan(new ForegroundColorSpan(Theme.getColor("chats_nameMessage")), 0,
                            fromYou.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                messageString = Emoji.replaceEmoji(builder, Theme.dialogsMessageNamePaint.getFontMetricsInt(),
                        AndroidUtilities.dp(20), false);
                // Already emoji-processed, so the generic text pass further down is skipped.
                checkMessage = false;
            } else {
                messageString = dialogInfo.message;
                if (dialogInfo.highlightMessage) {
                    messagePaint = Theme.dialogsMessagePrintingPaint;
                }
                checkMessage = true;
            }
            timeString = LocaleController.formatDialogDate(dialogInfo.date);
            int count = dialogInfo.unreadCount;
            if (count != 0) {
                showBadgeCount = true;
                countString = String.format("%d", count);
            } else {
                showBadgeCount = false;
                countString = null;
            }
            // Preset rows either show a double check or no status icon at all.
            if (dialogInfo.showChecks) {
                showDoubleIcon = true;
                showSideIcon = true;
                showFirstIcon = false;
                showLeftBadge = false;
            } else {
                showDoubleIcon = false;
                showSideIcon = false;
                showFirstIcon = false;
                showLeftBadge = false;
            }
            nameString = dialogInfo.name;
            if (dialogInfo.type == 2) {
                namePaint = Theme.dialogsSecretNamePaint;
            }
            hoveredBg = dialogInfo.isAd
                    && (MessagesController.getInstance(currentAccount).isSelectionMode() || isChecked());
            mentionString = null;
            drawTime = false;
        } else {
            if (participant != null) {
                if (!isFolder()) {
                    showUnreadBadge = true;
                }
                if (!LocaleController.isRTL) {
                    messageStartX = AndroidUtilities.dp(85);
                    messageX = AndroidUtilities.dp(89) + Theme.dialogsLockDrawable.getIntrinsicWidth();
                } else {
                    messageStartX = getMeasuredWidth() - AndroidUtilities.dp(85)
                            - Theme.dialogsLockDrawable.getIntrinsicWidth();
                    messageX = AndroidUtilities.dp(14);
                }
            } else if (chat != null) {
                if (chat.id >= 0 && (!ChatObject.isChannel(chat) || chat.megagroup || isFolder())) {
                    if (chat.megagroup) {
                        isFolder();
                    } else {
                        isFolder();
                    }
                }
                // Verification marks are not shown on folder rows.
                verified = chat.verified && folderId == 0;
                if (!LocaleController.isRTL) {
                    messageStartX = AndroidUtilities.dp(85);
                    if (chat.megagroup) {
                        messageX = AndroidUtilities.dp(85);
                    } else {
                        messageX = AndroidUtilities.dp(85);
                    }
                } else {
                    if (chat.megagroup) {
                        messageStartX = getMeasuredWidth() - AndroidUtilities.dp(85);
                    } else {
                        messageStartX = getMeasuredWidth() - AndroidUtilities.dp(85);
                    }
                    messageX = AndroidUtilities.dp(14);
                }
            } else {
                if (!LocaleController.isRTL) {
                    messageX = AndroidUtilities.dp(85);
                } else {
                    messageX = AndroidUtilities.dp(14);
                }
                if (user != null) {
                    // Bots get the bot icon and the same 4dp title shift as the lock icon.
                    if (user.bot && folderId == 0) {
                        showBotIcon = true;
                        if (!LocaleController.isRTL) {
                            messageStartX = AndroidUtilities.dp(85);
                            messageX = AndroidUtilities.dp(89) + Theme.dialogsBotDrawable.getIntrinsicWidth();
                        } else {
                            messageStartX = getMeasuredWidth() - AndroidUtilities.dp(85)
                                    - Theme.dialogsBotDrawable.getIntrinsicWidth();
                            messageX = AndroidUtilities.dp(14);
                        }
                    }
                    verified = user.verified && folderId == 0;
                    MessagesController.getInstance(currentAccount).requestUserStatus(user);
                }
            }

            // The dialog's stored date is used first, then the message date when the stored date
            // is 0.
            int lastDate = lastMessageDate;
            if (lastDate == 0 && messageObject != null) {
                lastDate = messageObject.messageOwner.date;
            }
            if (hasDialogData) {
                draftMessage = DraftController.getInstance(currentAccount).getDraft(dialogId);
                // A draft is kept when it has text or a reply target and is at least as new as the
                // last message or nothing is unread. A draft at date 100 after a message at 200
                // with 3 unread is dropped. Channels where the user cannot post, and chats they
                // left or were removed from, never show drafts.
                if (draftMessage == null
                        || (!TextUtils.isEmpty(draftMessage.message) || draftMessage.reply_to_msg_id != 0)
                        && (lastDate <= draftMessage.date || unreadCount == 0)) {
                    if (ChatObject.isChannel(chat) && !chat.megagroup && !chat.creator
                            && (chat.admin_rights == null || !chat.admin_rights.post_messages)) {
                        draftMessage = null;
                    } else if (chat != null && (chat.left || chat.kicked)) {
                        draftMessage = null;
                    }
                } else {
                    draftMessage = null;
                }
            } else {
                draftMessage = null;
            }
            countString = null;

            // Printing text beats drafts and messages, and is kept as customSubtitle for the mask
            // 0x40 comparison in update.
            if (messageString != null) {
                customSubtitle = messageString;
                messagePaint = Theme.dialogsMessagePrintingPaint;
                checkMessage = true;
                drawTime = true;
            } else {
                customSubtitle = null;
                if (draftMessage == null) {
                    if (messageObject == null) {
                        // With no message, secret chats describe their handshake state. All other
                        // rows get an empty preview.
                        if (participant != null) {
                            messagePaint = Theme.dialogsMessagePrintingPaint;
                            if (participant instanceof TLRPC.EncryptedChatRequested) {
                                messageString = LocaleController.getString("EncryptionProcessing",
                                        R.string.EncryptionProcessing);
                            } else if (participant instanceof TLRPC.EncryptedChatWaiting) {
                                if (user != null && user.first_name != null) {
                                    messageString = LocaleController.formatString("AwaitingEncryption",
                                            R.string.AwaitingEncryption, user.first_name);
                                } else {
                                    messageString = LocaleController.formatString("AwaitingEncryption",
                                            R.string.AwaitingEncryption, "");
                                }
                            } else if (participant instanceof TLRPC.EncryptedChatDiscarded) {
                                messageString = LocaleController.getString("EncryptionRejected",
                                        R.string.EncryptionRejected);
                            } else if (participant instanceof TLRPC.EncryptedChatActive) {
                                if (participant.admin_id == UserConfig.getInstance(currentAccount).getClientUserId()) {
                                    if (user != null && user.first_name != null) {
                                        messageString = LocaleController.formatString("EncryptedChatStartedOutgoing",
                                                R.string.EncryptedChatStartedOutgoing, user.first_name);
                                    } else {
                                        messageString = LocaleController.formatString("EncryptedChatStartedOutgoing",
                                                R.string.EncryptedChatStartedOutgoing, "");
                                    }
                                } else {
                                    messageString = LocaleController.getString("EncryptedChatStartedIncoming",
                                            R.string.EncryptedChatStartedIncoming);
                                }
                            } else {
                                messageString = "";
                            }
                        } else {
                            messageString = "";
                        }
                        checkMessage = true;
                        countString = null;
                        drawTime = true;
                    } else {
                        TLRPC.User fromUser;
                        TLRPC.Chat fromChat;
                        if (messageObject.isFromUser()) {
                            fromUser = MessagesController.getInstance(currentAccount)
                                    .getUser(messageObject.messageOwner.from_id);
                            fromChat = null;
                        } else {
                            fromChat = MessagesController.getInstance(currentAccount)
                                    .getChat(messageObject.messageOwner.to_id.channel_id);
                            fromUser = null;
                        }
                        // In dialogsType 3 the current user's own chat shows the saved-messages
                        // hint with no time and no checks.
                        if (dialogsType != 3 || !UserObjectUtils.isSelfUser(user)) {
                            if (folderId != 0) {
                                messageString = buildSubtitle();
                                // A folder row's preview is the joined folder titles. Its count
                                // comes from storage's secret unread count and is dropped when
                                // zero.
                                int secretUnread = MessagesStorage.getInstance(currentAccount).getSecretUnreadCount();
                                countString = secretUnread > 0 ? "" + secretUnread : null;
                                checkMessage = false;
                                drawTime = true;
                            } else if (messageObject.messageOwner instanceof TLRPC.MessageService) {
                                // A channel-creation service message shows an empty preview with
                                // no checks. Other service messages show their action text.
                                if (ChatObject.isChannel(chat)
                                        && messageObject.messageOwner.action instanceof TLRPC.MessageActionChannelCreate) {
                                    messageString = "";
                                    drawCheckIcons = false;
                                } else {
                                    messageString = messageObject.messageText;
                                }
                                messagePaint = Theme.dialogsMessagePrintingPaint;
                                checkMessage = true;
                                countString = null;
                                drawTime = true;
                            } else if (chat != null && chat.id > 0 && fromChat == null) {
                                String senderName;
                                if (messageObject.isOut()) {
                                    senderName = LocaleController.getString("FromYou", R.string.FromYou);
                                } else if (fromUser != null) {
                                    senderName = UserObjectUtils.getFullName(fromUser).replace("\n", "");
                                    if (!TextUtils.isEmpty(ChatObject.getMemberNickname(currentAccount, chat.id,
                                            fromUser.id, true))) {
                                        senderName = ChatObject.getMemberNickname(currentAccount, chat.id, fromUser.id, true);
                                    }
                                } else {
                                    senderName = LocaleController.getString("HiddenName", R.string.HiddenName);
                                }
                                CharSequence caption = messageObject.caption;
                                SpannableStringBuilder builder;
                                if (caption != null) {
                                    String captionText = caption.toString();
                                    builder = SpannableStringBuilder.valueOf(String.format(messageFormat, senderName,
                                            (captionText.length() > 150 ? captionText.substring(0, 150) : captionText)
                                                    .replace('\n', ' ')));
                                } else if (messageObject.messageOwner.media != null && !messageObject.isMediaEmpty()) {
                                    messagePaint = Theme.dialogsMessagePrintingPaint;
                                    TLRPC.MessageMedia media = messageObject.messageOwner.media;
                                    if (media instanceof TLRPC.MessageMediaGame) {
                                        builder = SpannableStringBuilder.valueOf(String.format(
                                                "%s: \ud83c\udfae \u2068%s\u2069", senderName, media.game.title));
                                    } else if (media instanceof ApiTypes.GameShareMessage) {
                                        ShareGameData shareGameData =
                                                ((ApiTypes.GameShareMessage) media).shareGameData;
                                        if (shareGameData != null) {
                                            builder = SpannableStringBuilder.valueOf(String.format(
                                                    "%s: \ud83c\udfae \u2068%s\u2069", senderName,
                                                    shareGameData.getTitle()));
                                        } else {
                                            builder = SpannableStringBuilder.valueOf(String.format(messageFormat,
                                                    senderName, messageObject.messageText));
                                        }
                                    } else if (messageObject.type == 14) {
                                        builder = SpannableStringBuilder.valueOf(String.format(
                                                "%s: \ud83c\udfa7 \u2068%s - %s\u2069", senderName,
                                                messageObject.getMusicAuthor(), messageObject.getMusicTitle()));
                                    } else {
                                        builder = SpannableStringBuilder.valueOf(String.format(messageFormat,
                                                senderName, messageObject.messageText));
                                    }
                                    // Text after the name and separator gets the attachment color.
                                    // For sender "Ann" the name span is 0..4 and the attachment
                                    // span starts at 5.
                                    builder.setSpan(new ForegroundColorSpan(Theme.getColor("chats_attachMessage")),
                                            senderName.length() + 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    String message = messageObject.messageOwner.message;
                                    if (message != null) {
                                        builder = SpannableStringBuilder.valueOf(String.format(messageFormat,
                                                senderName, (message.length() > 150 ? message.substring(0, 150)
                                                        : message).replace('\n', ' ')));
                                    } else {
                                        builder = SpannableStringBuilder.valueOf("");
                                    }
                                }
                                if (builder.length() > 0) {
                                    builder.setSpan(new ForegroundColorSpan(Theme.getColor("chats_nameMessage")), 0,
                                            senderName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                messageString = Emoji.replaceEmoji(builder,
                                        Theme.dialogsMessageNamePaint.getFontMetricsInt(), AndroidUtilities.dp(20),
                                        false);
                                // lastMessageLength records the builder's length before emoji
                                // replacement.
                                lastMessageLength = builder.length();
                                countString = null;
                                drawTime = true;
                                checkMessage = false;
                            } else {
                                TLRPC.MessageMedia media = messageObject.messageOwner.media;
                                // Expired self-destructing photos and videos get fixed labels
                                // instead of an empty preview.
                                if (media instanceof TLRPC.MessageMediaPhoto
                                        && media.photo instanceof TLRPC.PhotoEmpty
                                        && media.ttl_seconds != 0) {
                                    messageString = LocaleController.getString("AttachPhotoExpired",
                                            R.string.AttachPhotoExpired);
                                } else if (media instanceof TLRPC.MessageMediaDocument
                                        && media.document instanceof TLRPC.DocumentEmpty
                                        && media.ttl_seconds != 0) {
                                    messageString = LocaleController.getString("AttachVideoExpired",
                                            R.string.AttachVideoExpired);
                                } else if (media instanceof TLRPC.MessageMediaRockPaperScissors) {
                                    messageString = LocaleController.getString("StickerPaperScissorRock",
                                            R.string.StickerPaperScissorRock);
                                } else {
                                    messageString = messageObject.caption;
                                    if (messageString == null) {
                                        if (media instanceof TLRPC.MessageMediaGame) {
                                            messageString = "\ud83c\udfae " + messageObject.messageOwner.media.game.title;
                                        } else if (media instanceof ApiTypes.GameShareMessage) {
                                            ApiTypes.GameShareMessage shareGame =
                                                    (ApiTypes.GameShareMessage) media;
                                            if (shareGame.shareGameData != null) {
                                                messageString = "\ud83c\udfae " + shareGame.shareGameData.getTitle();
                                            } else {
                                                messageString = messageObject.messageText;
                                            }
                                        } else if (messageObject.type == 14) {
                                            messageString = String.format("\ud83c\udfa7 %s - %s",
                                                    messageObject.getMusicAuthor(), messageObject.getMusicTitle());
                                        } else {
                                            messageString = messageObject.messageText;
                                        }
                                        if (messageObject.messageOwner.media != null && !messageObject.isMediaEmpty()) {
                                            messagePaint = Theme.dialogsMessagePrintingPaint;
                                        }
                                    }
                                }
                                checkMessage = true;
                                countString = null;
                                drawTime = true;
                            }
                        } else {
                            messageString = LocaleController.getString("SavedMessagesInfo", R.string.SavedMessagesInfo);
                            checkMessage = true;
                            drawTime = false;
                            drawCheckIcons = false;
                            countString = null;
                        }
                    }
                    if (messageString == "" && folderId != 0 && messageObject == null) {
                        messageString = buildSubtitle();
                    }
                } else {
                    // A draft with no text (a reply-only draft) shows just the colored Draft
                    // label.
                    if (TextUtils.isEmpty(draftMessage.message)) {
                        String draftString = LocaleController.getString("Draft", R.string.Draft);
                        SpannableStringBuilder builder = SpannableStringBuilder.valueOf(draftString);
                        builder.setSpan(new ForegroundColorSpan(Theme.getColor("chats_draft")), 0,
                                draftString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (messageObject != null
                                && messageObject.messageOwner.media instanceof TLRPC.MessageMediaRockPaperScissors) {
                            builder.append(" ");
                            builder.append(LocaleController.getString("StickerPaperScissorRock",
                                    R.string.StickerPaperScissorRock));
                        }
                        messageString = builder;
                    } else {
                        String message = draftMessage.message;
                        String draftText = message.length() > 150 ? message.substring(0, 150) : message;
                        String draftString = LocaleController.getString("Draft", R.string.Draft);
                        // Private chats format a draft on one line. Other rows use messageFormat,
                        // so groups split it at the marker like normal messages.
                        SpannableStringBuilder builder = SpannableStringBuilder.valueOf(String.format(
                                user != null ? "%s: \u2068%s\u2069" : messageFormat,
                                draftString, draftText.replace('\n', ' ')));
                        builder.setSpan(new ForegroundColorSpan(Theme.getColor("chats_draft")), 0,
                                draftString.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        messageString = Emoji.replaceEmoji(builder, Theme.dialogsMessageNamePaint.getFontMetricsInt(),
                                AndroidUtilities.dp(20), false);
                    }
                    countString = null;
                    checkMessage = false;
                    drawTime = true;
                }
            }

            // Time source priority: draft date, then the dialog's last date, then the message
            // date, else empty.
            if (draftMessage != null) {
                timeString = LocaleController.formatDialogDate(draftMessage.date);
            } else if (lastMessageDate != 0) {
                timeString = LocaleController.formatDialogDate(lastMessageDate);
            } else if (messageObject != null) {
                timeString = LocaleController.formatDialogDate(messageObject.messageOwner.date);
            } else {
                timeString = "";
            }

            if (messageObject == null) {
                showDoubleIcon = false;
                showSideIcon = false;
                showFirstIcon = false;
                showBadgeCount = false;
                showMentionBadge = false;
                showLeftBadge = false;
                mentionString = null;
            } else {
                if (folderId != 0) {
                    // Folder rows add unreads and mentions together and show them in the mention
                    // badge when mentions are at least the unread count. Otherwise they use the
                    // count pill: 5 and 2 give a "7" pill, 1 and 3 give a "4" mention badge.
                    int count = unreadCount;
                    int mentions = unreadMentionsCount;
                    if (count + mentions > 0) {
                        if (count <= mentions) {
                            showBadgeCount = false;
                            showMentionBadge = true;
                            mentionString = String.format("%d", count + mentions);
                        } else {
                            showBadgeCount = true;
                            showMentionBadge = false;
                            countString = String.format("%d", count + mentions);
                            mentionString = null;
                        }
                    } else {
                        showBadgeCount = false;
                        showMentionBadge = false;
                        mentionString = null;
                    }
                } else {
                    int count = unreadCount;
                    // The count pill is hidden only when the single unread message is also the
                    // single mention. Counts of 1000 or more are shortened, so 2500 shows as 2K. A
                    // mark with no count shows an empty pill.
                    if (count > 0 && (count != 1 || count != unreadMentionsCount
                            || !messageObject.messageOwner.mentioned)) {
                        showBadgeCount = true;
                        countString = count < 1000 ? String.format("%d", count)
                                : String.format("%dK", count / 1000);
                    } else if (unreadMark) {
                        showBadgeCount = true;
                        countString = "";
                    } else {
                        showBadgeCount = false;
                    }
                    if (unreadMentionsCount != 0) {
                        showMentionBadge = true;
                        mentionString = "@";
                    } else {
                        showMentionBadge = false;
                        mentionString = null;
                    }
                }
                // Delivery icons only for outgoing messages without a draft, skipping
                // channel-creation actions.
                if (messageObject.isOutOwner() && draftMessage == null && drawCheckIcons
                        && !(messageObject.messageOwner.action instanceof TLRPC.MessageActionChannelCreate)) {
                    if (messageObject.isSending()) {
                        showDoubleIcon = false;
                        showSideIcon = false;
                        if (!isFolder()) {
                            showFirstIcon = true;
                        }
                        showLeftBadge = false;
                    } else if (messageObject.isSendError()) {
                        showDoubleIcon = false;
                        showSideIcon = false;
                        showFirstIcon = false;
                        showLeftBadge = true;
                        showBadgeCount = false;
                        showMentionBadge = false;
                    } else if (messageObject.isSent()) {
                        if (forceMentionIcon) {
                            showDoubleIcon = true;
                            showSideIcon = true;
                            showFirstIcon = false;
                            showLeftBadge = false;
                        } else {
                            // A sent message shows the double check once it is read, in broadcast
                            // channels, and in chats with the current user.
                            showDoubleIcon = !messageObject.isUnread()
                                    || ChatObject.isChannel(chat) && !chat.megagroup
                                    || UserObjectUtils.isSelfUser(user);
                            showSideIcon = true;
                            showFirstIcon = false;
                            showLeftBadge = false;
                        }
                    }
                } else {
                    showDoubleIcon = false;
                    showSideIcon = false;
                    showFirstIcon = false;
                    showLeftBadge = false;
                }
            }

            if (folderId != 0) {
                nameString = LocaleController.getString("ArchivedChats", R.string.ArchivedChats);
            } else {
                if (user != null) {
                    if (UserObjectUtils.isSelfUser(user) && dialogsType == 3) {
                        hoveredBg = true;
                    }
                    if (participant != null) {
                        namePaint = Theme.dialogsSecretNamePaint;
                    }
                }
                nameString = DialogObject.buildDialogTitle(chat, user, lastUpdateNanos);
            }
            if (DialogObject.isHiddenName(nameString)) {
                FileLog.debug("Deleted title, massage is \"" + messageString + "\"");
            }
            // Replaces the values set above: after this, only a reached swipe threshold or a
            // checked check box highlights the row.
            hoveredBg = swipeThresholdReached || isChecked();
        }
        updateStatusView();
        updateGroupIcon();

        int timeWidth;
        // The date is laid out at its exact text width and right-aligned 16dp from the edge in
        // LTR. In RTL it goes on the left and pushes the title right by its width.
        if (drawTime && chatType <= 0) {
            timeWidth = (int) Math.ceil(Theme.dialogsTimePaint.measureText(timeString));
            dateLayout = new StaticLayout(timeString, Theme.dialogsTimePaint, timeWidth, Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, false);
            if (!LocaleController.isRTL) {
                dateX = getMeasuredWidth() - AndroidUtilities.dp(16) - timeWidth;
            } else {
                dateX = AndroidUtilities.dp(16);
            }
        } else {
            dateLayout = null;
            dateX = 0;
            timeWidth = 0;
        }
        int nameWidth;
        if (!LocaleController.isRTL) {
            // The title gets what is left after the margins and the date. At 1080px width,
            // messageX 255, a 42px margin and a 100px date it gets 683px, before the icon widths
            // are subtracted below.
            nameWidth = getMeasuredWidth() - messageX - AndroidUtilities.dp(14) - timeWidth;
        } else {
            nameWidth = getMeasuredWidth() - messageX - AndroidUtilities.dp(85) - timeWidth;
            messageX += timeWidth;
        }
        nameWidth -= groupEnabled ? folderExtraOffsetValue : 0;
        if (showUnreadBadge) {
            nameWidth -= Theme.dialogsLockDrawable.getIntrinsicWidth() + AndroidUtilities.dp(4);
        } else if (showBotIcon) {
            nameWidth -= Theme.dialogsBotDrawable.getIntrinsicWidth() + AndroidUtilities.dp(4);
        }
        if (showFirstIcon) {
            int iconWidth = Theme.dialogsClockDrawable.getIntrinsicWidth() + AndroidUtilities.dp(5);
            nameWidth -= iconWidth;
            if (!LocaleController.isRTL) {
                iconX = dateX - iconWidth;
            } else {
                iconX = dateX + timeWidth + AndroidUtilities.dp(5);
                messageX += iconWidth;
            }
        } else if (showSideIcon) {
            int iconWidth = Theme.dialogsCheckDrawable.getIntrinsicWidth() + AndroidUtilities.dp(5);
            nameWidth -= iconWidth;
            if (showDoubleIcon) {
                // The half check overlaps the full check by 8dp, so only its width minus 8dp is
                // taken from the title.
                nameWidth -= Theme.dialogsHalfCheckDrawable.getIntrinsicWidth() - AndroidUtilities.dp(8);
                if (!LocaleController.isRTL) {
                    iconX2 = dateX - iconWidth;
                    iconX = iconX2 - AndroidUtilities.dp(2);
                } else {
                    iconX = dateX + timeWidth + AndroidUtilities.dp(1);
                    iconX2 = iconX + AndroidUtilities.dp(4.5f);
                    messageX = Theme.dialogsHalfCheckDrawable.getIntrinsicWidth() + iconWidth
                            - AndroidUtilities.dp(8) + messageX;
                }
            } else if (!LocaleController.isRTL) {
                iconX = dateX - iconWidth;
            } else {
                iconX = dateX + timeWidth + AndroidUtilities.dp(4);
                messageX += iconWidth;
            }
        }
        if (statusVisible) {
            int statusWidth = AndroidUtilities.dp(29);
            nameWidth -= statusWidth;
            if (LocaleController.isRTL) {
                messageX += statusWidth;
            }
        }
        if (verified) {
            int iconWidth = Theme.dialogsVerifiedDrawable.getIntrinsicWidth() + AndroidUtilities.dp(6);
            nameWidth -= iconWidth;
            if (LocaleController.isRTL) {
                messageX += iconWidth;
            }
        }
        if (isSecretChat) {
            int iconWidth = Theme.dialogsSecretDrawable.getIntrinsicWidth() + AndroidUtilities.dp(6);
            nameWidth -= iconWidth;
            if (LocaleController.isRTL) {
                messageX += iconWidth;
            }
        }
        if (hasTtl) {
            int iconWidth = Theme.dialogsTtlDrawable.getIntrinsicWidth() + AndroidUtilities.dp(6);
            nameWidth -= iconWidth;
            if (LocaleController.isRTL) {
                messageX += iconWidth;
            }
        }
        // At least 12dp. Text is ellipsized 12dp narrower than the layout, leaving room at the
        // line end. The 1.6 multiplier and 0.2 extra set the title's line spacing.
        int nameMaxWidth = Math.max(AndroidUtilities.dp(12), nameWidth);
        try {
            CharSequence nameText = customName != null
                    ? TextUtils.ellipsize(customName, namePaint, nameMaxWidth - AndroidUtilities.dp(12),
                    TextUtils.TruncateAt.END)
                    : TextUtils.ellipsize(nameString.replace('\n', ' '), namePaint,
                    nameMaxWidth - AndroidUtilities.dp(12), TextUtils.TruncateAt.END);
            titleLayout = new StaticLayout(nameText, namePaint, nameMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.6f,
                    0.2f, false);
        } catch (Exception e) {
            FileLog.error(e);
        }
        // The preview width leaves 125dp for the avatar column and the right badges. statusX here
        // is the avatar's left edge, closer to the edge on small screens.
        int messageWidth = getMeasuredWidth() - AndroidUtilities.dp(125);
        statusX = 0;
        if (!LocaleController.isRTL) {
            subtitleX = AndroidUtilities.dp(85);
            statusX = AndroidUtilities.dp(AndroidUtilities.isSmallScreen() ? 13 : 16);
        } else {
            subtitleX = AndroidUtilities.dp(21);
            statusX = getMeasuredWidth() - AndroidUtilities.dp(AndroidUtilities.isSmallScreen() ? 65 : 61);
        }
        messageWidth -= groupEnabled ? folderExtraOffsetValue : 0;
        if (pinned) {
            if (!LocaleController.isRTL) {
                pinnedIconX = getMeasuredWidth() - Theme.dialogsPinnedDrawable.getIntrinsicWidth()
                        - AndroidUtilities.dp(14);
            } else {
                pinnedIconX = AndroidUtilities.dp(14);
            }
        }
        // The error badge takes the right edge, and in RTL it pushes the preview right by 31dp.
        if (showLeftBadge) {
            int badgeSpace = AndroidUtilities.dp(31);
            if (!LocaleController.isRTL) {
                badgeX = getMeasuredWidth() - AndroidUtilities.dp(34);
            } else {
                badgeX = AndroidUtilities.dp(11);
                subtitleX += badgeSpace;
            }
        } else if (countString == null && mentionString == null) {
            if (pinned) {
                int pinnedSpace = Theme.dialogsPinnedDrawable.getIntrinsicWidth() + AndroidUtilities.dp(8);
                if (!LocaleController.isRTL) {
                    pinnedIconX = getMeasuredWidth() - Theme.dialogsPinnedDrawable.getIntrinsicWidth()
                            - AndroidUtilities.dp(14);
                } else {
                    pinnedIconX = AndroidUtilities.dp(14);
                    subtitleX += pinnedSpace;
                }
            }
            showBadgeCount = false;
            showMentionBadge = false;
        } else {
            if (countString != null) {
                if (isSecretChat && !compactMode || showUnreadBadge || shouldShowTtl()) {
                    badgeWidth = AndroidUtilities.dp(10);
                } else {
                    // The pill is sized for the count text plus one more digit, so "7" gets the
                    // width of "71", and is never narrower than 20dp. Dot-style rows keep a fixed
                    // 10dp width and build no text layout.
                    badgeWidth = Math.max(AndroidUtilities.dp(20),
                            (int) Math.ceil(Theme.dialogsCountTextPaint.measureText(countString.concat("1"))));
                    badgeLayout = new StaticLayout(countString, Theme.dialogsCountTextPaint, badgeWidth,
                            Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                }
                if (!LocaleController.isRTL) {
                    badgeLeft = getMeasuredWidth() - AndroidUtilities.dp(16) - badgeWidth;
                } else {
                    badgeLeft = AndroidUtilities.dp(16);
                    subtitleX += badgeWidth;
                }
                showBadgeCount = true;
            } else {
                badgeWidth = 0;
            }
            if (mentionString != null) {
                if (folderId != 0) {
                    pinIconWidth = Math.max(AndroidUtilities.dp(20),
                            (int) Math.ceil(Theme.dialogsCountTextPaint.measureText(mentionString)));
                } else {
                    pinIconWidth = AndroidUtilities.dp(20);
                }
                if (!LocaleController.isRTL) {
                    // The mention badge sits 7dp left of the count pill, or 7dp in from the right
                    // edge when no pill position was set.
                    pinIconX = (badgeLeft == 0 ? getMeasuredWidth() : badgeLeft) - pinIconWidth
                            - AndroidUtilities.dp(7);
                } else {
                    if (badgeWidth != 0) {
                        pinIconX = badgeLeft + badgeWidth + AndroidUtilities.dp(7);
                    } else {
                        pinIconX = AndroidUtilities.dp(14);
                    }
                    subtitleX += pinIconWidth;
                }
                showMentionBadge = true;
            }
        }
        // Plain previews are cut to 150 characters, have newlines replaced and get 17dp emoji.
        // Prebuilt spans skip this step.
        if (checkMessage) {
            if (messageString == null) {
                messageString = "";
            }
            String text = messageString.toString();
            messageString = Emoji.replaceEmoji(AndroidUtilities.replaceNewLines(text.length() > 150
                            ? text.subSequence(0, 150) : text), Theme.dialogsMessageNamePaint.getFontMetricsInt(),
                    AndroidUtilities.dp(17), false);
        }
        int messageMaxWidth = Math.max(AndroidUtilities.dp(12), messageWidth);
        float messageMaxWidthF = messageMaxWidth;
        ArrayList<MessageObject> groupMessages = MessagesController.getInstance(currentAccount)
                .dialogGroupMessages.get(dialogId);
        // Album siblings come from the controller's group-message map and decide which thumbnails
        // are prepended.
        ArrayList<Drawable> thumbDrawables = buildThumbDrawables(groupMessages);
        CharSequence firstLine;
        CharSequence secondLine;
        // Group rows (no user and not a broadcast channel) are split at the six-character marker:
        // the sender, in the name color, becomes the first line, and the rest, with thumbnails,
        // becomes the second. Rows without the marker keep one ellipsized line.
        if (user == null && (chat == null || !ChatObject.isBroadcast(chat))) {
            CharSequence ellipsized = TextUtils.ellipsize(messageString, messagePaint, messageMaxWidthF,
                    TextUtils.TruncateAt.END);
            String text = messageString.toString();
            if (text.contains("|<br>|")) {
                int indexOf = text.indexOf("|<br>|");
                String senderPart = text.substring(0, indexOf);
                SpannableStringBuilder builder = SpannableStringBuilder.valueOf(senderPart);
                builder.setSpan(new ForegroundColorSpan(Theme.getColor("chats_nameMessage")), 0, senderPart.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                firstLine = TextUtils.ellipsize(Emoji.replaceEmoji(builder,
                        Theme.dialogsMessageNamePaint.getFontMetricsInt(), AndroidUtilities.dp(20), false),
                        messagePaint, messageMaxWidthF, TextUtils.TruncateAt.END);
                secondLine = appendThumbs(text.substring(indexOf + 6, text.length()), thumbDrawables, groupMessages);
            } else {
                firstLine = appendThumbs(ellipsized, thumbDrawables, groupMessages);
                secondLine = "";
            }
        } else {
            firstLine = appendThumbs(messageString, thumbDrawables, groupMessages);
            secondLine = "";
        }
        // Member-count modes replace the whole first line, thumbnails included, with the
        // participant count and its label.
        if (chat != null) {
            if (chatType == 1) {
                messagePaint = Theme.dialogsMemberCountPaint;
                firstLine = chat.participants_count
                        + LocaleController.getString("GroupMemberCount", R.string.GroupMemberCount);
            } else if (chatType == 2) {
                messagePaint = Theme.dialogsMemberCountPaint;
                firstLine = chat.participants_count
                        + LocaleController.getString("ChannelMemberCount", R.string.ChannelMemberCount);
            }
        }
        try {
            // The preview may wrap to two lines with 1dp extra spacing and is ellipsized at the
            // end. Failures are logged and the previous layout stays.
            messageLayout = StaticLayoutFactory.createStaticLayout(firstLine, messagePaint, messageMaxWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, AndroidUtilities.dp(1), false, TextUtils.TruncateAt.END,
                    messageMaxWidth, 2);
        } catch (Exception e) {
            FileLog.debug((firstLine == null ? "" : firstLine) + " create message layout error!");
            FileLog.error(e);
        }
        // The second line is 15dp narrower when the mention badge shares its row.
        float subtitleWidth = messageMaxWidthF - AndroidUtilities.dp(showMentionBadge ? 15 : 0);
        CharSequence subtitleText = TextUtils.ellipsize(secondLine, messagePaint, subtitleWidth,
                TextUtils.TruncateAt.END);
        try {
            // A second-line layout exists only for group rows whose second line is non-empty.
            // Otherwise onDraw skips it.
            if (user == null && (chat == null || !ChatObject.isBroadcast(chat))
                    && !"".equals(subtitleText.toString())) {
                subtitleLayout = new StaticLayout(subtitleText, messagePaint, (int) subtitleWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            } else {
                subtitleLayout = null;
            }
        } catch (Exception e) {
            FileLog.debug((subtitleText != null ? subtitleText : "") + " create group message layout error!");
            FileLog.error(e);
        }
        // In RTL the name icons are placed from the unused width: iconStartX is messageX plus the
        // gap minus 6dp and each icon's width. Title and preview lines shorter than their box are
        // shifted right so they end at the right edge.
        if (LocaleController.isRTL) {
            if (titleLayout != null && titleLayout.getLineCount() > 0) {
                float left = titleLayout.getLineLeft(0);
                double widthpx = Math.ceil(titleLayout.getLineWidth(0));
                double diff = nameMaxWidth - widthpx;
                iconStartX = (int) (messageX + diff - AndroidUtilities.dp(6));
                if (statusVisible) {
                    iconStartX = AndroidUtilities.dp(29) + iconStartX;
                }
                if (verified) {
                    iconStartX -= Theme.dialogsVerifiedDrawable.getIntrinsicWidth();
                }
                if (isSecretChat) {
                    iconStartX -= Theme.dialogsSecretDrawable.getIntrinsicWidth();
                }
                if (hasTtl) {
                    iconStartX -= Theme.dialogsTtlDrawable.getIntrinsicWidth();
                }
                if (left == 0 && widthpx < nameMaxWidth) {
                    messageX = (int) (messageX + diff);
                }
            }
            if (messageLayout != null && messageLayout.getLineCount() > 0 && messageLayout.getLineLeft(0) == 0) {
                double widthpx = Math.ceil(messageLayout.getLineWidth(0));
                if (widthpx < messageMaxWidth) {
                    subtitleX = (int) (messageMaxWidth - widthpx + subtitleX);
                }
            }
        } else {
            if (titleLayout != null && titleLayout.getLineCount() > 0) {
                float right = titleLayout.getLineRight(0);
                // A title line whose right edge equals the full width is right-aligned text, so
                // messageX moves left by the unused part and the title starts where its text does.
                // The name icons then follow 6dp after the text, 29dp further when the status view
                // is shown.
                if (right == nameMaxWidth) {
                    double widthpx = Math.ceil(titleLayout.getLineWidth(0));
                    if (widthpx < nameMaxWidth) {
                        messageX = (int) (messageX - (nameMaxWidth - widthpx));
                    }
                }
                if (isSecretChat || verified || hasTtl) {
                    iconStartX = (int) (messageX + right + AndroidUtilities.dp(6));
                }
                if (statusVisible) {
                    iconStartX = AndroidUtilities.dp(29) + iconStartX;
                }
            }
            // The same right-alignment check moves the preview left by its unused width.
            if (messageLayout != null && messageLayout.getLineCount() > 0
                    && messageLayout.getLineRight(0) == messageMaxWidthF) {
                double widthpx = Math.ceil(messageLayout.getLineWidth(0));
                if (widthpx < messageMaxWidth) {
                    subtitleX = (int) (subtitleX - (messageMaxWidth - widthpx));
                }
            }
        }
        updateLayoutPositions();
    }

    /**
     * Re-reads the dialog at this cell's list position and returns early when the id, top message,
     * edit date, unread counters, mark, draft reference and pin state all match. Otherwise it
     * rebinds the id and folder and does a full update. Positions outside the list do nothing.
     */
    public void updateDialogIfChanged() {
        ArrayList<TLRPC.Dialog2> dialogs = getDialogList();
        if (dialogs == null) {
            return;
        }
        if (position >= 0 && position < dialogs.size()) {
            TLRPC.Dialog2 dialogAtPosition = getDialogList().get(position);
            TLRPC.DraftMessage newDraftMessage = DraftController.getInstance(currentAccount).getDraft(dialogId);
            MessageObject newMessageObject;
            if (folderId != 0) {
                newMessageObject = findLatestMessage();
            } else {
                newMessageObject = MessagesController.getInstance(currentAccount).dialogMessage.get(dialogAtPosition.id);
            }
            if (dialogId == dialogAtPosition.id) {
                if ((messageObject == null || messageObject.getId() == dialogAtPosition.top_message)
                        && (newMessageObject == null || newMessageObject.messageOwner.edit_date == editDate)
                        && unreadCount == dialogAtPosition.unread_count
                        && unreadMentionsCount == dialogAtPosition.unread_mentions_count
                        && unreadMark == dialogAtPosition.unread_mark) {
                    if (messageObject == newMessageObject
                            && (messageObject != null || newMessageObject == null)
                            && newDraftMessage == this.draftMessage
                            && pinned == dialogAtPosition.pinned) {
                        return;
                    }
                }
            }
            boolean dialogIdChanged = dialogId != dialogAtPosition.id;
            dialogId = dialogAtPosition.id;
            if (dialogAtPosition instanceof TLRPC.TLSecretDialog) {
                folderId = ((TLRPC.TLSecretDialog) dialogAtPosition).folder.id;
            } else {
                folderId = 0;
            }
            update(0);
            // A cell rebound to another dialog snaps its reorder fade to the end value instead of
            // animating.
            if (dialogIdChanged) {
                reorderProgress = pinned && reordering ? 1f : 0f;
            }
        }
    }

    /**
     * Group mode shows the check box and relayouts, because updateStatusIcons and
     * updateLayoutPositions shift and narrow everything by folderExtraOffsetValue.
     */
    public void setGroupEnabled(boolean groupEnabled) {
        this.groupEnabled = groupEnabled;
        if (checkBox == null) {
            return;
        }
        checkBox.setVisibility(groupEnabled ? VISIBLE : INVISIBLE);
        requestLayout();
        invalidate();
    }

    /**
     * Preset row content. type 1 formats the message as sent by the current account, type 2 adds
     * the lock icon and secret name paint, and any other value shows the message as is.
     */
    public static class DialogInfo {
        public String name;
        public String message;
        public int id;
        public int unreadCount;
        public boolean pinned;
        public boolean secret;
        public int type;
        public int date;
        public boolean verified;
        public boolean highlightMessage;
        public boolean showChecks;
        public String avatarUrl;
        public boolean isAd;
        public boolean hideAdTag;
        public boolean disableClose;
    }

    /**
     * Callbacks from the cell. onCellPressed and the two swipe actions are triggered through
     * swipeController in the constructor.
     */
    public interface Delegate {
        boolean canSwipe();

        void onFolderSwipeAction();

        void onCellPressed(DialogCell cell);

        void onCellReleased(DialogCell cell);

        void onCellSwipeAction(DialogCell dialogCell, Runnable onDone);

        void onCellSwiped(DialogCell dialogCell);
    }

    /**
     * Span that draws nothing and only takes up its fixed width in the text.
     */
    public static class SpaceSpan extends ReplacementSpan {

        private int width;

        public SpaceSpan(int w) {
            width = w;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                Paint paint) {
        }

        /**
         * When metrics are given, they are rewritten around a 1px ascent. With ascent -30 and
         * descent 8, bottom and descent both become -37 and ascent and top become -1. The returned
         * size is always the width passed to the constructor.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm == null) {
                fm = paint.getFontMetricsInt();
            }
            if (fm != null) {
                fm.bottom = fm.descent = 1 - (fm.descent - fm.ascent);
                fm.ascent = -1;
                fm.top = -1;
            }
            return width;
        }
    }
}

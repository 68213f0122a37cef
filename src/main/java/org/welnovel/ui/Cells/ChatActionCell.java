/*
 * Renders a centered service line in a chat list: either a plain text or date set through setText,
 * setDate or setDateWithScheduled, or the action text of a MessageObject. The text sits over a
 * background of rounded pieces drawn line by line, plus a round avatar image for type 11 messages.
 * The setters store the text and zero lastMeasuredWidth; onMeasure then rebuilds the StaticLayout
 * through buildLayout when the width or the message text changes, and onDraw paints the background
 * from getSmoothLineWidth before drawing the layout on top. updateMessageText and
 * updateRedpacketText rewrite messageObject.messageText from the message action and insert link
 * spans, which onTouchEvent hit-tests and forwards to ChatActionCellDelegate or
 * RedpacketClickListener. setChatId has to be called before setMessageObject, because
 * updateMessageText does nothing unless ChatObject reports that chat as available.
 */
package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ChatObject;
import org.welnovel.messenger.Emoji;
import org.welnovel.messenger.FileLoader;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.messenger.UserObjectUtils;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.ActionBarLayout2;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.PhotoViewer;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.RedpacketSpan;

/**
 * Extends BaseCell: onTouchEvent drives its startCheckLongPress and cancelCheckLongPress, and this
 * class overrides its onLongPress hook to report the last touch point.
 */
public class ChatActionCell extends BaseCell implements NonAnimatedCell {

    /**
     * Avatar for type 11 messages. Its coordinates are set in onMeasure below the text, it is
     * drawn first in onDraw, and onTouchEvent hit-tests it.
     */
    private ImageReceiver imageReceiver;
    /**
     * Placeholder shown while the avatar photo loads, or alone when no photo exists;
     * setMessageObject fills it with the peer id chosen there.
     */
    private AvatarDrawable avatarDrawable;
    /**
     * Account index passed to UserConfig, MessagesController and ChatObject lookups, so every name
     * and id resolution stays within one account.
     */
    private int currentAccount;

    /**
     * Null when the cell shows only a text or date; onMeasure and onTouchEvent branch on that.
     */
    private MessageObject messageObject;
    /**
     * messageText used at the last layout build; onMeasure rebuilds when the current messageText
     * no longer equals it.
     */
    private CharSequence lastText;
    /**
     * Null until the first buildLayout; onDraw skips the background and text while it is null.
     */
    private StaticLayout textLayout;
    /**
     * Width of the widest laid-out line, capped at the layout width; together with textHeight it
     * bounds the touch area for links.
     */
    private int textMaxWidth = 0;
    /**
     * Bottom of the lowest line in pixels; onMeasure adds padding to it, and a value of zero gives
     * the cell zero height.
     */
    private int textHeight = 0;
    /**
     * textX and textY are the top-left corner of the box around the widest line, used for
     * hit-testing; textOffsetX is where the full layout box starts when drawn, which differs
     * because the layout is wider than its widest line.
     */
    private int textX = 0, textY = 0,textOffsetX = 0;
    /**
     * Width used for the last build; zero forces onMeasure to rebuild, which is why every setter
     * that changes text resets it.
     */
    private int lastMeasuredWidth = 0;
    /**
     * Seconds value last given to a date setter; it is compared to skip redundant updates.
     */
    private int currentDate;
    /**
     * Text used when there is no messageObject; it is also the text relayout rebuilds from.
     */
    private CharSequence currentText;

    private ChatActionCellDelegate delegate;
    private RedpacketClickListener redpacketDelegate;
    /**
     * Records whether the current message had a caption, so setMessageObject can re-run for the
     * same object once a caption appears.
     */
    private boolean hasCaption;
    /**
     * Last touch coordinates, stored on every event so onLongPress can report where the press
     * happened.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Chat whose availability gates updateMessageText and which the pinned-message branch looks
     * up.
     */
    private int chatId;
    /**
     * True between an ACTION_DOWN on the avatar and the matching UP, CANCEL or a move outside the
     * image.
     */
    private boolean pressed = false;

    /**
     * Span hit on ACTION_DOWN; an ACTION_UP fires the link only when it hits this same span.
     */
    private URLSpan pressedLink;

    private String backgroundKey = null;
    private String textKey = null;

    /**
     * Callbacks for the chat screen. In this class, didClickedImage fires on an avatar tap,
     * didLongPressed from onLongPress, needOpenUserProfile for numeric link URLs and
     * didPressedReplyMessage for links starting with "game".
     */
    public interface ChatActionCellDelegate {
        public void didClickedImage(ChatActionCell cell);

        public void didLongPressed(ChatActionCell cell, float x, float y);

        public void needOpenUserProfile(int uid);

        public void didPressedReplyMessage(ChatActionCell cell, int id);

        void didPressedBotButton(MessageObject messageObject, TLRPC.KeyboardButton button);
    }

    /**
     * Red packet callbacks reached from link taps in onTouchEvent. Its methods do nothing by
     * default, so a subclass overrides only the callbacks it needs.
     */
    public static class RedpacketClickListener {

        public void onRedpacketClick(ApiTypes.RedPacketReceivedSimple action) {

        }

        public void onRedpacketRecordClick(TLRPC.Message2 message) {

        }

        public void onRedpacketReceiveClick(ApiTypes.RedPacketReceived action) {

        }

    }

    /**
     * Creates the avatar receiver bound to this view and the placeholder drawable; the text stays
     * empty until a setter runs.
     */
    public ChatActionCell(int accountId, Context context) {
        super(context);
        currentAccount = accountId;
        imageReceiver = new ImageReceiver(this);
        // A radius of 32dp on the 64dp square set in onMeasure makes the avatar a circle.
        imageReceiver.setRoundRadius(AndroidUtilities.dp(32));
        avatarDrawable = new AvatarDrawable();
    }

    private boolean canJoinPrevLine(int previousLineWidth, int currentLineWidth, int lineNumber,
                                    int totalLinesCount, int inset) {
        if (lineNumber == 0) {
            return true;
        }
        if (lineNumber < 0 || lineNumber >= totalLinesCount) {
            return false;
        }
        // inset + inset * 2 is three insets; with inset 5 and a smoothed width of 100, the result
        // is 115, which must be below previousLineWidth (130 passes, 115 does not).
        int smoothPreviousWidth =
            getSmoothLineWidth(lineNumber - 1) + inset + (inset * 2);

        return smoothPreviousWidth < previousLineWidth;
    }

    /**
     * Mirror of canJoinPrevLine for the filler strips below a line: the last index is accepted,
     * indices outside 0..count-1 are rejected, and otherwise the smoothed width of lineNumber + 1
     * plus three insets must be below nextLineWidth.
     */
    private boolean canJoinNextLine(int nextLineWidth, int currentLineWidth, int lineNumber,
                                    int totalLinesCount, int inset) {
        if (lineNumber == totalLinesCount - 1) {
            return true;
        }
        if (lineNumber < 0 || lineNumber > totalLinesCount - 1) {
            return false;
        }
        int smoothNextWidth =
            getSmoothLineWidth(lineNumber + 1) + inset + (inset * 2);

        return smoothNextWidth < nextLineWidth;
    }

    /**
     * Rebuilds the layout right away only when the view already has a width; otherwise onMeasure
     * builds it after the layout request.
     */
    private void relayout(boolean animated){
        if (getMeasuredWidth() != 0) {
            buildLayout(currentText, getMeasuredWidth());
            invalidate();
        }
        if (animated){
            // When animated, the layout request is posted through runOnUIThread instead of being
            // issued inside the current call.
            AndroidUtilities.runOnUIThread(this::requestLayout);
        }else {
            requestLayout();
        }
    }

    /**
     * Lays out text centered within parentWidth minus 30dp and records the metrics that onMeasure,
     * onDraw and onTouchEvent read. Example at density 1: parentWidth 400 gives maxWidth 370.
     */
    private void buildLayout(CharSequence text, int parentWidth) {
        int maxWidth = parentWidth - AndroidUtilities.dp(30);

        CharSequence textToSet = text;
        // Emoji replacement works on a plain string: the text is cut to 150 characters and
        // newlines become spaces. Any spans in the input are dropped on this path.
        if (messageObject != null && messageObject.shouldReplaceEmoji()) {
            String restrictedEmoji = text.toString();
            if (restrictedEmoji.length() > 150) {
                restrictedEmoji = restrictedEmoji.substring(0, 150);
            }
            textToSet = Emoji.replaceEmoji(restrictedEmoji.replace('\n', ' '), Theme.textPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
        }
        // Centered alignment, no extra spacing, and ellipsizing at the end with an ellipsis width
        // of maxWidth.
        textLayout = new StaticLayout(textToSet, 0, textToSet.length(), Theme.textPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false, TextUtils.TruncateAt.END, maxWidth);
        // Both metrics reset before the loop, so they describe only the new layout.
        textHeight = 0;
        textMaxWidth = 0;
        try {
            int linesCount = textLayout.getLineCount();
            for (int a = 0; a < linesCount; a++) {
                float lineWidth;
                try {
                    lineWidth = textLayout.getLineWidth(a);
                    // Caps each line at maxWidth so textMaxWidth never exceeds the layout width.
                    if (lineWidth > maxWidth) {
                        lineWidth = maxWidth;
                    }
                    // Keeps the largest line bottom, which is the bottom of the lowest line, as
                    // the text height.
                    textHeight = (int) Math.max(textHeight, Math.ceil(textLayout.getLineBottom(a)));
                } catch (Exception e) {
                    FileLog.e(e);
                    // A failed metric read logs and returns early, leaving textX, textY and
                    // textOffsetX at their previous values.
                    return;
                }
                textMaxWidth = (int) Math.max(textMaxWidth, Math.ceil(lineWidth));
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        textX = (parentWidth - textMaxWidth) / 2;
        textY = AndroidUtilities.dp(7);
        // getWidth is the maxWidth the layout was built with, so the layout box starts 15dp in.
        // Example: (400 - 370) / 2 = 15.
        textOffsetX = (parentWidth - textLayout.getWidth()) / 2;
    }

    /**
     * Widens line i to the largest width among the adjacent run of lines whose widths stay within
     * 10dp of the running maximum. This makes similar lines share one background width. Example at
     * density 1 with widths 100, 105, 140: for i = 0, 105 is within 10 of 100 (max becomes 105),
     * then 140 differs by 35 and stops the scan, so the result is 105.
     */
    private int getSmoothLineWidth(int i) {
        int w1 = (int) Math.ceil(textLayout.getLineWidth(i));
        int count = textLayout.getLineCount();
        for (int a = i + 1; a < count; a++) {
            int w2 = (int) Math.ceil(textLayout.getLineWidth(a));
            // The gap is measured against the running maximum w1, not the previous line, so a slow
            // drift of small steps can still keep extending the run.
            if (Math.abs(w2 - w1) >= AndroidUtilities.dp(10)) {
                break;
            }
            w1 = Math.max(w2, w1);
        }
        // The backward scan continues from the maximum the forward scan reached.
        for (int a = i - 1; a >= 0; a--) {
            int w2 = (int) Math.ceil(textLayout.getLineWidth(a));
            if (Math.abs(w2 - w1) >= AndroidUtilities.dp(10)) {
                break;
            }
            w1 = Math.max(w2, w1);
        }
        return w1;
    }

    /**
     * Linear scan of the full chat's participants for an admin or creator entry with this user id;
     * a null chatFull counts as no admin.
     */
    private boolean isAdmin(int userId, TLRPC.ChatFull chatFull) {
        if (chatFull != null) {
            for (int a = 0; a < chatFull.participants.participants.size(); a++) {
                TLRPC.ChatParticipant participant = chatFull.participants.participants.get(a);
                if (participant.user_id == userId
                    && (participant instanceof TLRPC.TL_chatParticipantAdmin || participant instanceof TLRPC.TL_chatParticipantCreator)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Formats the date before comparing, so it returns early when either the number or its
     * formatted text is unchanged.
     */
    public void setDate(int date) {
        String newText = LocaleController.formatDateTime(date);
        if (currentDate == date || currentText != null
            && TextUtils.equals(newText, currentText)) {
            return;
        }
        // Zeroing the width forces onMeasure to rebuild, even when the layout built just below
        // already matches.
        lastMeasuredWidth = 0;
        currentDate = date;
        currentText = newText;
        if (getMeasuredWidth() != 0) {
            buildLayout(currentText, getMeasuredWidth());
            invalidate();
        }
        // The layout request is always posted, whether or not a layout was built inline.
        AndroidUtilities.runOnUIThread(ChatActionCell.this::requestLayout);
    }
    /**
     * Like setDate, but it can show a scheduled-message label, and it skips any date in the same
     * hour as currentDate.
     */
    public void setDateWithScheduled(int date,  boolean scheduled, boolean animated) {
        String newText;
        // Integer division groups dates into 3600-second buckets: 7200 and 7500 both give 2, so
        // the second call changes nothing.
        if (currentDate == date || date / 3600 == currentDate / 3600) {
            return;
        }
        if (scheduled) {
            // This exact value selects the until-online wording instead of a formatted date.
            if (date == 0x7ffffffe) {
                newText = LocaleController.getString("MessageScheduledUntilOnline", R.string.MessageScheduledUntilOnline);
            } else {
                newText = LocaleController.formatString("MessageScheduledOn", R.string.MessageScheduledOn, LocaleController.formatDateTime(date));
            }
        } else {
            newText = LocaleController.formatDateTime(date);
        }
        // currentDate is updated before the text check, so a later call in the same hour is
        // skipped even when the text did not change here.
        currentDate = date;
        if (currentText != null && TextUtils.equals(newText, currentText)) {
            return;
        }
        currentText = newText;
        relayout(animated);
    }

    /**
     * Stores the text; a null text is stored but triggers no relayout, and onMeasure then falls
     * back to the null-message branch if messageObject is also null.
     */
    public void setText(CharSequence text) {

        currentText = text;
        if (text != null) {
            relayout(false);
        }
    }

    public void setDelegate(ChatActionCellDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRedpacketDelegate(RedpacketClickListener delegate) {
        this.redpacketDelegate = delegate;
    }

    /**
     * Binds a message. It rebuilds the avatar for type 11, regenerates the action text through
     * updateMessageText, and forces remeasuring.
     */
    public void setMessageObject(MessageObject messageObject) {
        // Skips rebinding the same object unless it has gained a caption since the last call.
        if (this.messageObject == messageObject && (hasCaption ||
            messageObject.caption == null)) {
            return;
        }
        this.messageObject = messageObject;
        hasCaption = messageObject.caption != null;
        // Forces onMeasure to rebuild the layout for the new text.
        lastMeasuredWidth = 0;
        // Type 11 messages carry an avatar image below the text.
        if (messageObject.type == 11) {
            int id = 0;
            // The placeholder id is taken from the first non-zero of chat_id and channel_id, and
            // otherwise from user_id.
            if (messageObject.messageOwner.to_id != null) {
                if (messageObject.messageOwner.to_id.chat_id != 0) {
                    id = messageObject.messageOwner.to_id.chat_id;
                } else if (messageObject.messageOwner.to_id.channel_id != 0) {
                    id = messageObject.messageOwner.to_id.channel_id;
                } else {
                    id = messageObject.messageOwner.to_id.user_id;
                    // In a private chat addressed to the current user, the sender's id is used so
                    // the avatar shows the other party.
                    if (id == UserConfig.getInstance(currentAccount).getClientUserId()) {
                        id = messageObject.messageOwner.from_id;
                    }
                }
            }
            avatarDrawable.setInfo(id, null, null, false);

            // A user-photo update action shows its own small photo; other type 11 messages use the
            // message thumbnail closest to 64dp, or just the placeholder when none exists.
            if (this.messageObject.messageOwner.action instanceof TLRPC.TL_messageActionUserUpdatedPhoto) {
                imageReceiver.setImage(
                    this.messageObject.messageOwner.action.newUserPhoto.photo_small,
                    "50_50", avatarDrawable, null, 0);
            } else {
                TLRPC.PhotoSize photoSize = FileLoader.getClosestPhotoSizeWithSize(this.messageObject.photoThumbs, AndroidUtilities.dp(64));
                if (photoSize != null) {
                    imageReceiver.setImage(photoSize.location,
                        "50_50", avatarDrawable, null, 0);
                } else {
                    imageReceiver.setImageDrawable(avatarDrawable);
                }
            }
            // The avatar is hidden while PhotoViewer is showing this message.
            imageReceiver.setVisible(!PhotoViewer.getInstance().isMessageVisible(this.messageObject), false);
        } else {
            // Non-avatar messages clear the receiver, so a recycled cell draws no stale image.
            imageReceiver.setImageBitmap(null);
        }
        // Text regeneration depends on chatId already being set, because updateMessageText checks
        // that chat's availability first.
        updateMessageText(messageObject);
        requestLayout();
    }

    public void setBackgroundKeys(String backgroundKey, String textKey) {
        this.backgroundKey = backgroundKey;
        this.textKey = textKey;
    }

    /**
     * For the two red packet action types, replaces messageText with a notice, a colored tappable
     * red packet label, and optionally a fully-received suffix. It returns leaving the text
     * unchanged when a referenced user is not cached.
     */
    public void updateRedpacketText(MessageObject messageObject, TLRPC.ChatFull chatFull) {
        TLRPC.MessageAction messageAction = messageObject.messageOwner.action;
        if (messageAction instanceof ApiTypes.RedPacketReceivedSimple) {
            ApiTypes.RedPacketReceivedSimple action = (ApiTypes.RedPacketReceivedSimple) messageAction;
            TLRPC.Peer receiver = action.receiver;
            TLRPC.Peer sender = action.sender;
            String receiverName;
            // A missing receiver peer yields an empty name; a receiver not in the user cache
            // aborts the whole update.
            if (receiver != null) {
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(receiver.user_id);
                if (user == null) {
                    return;
                }
                // The current user is shown with the localized self name instead of a full name.
                if (UserConfig.getInstance(currentAccount).getClientUserId() == receiver.user_id) {
                    receiverName = LocaleController.getString("ChatYourSelfName", R.string.ChatYourSelfName);
                } else {
                    String name = UserObjectUtils.getFullName(user);
                    // names of non-admins are shortened to four characters
                    receiverName = !isAdmin(receiver.user_id, chatFull) && !TextUtils.isEmpty(name) && name.length() > 4 ? name.substring(0, 4)
                        : name;
                }
            } else {
                receiverName = "";
            }
            String senderName;
            if (sender != null) {
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(sender.user_id);
                if (user == null) {
                    return;
                }
                if (UserConfig.getInstance(currentAccount).getClientUserId() == sender.user_id) {
                    senderName = LocaleController.getString("ChatYourSelfName", R.string.ChatYourSelfName);
                } else {
                    String name = UserObjectUtils.getFullName(user);
                    // Example: a non-admin sender with a nine-character name is shown by its first
                    // four characters, while an admin keeps the full name.
                    senderName = !isAdmin(sender.user_id, chatFull) && !TextUtils.isEmpty(name) && name.length() > 4 ? name.substring(0, 4) : name;
                }
            } else {
                senderName = "";
            }
            // A packet sent by the current user uses the one-argument format with just the
            // receiver; any other sender uses the two-argument form with receiver and sender.
            if (sender != null && UserConfig.getInstance(currentAccount).getClientUserId() == sender.user_id) {
                messageObject.messageText = String.format(LocaleController.getString("ReceiverYourRedpacketNotify", R.string.ReceiverYourRedpacketNotify),
                    receiverName);
            } else {
                messageObject.messageText = String.format(LocaleController.getString("ReceiverOtherRedpacketNotify", R.string.ReceiverOtherRedpacketNotify),
                    receiverName, senderName);
            }
            // The label is appended after the formatted notice, so its span starts at the notice
            // length computed below.
            SpannableStringBuilder builder = new SpannableStringBuilder(messageObject.messageText);
            String redpacketText = LocaleController.getString("Redpacket", R.string.Redpacket);
            builder.append(redpacketText);
            // The received suffix is added only for the current user's own packet once its receive
            // data reports it finished. It lies outside the spans.
            if (sender != null && sender.user_id == UserConfig.getInstance(currentAccount).getClientUserId() && action.receiveData != null && action.receiveData.isFinished()) {
                builder.append(LocaleController.getString("YourRedpackedBeenReceived", R.string.YourRedpackedBeenReceived));
            }
            // Link target built from the receive data id, or empty when there is no receive data.
            // onTouchEvent dispatches by action type rather than by this URL.
            String url = action.receiveData != null ? "redpacket:" + action.receiveData.getId() : "";
            RedpacketSpan redpacketSpan = new RedpacketSpan(url);
            int start = messageObject.messageText.length();
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of the label
            // does not inherit the link or color.
            builder.setSpan(redpacketSpan, start, redpacketText.length() + start, 33);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Theme.getColor("key_chat_redpacket_action_color"));
            builder.setSpan(colorSpan, start, redpacketText.length() + start, 33);
            messageObject.messageText = builder;
        } else if (messageAction instanceof ApiTypes.RedPacketReceived) {
            ApiTypes.RedPacketReceived action = (ApiTypes.RedPacketReceived) messageAction;
            TLRPC.Peer receiver = action.receiver;
            TLRPC.Peer sender = action.sender;
            String receiverName;
            if (receiver != null) {
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(receiver.user_id);
                if (user == null) {
                    return;
                }
                if (UserConfig.getInstance(currentAccount).getClientUserId() == receiver.user_id) {
                    receiverName = LocaleController.getString("ChatYourSelfName", R.string.ChatYourSelfName);
                } else {
                    String name = UserObjectUtils.getFullName(user);
                    receiverName = !isAdmin(receiver.user_id, chatFull) && !TextUtils.isEmpty(name) && name.length() > 4 ? name.substring(0, 4)
                        : name;
                }
            } else {
                receiverName = "";
            }
            String senderName;
            if (sender != null) {
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(sender.user_id);
                if (user == null) {
                    return;
                }
                if (UserConfig.getInstance(currentAccount).getClientUserId() == sender.user_id) {
                    senderName = LocaleController.getString("ChatYourSelfName", R.string.ChatYourSelfName);
                } else {
                    String name = UserObjectUtils.getFullName(user);
                    senderName = !isAdmin(sender.user_id, chatFull) && !TextUtils.isEmpty(name) && name.length() > 4 ? name.substring(0, 4) : name;
                }
            } else {
                senderName = "";
            }
            if (sender != null && UserConfig.getInstance(currentAccount).getClientUserId() == sender.user_id) {
                messageObject.messageText = String.format(LocaleController.getString("ReceiverYourRedpacketNotify", R.string.ReceiverYourRedpacketNotify),
                    receiverName);
            } else {
                messageObject.messageText = String.format(LocaleController.getString("ReceiverOtherRedpacketNotify", R.string.ReceiverOtherRedpacketNotify),
                    receiverName, senderName);
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(messageObject.messageText);
            String redpacketText = LocaleController.getString("Redpacket", R.string.Redpacket);
            builder.append(redpacketText);
            if (sender != null && sender.user_id == UserConfig.getInstance(currentAccount).getClientUserId() && action.receiveData_v2 != null && action.receiveData_v2.isAllReceived()) {
                builder.append(LocaleController.getString("YourRedpackedBeenReceived", R.string.YourRedpackedBeenReceived));
            }
            String url = action.receiveData_v2 != null ? "redpacket:" + action.receiveData_v2.getId() : "";
            RedpacketSpan redpacketSpan = new RedpacketSpan(url);
            // Span start equals the notice length, placing the link and color exactly over the
            // appended label.
            int start = messageObject.messageText.length();
            builder.setSpan(redpacketSpan, start, redpacketText.length() + start, 33);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Theme.getColor("key_chat_redpacket_action_color"));
            builder.setSpan(colorSpan, start, redpacketText.length() + start, 33);
            messageObject.messageText = builder;
        }
    }

    public MessageObject getMessageObject() {
        return messageObject;
    }

    public int getDate() {
        return currentDate;
    }

    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    /**
     * Reports the last touch position to the delegate; nothing happens without a delegate.
     */
    @Override
    protected void onLongPress() {
        if (delegate != null) {
            delegate.didLongPressed(this, lastTouchX, lastTouchY);
        }
    }

    /**
     * Draws the avatar, then the background one piece per text line, joining each piece to its
     * neighbours with filler strips and inner or outer corner drawables, and finally the text on
     * top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (messageObject != null && messageObject.type == 11) {
            imageReceiver.draw(canvas);
        }
        if (textLayout != null) {
            int count = textLayout.getLineCount();
            // restore is corner minus cornerOffset, 11dp - 6dp = 5dp. It is the horizontal padding
            // added to each line and the margin used in the width comparisons.
            Paint backPaint = Theme.chat_actionBackgroundPaint;
            int corner = AndroidUtilities.dp(11);
            int cornerOffset = AndroidUtilities.dp(6);
            int restore = corner - cornerOffset;
            int side = AndroidUtilities.dp(8);
            // Starts at textY so the background lines up with the translated text.
            int y = AndroidUtilities.dp(7);
            int oldLineBottom = 0;
            // background is drawn line by line, joining neighbouring lines of similar width
            for (int a = 0; a < count; a++) {


                // Smoothed width keeps neighbouring lines of similar width drawn as one
                // straight-edged block.
                int lineWidth = getSmoothLineWidth(a);
                int x = (getMeasuredWidth() - lineWidth - restore) / 2 ;
                int width = lineWidth + restore ;
                int lineBottom = textLayout.getLineBottom(a);
                // Each piece spans from the previous line's bottom to this line's bottom.
                int height = lineBottom - oldLineBottom;

                boolean drawBottomCorners = a == count - 1;
                boolean drawTopCorners = a == 0;

                // The first piece is lifted 3dp and the last extended 3dp, giving vertical padding
                // around the text. For the first line, y becomes 4dp and then advances by the line
                // bottom plus 3dp, landing at 7dp plus the line bottom.
                if (drawTopCorners) {
                    y -= AndroidUtilities.dp(3);
                    height += AndroidUtilities.dp(3);
                }

                if (drawBottomCorners) {
                    height += AndroidUtilities.dp(3);
                }

                // joinBottom codes the next line: 1 means narrower by more than two restores, 2
                // means wider by more than two restores, 3 means similar. It stays 0 on the last
                // line. Example with restore 5: width 205 against 150 gives 1, width 105 against
                // 150 gives 2, width 145 against 150 gives 3.
                int joinBottom = 0;
                int nextLineWidth = 0;
                if (!drawBottomCorners) {
                    nextLineWidth = getSmoothLineWidth(a + 1) + restore;
                    if (nextLineWidth + 2 * restore < width) {
                        joinBottom = 1;
                        // A noticeably narrower next line means this piece needs rounded bottom
                        // corners of its own.
                        drawBottomCorners = true;
                    } else if (width + 2 * restore < nextLineWidth) {
                        joinBottom = 2;
                    } else {
                        joinBottom = 3;
                    }
                }
                // Same coding as joinBottom, measured against the previous line; it stays 0 for
                // the first line, and code 1 gives this piece rounded top corners.
                int joinTop = 0;
                int previousLineWidth = 0;
                if (!drawTopCorners && a > 0) {
                    previousLineWidth = getSmoothLineWidth(a - 1) + restore;
                    if (previousLineWidth + 2 * restore < width) {
                        joinTop = 1;
                        drawTopCorners = true;
                    } else if (width + 2 * restore < previousLineWidth) {
                        joinTop = 2;
                    } else {
                        joinTop = 3;
                    }
                }

                int joinOther = 0;
                int nextLineX = 0;
                int otherWidth = 0;
                int joinTopOffest = 0;
                // joinTopOffest extends the side strips' bottom edge: 3dp for codes 1 and 2, 6dp
                // for code 3.
                if (joinBottom != 0) {
                    // For a narrower next line, two 3dp strips below this piece fill the shoulders
                    // on each side of it, stopping at the next line's edge or restore short of it.
                    if (joinBottom == 1) {
                        nextLineX = (getMeasuredWidth() - nextLineWidth) / 2;
                        joinTopOffest = AndroidUtilities.dp(3);
                        if (canJoinNextLine(nextLineWidth, width, a + 1, count, restore)) {
                            canvas.drawRect(x + cornerOffset, y + height, nextLineX - restore, y + height + AndroidUtilities.dp(3), backPaint);
                            canvas.drawRect(nextLineX + nextLineWidth + restore, y + height, x + width - cornerOffset, y + height + AndroidUtilities.dp(3), backPaint);
                        } else {
                            canvas.drawRect(x + cornerOffset, y + height, nextLineX, y + height + AndroidUtilities.dp(3), backPaint);
                            canvas.drawRect(nextLineX + nextLineWidth, y + height, x + width - cornerOffset, y + height + AndroidUtilities.dp(3), backPaint);
                        }
                    } else if (joinBottom == 2) {
                        joinTopOffest = AndroidUtilities.dp(3);
                        otherWidth = AndroidUtilities.dp(8);
                        int offset = AndroidUtilities.dp(11);
                        otherWidth = x - otherWidth;
                        joinOther = y + height - offset;
                        if (joinTop != 2 && joinTop != 3) {
                            otherWidth -= restore;
                        }
                        // Filler rectangles close the gap between each inner corner and this piece
                        // when the piece draws rounded corners.
                        if (drawTopCorners || drawBottomCorners) {
                            canvas.drawRect(otherWidth + side, joinOther + AndroidUtilities.dp(3), otherWidth + side + corner, joinOther + corner, backPaint);
                        }
                        Theme.cornerInner[2].setBounds(otherWidth, joinOther, otherWidth + side, joinOther + side);
                        Theme.cornerInner[2].draw(canvas);

                        otherWidth = x + width;
                        if (joinTop != 2 && joinTop != 3) {
                            otherWidth += restore;
                        }
                        if (drawTopCorners || drawBottomCorners) {
                            canvas.drawRect(otherWidth - corner, joinOther + AndroidUtilities.dp(3), otherWidth, joinOther + corner, backPaint);
                        }
                        Theme.cornerInner[3].setBounds(otherWidth, joinOther, otherWidth + side, joinOther + side);
                        Theme.cornerInner[3].draw(canvas);
                    } else {
                        joinTopOffest = AndroidUtilities.dp(6);
                    }
                }

                int joinTopOffest2 = 0;
                // Top-side mirror of the bottom joins: shoulder strips above a narrower previous
                // line, or cornerInner[0] and cornerInner[1] beside a wider one. joinTopOffest2
                // lifts the side strips' top edge.
                if (joinTop != 0) {
                    if (joinTop == 1) {
                        nextLineX = (getMeasuredWidth() - previousLineWidth) / 2;
                        joinTopOffest2 = AndroidUtilities.dp(3);
                        if (canJoinPrevLine(previousLineWidth, width, a - 1, count, restore)) {
                            canvas.drawRect(x + cornerOffset, y - joinTopOffest2, nextLineX - restore, y - joinTopOffest2 + AndroidUtilities.dp(3), backPaint);
                            canvas.drawRect(nextLineX + previousLineWidth + restore, y - joinTopOffest2, x + width - cornerOffset, y - joinTopOffest2 + AndroidUtilities.dp(3), backPaint);
                        } else {
                            canvas.drawRect(x + cornerOffset, y - joinTopOffest2, nextLineX, y - joinTopOffest2 + AndroidUtilities.dp(3), backPaint);
                            canvas.drawRect(nextLineX + previousLineWidth, y - joinTopOffest2, x + width - cornerOffset, y - joinTopOffest2 + AndroidUtilities.dp(3), backPaint);
                        }
                    } else if (joinTop == 2) {
                        joinTopOffest2 = AndroidUtilities.dp(3);
                        otherWidth = AndroidUtilities.dp(8);
                        int offset = AndroidUtilities.dp(6.2f);
                        otherWidth = x - otherWidth;
                        joinOther = y - joinTopOffest2 + offset;
                        if (joinBottom != 2 && joinBottom != 3) {
                            otherWidth -= restore;
                        }
                        if (drawTopCorners || drawBottomCorners) {
                            canvas.drawRect(otherWidth + side, y - joinTopOffest2 + AndroidUtilities.dp(3), otherWidth + side + corner, y - joinTopOffest2 + AndroidUtilities.dp(11), backPaint);
                        }
                        Theme.cornerInner[0].setBounds(otherWidth, joinOther, otherWidth + side, joinOther + side);
                        Theme.cornerInner[0].draw(canvas);

                        otherWidth = x + width;
                        if (joinBottom != 2 && joinBottom != 3) {
                            otherWidth += restore;
                        }
                        if (drawTopCorners || drawBottomCorners) {
                            canvas.drawRect(otherWidth - corner, y - joinTopOffest2 + AndroidUtilities.dp(3), otherWidth, y - joinTopOffest2 + AndroidUtilities.dp(11), backPaint);
                        }
                        Theme.cornerInner[1].setBounds(otherWidth, joinOther, otherWidth + side, joinOther + side);
                        Theme.cornerInner[1].draw(canvas);
                    } else {
                        joinTopOffest2 = AndroidUtilities.dp(6);
                    }
                }
                // With rounded corners, the center block is inset by cornerOffset on both sides,
                // leaving the edges to the side strips and outer corners; otherwise it spans the
                // full piece.
                if (drawTopCorners || drawBottomCorners) {
                    canvas.drawRect(x + cornerOffset, y, x + width - cornerOffset, y + height, backPaint);
                } else {
                    canvas.drawRect(x, y, x + width, y + height, backPaint);
                }
                // Side strips start at joinTopOffest2 above the piece and are corner wide, at
                // rectX on the left and rectWidth on the right.
                int additionHeight = y - joinTopOffest2;
                int rectX = x - restore;
                int rectHeight = height + joinTopOffest2;
                int rectWidth = x + width - cornerOffset;
                // The strip span depends on which corners this piece rounds, and it is not
                // shortened on the side facing a wider neighbour, where the inner corners already
                // shape the edge.
                if (drawTopCorners && !drawBottomCorners && joinBottom != 2) {
                    canvas.drawRect(rectX, additionHeight + corner, rectX + corner, additionHeight + rectHeight + joinTopOffest - AndroidUtilities.dp(6), backPaint);
                    canvas.drawRect(rectWidth, additionHeight + corner, rectWidth + corner, additionHeight + rectHeight + joinTopOffest - AndroidUtilities.dp(6), backPaint);
                } else if (drawBottomCorners && !drawTopCorners && joinTop != 2) {
                    canvas.drawRect(rectX, additionHeight + corner - AndroidUtilities.dp(5), rectX + corner, additionHeight + rectHeight + joinTopOffest - corner, backPaint);
                    canvas.drawRect(rectWidth, additionHeight + corner - AndroidUtilities.dp(5), rectWidth + corner, additionHeight + rectHeight + joinTopOffest - corner, backPaint);
                } else if (drawTopCorners || drawBottomCorners) {
                    canvas.drawRect(rectX, additionHeight + corner, rectX + corner, additionHeight + rectHeight + joinTopOffest - corner, backPaint);
                    canvas.drawRect(rectWidth, additionHeight + corner, rectWidth + corner, additionHeight + rectHeight + joinTopOffest - corner, backPaint);
                }

                // Outer corner drawables 0 and 1 round the top-left and top-right of the piece.
                if (drawTopCorners) {
                    Theme.cornerOuter[0].setBounds(rectX, additionHeight, rectX + corner, additionHeight + corner);
                    Theme.cornerOuter[0].draw(canvas);
                    Theme.cornerOuter[1].setBounds(rectWidth, additionHeight, rectWidth + corner, additionHeight + corner);
                    Theme.cornerOuter[1].draw(canvas);
                }
                // Outer corners 2 (right) and 3 (left) round the bottom, placed corner height
                // above the strips' lower end.
                if (drawBottomCorners) {
                    otherWidth = additionHeight + rectHeight + joinTopOffest - corner;
                    Theme.cornerOuter[2].setBounds(rectWidth, otherWidth, rectWidth + corner, otherWidth + corner);
                    Theme.cornerOuter[2].draw(canvas);
                    Theme.cornerOuter[3].setBounds(rectX, otherWidth, rectX + corner, otherWidth + corner);
                    Theme.cornerOuter[3].draw(canvas);
                }

                // Advancing by height, which already includes the first-line lift, keeps each
                // piece directly under the previous one.
                y += height;
                oldLineBottom = lineBottom;
            }

            // Text is drawn last, at the layout box origin, so it sits over the background.
            canvas.save();
            canvas.translate(textOffsetX, textY);
            textLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Left empty because the cell draws everything itself and places no child views.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    /**
     * Rebuilds the layout only when the width or message text changed, then sizes the cell to the
     * text height plus padding, and reserves room for the avatar on type 11.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With neither a message nor a text, the height comes from whatever textHeight the last
        // build left, 0 before any build.
        if (messageObject == null && currentText == null) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), textHeight + AndroidUtilities.dp(14));
            return;
        }
        // The width is at least 30dp, so buildLayout's maxWidth (width minus 30dp) cannot go
        // negative.
        int width = Math.max(AndroidUtilities.dp(30), MeasureSpec.getSize(widthMeasureSpec));
        if (width != lastMeasuredWidth || messageObject != null && messageObject.messageText != null && !messageObject.messageText.equals(lastText)) {
            CharSequence newText;
            // Messages with a self-destruct timer whose photo or document has expired show a
            // localized expired notice instead of their text.
            if (messageObject != null && messageObject.messageOwner != null && messageObject.messageOwner.media != null && messageObject.messageOwner.media.ttl_seconds != 0) {
                if (messageObject.messageOwner.media.photo instanceof TLRPC.TL_photoExpiredObsolete) {
                    newText = LocaleController.getString("AttachPhotoExpired", R.string.AttachPhotoExpired);
                } else if (messageObject.messageOwner.media.document instanceof TLRPC.TL_documentExpiredObsolete) {
                    newText = LocaleController.getString("AttachVideoExpired", R.string.AttachVideoExpired);
                } else {
                    newText = messageObject.messageText;
                }
            } else {
                if (messageObject == null) {
                    newText = currentText;
                } else {
                    newText = messageObject.messageText;
                }
            }
            // The cache is recorded before building, so the next pass with the same width and text
            // skips the rebuild.
            lastMeasuredWidth = width;
            if (messageObject != null) {
                lastText = messageObject.messageText;
            }
            buildLayout(newText, width);
            if (messageObject != null && messageObject.type == 11) {
                // The avatar goes 15dp below the top of the text block plus the text height, at
                // 64dp square.
                int offset = AndroidUtilities.dp(15) + textHeight;
                imageReceiver.setImageCoords(ActionBarLayout2.computeSize(64, width, 2), offset, AndroidUtilities.dp(64), AndroidUtilities.dp(64));
            }
        }
        // Padding is 14dp, or 84dp when an avatar follows. Example at density 1: textHeight 40 on
        // a type 11 message gives 124; a textHeight of 0 gives height 0.
        int height = textHeight;
        if (height > 0) {
            int offset = 14;
            if (messageObject != null && messageObject.type == 11) {
                offset += 70;
            }
            height += AndroidUtilities.dp(offset);
        }
        setMeasuredDimension(width, height);
    }
    /**
     * Rewrites messageObject.messageText for the chat action types handled below. In these strings
     * un1 stands for the actor and un2 for the target, replaced by linked names. Other action
     * types keep their text.
     */
    public void updateMessageText(MessageObject messageObject) {
        // Nothing happens, not even a layout request, unless the chat set through setChatId is
        // available for this account.
        if (ChatObject.isChatAvailable(currentAccount,chatId)) {
        TLRPC.User fromUser = MessagesController.getInstance(currentAccount).getUser(messageObject.messageOwner.from_id);
        // Copies the chat id onto the message before any text helper runs.
        messageObject.chatId=chatId;
        if (messageObject.messageOwner.action instanceof TLRPC.TL_messageActionChatEditPhoto) {
            if (messageObject.messageOwner.out) {
                messageObject.messageText = messageObject.replaceWithLink(LocaleController.getString("ActionChangedPhoto", R.string.ActionChangedPhoto),"un1",fromUser);
            } else {
                messageObject.messageText = messageObject.replaceWithLink(LocaleController.getString("ActionChangedPhoto", R.string.ActionChangedPhoto),"un1",fromUser);
            }
        } else if (messageObject.messageOwner.action instanceof TLRPC.TL_messageActionChatDeleteUser) {
            // A delete whose target equals the sender is a leave; otherwise it is a removal, where
            // un2 is replaced first with the removed user and then un1 with the actor.
            if (messageObject.messageOwner.action.user_id == messageObject.messageOwner.from_id) {
                if (messageObject.messageOwner.out) {
                    messageObject.messageText = LocaleController.getString("ActionYouLeftUser", R.string.ActionYouLeftUser);
                } else {
                    messageObject.messageText = messageObject.replaceWithUserLink(LocaleController.getString("ActionLeftUser", R.string.ActionLeftUser), "un1", fromUser,true);
                }
            } else {
                TLRPC.User whoUser = MessagesController.getInstance(currentAccount).getUser(messageObject.messageOwner.action.user_id);
                messageObject.messageText = messageObject.replaceWithUserLink(LocaleController.getString("ActionKickUser", R.string.ActionKickUser), "un2", whoUser,true);
                messageObject.messageText = messageObject.replaceWithUserLink(messageObject.messageText, "un1", fromUser, false);
            }
        } else if (messageObject.messageOwner.action instanceof TLRPC.TL_messageActionChatCreate) {
            if (messageObject.messageOwner.out) {
                messageObject.messageText = LocaleController.getString("ActionYouCreateGroup", R.string.ActionYouCreateGroup);
            } else {
                messageObject.messageText = messageObject.replaceWithLink( LocaleController.getString("ActionCreateGroup", R.string.ActionCreateGroup), "un1", fromUser);
                messageObject.messageText = TextUtils.concat(messageObject.messageText, String.format("\"%s\"",messageObject.messageOwner.action.title));

            }
        } else if (messageObject.messageOwner.action instanceof TLRPC.TL_messageActionChatAddUser) {
            // A single added user comes from user_id, or from a one-element users list; several
            // users fall through to the multi-user link below.
            int singleUserId = messageObject.messageOwner.action.user_id;
            if (singleUserId == 0 && messageObject.messageOwner.action.users.size() == 1) {
                singleUserId = messageObject.messageOwner.action.users.get(0);
            }
            if (singleUserId != 0) {
                TLRPC.User whoUser = MessagesController.getInstance(currentAccount).getUser(singleUserId);
                // A user adding themselves is a join, shown with the self wording when it is the
                // current user.
                if (singleUserId == messageObject.messageOwner.from_id) {
                    if (singleUserId == UserConfig.getInstance(currentAccount).getClientUserId()) {
                        messageObject.messageText = LocaleController.getString("ChannelMegaJoined", R.string.ChannelMegaJoined);
                    } else {
                        messageObject.messageText = messageObject.replaceWithUserLink(LocaleController.getString("ActionAddUserSelfMega", R.string.ActionAddUserSelfMega), "un1", fromUser,true);
                    }
                } else {
                    if (messageObject.messageOwner.out) {
                        messageObject.messageText = messageObject.replaceWithUserLink(LocaleController.getString("ActionAddUser", R.string.ActionAddUser), "un2", whoUser,true);
                        messageObject.messageText = messageObject.replaceWithUserLink(messageObject.messageText, "un1", fromUser, false);
                    } else if (singleUserId == UserConfig.getInstance(currentAccount).getClientUserId()) {
                        if (messageObject.messageOwner.to_id.channel_id != 0) {
                            messageObject.messageText = messageObject.replaceWithUserLink(LocaleController.getString("MegaAddedBy", R.string.MegaAddedBy), "un1", fromUser, false);
                        } else {
                            messageObject.messageText = messageObject.replaceWithUserLink( LocaleController.getString("ActionAddUserYou", R.string.ActionAddUserYou),  "un1", fromUser, false);

                        }
                    } else {
                        messageObject.messageText = messageObject.replaceWithUserLink(LocaleController.getString("ActionAddUser", R.string.ActionAddUser), "un2", whoUser,true);
                        messageObject.messageText = messageObject.replaceWithUserLink( messageObject.messageText, "un1", fromUser,false);

                    }
                }
            } else {
                // For several added users, replaceWithUsersLink fills un2 with all added users;
                // incoming messages also link the actor into un1.
                if (messageObject.messageOwner.out) {
                    messageObject.messageText = messageObject.replaceWithUsersLink( LocaleController.getString("ActionYouAddUser", R.string.ActionYouAddUser),"un2", messageObject.messageOwner.action.users, null,true);
                } else {
                    messageObject.messageText = messageObject.replaceWithUsersLink( LocaleController.getString("ActionAddUser", R.string.ActionAddUser), "un2", messageObject.messageOwner.action.users, null,true);
                    messageObject.messageText = messageObject.replaceWithLink( messageObject.messageText,"un1", fromUser);
                }
            }
        } else if (messageObject.messageOwner.action instanceof TLRPC.TL_messageActionChatDeletePhoto) {
            if (messageObject.messageOwner.out) {
                messageObject.messageText = LocaleController.getString("ActionYouRemovedPhoto", R.string.ActionYouRemovedPhoto);
            } else {
                messageObject.messageText = messageObject.replaceWithLink( LocaleController.getString("ActionRemovedPhoto", R.string.ActionRemovedPhoto), "un1", fromUser);
            }
        } else if (messageObject.messageOwner.action instanceof TLRPC.TL_messageActionChatEditTitle) {
            FileLog.d("changetitle ");
            if (messageObject.messageOwner.out) {
                // The title is substituted as plain text for un2; only un1 becomes a link.
                messageObject.messageText = LocaleController.getString("ActionYouChangedTitle", R.string.ActionYouChangedTitle).replace("un2",messageObject.messageOwner.action.title);
            } else {
                messageObject.messageText = messageObject.replaceWithLink( LocaleController.getString("ActionChangedTitle", R.string.ActionChangedTitle).replace("un2",messageObject.messageOwner.action.title), "un1", fromUser);
            }
            FileLog.d("changetitle " + messageObject.messageText);
        } else if (messageObject.messageOwner.action instanceof TLRPC.TL_messageActionPinMessage) {

              // Pinned-message text is built by the message itself, from the sender and the chat
              // object for chatId.
              if (ChatObject.isChatAvailable(currentAccount,chatId)){
                TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chatId);
                messageObject.updateActionText(fromUser, chat);
               }

        } else if (messageObject.messageOwner.action instanceof ApiTypes.UserPair){
            // A group transfer. The receiver's name is linked into un1 unless the receiver is the
            // current user, who gets the self wording; the owner is looked up but not used in the
            // text.
            ApiTypes.UserPair action = (ApiTypes.UserPair) messageObject.messageOwner.action;
            TLRPC.User owner = MessagesController.getInstance(currentAccount).getUser(action.owner);
            TLRPC.User receiver = MessagesController.getInstance(currentAccount).getUser(action.to_user);
            if (UserConfig.getInstance(currentAccount).getClientUserId()==action.to_user){
                messageObject.messageText = LocaleController.getString("ActionTransferGroupSelf", R.string.ActionTransferGroupSelf);
            }else {
                messageObject.messageText = LocaleController.getString("ActionTransferGroup", R.string.ActionTransferGroup);
                messageObject.messageText = messageObject.replaceWithUserLink( messageObject.messageText, "un1", receiver,true);
            }

        }
        // Requests a new layout so onMeasure sees the changed messageText.
        requestLayout();
        }

    }
    /**
     * Must run before setMessageObject or updateMessageText, since both the availability gate and
     * the pinned-message lookup read this id.
     */
    public void setChatId(int chat_id) {
        this.chatId = chat_id;
    }
    /**
     * Handles avatar taps first; when those do not consume the event, it hit-tests link spans in
     * the message text. Unconsumed events go to the base class.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a message there is no avatar or span to hit, so the base class handles
        // everything.
        if (messageObject == null) {
            return super.onTouchEvent(event);
        }
        boolean result = false;
        lastTouchX = event.getX();
        lastTouchY = event.getY();

        // ACTION_DOWN consumes the event only when a delegate exists and the touch is inside a
        // type 11 avatar, which also starts the long-press check.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (delegate != null) {
                if (messageObject.type == 11 && imageReceiver.isInsideImage(lastTouchX, lastTouchY)) {
                    pressed = true;
                    result = true;
                }
                if (result) {
                    startCheckLongPress();
                }
            }
        } else {
            // Any event other than a move cancels the pending long press.
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                cancelCheckLongPress();
            }
            if (pressed) {
                // Lifting inside a pressed avatar reports the click and plays the click sound;
                // CANCEL, or moving off the image, drops the press without reporting.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pressed = false;
                    if (delegate != null) {
                        delegate.didClickedImage(this);
                        playSoundEffect(SoundEffectConstants.CLICK);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    pressed = false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!imageReceiver.isInsideImage(lastTouchX, lastTouchY)) {
                        pressed = false;
                    }
                }
            }
        }
        // Links are checked on DOWN, and on UP only after a DOWN recorded a span.
        if (!result) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || pressedLink != null && event.getAction() == MotionEvent.ACTION_UP) {
                float x = event.getX();
                float y = event.getY();
                // The quick rejection uses the box around the widest line; x is then shifted by
                // textOffsetX into layout coordinates.
                if (x >= textX && y >= textY && x <= textX + textMaxWidth && y <= textY + textHeight) {
                    x -= textOffsetX;
                    int line = textLayout.getLineForVertical((int) (y - textY));
                    final int off = textLayout.getOffsetForHorizontal(line, x) ;

                    final float left = textLayout.getLineLeft(line);
                    // The touch must also fall within the chosen line's own extent, so taps in the
                    // empty margin beside a short line hit no span.
                    if (left <= x && left + textLayout.getLineWidth(line) >= x && messageObject.messageText instanceof Spannable) {
                        Spannable buffer = (Spannable) messageObject.messageText;
                        // Spans come from messageObject.messageText at the layout offset, so the
                        // link-producing setters must store a Spannable there.
                        URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
                        if (link.length == 0) {
                            pressedLink = null;
                        } else {
                            // DOWN only records the span; the action fires on UP over the same
                            // span, so sliding onto another link fires nothing.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                pressedLink = link[0];
                                result = true;
                            } else {
                                if (link[0] == pressedLink) {
                                    if (delegate != null) {
                                        String url = link[0].getURL();
                                        // URLs starting with "game" open the replied-to message.
                                        // Red packet and transfer actions go to the red packet
                                        // listener, and any other URL is parsed as a decimal user
                                        // id for the profile callback.
                                        if (url.startsWith("game")) {
                                            delegate.didPressedReplyMessage(this, messageObject.messageOwner.reply_to_msg_id);
                                        } else if (messageObject.messageOwner != null && messageObject.messageOwner.action instanceof ApiTypes.RedPacketReceivedSimple) {
                                            ApiTypes.RedPacketReceivedSimple action = (ApiTypes.RedPacketReceivedSimple) messageObject.messageOwner.action;
                                            redpacketDelegate.onRedpacketClick(action);
                                        }else if (messageObject.messageOwner != null && messageObject.messageOwner.action instanceof ApiTypes.RedPacketReceived) {
                                            ApiTypes.RedPacketReceived action = (ApiTypes.RedPacketReceived) messageObject.messageOwner.action;
                                            redpacketDelegate.onRedpacketReceiveClick(action);
                                        }else if (messageObject.messageOwner != null && messageObject.messageOwner.action instanceof ApiTypes.TransferFromPeer) {
                                            redpacketDelegate.onRedpacketRecordClick(messageObject.messageOwner);
                                        }else  {
                                            delegate.needOpenUserProfile(Integer.parseInt(url));
                                        }
                                    }
                                    result = true;
                                }
                            }
                        }
                    } else {
                        pressedLink = null;
                    }
                } else {
                    pressedLink = null;
                }
            }
        }

        // An unconsumed event still reaches BaseCell, which keeps its default touch handling.
        if (!result) {
            return super.onTouchEvent(event);
        }
        return result;
    }
}

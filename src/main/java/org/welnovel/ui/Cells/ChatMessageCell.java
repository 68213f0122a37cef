package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.MotionEvent;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.MessagesController;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.RadialProgress;

/**
 * One message of a chat: its text in a bubble, on the right for the account's own messages and on
 * the left for the peer's, with the time and, for own messages, whether it is being sent, sent,
 * read or failed; a photo or a sticker's picture shows above its text. A long press is told to the delegate. A voice message also shows its
 * voice-to-text state (VoiceToTextRenderer): the hint, the converting spinner, the converted text.
 * A message that was just added slides in (TranslateItemAnimator moves animationView.offset).
 */
public class ChatMessageCell extends BaseCell {

    public interface ChatMessageCellDelegate {
        default boolean canPerformActions() {
            return true;
        }

        default void didPressViaBot(ChatMessageCell cell, String username) {
        }

        default void didPressCancelSendButton(ChatMessageCell cell) {
        }

        default void needOpenWebView(String url, String title, String description, String originalUrl, int w, int h) {
        }

        default void didPressBotButton(ChatMessageCell cell, TLRPC.KeyboardButton button) {
        }

        default void didPressGameShare(ChatMessageCell cell, ApiTypes.GameShareMessage share) {
        }

        default void onUserSelected(boolean out, TLRPC.User user) {
        }

        default void didPressImage(ChatMessageCell cell, float x, float y) {
        }

        default void didPressOther(ChatMessageCell cell, float x, float y) {
        }

        default void didPressMessage(ChatMessageCell cell, TLRPC.Message2 message) {
        }

        default void didPressChannelAvatar(ChatMessageCell cell, TLRPC.Chat chat, int postId) {
        }

        default void didLongPress(ChatMessageCell cell, float x, float y) {
        }

        default void didPressUrl(MessageObject messageObject, CharacterStyle url, boolean longPress) {
        }

        default boolean isChatAdminCell(int uid) {
            return false;
        }

        default boolean needPlayMessage(MessageObject messageObject) {
            return false;
        }

        default void didPressInstantButton(ChatMessageCell cell, int type) {
        }

        default void didPressReplyMessage(ChatMessageCell cell, int id) {
        }

        default void didPressUserAvatar(ChatMessageCell cell, TLRPC.User user) {
        }

        default void videoTimerReached() {
        }

        default void didPressLink(int pressedLink) {
        }

        default void didPressShare(ChatMessageCell cell) {
        }
    }

    /** Told when the user taps a voice message's voice-to-text hint. */
    public interface VoiceToTextListener {
        void onVoiceToTextRequested(MessageObject messageObject);
    }

    /** The horizontal slide of a message being added or removed (offset: the bubble's left edge while it runs). */
    public static class TranslateState {
        public int offset = -1;
        public boolean outgoing;
        public boolean animating;

        public void reset() {
            offset = -1;
            animating = false;
        }
    }

    private static TextPaint timePaint;
    private static Paint inBubblePaint;
    private static Paint outBubblePaint;
    private static Paint selectedPaint;

    /** A group chat: the sender's name is shown above the peer's messages. */
    public boolean isChat;
    public int currentAccount;
    /** The group the chat is with (0: a private chat). */
    public int currentChatId;
    /** The sender of the message shown. */
    public TLRPC.User currentUser;
    /** Drawn joined to the message above (no gap): never, each message has its own bubble. */
    public boolean pinnedTop;
    /** The sender's avatar beside the bubble: not drawn, the name is. */
    public boolean isAvatarVisible;
    public boolean hasAvatarOffset;
    public final ImageReceiver replyImage;
    public final TranslateState animationView = new TranslateState();
    public VoiceToTextListener voiceToTextListener;

    /** The bubble's place and the content's width (voice messages' width comes from the renderer). */
    public int backgroundLeft;
    public int backgroundTop;
    public int backgroundWidth;
    public int contentWidth;
    public int cellHeight;
    public int leftX;
    public int textStartY;
    public int checkboxY;
    /** A voice message's caption and where it and the parts below it sit. */
    public StaticLayout captionLayout;
    public int captionOffsetY;
    public int captionExtraY;
    public boolean hasCaption;
    public boolean hasNewLayout;
    public int layoutFlag;
    public int layoutMode;
    public int layoutParam;
    /** A voice message's play bar, its progress and the sending mark (cleared while it shows text). */
    public final Drawable progressBackground;
    public final RadialProgress radialProgress;
    public Drawable pendingDrawable;

    private final VoiceToTextRenderer voiceRenderer;
    private boolean checked;
    private boolean highlighted;
    private boolean longPressed;
    private boolean fullyDraw;
    private MessageObject currentMessageObject;
    private ChatMessageCellDelegate delegate;
    private StaticLayout textLayout;
    private StaticLayout nameLayout;
    private String timeText;
    private float lastTouchX;
    private float lastTouchY;
    private final RectF rect = new RectF();
    /** The photo of a photo message (the file being sent, else the server's largest size), or a sticker's picture, and its shown size. */
    private final org.welnovel.messenger.ImageReceiver photoImage = new org.welnovel.messenger.ImageReceiver(this);
    private int photoWidth;
    private int photoHeight;

    public ChatMessageCell(Context context) {
        super(context);
        if (timePaint == null) {
            timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            timePaint.setTextSize(AndroidUtilities.dp(12));
            timePaint.setColor(0xff8a8a8a);
            inBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            outBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            selectedPaint = new Paint();
            selectedPaint.setColor(0x2a3a8cd0);
        }
        // the bubbles take the theme in use, which may have changed since the paints were made
        inBubblePaint.setColor(Theme.getColor("chat_inBubble"));
        outBubblePaint.setColor(Theme.getColor("chat_outBubble"));
        replyImage = new ImageReceiver(this);
        progressBackground = Theme.createRoundRectDrawable(AndroidUtilities.dp(2), 0xffb0c4d8);
        radialProgress = new RadialProgress(this);
        voiceRenderer = new VoiceToTextRenderer(context, this);
        // A loaded photo shows at once, without fading in.
        photoImage.setCrossfadeAlpha((byte) 0);
    }

    public void setDelegate(ChatMessageCellDelegate delegate) {
        this.delegate = delegate;
    }

    public void setFullyDraw(boolean draw) {
        fullyDraw = draw;
    }

    /** Marks the message picked in the chat's selection. */
    public void setChecked(boolean value) {
        if (checked != value) {
            checked = value;
            invalidate();
        }
    }

    /** Marks the message a search landed on. */
    public void setHighlighted(boolean value) {
        if (highlighted != value) {
            highlighted = value;
            invalidate();
        }
    }

    public MessageObject getMessageObject() {
        return currentMessageObject;
    }

    public void setMessageObject(MessageObject messageObject) {
        currentMessageObject = messageObject;
        currentAccount = messageObject.currentAccount;
        currentUser = MessagesController.getInstance(currentAccount).getUser(messageObject.messageOwner.from_id);
        setContentDescription(messageObject.messageText);
        photoWidth = photoHeight = 0;
        if (messageObject != null && messageObject.type == MessageObject.TYPE_PHOTO) {
            TLRPC.PhotoSize size = org.welnovel.messenger.FileLoader.getClosestPhotoSizeWithSize(messageObject.photoThumbs, 800);
            String path = messageObject.messageOwner.attachPath;
            boolean local = path != null && new java.io.File(path).exists();
            if (local || size != null && size.location != null) {
                photoWidth = AndroidUtilities.dp(200);
                photoHeight = size != null && size.w > 0 && size.h > 0 ? Math.min(AndroidUtilities.dp(260), photoWidth * size.h / size.w) : AndroidUtilities.dp(150);
                photoImage.setImage(local ? null : size.location, local ? path : null, null, Theme.defaultImagePlaceholder, null, null, local ? 0 : size.size, null, 0);
            }
        } else if (messageObject != null && messageObject.isSticker() && messageObject.getDocument().thumb != null) {
            photoWidth = photoHeight = AndroidUtilities.dp(128);
            photoImage.setImage(messageObject.getDocument().thumb.location, null, null, null, null, null, 0, "webp", 0);
        }
        requestLayout();
        invalidate();
    }

    /** Lays the message out again (its voice text changed); flag, mode and param are kept for the next layout. */
    public void setMessageLayout(MessageObject messageObject, int flag, int mode, int param) {
        layoutFlag = flag;
        layoutMode = mode;
        layoutParam = param;
        setMessageObject(messageObject);
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /** Where the bubble starts when no slide runs. */
    public int getDefaultOffset() {
        return backgroundLeft;
    }

    /** How far a slide moved the bubble from its place. */
    public int getBubbleOffset() {
        return animationView.offset >= 0 ? animationView.offset - getDefaultOffset() : 0;
    }

    /** The width a message's content may take. */
    public int getAvailableWidth() {
        return Math.max(AndroidUtilities.dp(60), (int) (getMeasuredWidth() * 0.75f) - AndroidUtilities.dp(24));
    }

    public int getThemedColor(String key) {
        return Theme.getColor(key);
    }

    /** A voice message's width and text after the renderer measured it. */
    public void updateContentWidth(int width, MessageObject messageObject) {
        contentWidth = width;
        backgroundWidth = width;
    }

    /** Lays out a voice message's caption (its text, when it has one). */
    public void updateTextLayout(MessageObject messageObject) {
        CharSequence caption = messageObject.caption;
        hasCaption = caption != null && caption.length() > 0;
        captionLayout = hasCaption ? new StaticLayout(caption, Theme.chat_msgTextPaint, Math.max(contentWidth - AndroidUtilities.dp(24), 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false) : null;
        captionOffsetY = captionLayout != null ? captionLayout.getHeight() : 0;
        captionExtraY = 0;
    }

    /** Places a drawable of the voice-to-text parts. */
    public void setConvertDrawable(Drawable drawable, int x, int y, int width, int height) {
        if (drawable != null) {
            drawable.setBounds(x, y, x + width, y + height);
        }
    }

    /** Shows the converting spinner at once, before the answer comes. */
    public void startConvertAnimation() {
        voiceRenderer.setAnimating(true);
        invalidate();
    }

    private boolean isVoiceWithText() {
        return currentMessageObject != null && currentMessageObject.type == MessageObject.TYPE_VOICE;
    }

    private String stateText() {
        MessageObject message = currentMessageObject;
        if (!message.isOut()) {
            return "";
        }
        if (message.isSendError()) {
            return " !";
        }
        if (message.isSending()) {
            return " \u23F1";
        }
        return message.isUnread() ? " \u2713" : " \u2713\u2713";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (currentMessageObject == null) {
            setMeasuredDimension(width, 0);
            return;
        }
        setMeasuredDimension(width, 0);
        Theme.reloadChatResources();
        TextPaint textPaint = Theme.chat_msgTextPaint;
        int maxWidth = getAvailableWidth();
        CharSequence text = currentMessageObject.messageText != null ? currentMessageObject.messageText : "";
        timeText = LocaleController.getInstance().formatterDay.format((long) currentMessageObject.messageOwner.date * 1000) + stateText();
        nameLayout = null;
        if (isChat && !currentMessageObject.isOut() && currentUser != null) {
            nameLayout = new StaticLayout(org.welnovel.messenger.ContactsController.getUserName(currentUser), timePaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        }
        boolean out = currentMessageObject.isOut();
        backgroundTop = AndroidUtilities.dp(4);
        if (isVoiceWithText()) {
            if (currentMessageObject.messageOwner.convert_state == 2 && currentMessageObject.textLayout == null) {
                currentMessageObject.setConvertedText(currentMessageObject.messageOwner.converted_string);
            }
            voiceRenderer.updateLayout(currentMessageObject);
            textLayout = new StaticLayout(text + "  " + LocaleController.getInstance().formatDuration(currentMessageObject.getDuration()), textPaint, Math.max(contentWidth - AndroidUtilities.dp(24), 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            // in a group the renderer keeps an avatar's 48dp left of an incoming voice bubble, and the sender's name pushes the bar down
            backgroundLeft = out ? width - contentWidth - AndroidUtilities.dp(8) : AndroidUtilities.dp(isChat ? 56 : 8);
            captionExtraY = nameLayout != null ? nameLayout.getHeight() : 0;
            leftX = backgroundLeft;
            textStartY = backgroundTop + AndroidUtilities.dp(6);
            checkboxY = backgroundTop;
            int height = Math.max(cellHeight, textLayout.getHeight() + AndroidUtilities.dp(36)) + (nameLayout != null ? nameLayout.getHeight() : 0);
            cellHeight = height;
            setMeasuredDimension(width, height);
            hasNewLayout = false;
            return;
        }
        textLayout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        int textWidth = 0;
        for (int a = 0; a < textLayout.getLineCount(); a++) {
            textWidth = Math.max(textWidth, (int) Math.ceil(textLayout.getLineWidth(a)));
        }
        if (nameLayout != null) {
            textWidth = Math.max(textWidth, (int) Math.ceil(nameLayout.getLineWidth(0)));
        }
        textWidth = Math.max(textWidth, (int) Math.ceil(timePaint.measureText(timeText)));
        if (photoWidth != 0) {
            textWidth = Math.max(textWidth, photoWidth);
        }
        contentWidth = textWidth;
        backgroundWidth = textWidth + AndroidUtilities.dp(24);
        backgroundLeft = out ? width - backgroundWidth - AndroidUtilities.dp(8) : AndroidUtilities.dp(8);
        leftX = backgroundLeft;
        textStartY = backgroundTop + AndroidUtilities.dp(6);
        checkboxY = backgroundTop;
        cellHeight = textLayout.getHeight() + AndroidUtilities.dp(36) + (nameLayout != null ? nameLayout.getHeight() : 0) + photoHeight;
        setMeasuredDimension(width, cellHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentMessageObject == null || textLayout == null) {
            return;
        }
        if (checked || highlighted) {
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), selectedPaint);
        }
        boolean out = currentMessageObject.isOut();
        float left = animationView.offset >= 0 ? animationView.offset : backgroundLeft;
        boolean voice = isVoiceWithText();
        if (!voice || currentMessageObject.messageOwner.convert_state == 0) {
            rect.set(left, backgroundTop, left + backgroundWidth, getMeasuredHeight() - AndroidUtilities.dp(4));
            canvas.drawRoundRect(rect, AndroidUtilities.dp(8), AndroidUtilities.dp(8), out ? outBubblePaint : inBubblePaint);
        }
        if (voice) {
            voiceRenderer.drawConvertButton(canvas);
        }
        float y = AndroidUtilities.dp(10);
        canvas.save();
        canvas.translate(left + AndroidUtilities.dp(12), y);
        if (nameLayout != null) {
            nameLayout.draw(canvas);
            canvas.translate(0, nameLayout.getHeight());
            y += nameLayout.getHeight();
        }
        if (photoWidth != 0) {
            photoImage.setImageCoords(0, 0, photoWidth, photoHeight);
            photoImage.draw(canvas);
            canvas.translate(0, photoHeight);
            y += photoHeight;
        }
        textLayout.draw(canvas);
        canvas.restore();
        if (voice) {
            progressBackground.setBounds(0, 0, Math.max(contentWidth - AndroidUtilities.dp(24), 0), AndroidUtilities.dp(3));
            voiceRenderer.draw(canvas);
            return;
        }
        y += textLayout.getHeight() + AndroidUtilities.dp(14);
        canvas.drawText(timeText, left + backgroundWidth - AndroidUtilities.dp(12) - timePaint.measureText(timeText), y, timePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (delegate == null || !delegate.canPerformActions()) {
            return super.onTouchEvent(event);
        }
        if (isVoiceWithText() && voiceRenderer.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                longPressed = false;
                startCheckLongPress();
                return true;
            case MotionEvent.ACTION_UP:
                cancelCheckLongPress();
                // the finger lifted after a long press is not a tap as well
                if (!longPressed && photoWidth != 0 && currentMessageObject.type == MessageObject.TYPE_PHOTO) {
                    delegate.didPressImage(this, event.getX(), event.getY());
                } else if (!longPressed) {
                    delegate.didPressOther(this, event.getX(), event.getY());
                }
                longPressed = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelCheckLongPress();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        photoImage.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        photoImage.onDetachedFromWindow();
    }

    @Override
    protected void onLongPress() {
        longPressed = true;
        if (delegate != null) {
            delegate.didLongPress(this, lastTouchX, lastTouchY);
        }
    }
}

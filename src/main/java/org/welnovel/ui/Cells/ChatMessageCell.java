package org.welnovel.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.MotionEvent;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.tgnet.ApiTypes;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.Theme;

/**
 * One message of a chat: its text in a bubble, on the right for the account's own messages and on
 * the left for the peer's, with the time and, for own messages, whether it is being sent, sent,
 * read or failed; a photo shows above its text. A long press is told to the delegate.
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

    private static TextPaint textPaint;
    private static TextPaint timePaint;
    private static Paint inBubblePaint;
    private static Paint outBubblePaint;

    /** A group chat: the sender's name is shown above the peer's messages. */
    public boolean isChat;
    private boolean fullyDraw;
    private MessageObject currentMessageObject;
    private ChatMessageCellDelegate delegate;
    private StaticLayout textLayout;
    private StaticLayout nameLayout;
    private String timeText;
    private int bubbleWidth;
    private float lastTouchX;
    private float lastTouchY;
    private final RectF rect = new RectF();
    /** The photo of a photo message (the file being sent, else the server's largest size) and its shown size. */
    private final org.welnovel.messenger.ImageReceiver photoImage = new org.welnovel.messenger.ImageReceiver(this);
    private int photoWidth;
    private int photoHeight;

    public ChatMessageCell(Context context) {
        super(context);
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(AndroidUtilities.dp(16));
            textPaint.setColor(0xff000000);
            timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            timePaint.setTextSize(AndroidUtilities.dp(12));
            timePaint.setColor(0xff8a8a8a);
            inBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            inBubblePaint.setColor(0xffffffff);
            outBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            outBubblePaint.setColor(0xffdcf8c6);
        }
        // A loaded photo shows at once, without fading in.
        photoImage.setCrossfadeAlpha((byte) 0);
    }

    public void setDelegate(ChatMessageCellDelegate delegate) {
        this.delegate = delegate;
    }

    public void setFullyDraw(boolean draw) {
        fullyDraw = draw;
    }

    public MessageObject getMessageObject() {
        return currentMessageObject;
    }

    public void setMessageObject(MessageObject messageObject) {
        currentMessageObject = messageObject;
        textLayout = null;
        setContentDescription(messageObject != null ? messageObject.messageText : null);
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
        }
        requestLayout();
        invalidate();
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
        int maxWidth = Math.max(AndroidUtilities.dp(60), (int) (width * 0.75f) - AndroidUtilities.dp(24));
        CharSequence text = currentMessageObject.messageText != null ? currentMessageObject.messageText : "";
        textLayout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        timeText = LocaleController.getInstance().formatterDay.format((long) currentMessageObject.messageOwner.date * 1000) + stateText();
        nameLayout = null;
        if (isChat && !currentMessageObject.isOut()) {
            TLRPC.User user = org.welnovel.messenger.MessagesController.getInstance(currentMessageObject.currentAccount).getUser(currentMessageObject.messageOwner.from_id);
            if (user != null) {
                nameLayout = new StaticLayout(org.welnovel.messenger.ContactsController.getUserName(user), timePaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            }
        }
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
        bubbleWidth = textWidth + AndroidUtilities.dp(24);
        int height = textLayout.getHeight() + AndroidUtilities.dp(36) + (nameLayout != null ? nameLayout.getHeight() : 0) + photoHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentMessageObject == null || textLayout == null) {
            return;
        }
        boolean out = currentMessageObject.isOut();
        float left = out ? getMeasuredWidth() - bubbleWidth - AndroidUtilities.dp(8) : AndroidUtilities.dp(8);
        rect.set(left, AndroidUtilities.dp(4), left + bubbleWidth, getMeasuredHeight() - AndroidUtilities.dp(4));
        canvas.drawRoundRect(rect, AndroidUtilities.dp(8), AndroidUtilities.dp(8), out ? outBubblePaint : inBubblePaint);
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
        y += textLayout.getHeight() + AndroidUtilities.dp(14);
        canvas.drawText(timeText, left + bubbleWidth - AndroidUtilities.dp(12) - timePaint.measureText(timeText), y, timePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (delegate == null || !delegate.canPerformActions()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                startCheckLongPress();
                return true;
            case MotionEvent.ACTION_UP:
                cancelCheckLongPress();
                delegate.didPressOther(this, event.getX(), event.getY());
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
        if (delegate != null) {
            delegate.didLongPress(this, lastTouchX, lastTouchY);
        }
    }
}

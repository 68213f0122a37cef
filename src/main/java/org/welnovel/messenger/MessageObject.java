package org.welnovel.messenger;

import android.text.StaticLayout;
import android.text.TextUtils;

import java.util.AbstractMap;
import java.util.ArrayList;

import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;

/**
 * One message as the screens show it: the wire message (messageOwner), the text to show for it
 * and its kind (type).
 */
public class MessageObject {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_GEO = 4;
    public static final int TYPE_ROUND_VIDEO = 5;
    public static final int TYPE_GIF = 8;
    public static final int TYPE_FILE = 9;
    public static final int TYPE_ACTION = 10;
    public static final int TYPE_STICKER = 13;
    public static final int TYPE_MUSIC = 14;
    public static final int TYPE_CONTACT = 12;

    public final int currentAccount;
    public TLRPC.Message2 messageOwner;
    public CharSequence messageText;
    public CharSequence caption;
    public int type = TYPE_TEXT;
    public ArrayList<TLRPC.PhotoSize> photoThumbs;
    /** The sizes of a link preview's photo, for messages whose media is a web page. */
    public ArrayList<TLRPC.PhotoSize> photoThumbs2;
    /** How far this audio message has played, 0 to 1, while it is the one playing. */
    public float audioProgress;

    public MessageObject(int accountNum, TLRPC.Message2 message, boolean generateLayout) {
        this(accountNum, message, null, null, generateLayout);
    }

    public MessageObject(int accountNum, TLRPC.Message2 message, AbstractMap<Integer, TLRPC.User> users, boolean generateLayout) {
        this(accountNum, message, users, null, generateLayout);
    }

    public MessageObject(int accountNum, TLRPC.Message2 message, AbstractMap<Integer, TLRPC.User> users, AbstractMap<Integer, TLRPC.Chat> chats, boolean generateLayout) {
        currentAccount = accountNum;
        messageOwner = message;
        updateType();
        contentType = type == TYPE_ACTION ? 1 : 0;
        updateMessageText(users);
        if (message.media != null && message.media.photo instanceof TLRPC.PhotoFull) {
            photoThumbs = new ArrayList<>(((TLRPC.PhotoFull) message.media.photo).sizes);
        } else if (message.media != null && message.media.document != null && message.media.document.thumb != null) {
            photoThumbs = new ArrayList<>();
            photoThumbs.add(message.media.document.thumb);
        }
        if (message.media != null && message.media.webpage != null && message.media.webpage.photo instanceof TLRPC.PhotoFull) {
            photoThumbs2 = new ArrayList<>(((TLRPC.PhotoFull) message.media.webpage.photo).sizes);
        }
    }

    private void updateType() {
        TLRPC.Message2 message = messageOwner;
        if (message.action != null && !(message.action instanceof TLRPC.ActionEmpty)) {
            type = TYPE_ACTION;
        } else if (message.media == null || isMediaEmpty(message)) {
            type = TYPE_TEXT;
        } else if (message.media instanceof TLRPC.TL_messageMediaContact) {
            type = TYPE_CONTACT;
        } else if (message.media.photo != null) {
            type = TYPE_PHOTO;
        } else if (message.media.geo != null) {
            type = TYPE_GEO;
        } else if (message.media.document != null) {
            if (isRoundVideoMessage(message)) {
                type = TYPE_ROUND_VIDEO;
            } else if (isVideoMessage(message)) {
                type = TYPE_VIDEO;
            } else if (isVoiceMessage(message)) {
                type = TYPE_VOICE;
            } else if (isGifMessage(message)) {
                type = TYPE_GIF;
            } else if (isStickerDocument(message.media.document) || isAnimatedStickerDocument(message.media.document)) {
                type = TYPE_STICKER;
            } else if (isMusicMessage(message)) {
                type = TYPE_MUSIC;
            } else {
                type = TYPE_FILE;
            }
        } else {
            type = TYPE_TEXT;
        }
    }

    private void updateMessageText(AbstractMap<Integer, TLRPC.User> users) {
        TLRPC.Message2 message = messageOwner;
        if (type == TYPE_ACTION) {
            TLRPC.User from = users != null ? users.get(message.from_id) : null;
            if (from == null) {
                from = MessagesController.getInstance(currentAccount).getUser(message.from_id);
            }
            String name = from != null ? getUserName(from) : "";
            if (message.action instanceof TLRPC.ActionChatAddUser) {
                TLRPC.User added = users != null ? users.get(message.action.user_id) : null;
                if (added == null) {
                    added = MessagesController.getInstance(currentAccount).getUser(message.action.user_id);
                }
                messageText = LocaleController.getString("ActionAddUser", R.string.ActionAddUser)
                        .replace("un1", name).replace("un2", added != null ? getUserName(added) : "");
            } else if (message.action instanceof TLRPC.ActionHistoryClear) {
                messageText = LocaleController.getString("HistoryCleared", R.string.HistoryCleared);
            } else if (message.action instanceof TLRPC.ActionPhoneCallDiscarded) {
                // An ended call, in the call log's words: reason 1 (or 6) is one the callee never answered.
                int reason = message.action.discardReason;
                if (message.out) {
                    messageText = reason == 1 ? LocaleController.getString("CanceledCall", R.string.CanceledCall)
                            : LocaleController.getString("OutGoingCall", R.string.OutGoingCall);
                } else {
                    messageText = reason == 1 || reason == 6 ? LocaleController.getString("MissedCall", R.string.MissedCall)
                            : LocaleController.getString("InComingCall", R.string.InComingCall);
                }
            } else {
                messageText = message.message != null ? message.message : "";
            }
            return;
        }
        if (!isMediaEmpty(message) && message.media != null) {
            if (!TextUtils.isEmpty(message.message)) {
                caption = message.message;
            }
            if (type == TYPE_PHOTO) {
                messageText = LocaleController.getString("AttachPhoto", R.string.AttachPhoto);
            } else if (type == TYPE_VIDEO || type == TYPE_ROUND_VIDEO) {
                messageText = LocaleController.getString("AttachVideo", R.string.AttachVideo);
            } else if (type == TYPE_VOICE) {
                messageText = LocaleController.getString("AttachAudio", R.string.AttachAudio);
            } else if (type == TYPE_GIF) {
                messageText = LocaleController.getString("AttachGif", R.string.AttachGif);
            } else if (type == TYPE_STICKER) {
                String emoji = getStickerEmoji(message.media.document);
                messageText = emoji != null ? emoji + " " + LocaleController.getString("AttachSticker", R.string.AttachSticker) : LocaleController.getString("AttachSticker", R.string.AttachSticker);
            } else if (type == TYPE_GEO) {
                messageText = LocaleController.getString("AttachLocation", R.string.AttachLocation);
                // A place says which: its name, with its address under it.
                if (!TextUtils.isEmpty(message.media.title)) {
                    messageText = messageText + ": " + message.media.title
                            + (TextUtils.isEmpty(message.media.address) ? "" : "\n" + message.media.address);
                }
            } else if (type == TYPE_MUSIC) {
                messageText = getMusicTitle();
            } else if (type == TYPE_CONTACT) {
                // No cell draws a card: the text says whose it is, with the phone it carries.
                TLRPC.TL_messageMediaContact contact = (TLRPC.TL_messageMediaContact) message.media;
                String name = ((contact.first_name != null ? contact.first_name : "") + " " + (contact.last_name != null ? contact.last_name : "")).trim();
                messageText = LocaleController.getString("AttachContact", R.string.AttachContact) + ": " + name
                        + (TextUtils.isEmpty(contact.phone_number) ? "" : "\n" + contact.phone_number);
            } else if (type == TYPE_FILE) {
                String name = FileLoader.getDocumentFileName(message.media.document);
                messageText = !TextUtils.isEmpty(name) ? name : LocaleController.getString("AttachDocument", R.string.AttachDocument);
            } else {
                messageText = message.message;
            }
        } else {
            messageText = message.message != null ? message.message : "";
        }
    }

    static String getUserName(TLRPC.User user) {
        String first = user.first_name != null ? user.first_name : "";
        String last = user.last_name != null ? user.last_name : "";
        return (first + " " + last).trim();
    }

    public int getId() {
        return messageOwner.id;
    }

    public long getDialogId() {
        if (messageOwner.dialog_id == 0 && messageOwner.to_id != null) {
            if (messageOwner.to_id.chat_id != 0) {
                messageOwner.dialog_id = -messageOwner.to_id.chat_id;
            } else if (messageOwner.to_id.channel_id != 0) {
                messageOwner.dialog_id = -messageOwner.to_id.channel_id;
            } else if (isOut()) {
                messageOwner.dialog_id = messageOwner.to_id.user_id;
            } else {
                messageOwner.dialog_id = messageOwner.from_id;
            }
        }
        return messageOwner.dialog_id;
    }

    public int getChatId() {
        if (messageOwner.to_id == null) {
            return 0;
        }
        return messageOwner.to_id.chat_id != 0 ? messageOwner.to_id.chat_id : messageOwner.to_id.channel_id;
    }

    public long getGroupId() {
        return messageOwner.grouped_id;
    }

    public boolean isOut() {
        return messageOwner.out;
    }

    /**
     * Whether the user may delete this message for everyone in the chat (null for a private
     * chat): a message (not a service notice) the user sent.
     */
    public boolean canBeSelected(TLRPC.Chat chat) {
        return messageOwner != null && messageOwner.action == null && isOut();
    }

    public boolean isOutOwner() {
        return messageOwner.out && messageOwner.from_id > 0;
    }

    public boolean isFromUser() {
        return messageOwner.from_id > 0;
    }

    public boolean isUnread() {
        return messageOwner.unread;
    }

    public boolean isSending() {
        return messageOwner.send_state == 1 && messageOwner.id < 0;
    }

    public boolean isSendError() {
        return messageOwner.send_state == 2 && messageOwner.id < 0;
    }

    public boolean isSent() {
        return messageOwner.send_state == 0 || messageOwner.id > 0;
    }

    public boolean isPhoto() {
        return type == TYPE_PHOTO;
    }

    public boolean isVideo() {
        return isVideoMessage(messageOwner);
    }

    public boolean isGif() {
        return isGifMessage(messageOwner);
    }

    public boolean isVoice() {
        return isVoiceMessage(messageOwner);
    }

    public boolean isMusic() {
        return isMusicMessage(messageOwner);
    }

    public boolean isSticker() {
        return type == TYPE_STICKER;
    }

    public boolean isMediaEmpty() {
        return isMediaEmpty(messageOwner);
    }

    public boolean isRichUrl() {
        return messageOwner.media instanceof org.welnovel.tgnet.TlTypes.RichUrlWrapper;
    }

    public boolean hasDocument() {
        return getDocument() != null;
    }

    /** A document (not a sticker) that carries a thumbnail. */
    public boolean isDocumentWithThumb() {
        TLRPC.Document document = getDocument();
        return document != null && document.thumb != null && !isSticker();
    }

    /** The wire carries no restriction reason for a message, so none is restricted. */
    public boolean isRestricted() {
        return false;
    }

    /** The text with param replaced by the user's name, in bold. */
    public CharSequence replaceWithLink(CharSequence source, String param, TLRPC.User user) {
        return replaceWithUserLink(source, param, user, true);
    }

    /** The text with param replaced by the user's name, in bold when asked. */
    public CharSequence replaceWithUserLink(CharSequence source, String param, TLRPC.User user, boolean bold) {
        return replaceWithName(source, param, user != null ? getUserName(user) : "", bold);
    }

    /** The text with param replaced by the users' names, comma-separated; users looked up in the map first. */
    public CharSequence replaceWithUsersLink(CharSequence source, String param, ArrayList<Integer> uids, AbstractMap<Integer, TLRPC.User> users, boolean bold) {
        StringBuilder names = new StringBuilder();
        for (int a = 0; uids != null && a < uids.size(); a++) {
            TLRPC.User user = users != null ? users.get(uids.get(a)) : null;
            if (user == null) {
                user = MessagesController.getInstance(currentAccount).getUser(uids.get(a));
            }
            if (user != null) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(getUserName(user));
            }
        }
        return replaceWithName(source, param, names.toString(), bold);
    }

    private static CharSequence replaceWithName(CharSequence source, String param, String name, boolean bold) {
        int start = TextUtils.indexOf(source, param);
        if (start < 0) {
            return source;
        }
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(source);
        builder.replace(start, start + param.length(), name);
        if (bold && name.length() > 0) {
            builder.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, start + name.length(),
                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** A chat event's text as sent, un1 naming the acting user and un2 the chat. */
    public void updateActionText(TLRPC.User fromUser, TLRPC.Chat chat) {
        CharSequence text = messageOwner.message != null ? messageOwner.message : "";
        text = replaceWithLink(text, "un1", fromUser);
        messageText = replaceWithName(text, "un2", chat != null && chat.title != null ? chat.title : "", false);
    }

    public TLRPC.Document getDocument() {
        return messageOwner.media != null ? messageOwner.media.document : null;
    }

    public String getMusicTitle() {
        TLRPC.Document document = getDocument();
        if (document != null) {
            for (int a = 0; a < document.attributes.size(); a++) {
                TLRPC.DocumentAttribute attribute = document.attributes.get(a);
                if (attribute instanceof TLRPC.TL_documentAttributeAudio && !TextUtils.isEmpty(attribute.title)) {
                    return attribute.title;
                }
            }
            String name = FileLoader.getDocumentFileName(document);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return LocaleController.getString("AudioUnknownTitle", R.string.AudioUnknownTitle);
    }

    public String getMusicAuthor() {
        TLRPC.Document document = getDocument();
        if (document != null) {
            for (int a = 0; a < document.attributes.size(); a++) {
                TLRPC.DocumentAttribute attribute = document.attributes.get(a);
                if (attribute instanceof TLRPC.TL_documentAttributeAudio && !TextUtils.isEmpty(attribute.performer)) {
                    return attribute.performer;
                }
            }
        }
        return LocaleController.getString("AudioUnknownArtist", R.string.AudioUnknownArtist);
    }

    /** The attached document's MIME type, or null without one. */
    public String getMimeType() {
        TLRPC.Document document = getDocument();
        return document != null ? document.mime_type : null;
    }

    /** Media that destroys itself after a time (secret media), which shared media lists leave out. */
    public boolean isSecretMedia() {
        return messageOwner.media != null && messageOwner.media.ttl_seconds != 0;
    }

    /** The attached document's file name, or null without one. */
    public String getFileName() {
        TLRPC.Document document = getDocument();
        return document != null ? FileLoader.getDocumentFileName(document) : null;
    }

    public int getDuration() {
        TLRPC.Document document = getDocument();
        if (document != null) {
            for (int a = 0; a < document.attributes.size(); a++) {
                TLRPC.DocumentAttribute attribute = document.attributes.get(a);
                if (attribute instanceof TLRPC.TL_documentAttributeAudio || attribute instanceof TLRPC.DocumentAttributeVideo) {
                    return attribute.duration;
                }
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ chat screen extras

    /** The group a service cell shows this message in (ChatActionCell sets it). */
    public int chatId;
    /** 1: drawn by a service cell (ChatActionCell), 0: by a message cell. */
    public int contentType;
    /** A date separator of the chat list, not a message. */
    public boolean isDateObject;
    /** The message this one answers, and the name shown above the quote when set by hand. */
    public MessageObject replyMessageObject;
    public String customReplyName;
    /** The cell must lay this message out again (its voice text changed). */
    public boolean needsRedraw;
    /** A voice-to-text request for this message is on its way. */
    public boolean isConverting;
    /** The converted text of a voice message, laid out in blocks, and its size in pixels. */
    public StaticLayout textLayout;
    public ArrayList<TextBlock> textBlocks;
    public int convertedWidth;
    public int convertedHeight;

    /** One laid-out piece of a message's text and its offset from the text's top. */
    public static class TextBlock {
        public StaticLayout layout;
        public float offsetY;
    }

    public int getFromId() {
        return messageOwner.from_id;
    }

    /** Whether the text may hold emoji to draw as pictures. */
    public boolean shouldReplaceEmoji() {
        return messageText != null && messageText.length() > 0;
    }

    public boolean hasMessageText() {
        return !TextUtils.isEmpty(messageText);
    }

    /** A message of a secret chat (its dialog id keeps the chat in the high bits). */
    public boolean isSecretFlag() {
        return (int) getDialogId() == 0;
    }

    public boolean isEdited() {
        return messageOwner.edit_date != 0;
    }

    /** A voice message a voice-to-text request can be made for. */
    public boolean isSpeechAvailable() {
        return isVoice() && getDocument() != null && getId() > 0;
    }

    /** Converting: asked and not answered yet. */
    public boolean isVoiceConverting() {
        return isConverting && messageOwner.convert_state == 1;
    }

    /** Shown as text. */
    public boolean isConverted() {
        return messageOwner.convert_state == 2;
    }

    /** A voice message of a minute or more (its cell is taller). */
    public boolean isLongMessage() {
        return isVoice() && getDuration() >= 60;
    }

    /** Lays out the converted text of a voice message (textLayout, textBlocks and its size). */
    public void setConvertedText(String text) {
        if (text == null) {
            text = "";
        }
        int maxWidth = Math.min(AndroidUtilities.displaySize.x - AndroidUtilities.dp(100), AndroidUtilities.dp(250));
        textLayout = new StaticLayout(text, org.welnovel.ui.ActionBar.Theme.textPaint, Math.max(maxWidth, 1), android.text.Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        textBlocks = new ArrayList<>();
        TextBlock block = new TextBlock();
        block.layout = textLayout;
        textBlocks.add(block);
        convertedWidth = 0;
        for (int a = 0; a < textLayout.getLineCount(); a++) {
            convertedWidth = Math.max(convertedWidth, (int) Math.ceil(textLayout.getLineWidth(a)));
        }
        convertedHeight = textLayout.getHeight();
    }

    // ------------------------------------------------------------------ static checks

    public static boolean isMediaEmpty(TLRPC.Message2 message) {
        return message == null || message.media == null || message.media instanceof TLRPC.TL_messageMediaEmpty || message.media instanceof TLRPC.MessageMediaWebPage;
    }

    /** The picture shown while a document loads: its thumbnail's location, or null. */
    public static TLRPC.FileLocation getFileLocation(TLRPC.Document document) {
        return document != null && document.thumb != null ? document.thumb.location : null;
    }

    private static TLRPC.Document getDocument(TLRPC.Message2 message) {
        return message != null && message.media != null ? message.media.document : null;
    }

    public static boolean isVideoDocument(TLRPC.Document document) {
        if (document == null) {
            return false;
        }
        boolean isAnimated = false;
        boolean isVideo = false;
        for (int a = 0; a < document.attributes.size(); a++) {
            TLRPC.DocumentAttribute attribute = document.attributes.get(a);
            if (attribute instanceof TLRPC.DocumentAttributeVideo) {
                isVideo = true;
            } else if (attribute instanceof TLRPC.DocumentAttributeAnimated) {
                isAnimated = true;
            }
        }
        return isVideo && !isAnimated;
    }

    public static boolean isVideoMessage(TLRPC.Message2 message) {
        TLRPC.Document document = getDocument(message);
        return document != null && isVideoDocument(document) && !isRoundVideoMessage(message);
    }

    public static boolean isRoundVideoMessage(TLRPC.Message2 message) {
        TLRPC.Document document = getDocument(message);
        if (document == null) {
            return false;
        }
        for (int a = 0; a < document.attributes.size(); a++) {
            TLRPC.DocumentAttribute attribute = document.attributes.get(a);
            if (attribute instanceof TLRPC.DocumentAttributeVideo && ((TLRPC.DocumentAttributeVideo) attribute).round_message) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGifMessage(TLRPC.Message2 message) {
        TLRPC.Document document = getDocument(message);
        if (document == null) {
            return false;
        }
        if ("image/gif".equals(document.mime_type)) {
            return true;
        }
        for (int a = 0; a < document.attributes.size(); a++) {
            if (document.attributes.get(a) instanceof TLRPC.DocumentAttributeAnimated) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVoiceMessage(TLRPC.Message2 message) {
        TLRPC.Document document = getDocument(message);
        if (document == null) {
            return false;
        }
        for (int a = 0; a < document.attributes.size(); a++) {
            TLRPC.DocumentAttribute attribute = document.attributes.get(a);
            if (attribute instanceof TLRPC.TL_documentAttributeAudio) {
                return attribute.voice;
            }
        }
        return false;
    }

    public static boolean isMusicMessage(TLRPC.Message2 message) {
        TLRPC.Document document = getDocument(message);
        if (document == null) {
            return false;
        }
        for (int a = 0; a < document.attributes.size(); a++) {
            TLRPC.DocumentAttribute attribute = document.attributes.get(a);
            if (attribute instanceof TLRPC.TL_documentAttributeAudio) {
                return !attribute.voice;
            }
        }
        return false;
    }

    public static boolean isStickerDocument(TLRPC.Document document) {
        if (document == null) {
            return false;
        }
        for (int a = 0; a < document.attributes.size(); a++) {
            if (document.attributes.get(a) instanceof TLRPC.DocumentAttributeSticker) {
                return "image/webp".equals(document.mime_type);
            }
        }
        return false;
    }

    public static boolean isAnimatedStickerDocument(TLRPC.Document document) {
        return document != null && "application/x-tgsticker".equals(document.mime_type) && document.thumb != null;
    }

    /**
     * A document whose file comes gzip-compressed and is unpacked once loaded (an animated
     * sticker's Lottie data).
     */
    public static boolean isCompressedDocument(TLRPC.Document document) {
        return document != null && "application/x-tgsticker".equals(document.mime_type);
    }

    public static boolean isSticker(TLRPC.Message2 message) {
        TLRPC.Document document = getDocument(message);
        return isStickerDocument(document);
    }

    public static boolean isAnimatedSticker(TLRPC.Document document) {
        return isAnimatedStickerDocument(document);
    }

    /** Where a sticker's picture is: its thumbnail's location, or null. */
    public static TLRPC.FileLocation getStickerLocation(TLRPC.Document document) {
        return document != null && document.thumb != null ? document.thumb.location : null;
    }

    public static String getStickerEmoji(TLRPC.Document document) {
        if (document == null) {
            return null;
        }
        for (int a = 0; a < document.attributes.size(); a++) {
            TLRPC.DocumentAttribute attribute = document.attributes.get(a);
            if (attribute instanceof TLRPC.DocumentAttributeSticker) {
                return attribute.alt != null && attribute.alt.length() > 0 ? attribute.alt : null;
            }
        }
        return null;
    }

    public static boolean isLiveLocationMessage(TLRPC.Message2 message) {
        return message.media != null && message.media.geo != null && message.media.period != 0;
    }

    /**
     * A document sent with the text "-1" stands in for a message whose real text is kept back.
     */
    public static boolean isPlaceholderTextMessage(TLRPC.Message2 message) {
        return message != null && "-1".equals(message.message) && isMediaEmpty(message);
    }
}

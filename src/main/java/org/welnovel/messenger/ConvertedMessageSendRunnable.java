/*
 * Finishes sending an inline result once MessageResultConverter has built its media. It passes one
 * of document, photo or game to the matching SendMessagesHelper send call, together with the
 * converter's dialog, reply target and params. The checks run in that order, so a document wins
 * over a photo and a photo over a game; when all three are null nothing is sent.
 */
package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;

class ConvertedMessageSendRunnable implements Runnable {

    final MessageResultConverter converter;
    final TLRPC.StickerFileLocation document;
    final String path;
    final TLRPC.PhotoFull photo;
    final TLRPC.Game game;

    ConvertedMessageSendRunnable(MessageResultConverter converter,
            TLRPC.StickerFileLocation document, String path, TLRPC.PhotoFull photo,
            TLRPC.Game game) {
        this.converter = converter;
        this.document = document;
        this.path = path;
        this.photo = photo;
        this.game = game;
    }

    @Override
    public void run() {
        if (document != null) {
            TLRPC.InlineSendMessage message = converter.result.send_message;
            // The caption from the result's send_message is written onto the media object before
            // it is handed to the send call.
            document.caption = message.caption;
            converter.helper
                    .sendDocument(document, null, path, converter.dialogId, converter.replyToMsg,
                            message.reply_markup, converter.params, 0);
        } else if (photo != null) {
            TLRPC.InlineResult result = converter.result;
            TLRPC.InlineSendMessage message = result.send_message;
            photo.caption = message.caption;
            // The photo branch passes the result's content URL, while the document branch passes
            // the path worked out by the converter.
            converter.helper.sendPhoto(photo, result.content_url, converter.dialogId,
                    converter.replyToMsg, message.reply_markup, converter.params, 0);
        } else if (game != null) {
            // Games are sent with no reply target and no caption.
            converter.helper
                    .sendGame(game, converter.dialogId, converter.result.send_message.reply_markup,
                            converter.params);
        }
    }
}

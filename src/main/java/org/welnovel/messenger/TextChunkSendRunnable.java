/*
 * Prepares the text held by the originating TextSendRunnable and sends it to that runnable's
 * dialog as one or more plain messages.
 */
package org.welnovel.messenger;

class TextChunkSendRunnable implements Runnable {

    final TextChunkPostRunnable chunkPost;

    TextChunkSendRunnable(TextChunkPostRunnable chunkPost) {
        this.chunkPost = chunkPost;
    }

    @Override
    public void run() {
        String sendingText = SendMessagesHelper.prepareText(chunkPost.textSend.text);
        // Text that is empty after preparation is not sent at all.
        if (sendingText.length() == 0) {
            return;
        }
        // the text is sent in parts of at most 4096 characters
        int count = (int) Math.ceil(sendingText.length() / 4096.0f);
        // Example: 9000 characters give ceil(2.197) = 3 parts, covering 0 to 4096, 4096 to 8192
        // and 8192 to 9000.
        for (int a = 0; a < count; a++) {
            String mess = sendingText
                    .substring(a * 4096, Math.min((a + 1) * 4096, sendingText.length()));
            TextSendRunnable textSend = chunkPost.textSend;
            textSend.helper.sendMessage(mess, textSend.dialogId, null, null, true, null, null, null);
        }
    }
}

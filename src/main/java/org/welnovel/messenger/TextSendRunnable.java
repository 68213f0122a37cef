/*
 * Starts sending text to a dialog by posting TextChunkPostRunnable to the stage queue. That
 * runnable then hands over to the UI thread, where TextChunkSendRunnable splits the text and sends
 * it.
 */
package org.welnovel.messenger;

class TextSendRunnable implements Runnable {

    final SendMessagesHelper helper;
    final String text;
    final long dialogId;

    TextSendRunnable(SendMessagesHelper helper, String text, long dialogId) {
        this.helper = helper;
        this.text = text;
        this.dialogId = dialogId;
    }

    @Override
    public void run() {
        Utilities.stageQueue.postRunnable(new TextChunkPostRunnable(this));
    }
}

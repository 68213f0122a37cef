/*
 * Second step of sending text: it runs on the stage queue and only posts TextChunkSendRunnable to
 * the UI thread, which does the splitting and sending.
 */
package org.welnovel.messenger;

class TextChunkPostRunnable implements Runnable {

    final TextSendRunnable textSend;

    TextChunkPostRunnable(TextSendRunnable text) {
        this.textSend = text;
    }

    @Override
    public void run() {
        AndroidUtilities.runOnUIThread(new TextChunkSendRunnable(this));
    }
}

/*
 * Loads the photo for one message of a media group from a cache file, then hands the result to
 * PhotoLoadedRunnable on the UI thread, whether or not it is null. The fields of this object are
 * the state that PhotoLoadedRunnable reads back.
 */
package org.welnovel.messenger;

import java.io.File;

import org.welnovel.tgnet.TLRPC;

class PhotoLoadRunnable implements Runnable {

    final SendMessagesHelper helper;
    final MessageGroup messageGroup;
    final File cacheFile;
    final MessageObject messageObject;
    final String path;

    PhotoLoadRunnable(SendMessagesHelper helper, MessageGroup messageGroup, File cacheFile,
            MessageObject messageObject, String path) {
        this.helper = helper;
        this.messageGroup = messageGroup;
        this.cacheFile = cacheFile;
        this.messageObject = messageObject;
        this.path = path;
    }

    @Override
    public void run() {
        // The helper used for loading is looked up by the group's account. The path field is not
        // read here and only feeds the error log in PhotoLoadedRunnable.
        TLRPC.PhotoFull photo = SendMessagesHelper.getHelperForAccount(messageGroup.account).loadPhoto(cacheFile.toString(), null);
        AndroidUtilities.runOnUIThread(new PhotoLoadedRunnable(this, photo));
    }
}

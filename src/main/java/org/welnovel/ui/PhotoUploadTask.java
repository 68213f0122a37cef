/*
 * Runs on a background thread from GroupCreateActivity2.onAvatarSelected. It loads the picked
 * avatar's file reference and gives the result to PhotoUploadCallback, together with the small
 * size used for the preview.
 */
package org.welnovel.ui;

import org.welnovel.tgnet.TLRPC;

class PhotoUploadTask implements Runnable{

    final GroupCreateActivity2 activity;
    final TLRPC.FileRef file;
    final TLRPC.PhotoSize small;

    PhotoUploadTask(final GroupCreateActivity2 activity,final TLRPC.FileRef file,final TLRPC.PhotoSize small){
        this.activity = activity;
        this.file = file;
        this.small = small;
    }

    @Override
    public void run() {
        activity.getMessagesController().loadFileReference(file,new PhotoUploadCallback(this));
    }
}

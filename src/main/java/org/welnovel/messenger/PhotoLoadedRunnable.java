/*
 * Applies a photo loaded by PhotoLoadRunnable to its message and moves the media group on. On
 * success the message's media and attach path are updated, stored and announced. The group then
 * takes the location of the photo's last size and has its loading task cleared. After that, a
 * group of type 4 sends this item by its index, and any other group goes on through
 * processNextGroup. A null photo is logged and the whole group is marked as failed.
 */
package org.welnovel.messenger;

import java.util.ArrayList;

import org.welnovel.tgnet.TLRPC;

class PhotoLoadedRunnable implements Runnable {

    final PhotoLoadRunnable photoLoad;
    final TLRPC.PhotoFull photo;

    PhotoLoadedRunnable(PhotoLoadRunnable load, TLRPC.PhotoFull photo) {
        this.photoLoad = load;
        this.photo = photo;
    }

    @Override
    public void run() {
        if (photo != null) {
            photoLoad.messageObject.messageOwner.media.photo = photo;
            photoLoad.messageObject.messageOwner.attachPath = photoLoad.cacheFile.toString();
            ArrayList<TLRPC.Message2> messages = new ArrayList<>();
            messages.add(photoLoad.messageObject.messageOwner);
            // Storage is updated before the updateMessageMedia notification is posted.
            photoLoad.helper.getMessagesStorage().putMessages(messages, false, true, false, 0);
            photoLoad.helper.getNotificationCenter().postNotificationName(NotificationCenter.updateMessageMedia,
                    photoLoad.messageObject.messageOwner);
            // The last entry in sizes is used, so the photo must have at least one size.
            photoLoad.messageGroup.location =
                    photo.sizes.get(photo.sizes.size() - 1).location;
            // The loading task is cleared before sending continues with this item or the next
            // group step.
            photoLoad.messageGroup.loadingTask = null;
            if (photoLoad.messageGroup.type == 4) {
                photoLoad.helper.sendGroupItem(photoLoad.messageGroup,
                        photoLoad.messageGroup.messageObjects.indexOf(photoLoad.messageObject));
            } else {
                SendMessagesHelper.processNextGroup(photoLoad.helper, photoLoad.messageGroup);
            }
        } else {
            FileLog.d(photoLoad.helper.logTag,
                    "can't load image " + photoLoad.path + " to file " + photoLoad.cacheFile
                            .toString());
            photoLoad.messageGroup.markAsError();
        }
    }
}

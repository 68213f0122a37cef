package org.welnovel.ui;

import org.welnovel.ui.components.NotificationCallback;
import java.util.ArrayList;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLoader;
import org.welnovel.tgnet.TlObject;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.RequestDelegate;
import org.welnovel.ui.components.AlertDialogHelper;

/**
 * Told when an avatar upload ends. For a new group (constructed with its upload task) it keeps the
 * uploaded photo on the screen and creates the group if that was waiting for it. For the own
 * profile (constructed with the profile screen and its request) it is the network callback: it
 * puts the new photo into the cached user and then hands off to the UI thread. On error it shows
 * an alert built from the request.
 */
class PhotoUploadCallback implements NotificationCallback, RequestDelegate {

    final PhotoUploadTask task;

    PhotoUploadCallback(final PhotoUploadTask task){
        this.task = task;
        this.fragment = null;
        this.request = null;
    }

    /**
     * Stores the uploaded file and thumbnail on the activity; if done was already pressed, the
     * deferred chat creation runs now.
     */
    @Override
    public void onResult(Object... args) {
        task.activity.photoFile = task.file;
        task.activity.chatPhoto = task.small.location;
        if(task.activity.chatPhoto != null){
            task.activity.avatarView.setImageWithThumb(task.activity.chatPhoto,"50_50",task.activity.avatarDrawable);
        }

        if (task.activity.pendingCreate) {
            task.activity.getMessagesController().createChatAfterPhoto(task.activity.nameField.getText().toString(), task.activity.selectedUserIds, task.activity.selectedChannelIds, null,
                    task.activity.chatType, task.activity);
        }
    }

    final ProfileEditFragment fragment;
    final TLRPC.UploadProfilePhotoRequest request;

    PhotoUploadCallback(final ProfileEditFragment fragment, final TLRPC.UploadProfilePhotoRequest request) {
        this.task = null;
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void run(TlObject response, TLRPC.TL_error error) {
        if (error == null) {
            TLRPC.User user = fragment.getMessagesController().getUser(fragment.getUserConfig().getClientUserId());
            // With no cached user, the config's current user is cached instead. Otherwise the
            // cached user replaces the config's current user. With neither, the result is dropped.
            if (user == null) {
                user = fragment.getUserConfig().getCurrentUser();
                if (user == null) {
                    return;
                }
                fragment.getMessagesController().putUser(user, false);
            } else {
                fragment.getUserConfig().setCurrentUser(user);
            }
            TLRPC.PhotoResponse res = (TLRPC.PhotoResponse) response;

            ArrayList<TLRPC.PhotoSize> sizes = res.photo.sizes;
            // Small is the size nearest 100 and big is 1000 or larger. A size that is not found
            // leaves that photo field null.
            TLRPC.PhotoSize smallSize = FileLoader.findPhotoSize(sizes, 100);
            TLRPC.PhotoSize bigSize = FileLoader.findPhotoSizeOrLarger(sizes, 1000);

            TLRPC.UserProfilePhoto photo = new TLRPC.TL_UserProfilePhoto();
            user.photo = photo;
            photo.photo_id = res.photo.id;
            if (smallSize != null) {
                photo.photo_small = smallSize.location;
            }
            if (bigSize != null) {
                photo.photo_big = bigSize.location;
            }
            // Drops this user's cached photo list now that the profile photo has changed.
            fragment.getPhotosController().clearUserPhotos(user.id);
            AndroidUtilities.runOnUIThread(new PhotoUploadDone(this));
        } else {
            AlertDialogHelper.processError(fragment.getCurrentAccount(), error, null, request);
        }
    }
}

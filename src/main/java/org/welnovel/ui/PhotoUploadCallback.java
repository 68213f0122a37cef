package org.welnovel.ui;

import org.welnovel.ui.components.NotificationCallback;

class PhotoUploadCallback implements NotificationCallback {

    final PhotoUploadTask task;

    PhotoUploadCallback(final PhotoUploadTask task){
        this.task = task;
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
            task.activity.avatarView.setImageWithAvatar(task.activity.chatPhoto,"50_50",task.activity.avatarDrawable);
        }

        if (task.activity.pendingCreate) {
            task.activity.getMessagesController().createChatAfterPhoto(task.activity.nameField.getText().toString(), task.activity.selectedUserIds, task.activity.selectedChannelIds, null,
                    task.activity.chatType, task.activity);
        }
    }
}

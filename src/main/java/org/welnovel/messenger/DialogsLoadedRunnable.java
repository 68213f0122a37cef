/*
 * Finishes a dialog load for one key: stores the response users, clears that key's loading flag,
 * sets the end-reached flags, and posts dialogsNeedReload with true.
 */
package org.welnovel.messenger;

class DialogsLoadedRunnable implements Runnable {
    final LoadDialogsTask task;
    DialogsLoadedRunnable(LoadDialogsTask task){
        this.task = task;
    }
    @Override
    public void run() {
        task.messagesController.putUsers(task.response.users, true);
        task.messagesController.dialogsLoading.put(task.key, false);
        // A cache-backed result sets both end flags back to false, so more loads for this key stay
        // possible.
        if (task.fromCache) {
            task.messagesController.dialogsEndReached.put(task.key, false);
            task.messagesController.serverDialogsEndReached.put(task.key, false);
        } else {
            // A first load offset of Integer.MAX_VALUE is taken as the end of the server list, so
            // both the local and server end flags are set.
            if (task.messagesController.getUserConfig().getDialogLoadOffsets(task.key)[0] == Integer.MAX_VALUE) {
                FileLog.info("load dialogs finished with dialogsLoadOffset[0] == Integer.MAX_VALUE");
                task.messagesController.dialogsEndReached.put(task.key, true);
                task.messagesController.serverDialogsEndReached.put(task.key, true);
            } else {
                task.messagesController.dialogsEndReached.put(task.key, true);
                // Otherwise only the local end is marked, and a new load for the same key starts
                // at offset 0 with the same dictionary.
                task.messagesController.loadDialogs(task.key,0, task.dictionary, false);
            }
        }
        task.messagesController.getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload, true);
    }
}

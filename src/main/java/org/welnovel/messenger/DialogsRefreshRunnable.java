/*
 * Posts a dialogsListRefresh notification; the task is used only to reach its messages controller.
 */
package org.welnovel.messenger;

class DialogsRefreshRunnable implements Runnable {
  final   LoadDialogsTask task;
      DialogsRefreshRunnable(LoadDialogsTask task){
          this.task = task;
      }
        @Override
        public void run() {
            task.messagesController.getNotificationCenter().postNotificationName(NotificationCenter.dialogsListRefresh);
        }
}

package org.welnovel.messenger;

class DialogsRefreshRunnable implements Runnable {
  final   LoadDialogsTask task;
      DialogsRefreshRunnable(LoadDialogsTask t){
          task = t;
      }
        @Override
        public void run() {
            // Only broadcasts dialogsListRefresh; nothing from the task is used except its
            // controller.
            task.messagesController.getNotificationCenter().postNotificationName(NotificationCenter.dialogsListRefresh);
        }
}

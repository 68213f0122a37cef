/*
 * Passes self-destruct dialog callbacks to the chat input view's parent fragment: both close the
 * current dialog, and a chosen timer is also saved for the fragment's dialog id.
 */
package org.welnovel.ui.components;

class SelfDestructDialogListenerImpl implements SelfDestructDialog.SelfDestructDialogListener {

    final ChatActivityEnterView enterView;

    SelfDestructDialogListenerImpl(final ChatActivityEnterView enterView) {
        this.enterView = enterView;
    }

    @Override
    public void onTimerSelected(int timer) {
        enterView.parentFragment.dismissCurrentDialog();
        // timer is given in minutes, the controller expects seconds
        enterView.parentFragment.getMessagesController().setDialogTimer(enterView.parentFragment.getDialogId(), timer * 60);
    }

    @Override
    public void onClose() {
        enterView.parentFragment.dismissCurrentDialog();
    }
}

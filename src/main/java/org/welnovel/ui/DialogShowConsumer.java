/*
 * Adapts a loading dialog to the ObjectConsumer interface: the object passed to accept is ignored
 * and the held dialog is shown.
 */
package org.welnovel.ui;

import functions.ObjectConsumer;

import org.welnovel.ui.components.dialog.LottieLoadingDialog;

public final class DialogShowConsumer implements ObjectConsumer {
  public final LottieLoadingDialog dialog;

  public DialogShowConsumer(LottieLoadingDialog lottieLoadingDialog) {
    this.dialog = lottieLoadingDialog;
  }

  @Override
  public final void accept(Object object) {
    this.dialog.show();
  }
}

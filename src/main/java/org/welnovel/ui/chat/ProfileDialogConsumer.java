/*
 * RxJava consumer that, for any emitted value, ignores the value and asks the held activity to
 * dismiss the held loading dialog.
 */
package org.welnovel.ui.chat;

import org.welnovel.ui.components.dialog.LottieLoadingDialog;

import io.reactivex.functions.Consumer;

public final class ProfileDialogConsumer implements Consumer {
    public final UserProfileActivity activity;
    public final LottieLoadingDialog dialog;

    public ProfileDialogConsumer( final UserProfileActivity activity,  final LottieLoadingDialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void accept(Object result) {
        this.activity.dismissDialog(this.dialog);
    }
}

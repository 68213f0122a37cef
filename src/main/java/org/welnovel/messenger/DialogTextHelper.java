package org.welnovel.messenger;

import org.welnovel.ui.ActionBar.AlertDialog2;

/**
 * Fills an alert's title and message from string resources and hands back the text of the
 * button the caller is about to add.
 */
public final class DialogTextHelper {

    private DialogTextHelper() {
    }

    public static String applyTitleAndMessage(String titleKey, int titleRes, AlertDialog2.AlertDialogBuilder builder,
                                              String messageKey, int messageRes, String buttonKey, int buttonRes) {
        builder.setTitle(LocaleController.getString(titleKey, titleRes));
        builder.setMessage(LocaleController.getString(messageKey, messageRes));
        return LocaleController.getString(buttonKey, buttonRes);
    }
}

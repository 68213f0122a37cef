/*
 * Sets an alert builder's localized title and message, then returns a third localized string.
 */
package org.welnovel.messenger;

import org.welnovel.ui.ActionBar.AlertDialog2;

public final class ActionBarTextHelper {

    public static String buildActionBarText(String titleKey, int titleResId, AlertDialog2.AlertDialogBuilder builder, String messageKey, int messageResId, String resultKey, int resultResId) {
        builder.setTitle(LocaleController.getString(titleKey, titleResId));
        builder.setMessage(LocaleController.getString(messageKey, messageResId));

        // The builder is changed in place. Only this string goes back to the caller.
        return LocaleController.getString(resultKey, resultResId);
    }
}

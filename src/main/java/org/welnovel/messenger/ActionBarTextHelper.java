package org.welnovel.messenger;

import org.welnovel.ui.ActionBar.AlertDialog2;

public final class ActionBarTextHelper {

    /**
     * Sets the builder's title and message from localized strings and returns a third localized
     * string without applying it.
     */
    public static String buildActionBarText(String t1, int n1, AlertDialog2.AlertDialogBuilder mAlertDialogBuilder, String t2, int n2, String t3, int n3) {
        mAlertDialogBuilder.setTitle(LocaleController.getString(t1, n1));
        mAlertDialogBuilder.setMessage(LocaleController.getString(t2, n2));
        String result = LocaleController.getString(t3, n3);

        return result;
    }
}

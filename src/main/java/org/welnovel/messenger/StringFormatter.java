/*
 * Looks up an alert's title and message by key and resource id and sets them on the builder. The
 * button text is only returned, so the caller still has to attach the button itself.
 */
package org.welnovel.messenger;

import org.welnovel.ui.ActionBar.AlertDialog2;

/**
 * Fills an alert's title and message from strings and gives its button's text; the callers name
 * this one step in four ways.
 */
public class StringFormatter {

    /**
     * Title and message are set on the builder before the button text is looked up, so the builder
     * is changed even if the caller drops the result.
     */
    public static String applyTitleAndMessage(String titleKey, int titleRes, AlertDialog2.AlertDialogBuilder builder, String messageKey, int messageRes, String buttonKey, int buttonRes) {
        builder.setTitle(LocaleController.getString(titleKey, titleRes));
        builder.setMessage(LocaleController.getString(messageKey, messageRes));
        return LocaleController.getString(buttonKey, buttonRes);
    }

    /**
     * Passes every argument through unchanged, as setupAlertTexts and prepareAlert do, so any
     * change to applyTitleAndMessage reaches all four entry points.
     */
    public static String applyDialogTexts(String titleKey, int titleRes, AlertDialog2.AlertDialogBuilder builder, String messageKey, int messageRes, String buttonKey, int buttonRes) {
        return applyTitleAndMessage(titleKey, titleRes, builder, messageKey, messageRes, buttonKey, buttonRes);
    }

    public static String setupAlertTexts(String titleKey, int titleRes, AlertDialog2.AlertDialogBuilder builder, String messageKey, int messageRes, String buttonKey, int buttonRes) {
        return applyTitleAndMessage(titleKey, titleRes, builder, messageKey, messageRes, buttonKey, buttonRes);
    }

    public static String prepareAlert(String titleKey, int titleRes, AlertDialog2.AlertDialogBuilder builder, String messageKey, int messageRes, String buttonKey, int buttonRes) {
        return applyTitleAndMessage(titleKey, titleRes, builder, messageKey, messageRes, buttonKey, buttonRes);
    }
}

package org.welnovel.ui.components;

import android.app.Activity;
import android.app.Dialog;

import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.tgnet.TlObject;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.LaunchActivity;

/**
 * Alerts for failed requests and plain messages, shown over a fragment (or the fragment on top of
 * the running LaunchActivity when none is given).
 */
public class AlertDialogHelper {

    /** Shows the error the server answered to a request; nothing when there is no error. */
    public static Dialog processError(int currentAccount, TLRPC.TL_error error, BaseFragment fragment, TlObject request, Object... args) {
        if (error == null || error.text == null) {
            return null;
        }
        String text = error.text;
        if (text.startsWith("FLOOD_WAIT")) {
            text = LocaleController.getString("FloodWait", R.string.FloodWait);
        } else if (text.startsWith("SLOWMODE_WAIT_")) {
            text = LocaleController.formatString("SlowModeWait", R.string.SlowModeWait, text.substring("SLOWMODE_WAIT_".length()));
        } else if (text.equals("PHONE_CODE_INVALID") || text.equals("PHONE_CODE_EMPTY") || text.startsWith("CODE_INVALID") || text.equals("EMAIL_CODE_INVALID")) {
            text = LocaleController.getString("InvalidCode", R.string.InvalidCode);
        } else if (text.equals("PHONE_CODE_EXPIRED")) {
            text = LocaleController.getString("CodeExpired", R.string.CodeExpired);
        } else if (text.equals("PASSWORD_HASH_INVALID") || text.equals("INVALID_PASSWORD")) {
            text = LocaleController.getString("InvalidPasswordText", R.string.InvalidPasswordText);
        } else if (text.equals("PASSWORD_MISSING")) {
            text = LocaleController.getString("TransferGroupHint", R.string.TransferGroupHint);
        } else if (text.equals("PHONE_NUMBER_INVALID")) {
            text = LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber);
        } else if (text.equals("PHONE_NUMBER_OCCUPIED")) {
            text = LocaleController.getString("PhoneNumberOccupied", R.string.PhoneNumberOccupied);
        } else if (text.equals("PHONE_NUMBER_UNOCCUPIED") || text.equals("EMAIL_UNOCCUPIED")) {
            text = LocaleController.getString("AccountUnoccupied", R.string.AccountUnoccupied);
        } else if (text.equals("EMAIL_INVALID")) {
            text = LocaleController.getString("InvalidEmail", R.string.InvalidEmail);
        } else if (text.equals("EMAIL_OCCUPIED")) {
            text = LocaleController.getString("EmailOccupied", R.string.EmailOccupied);
        } else if (text.equals("USERNAME_INVALID")) {
            text = LocaleController.getString("UsernameInvalid", R.string.UsernameInvalid);
        } else if (text.equals("USERNAME_OCCUPIED")) {
            text = LocaleController.getString("UsernameOccupied", R.string.UsernameOccupied);
        } else if (text.equals("CHAT_WRITE_FORBIDDEN")) {
            text = LocaleController.getString("ChatWriteForbidden", R.string.ChatWriteForbidden);
        } else if (text.equals("CHAT_SEND_MEDIA_FORBIDDEN")) {
            text = LocaleController.getString("AttachMediaRestrictedForever", R.string.AttachMediaRestrictedForever);
        } else if (text.equals("CHAT_SEND_STICKERS_FORBIDDEN") || text.equals("CHAT_SEND_GIFS_FORBIDDEN")) {
            text = LocaleController.getString("AttachStickersRestrictedForever", R.string.AttachStickersRestrictedForever);
        } else if (text.equals("CHAT_SEND_LINKS_FORBIDDEN")) {
            text = LocaleController.getString("AttachLinksRestrictedForever", R.string.AttachLinksRestrictedForever);
        } else if (text.equals("CHAT_CREATOR_LEAVE")) {
            text = LocaleController.getString("chooseModerator", R.string.chooseModerator);
        }
        return showSimpleAlert(fragment, text);
    }

    /** A chat or channel that cannot be written in any more. */
    public static Dialog showRestrictedError(int currentAccount, TLRPC.TL_error error, int chatId) {
        return processError(currentAccount, error, null, null, chatId);
    }

    /** The error of a request about a chat (isChannel: a channel rather than a group). */
    public static Dialog processChatError(int currentAccount, TLRPC.TL_error error, BaseFragment fragment, TlObject request, boolean isChannel) {
        return processError(currentAccount, error, fragment, request, isChannel);
    }

    /** Sets the builder's localized title and message and gives the localized text for one of its buttons. */
    public static String setTitleAndMessage(String titleKey, int titleRes, AlertDialog2.AlertDialogBuilder builder,
                                            String messageKey, int messageRes, String buttonKey, int buttonRes) {
        builder.setTitle(LocaleController.getString(titleKey, titleRes));
        builder.setMessage(LocaleController.getString(messageKey, messageRes));
        return LocaleController.getString(buttonKey, buttonRes);
    }

    /** An alert with the app's name as its title, the text and an OK button. */
    public static Dialog showSimpleAlert(BaseFragment fragment, String text) {
        if (text == null) {
            return null;
        }
        if (fragment == null) {
            fragment = LaunchActivity.getActiveInstance();
        }
        if (fragment == null) {
            return null;
        }
        Activity activity = fragment.getParentActivity();
        if (activity == null) {
            return null;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(activity);
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(text);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        return fragment.showDialog(builder.create());
    }

    /** What a picker dialog reports: the value picked, or that it was closed without one. */
    public interface PickerCallback {
        void onSuccess(int value);

        void onClose();
    }

    /**
     * A dialog that picks a year, from ten years back to this one, starting at {@code selected};
     * OK reports the year, Cancel closes.
     */
    public static AlertDialog2.AlertDialogBuilder createPickerDialog(android.content.Context context, int selected, PickerCallback callback) {
        int thisYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        android.widget.NumberPicker picker = new android.widget.NumberPicker(context);
        picker.setMinValue(thisYear - 9);
        picker.setMaxValue(thisYear);
        picker.setValue(Math.max(thisYear - 9, Math.min(thisYear, selected)));
        picker.setWrapSelectorWheel(false);
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(context);
        builder.setView(picker);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, which) -> callback.onSuccess(picker.getValue()));
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), (dialog, which) -> callback.onClose());
        return builder;
    }

    /**
     * A dialog with a title and one radio row per item, the selected one checked; a tap closes
     * the dialog and hands the item's index to the listener.
     */
    public static Dialog createSingleChoiceDialog(Activity activity, BaseFragment fragment, String[] items, String title, int selected, android.content.DialogInterface.OnClickListener listener) {
        android.widget.LinearLayout linearLayout = new android.widget.LinearLayout(activity);
        linearLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(activity);
        builder.setTitle(title);
        builder.setView(linearLayout);
        builder.setPositiveButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        AlertDialog2 dialog = builder.create();
        for (int a = 0; a < items.length; a++) {
            org.welnovel.ui.Cells.RadioCell cell = new org.welnovel.ui.Cells.RadioCell(activity);
            cell.setTextAndCheck(items[a], selected == a, a != items.length - 1);
            final int index = a;
            cell.setOnClickListener(v -> {
                dialog.dismiss();
                listener.onClick(dialog, index);
            });
            linearLayout.addView(cell);
        }
        return dialog;
    }

    /** Message lifetimes offered for a secret chat, in seconds; 0 keeps messages. */
    private static final int[] LIFETIMES = {0, 5, 30, 60, 60 * 60, 24 * 60 * 60, 7 * 24 * 60 * 60};

    /**
     * Picks the message lifetime of a secret chat: a tap stores it on the chat (kept by the
     * account's controller) and asks the open screens to show it.
     */
    public static AlertDialog2.AlertDialogBuilder createDialogBuilder(int currentAccount, Activity activity, TLRPC.ChatParticipant peer) {
        TLRPC.EncryptedChat chat = peer instanceof TLRPC.EncryptedChat ? (TLRPC.EncryptedChat) peer : null;
        CharSequence[] items = new CharSequence[LIFETIMES.length];
        for (int a = 0; a < LIFETIMES.length; a++) {
            String text = LIFETIMES[a] == 0 ? LocaleController.getString("ShortMessageLifetimeForever", R.string.ShortMessageLifetimeForever)
                    : LocaleController.formatTTLString(LIFETIMES[a]);
            items[a] = chat != null && chat.ttl == LIFETIMES[a] ? "\u2713 " + text : text;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(activity);
        builder.setTitle(LocaleController.getString("MessageLifetime", R.string.MessageLifetime));
        builder.setItems(items, (dialog, which) -> {
            if (chat == null) {
                return;
            }
            chat.ttl = LIFETIMES[which];
            org.welnovel.messenger.MessagesController.getInstance(currentAccount).putEncryptedChat(chat);
            org.welnovel.messenger.NotificationCenter.getInstance(currentAccount).postNotificationName(
                    org.welnovel.messenger.NotificationCenter.needReloadSettings);
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        return builder;
    }
}

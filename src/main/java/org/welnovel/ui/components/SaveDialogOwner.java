package org.welnovel.ui.components;

import java.io.File;

/**
 * The screen a save dialog (SaveDialogClickListener) belongs to: it is handed what the user chose
 * when the dialog's positive button is pressed.
 */
public interface SaveDialogOwner {
    /**
     * Save the file under the name typed (the file's own name when none was), for the chat
     * (chatId, dialogId), with the dialog's type and its checked options.
     */
    void onSave(String name, long chatId, long dialogId, int type, boolean[] checkedItems, File targetFile);
}

package org.welnovel.ui.components.voip;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

import org.welnovel.ui.components.SaveDialogOwner;

/**
 * Captures the save dialog's state when created and forwards every button press, with the dialog
 * and button index, to VoIPHelper. checkedItems is held by reference, so later changes to the
 * array are seen at click time.
 */
public final class SaveDialogClickListener implements DialogInterface.OnClickListener {
    public final SaveDialogOwner dialogOwner;
    public final EditText nameInput;
    public final long chatId;
    public final long dialogId;
    public final int type;
    public final boolean[] checkedItems;
    public final File targetFile;
    public final Context context;

    public SaveDialogClickListener(SaveDialogOwner dialogOwner, EditText nameInput, long chatId, long dialogId, int type, boolean[] checkedItems, File targetFile, Context context) {
        this.dialogOwner = dialogOwner;
        this.nameInput = nameInput;
        this.chatId = chatId;
        this.dialogId = dialogId;
        this.type = type;
        this.checkedItems = checkedItems;
        this.targetFile = targetFile;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        VoIPHelper.onSaveDialogClick(this.dialogOwner, this.nameInput, this.chatId, this.dialogId, this.type, this.checkedItems, this.targetFile, this.context, dialogInterface, which);
    }
}

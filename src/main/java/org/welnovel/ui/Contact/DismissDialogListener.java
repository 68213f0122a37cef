/*
 * Dialog button handler whose every click simply dismisses the dialog that sent it.
 */
package org.welnovel.ui.Contact;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener{
    @Override
    public final void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}

/*
 * Dialog click listener that closes the dialog whichever button was pressed.
 */
package org.welnovel.ui;

import android.content.DialogInterface;

/**
 * 点击后关闭Dialog
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

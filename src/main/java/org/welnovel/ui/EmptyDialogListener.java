package org.welnovel.ui;

import android.content.DialogInterface;

/**
 * A dialog button that does nothing of its own: the dialog closes itself on the tap.
 */
public final class EmptyDialogListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}

/*
 * Cancel handler for the verification prompt that GroupChannelFragment shows a creator: a press
 * only dismisses the fragment's current dialog.
 */
package org.welnovel.ui.Contact;

import android.content.DialogInterface;

class TransferCancelListener implements DialogInterface.OnClickListener {
	final GroupChannelFragment fragment;

	TransferCancelListener(final GroupChannelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.dismissCurrentDialog();
	}
}

/*
 * Confirm handler for the verification prompt that GroupChannelFragment shows a creator: a press
 * opens TwoStepPasswordFragment from that fragment.
 */
package org.welnovel.ui.Contact;

import android.content.DialogInterface;

import org.welnovel.ui.TowStep.TwoStepPasswordFragment;

class TransferConfirmListener implements DialogInterface.OnClickListener {
	final GroupChannelFragment fragment;

	TransferConfirmListener(final GroupChannelFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.presentFragment(new TwoStepPasswordFragment(0));
	}
}

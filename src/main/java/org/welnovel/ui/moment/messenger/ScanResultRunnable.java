/*
 * Runnable that passes its stored text and fragment to MomentMediaHelper.handleScanResult;
 * onRecogQrTextClick posts it 300 ms after closing the viewer.
 */
package org.welnovel.ui.moment.messenger;

import org.welnovel.ui.ActionBar.BaseFragment;

class ScanResultRunnable implements Runnable {
	final MomentMediaHelper owner;
	final String text;
	final BaseFragment fragment;

	ScanResultRunnable(final MomentMediaHelper owner,
		final String text,
		final BaseFragment fragment
	) {
		this.owner = owner;
		this.text = text;
		this.fragment = fragment;
	}

	@Override
	public void run() {
		owner.handleScanResult(text, fragment);
	}
}

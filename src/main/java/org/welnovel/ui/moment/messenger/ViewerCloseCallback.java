/*
 * Callback given to WalletUtils.handlePayCode by onPaymentChecked. On any result it closes the
 * media viewer, ignoring both its arguments and the stored helper.
 */
package org.welnovel.ui.moment.messenger;

import org.welnovel.ui.MomentMediaViewer;
import org.welnovel.ui.components.NotificationCallback;

class ViewerCloseCallback implements NotificationCallback {
	final MomentMediaHelper owner;

	ViewerCloseCallback(final MomentMediaHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(Object... args) {
		MomentMediaViewer.getInstance().close(false);
	}
}

/*
 * Reports a failed signature update on the UI thread. It dismisses the progress dialog, then
 * alerts the user through the fragment with a message chosen from the server's error text.
 */
package org.welnovel.ui.settings;

import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.components.AlertDialogHelper;

class AboutUpdateErrorRunnable implements Runnable {
	
	final AboutEditFragment aboutEditFragment;
	final AlertDialog2 progressDialog;
	final TLRPC.TL_error error;
	
	AboutUpdateErrorRunnable(final AboutEditFragment fragment, final AlertDialog2 progressDialog, final TLRPC.TL_error error) {
		this.aboutEditFragment = fragment;
		this.progressDialog = progressDialog;
		this.error = error;
	}
	
	@Override
	public void run() {
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			FileLog.error(e);
		}
		
		String msg;
		// Only the exact texts ABOUT_TOO_LONG and ABOUT_INVALID get specific messages; any other
		// error text falls back to a generic failure message.
		if (error.text.equals("ABOUT_TOO_LONG")) {
			msg = LocaleController.getString("AboutLengTooLong", R.string.AboutLengTooLong);
		} else if (error.text.equals("ABOUT_INVALID")) {
			msg = LocaleController.getString("AboutInvalid", R.string.AboutInvalid);
		} else {
			msg = LocaleController.getString("AboutUpdateFailed", R.string.AboutUpdateFailed);
		}
		
		AlertDialogHelper.showSimpleAlert(aboutEditFragment, msg);
	}
	
}

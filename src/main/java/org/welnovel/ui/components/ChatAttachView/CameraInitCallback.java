/*
 * Relays CameraController's init result to a CameraAlert: success rebuilds its preview, and a
 * permission denial dismisses it on the UI thread.
 */
package org.welnovel.ui.components.ChatAttachView;

import android.util.Log;

import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.camera.CameraController;

class CameraInitCallback implements CameraController.OnInitListener {

	final CameraAlert alert;

	CameraInitCallback(final CameraAlert alert) {
		this.alert = alert;
	}

	@Override
	public void onInitialized() {
		Log.d("CameraAlert", "Camera inited");
		alert.recreateCamera();
	}

	@Override
	public void onPermissionDenied() {
		Log.d("CameraAlert", "No Camera permission");
		try {
			// Any exception here, such as one after the fragment was released, is logged.
			alert.parentFragment.getParentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alert.dismiss();
				}
			});
		} catch (Exception e) {
			FileLog.e(e);
		}
	}
}

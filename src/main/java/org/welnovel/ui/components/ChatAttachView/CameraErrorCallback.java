/*
 * Relays camera initialization results to the popup: success rebuilds the popup's camera view
 * through resetCamera, and a denied permission dismisses the popup.
 */
package org.welnovel.ui.components.ChatAttachView;

import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.camera.CameraController;

class CameraErrorCallback implements CameraController.OnInitListener {

    final ChatCameraPopup popup;

    CameraErrorCallback(final ChatCameraPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onInitialized() {
        popup.resetCamera();
    }

    @Override
    public void onPermissionDenied() {

        try {
            // Dismissal is posted to the activity's UI thread. Any exception here, such as one
            // from a missing activity, is only logged.
            popup.parentFragment.getParentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popup.dismiss();
                }
            });
        } catch (Exception e) {
            FileLog.e(e);
        }

    }
}

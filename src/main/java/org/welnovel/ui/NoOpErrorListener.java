package org.welnovel.ui;

import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MomentsProtoController;

/**
 * For requests whose failure the screen does not show (the settings stay as they were): the error
 * is only logged.
 */
public class NoOpErrorListener implements MomentsProtoController.ErrorCallback {
    @Override
    public void onError(Throwable throwable) {
        FileLog.e(throwable);
    }
}

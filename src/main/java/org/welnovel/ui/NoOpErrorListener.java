package org.welnovel.ui;

import org.welnovel.messenger.MomentsProtoController;

/**
 * For callers of the moments controller that ignore a failed request.
 */
public final class NoOpErrorListener implements MomentsProtoController.ErrorCallback {

    @Override
    public void onError(Throwable throwable) {
    }
}

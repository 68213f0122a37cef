/*
 * Cancellation listener whose onCancel does nothing, so a cancel triggers no work.
 */
package org.welnovel.ui;

import android.os.CancellationSignal;

public final class EmptyCancelListener implements CancellationSignal.OnCancelListener {
    @Override
    public final void onCancel() {
    }
}

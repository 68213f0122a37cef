/*
 * A notification callback that ignores every result it receives.
 */
package org.welnovel.ui;

import org.welnovel.ui.components.NotificationCallback;

public final class NoOpCallback implements NotificationCallback {

    @Override
    public final void onResult(Object[] args) {

    }
}

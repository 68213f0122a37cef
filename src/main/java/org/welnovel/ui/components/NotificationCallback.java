package org.welnovel.ui.components;

/**
 * A one-shot result or event passed back to whoever started the work; what args holds is agreed
 * between the caller and the callee.
 */
public interface NotificationCallback {
    void onResult(Object... args);
}

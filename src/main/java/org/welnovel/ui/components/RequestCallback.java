package org.welnovel.ui.components;

/**
 * Told how a request ended: the result (also given to onSuccess) or the error text.
 */
public interface RequestCallback {

    default void onResult(Object... result) {
        onSuccess(result);
    }

    default void onSuccess(Object... result) {
    }

    default void onError(String message) {
    }
}

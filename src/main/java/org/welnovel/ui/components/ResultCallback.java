package org.welnovel.ui.components;

/** Receives the one result of an asynchronous piece of work (null when it failed). */
public interface ResultCallback<T> {
    void onResult(T result);
}

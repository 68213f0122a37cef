package org.welnovel.messenger;

/**
 * Whether a running call is on in the background: its screen was left, so the chat screens show
 * the call's floating window instead.
 */
public class CallUiState {

    private static final CallUiState instance = new CallUiState();
    private volatile boolean active;

    public static CallUiState getInstance() {
        return instance;
    }

    public void setActive(boolean value) {
        active = value;
    }

    public boolean isActive() {
        return active;
    }
}

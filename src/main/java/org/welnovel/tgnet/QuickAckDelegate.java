package org.welnovel.tgnet;

/** Runs once a request has gone out to the server, before its reply. */
public interface QuickAckDelegate {
    void run();
}

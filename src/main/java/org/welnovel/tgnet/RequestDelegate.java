package org.welnovel.tgnet;

/** Runs once with the reply to a request, or with the error that ended it. */
public interface RequestDelegate {
    void run(TlObject response, TLRPC.TL_error error);
}

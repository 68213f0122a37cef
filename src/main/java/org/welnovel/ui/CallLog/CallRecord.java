/*
 * Bundles a user with a count and a list of messages.
 */
package org.welnovel.ui.CallLog;

import java.util.List;

import org.welnovel.tgnet.TLRPC;

public class CallRecord {
    public TLRPC.User user;
    public int count;
    public List<TLRPC.Message2> messages;
}

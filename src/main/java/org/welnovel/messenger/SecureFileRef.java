package org.welnovel.messenger;

import org.welnovel.tgnet.TLRPC;

/**
 * A picture of the secure store (an identity document's scan) that an image location points at.
 */
public class SecureFileRef {
    public TLRPC.SecureFile secureFile;
}

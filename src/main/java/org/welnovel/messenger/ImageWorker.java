package org.welnovel.messenger;

import java.util.concurrent.CountDownLatch;

import org.welnovel.tgnet.TLRPC;

/**
 * A photo read on another queue for a thread that waits on the latch for it.
 */
class ImageWorker {
    final CountDownLatch latch = new CountDownLatch(1);
    TLRPC.PhotoFull result;
}

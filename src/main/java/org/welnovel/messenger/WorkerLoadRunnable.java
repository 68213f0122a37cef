/*
 * Loads a photo from an image location's path and URI into an ImageWorker, then counts down the
 * worker's latch so that a thread waiting on that latch can read the result.
 */
package org.welnovel.messenger;

class WorkerLoadRunnable implements Runnable {

    final SendMessagesHelper helper;
    final ImageWorker worker;
    final SendMessagesHelper.ImageLocation info;

    WorkerLoadRunnable(SendMessagesHelper helper, ImageWorker worker, SendMessagesHelper.ImageLocation info) {
        this.helper = helper;
        this.worker = worker;
        this.info = info;
    }

    @Override
    public void run() {
        worker.result = helper.loadPhoto(info.path, info.uri);
        // Counting down after the write lets a thread waiting on the latch see the stored result.
        worker.latch.countDown();
    }
}

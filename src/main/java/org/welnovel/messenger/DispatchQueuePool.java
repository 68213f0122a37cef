/*
 * Spreads runnables over a bounded set of DispatchQueue threads. All pool bookkeeping happens on
 * the UI thread. execute picks a busy, idle or new queue and posts a wrapped task. After the task
 * runs, the release is posted back to the UI thread, which lowers the counts and returns a queue
 * with no pending tasks to the idle list. A repeating 30-second cleanup quits idle queues and
 * stops rescheduling once no queues remain.
 */
package org.welnovel.messenger;

import android.os.SystemClock;
import android.util.SparseIntArray;

import androidx.annotation.UiThread;

import java.util.LinkedList;

import org.welnovel.ui.components.Reactions.LiteMode;

public class DispatchQueuePool {

    private LinkedList<DispatchQueue> availableQueues = new LinkedList<>();
    /**
     * Maps queue id to the tasks posted on it that have not yet been released.
     */
    private SparseIntArray activeCounts = new SparseIntArray();
    /**
     * Each busy queue appears once. Reuse takes the front entry and re-appends it, which rotates
     * the busy queues.
     */
    private LinkedList<DispatchQueue> activeQueues = new LinkedList<>();
    private int activeTasks;

    private int threadCount;
    private boolean cleanupScheduled;
    private Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            // stop idle queues that have not been used for 30 seconds
            if (!availableQueues.isEmpty()) {
                long now = SystemClock.elapsedRealtime();
                int count = availableQueues.size();
                for (int a = 0; a < count; a++) {
                    DispatchQueue queue = availableQueues.get(a);
                    // Example: at now = 100000 the cutoff is 70000, so a queue last posted at
                    // 65000 is quit and one posted at 75000 stays.
                    if (queue.getLastPostTime() < now - 30000) {
                        queue.quitLooper();
                        availableQueues.remove(a);
                        threadCount--;

                        // Stepping back keeps the index on the element that shifted into the
                        // removed slot.
                        a--;
                        count--;
                    }
                }
            }
            if (availableQueues.isEmpty() && activeQueues.isEmpty()) {
                cleanupScheduled = false;
            } else {
                // Keeps checking while any queue exists, busy or idle.
                AndroidUtilities.runOnUIThread(this, 30000);
                cleanupScheduled = true;
            }
        }
    };
    private int poolId;
    private int maxThreads;

    public DispatchQueuePool(int maxThreads) {
        this.maxThreads = maxThreads;
        poolId = Utilities.random.nextInt();
    }

    private void releaseQueue(DispatchQueue queue) {
        activeTasks--;
        int count = activeCounts.get(queue.id);
        count--;
        // A queue moves to the idle list only when its last pending task has been released.
        if (count == 0) {
            activeCounts.delete(queue.id);
            activeQueues.remove(queue);
            availableQueues.add(queue);
        } else {
            activeCounts.put(queue.id, count);
        }
    }

    private void runAndRelease(Runnable runnable, DispatchQueue queue) {
        runnable.run();
        // Posting the release to the UI thread keeps every counter and list touched from one
        // thread only.
        AndroidUtilities.runOnUIThread(() -> releaseQueue(queue));
    }

    public @UiThread
    void execute(Runnable runnable) {
        DispatchQueue queue;
        // reuse a busy queue when enough queues are busy or no new thread may be started
        if (!activeQueues.isEmpty() && ((activeTasks / 2) <= activeQueues.size() || availableQueues.isEmpty() && threadCount >= maxThreads)) {
            queue = activeQueues.remove(0);
        } else if (availableQueues.isEmpty()) {
            queue = new DispatchQueue("DispatchQueuePool" + poolId + "_" + Utilities.random.nextInt());
            queue.setPriority(Thread.MAX_PRIORITY);
            threadCount++;
        } else {
            queue = availableQueues.remove(0);
        }
        if (!cleanupScheduled) {
            AndroidUtilities.runOnUIThread(cleanupRunnable, 30000);
            cleanupScheduled = true;
        }
        activeTasks++;
        activeQueues.add(queue);
        int count = activeCounts.get(queue.id, 0);
        activeCounts.put(queue.id, count + 1);
        // Priority is set again on every call, so toggling power saver takes effect on the next
        // task.
        if (LiteMode.isPowerSaverApplied()) {
            queue.setPriority(Thread.MIN_PRIORITY);
        } else {
            if (queue.getPriority() != Thread.MAX_PRIORITY) {
                queue.setPriority(Thread.MAX_PRIORITY);
            }
        }
        queue.postRunnable(() -> runAndRelease(runnable, queue));
    }
}

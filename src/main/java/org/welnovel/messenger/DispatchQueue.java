/*
 * A thread that runs its own Looper and takes work through a Handler. run() prepares the Looper,
 * builds the handler on it and only then releases readyLatch. Each posting or cancelling call
 * first waits on that latch, so callers block until the thread is running. Messages go to
 * processMessage, which does nothing unless a subclass overrides it.
 */
package org.welnovel.messenger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;

public class DispatchQueue extends Thread {

	private static class DispatchQueueHandler extends Handler {
		private DispatchQueue dispatchQueue;

		/**
		 * The no-argument Handler binds to the calling thread's Looper, which is why it is built
		 * inside run() after Looper.prepare().
		 */
		DispatchQueueHandler(DispatchQueue queue) {
			super();
			dispatchQueue = queue;
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			dispatchQueue.processMessage(msg);
		}
	}

	private volatile Handler handler = null;
	private CountDownLatch readyLatch = new CountDownLatch(1);
	/**
	 * Numbers queues in construction order from a static counter.
	 */
	public final int id = queueCount++;
	/**
	 * Only postRunnable sets this; the other post methods leave it unchanged.
	 */
	private long lastPostTime;
	private static int queueCount;

	public DispatchQueue(final String threadName) {
		super();
		setName(threadName);
		start();
	}

	public void cancelRunnable(Runnable runnable) {
		try {
			readyLatch.await();
			handler.removeCallbacks(runnable);
		} catch(Exception ex) {
			FileLog.e(ex);
		}
	}

	public void cancelRunnables(Runnable[] runnables) {
		try {
			readyLatch.await();
			for(int a = 0; a < runnables.length; a++) {
				handler.removeCallbacks(runnables[a]);
			}
		} catch(Exception e) {
			FileLog.e((Throwable)e);
		}

	}

	public void cancelAll() {
		try {
			readyLatch.await();
			handler.removeCallbacksAndMessages(null);
		} catch(Exception e) {
			FileLog.e(e);
		}
	}

	public Handler getHandler() {
		return this.handler;
	}

	public long getLastPostTime() {
		return lastPostTime;
	}

	public void processMessage(Message inputMessage) {}

	public boolean isReady() {
		return readyLatch.getCount() == 0;
	}

	public boolean postRunnable(Runnable runnable) {
		lastPostTime = SystemClock.elapsedRealtime();
		return postRunnableDelayed(runnable,0);
	}

	/**
	 * A delay of zero or less posts at once. Returns the Handler's result, or false after logging
	 * if the wait or the post throws.
	 */
	public boolean postRunnableDelayed(Runnable runnable, long delay) {
		try {
			readyLatch.await();
			if(delay <= 0) {
				return handler.post(runnable);
			} else {
				return handler.postDelayed(runnable,delay);
			}
		} catch(Exception e) {
			FileLog.e(e);
		}
		return false;
	}

	public boolean postAtFrontOfQueue(Runnable runnable) {
		try {
			readyLatch.await();
		} catch(Exception e) {
			FileLog.e((Throwable)e);
		}

		return handler.postAtFrontOfQueue(runnable);
	}

	public void quitLooper() {
		handler.getLooper().quit();
	}

	public void postMessage(Message message, int delay) {
		try {
			readyLatch.await();
			if(delay <= 0) {
				handler.sendMessage(message);
			} else {
				handler.sendMessageDelayed(message,delay);
			}
		} catch(Exception e) {
			FileLog.e((Throwable)e);
		}
	}

	@Override
	public void run() {
		// The order matters: the handler needs a prepared Looper, and the latch may open only
		// after the handler field is set, because waiting callers use it straight away.
		Looper.prepare();
		handler = new DispatchQueueHandler(this);
		readyLatch.countDown();
		Looper.loop();
	}

	/**
	 * With start false the thread is not started, so any call that waits on readyLatch blocks
	 * until start() is called.
	 */
	public DispatchQueue(final String threadName,boolean start) {
		setName(threadName);
		if(start) {
			start();
		}
	}
}

/*
 * Wraps a ChatObject.Callback in a Runnable, keeping it in a final public field.
 */
package org.welnovel.messenger;

public final class PendingTask implements java.lang.Runnable {
	public final ChatObject.Callback action;

	public PendingTask(ChatObject.Callback callback) {
		super();
		this.action = callback;
	}

	@Override
	public final void run() {
		throw null;
	}
}

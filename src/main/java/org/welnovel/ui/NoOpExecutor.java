/*
 * Executor whose execute method discards every Runnable without running it.
 */
package org.welnovel.ui;

import java.util.concurrent.Executor;

public final class NoOpExecutor implements Executor {

    @Override
    public final void execute(Runnable command) {
    }
}

package org.welnovel.ui.moment.ui;

import s6.g_2;

/**
 * Casts its argument to Throwable and then discards it.
 */
public final class ThrowableConsumer implements g_2 {
    @Override
    public final void accept(Object obj) {
        Throwable error = (Throwable) obj;
    }
}

/*
 * An RxJava Consumer that casts each received object to Throwable and does nothing else.
 */
package org.welnovel.ui.moment.ui;

import io.reactivex.functions.Consumer;

public final class ThrowableConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        Throwable error = (Throwable) obj;
    }
}

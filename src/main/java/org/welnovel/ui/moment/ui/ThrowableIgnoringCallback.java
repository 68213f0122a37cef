/*
 * Takes a Throwable and returns null without acting on it or passing it on.
 */
package org.welnovel.ui.moment.ui;

import kotlin.jvm.functions.Function1;

public final class ThrowableIgnoringCallback implements Function1<Throwable, Object> {
    @Override
    public final Object invoke(Throwable it) {
        return null;
    }
}

/*
 * Accepts any Throwable and returns null without doing anything else.
 */
package org.welnovel.ui.moment.ui;

import kotlin.jvm.functions.Function1;

public final class ExceptionIgnoringCallback implements Function1<Throwable, Object> {
    @Override
    public final Object invoke(Throwable it) {
        return null;
    }
}

/*
 * Prints the given exception's stack trace and returns null, so the exception is not thrown again.
 */
package org.welnovel.ui.moment.ui;

import kotlin.jvm.functions.Function1;

public final class StackTracePrintingCallback implements Function1<Exception, Object> {

    @Override
    public final Object invoke(Exception it) {
        it.printStackTrace();
        return null;
    }
}

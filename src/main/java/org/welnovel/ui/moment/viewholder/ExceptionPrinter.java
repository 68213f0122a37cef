/*
 * Kotlin error callback that prints the exception's stack trace and returns null in place of Unit.
 */
package org.welnovel.ui.moment.viewholder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ExceptionPrinter implements Function1<Exception, Unit> {
    @Override
    public final Unit invoke(Exception e) {
        e.printStackTrace();
        return null;
    }
}

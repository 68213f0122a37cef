/*
 * Kotlin error callback with the same behavior: it prints the given exception's stack trace and
 * returns null as the Unit result.
 */
package org.welnovel.ui.moment.viewholder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ExceptionPrinterCopy implements Function1<Exception, Unit> {
    @Override
    public final Unit invoke(Exception e) {
        e.printStackTrace();
        return null;
    }
}

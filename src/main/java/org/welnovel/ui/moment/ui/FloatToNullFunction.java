/*
 * A Kotlin Function1 that casts its argument to Float and always returns null.
 */
package org.welnovel.ui.moment.ui;

import kotlin.jvm.functions.Function1;

public final class FloatToNullFunction implements Function1 {
    @Override
    public final Object invoke(Object value) {
        Float progress = (Float) value;
        return null;
    }
}

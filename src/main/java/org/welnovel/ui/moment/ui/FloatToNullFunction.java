package org.welnovel.ui.moment.ui;

import n7.l_2;

/**
 * Ignores its Float argument and always returns null.
 */
public final class FloatToNullFunction implements l_2 {
    @Override
    public final Object invoke(Object value) {
        Float progress = (Float) value;
        return null;
    }
}

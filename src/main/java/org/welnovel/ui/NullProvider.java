/*
 * Action0 implementation whose invoke returns null on every call.
 */
package org.welnovel.ui;

import functions.Action0;

public final class NullProvider implements Action0 {
    @Override
    public final Object invoke() {
        return null;
    }
}

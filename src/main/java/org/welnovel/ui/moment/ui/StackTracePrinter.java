/*
 * Prints any Throwable passed to it as a Kotlin callback, and returns null.
 */
package org.welnovel.ui.moment.ui;

public final class StackTracePrinter implements kotlin.jvm.functions.Function1 {
    @Override
    public final Object invoke(Object error) {
        ((Throwable) error).printStackTrace();
        return null;
    }
}

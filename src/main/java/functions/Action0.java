package functions;

import kotlin.jvm.functions.Function0;

/**
 * A callback without arguments, passed where the Kotlin code takes a {@code () -> Unit}.
 */
public interface Action0 extends Function0<Object> {
}

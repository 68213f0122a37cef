/*
 * A no-argument callback that does nothing and returns Unit.
 */
package org.welnovel.messenger

internal object NoopAction : () -> Unit {
    override fun invoke() = Unit
}

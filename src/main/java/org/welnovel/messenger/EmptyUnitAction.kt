/*
 * Action with no argument that does nothing, for callers that need a no-op.
 */
package org.welnovel.messenger

internal object EmptyUnitAction : () -> Unit {
    override fun invoke() = Unit
}

/*
 * Parameterless action object whose invoke does nothing when called.
 */
package org.welnovel.messenger

object NoOpAction : () -> Unit {
    override fun invoke() {

    }
}

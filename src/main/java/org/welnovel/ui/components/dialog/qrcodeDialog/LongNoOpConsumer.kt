/*
 * Singleton Long callback; invoking it forwards to onLong, which ignores the value.
 */
package org.welnovel.ui.components.dialog.qrcodeDialog

object LongNoOpConsumer: (Long) -> Unit {
    fun onLong(l: Long) {

    }
    override fun invoke(p1: Long) {
        onLong(p1)
    }

}

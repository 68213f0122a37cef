/*
 * File consumer that ignores its argument, for callers that need a callback.
 */
package org.welnovel.messenger

import java.io.File

object NoOpFileConsumer: (File) -> Unit {
    override fun invoke(p1: File) { }
}

/*
 * File callback that ignores its argument, for callers that need a no-op.
 */
package org.welnovel.messenger

import java.io.File

internal object EmptyFileCallback : (File) -> Unit {
    override fun invoke(file: File) = Unit
}

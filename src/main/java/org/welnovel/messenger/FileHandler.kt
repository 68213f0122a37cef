/*
 * A file callback with an empty body that ignores the file.
 */
package org.welnovel.messenger

import java.io.File

internal object FileHandler : (File) -> Unit {
    override fun invoke(it: File) {}
}

package org.welnovel.messenger

import java.io.File

/**
 * Accepts a File and does nothing; one shared instance serves every caller.
 */
internal object NoopFileHandler : (File) -> Unit {
    override fun invoke(it: File) {
    }
}

/*
 * File handler object whose invoke ignores its argument and returns immediately.
 */
package org.welnovel.messenger

import java.io.File

object FileIgnoringConsumer : (File) -> Unit {
    override fun invoke(`object`: File) {

    }
}

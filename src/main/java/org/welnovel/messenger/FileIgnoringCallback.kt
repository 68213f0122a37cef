/*
 * File callback that ignores the file it receives and returns Unit.
 */
package org.welnovel.messenger

import java.io.File

private object FileIgnoringCallback : Function1<File, Unit> {
    override fun invoke(`it`: File): Unit = Unit
}

package org.welnovel.logstatistic

import org.welnovel.messenger.FileLog

/**
 * The usage statistics of the screens: each record goes to the app's log, where the statistics
 * upload (an outside service) would take it from.
 */
object TimeLogger {

    @JvmStatic
    fun log(entry: LogEntry) {
        FileLog.d("stat $entry")
    }

    /** How long a step took, from its start to its end (milliseconds). */
    @JvmStatic
    fun logTime(start: Long, end: Long) {
        FileLog.d("stat time ${end - start} ms")
    }

    /** How long the user stayed on a page (page number, entered and left, milliseconds). */
    @JvmStatic
    fun logDuration(page: Int, enter: Long, exit: Long) {
        FileLog.d("stat page $page ${exit - enter} ms")
    }
}

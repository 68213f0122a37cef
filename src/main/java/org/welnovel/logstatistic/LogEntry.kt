package org.welnovel.logstatistic

/** One statistics record: when (server time, seconds) and what. */
open class LogEntry(val time: Int, val text: String) {
    override fun toString() = "$time $text"
}

/** A failed request: its constructor id and the error text. */
class TimeLogEntry(time: Int, text: String) : LogEntry(time, text)

/** Something that happened on a page (its id). */
class StatEvent(pageId: Int, text: String) : LogEntry((System.currentTimeMillis() / 1000).toInt(), "page $pageId $text")

/** A user who signed up on a page (its id). */
class UserStatEvent(pageId: Int, userId: Int) : LogEntry((System.currentTimeMillis() / 1000).toInt(), "page $pageId user $userId")

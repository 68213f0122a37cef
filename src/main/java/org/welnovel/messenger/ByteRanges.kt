package org.welnovel.messenger

/**
 * The parts of a file a range load has, or asks for.
 */
object ByteRanges {

    /** The bytes from start up to end of a file. */
    class ByteRange(var start: Int, var end: Int) {
        override fun toString(): String = "$start-$end"
    }
}

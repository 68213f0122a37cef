package org.welnovel.messenger

/**
 * A reader of a file that is still loading (a player streaming it): told when more bytes came.
 */
interface DataListener {
    fun newDataAvailable()
}

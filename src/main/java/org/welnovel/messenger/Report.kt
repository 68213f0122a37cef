/*
 * Identifies a report by reportId and source; @JvmOverloads gives Java callers constructors that
 * omit chatType and msgIds, which default to 0 and a new empty list.
 */
package org.welnovel.messenger

data class Report @JvmOverloads constructor(val reportId: String, val source:Int, val chatType: Int = 0, val msgIds: ArrayList<Int> = ArrayList<Int>())

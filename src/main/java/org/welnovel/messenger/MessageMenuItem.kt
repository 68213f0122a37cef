/*
 * Mutable menu entry holding display text, an id and an icon value, each with a default.
 */
package org.welnovel.messenger

data class MessageMenuItem(var text: CharSequence = "", var id: Int = 0, var icon: Int = 0)

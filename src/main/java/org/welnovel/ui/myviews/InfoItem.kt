/*
 * Pairs an integer icon with a title, and toString prints them as Info(icon=…, title=…).
 */
package org.welnovel.ui.myviews

data class InfoItem(
	val icon: Int,
	val title: String
) {
	override fun toString(): String {
		return "Info(icon=$icon, title=$title)"
	}
}

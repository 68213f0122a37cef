/*
 * Serializable share-data holder; every field defaults to empty or false, allowing no-argument
 * construction.
 */
package org.welnovel.ui

import java.io.Serializable

data class ShareGameData(var type : String = "", var title: String = "", var desc: String = "", var link: String = "", var icon: String = "", var friendIcon: String = "", var isSupportVersion: Boolean = false): Serializable

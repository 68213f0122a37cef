/*
 * Title, href and target default to empty strings; showNav and enableGestureClosure have no
 * defaults, so every caller must pass them.
 */
package org.welnovel.messenger

import ib.ExtraData

data class OpenURLInfo(
        val title: String = "",
        val href: String = "",
        val target: String = "",
        val showNav: Int,
        val enableGestureClosure: Int

) : ExtraData

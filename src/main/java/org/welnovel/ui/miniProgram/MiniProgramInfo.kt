package org.welnovel.ui.miniProgram

import java.io.Serializable

/**
 * A mini program: its id and name, its icon, the address it is opened at, the page and query to
 * open, and whether it is a game (which opens in landscape when it asks to).
 */
data class MiniProgramInfo @JvmOverloads constructor(
    val appId: String,
    val name: String,
    val icon: String? = null,
    val url: String? = null,
    val path: String? = null,
    val query: String? = null,
    val isGame: Boolean = false
) : Serializable

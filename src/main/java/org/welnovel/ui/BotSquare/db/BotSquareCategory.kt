package org.welnovel.ui.BotSquare.db

import org.litepal.crud.LitePalSupport

/** A category of the bot square as stored for an account; its bots are the rows of that category. */
class BotSquareCategory : LitePalSupport() {
    var account = 0
    var name: String? = null
    var lang: String? = null

    /** Not stored: filled from the category's BotSquareData rows. */
    @Transient
    var bots: List<BotSquareData> = ArrayList()
}

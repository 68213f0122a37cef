package org.welnovel.ui.BotSquare.db

import org.litepal.crud.LitePalSupport

/**
 * One bot of the bot square as stored for an account: the bot user's id, the texts the server
 * gives it and the category it is listed under (isFirst marks the first bot of its category, which
 * carries the category's heading in the list).
 */
class BotSquareData : LitePalSupport() {
    var account = 0
    var uid = 0
    var categoryName: String? = null
    var slogan: String? = null
    var about: String? = null
    var description: String? = null
    var lang: String? = null
    var isFirst = false
}

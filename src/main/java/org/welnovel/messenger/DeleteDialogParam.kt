/*
 * Holds the options for deleting a dialog; the secondary constructor sets only forOtherSide,
 * leaving maxId at 0 and first, ignoreError and onlyLocale at their defaults.
 */
package org.welnovel.messenger

data class DeleteDialogParam @JvmOverloads constructor(
    var dialogId: Long,
    var onlyHistory: Int,
    var maxId: Int = 0,
    var first: Boolean = true,
    var ignoreError: Boolean = false,
    var forOtherSide: Boolean = false,
    var onlyLocale: Boolean = false
) {
    // Secondary constructor taking forOtherSide
    constructor(dialogId: Long, onlyHistory: Int, forOtherSide: Boolean = false) : this(
        dialogId = dialogId,
        onlyHistory = onlyHistory,
        maxId = 0,
        forOtherSide = forOtherSide
    )
}

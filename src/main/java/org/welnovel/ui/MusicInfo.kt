package org.welnovel.ui

import org.litepal.crud.LitePalSupport

/**
 * LitePal persists these rows; both fields default to empty strings.
 */
data class MusicInfo(var key: String ="", var imageUrl:String="") : LitePalSupport()

package org.welnovel.ui.wallet.model

/**
 * The data of a market push frame: the channel it belongs to (kchart_<period>_<coin> or
 * tick_data_<coin>) and its rows. A full K-line chart (isFull) comes as one hex string of gzip
 * bytes; an update and a tick come as a list of rows.
 */
data class KLineData(var channel: String = "", var kdata: Any? = null, var isFull: Boolean = false)

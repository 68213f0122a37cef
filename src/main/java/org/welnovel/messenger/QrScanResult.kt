/*
 * Immutable pair of non-null session_id and client_id strings, carried as ExtraData.
 */
package org.welnovel.messenger

import ib.ExtraData

data class QrScanResult(val session_id: String, val client_id: String) : ExtraData

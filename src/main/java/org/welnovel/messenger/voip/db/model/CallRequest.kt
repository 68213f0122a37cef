/*
 * A LitePal-stored pair of a call request's id and date.
 */
package org.welnovel.messenger.voip.db.model

import org.litepal.crud.LitePalSupport

data class CallRequest(var callId: Long = 0L, var date: Int = 0) : LitePalSupport()

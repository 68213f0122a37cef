/*
 * Extends ApiResult through its no-argument constructor and carries one ClientInfo as data.
 */
package org.welnovel.messenger

data class ThirdPartyClientInfo(
        val data:ClientInfo
):ApiResult()

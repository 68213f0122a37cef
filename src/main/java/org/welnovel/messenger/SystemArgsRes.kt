package org.welnovel.messenger

/**
 * The wallet limits of the system (head 14902525).
 */
data class SystemArgsRes(var data: SystemArgsData? = null) : ApiResult()

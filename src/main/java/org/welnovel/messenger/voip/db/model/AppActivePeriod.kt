package org.welnovel.messenger.voip.db.model

import org.litepal.crud.LitePalSupport

/**
 *App活跃时间段
 * [startTime] App开始活跃时间
 * [endTime] App结束活跃时间
 * [latestNetworkState] 最后一次刷新的网络状态
 */
data class AppActivePeriod(
    var id: Long = 0,
    var startTime: Int = 0,
    var endTime: Int = 0,
    var latestNetworkState: Int = 0//0无网络，1有网络
) : LitePalSupport()

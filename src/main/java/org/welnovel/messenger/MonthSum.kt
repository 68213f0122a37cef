package org.welnovel.messenger

import java.io.Serializable

/** A month's totals in the legacy wallet's transaction list: money that came in and went out. */
data class MonthSum(
        val `in`: Double,
        val out: Double
) : Serializable

/*
 * Holds an Int gender, country_short2 and a nullable birth_date, as ExtraData.
 */
package org.welnovel.messenger

import ib.ExtraData

data class Gender(val gender: Int, val country_short2: String, val birth_date: Long?) : ExtraData

package org.welnovel.messenger

import androidx.annotation.Keep

/** The gender a nearby user gave (the JSON in a nearby entry's data): 0 male, 1 female, else not given. */
@Keep
data class GenderInfo(val gender: Int? = null)

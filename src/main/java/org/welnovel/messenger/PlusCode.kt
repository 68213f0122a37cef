/*
 * Carries a compound_code and global_code string pair as an ExtraData value.
 */
package org.welnovel.messenger

import model.ExtraData

data class PlusCode(
    val compound_code: String,
    val global_code: String,

    ) : ExtraData

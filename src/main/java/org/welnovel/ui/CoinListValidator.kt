/*
 * Rejects an AwardConfig with no coins by throwing; otherwise it returns the config unchanged.
 */
package org.welnovel.ui

import org.welnovel.messenger.AwardConfig

object CoinListValidator : (AwardConfig) -> AwardConfig {

    override fun invoke(config: AwardConfig): AwardConfig {
        if (config.coins.isEmpty()) {
            throw Exception("There is no enabled coin type.")
        }
        return config
    }
}

/*
 * Payload pairing an action name with an arbitrary parameter object, with version defaulting to
 * "17".
 */
package org.welnovel.ui.wallet.model

import ib.ExtraData
import org.welnovel.messenger.LocaleController

/**
 * The lang default is read from LocaleController each time an instance is built without an
 * explicit lang.
 */
data class SendData(
    var active: String = "",
    var activeParam: Any = Any(),
    var lang: String = LocaleController.getInstance().currentLocaleInfo.shortName,
    var version: String = "17"
) : ExtraData

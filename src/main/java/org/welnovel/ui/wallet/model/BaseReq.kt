package org.welnovel.ui.wallet.model

/**
 * A wallet request body: the language and version every request carries, sent as JSON by toJson.
 */
open class BaseReq : LangRequest()

/*
 * Open request with no fields of its own; instances carry only what LangRequest provides.
 */
package org.welnovel.ui.wallet.model

open class EmptyWalletRequest() : LangRequest()

/*
 * An open ExtraData type whose active and errno strings must both be given at construction.
 */
package org.welnovel.ui.wallet.model

import base.ExtraData

open class WalletStatus(var active: String, var errno: String) : ExtraData

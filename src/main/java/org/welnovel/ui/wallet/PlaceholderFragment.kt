/*
 * Adds nothing to WalletPasswordFragment; createView simply returns the base class's view.
 */
package org.welnovel.ui.wallet

import android.content.Context
import android.view.View

class PlaceholderFragment : WalletPasswordFragment() {

    override fun createView(context: Context?): View? {
        return super.createView(context)
    }
}

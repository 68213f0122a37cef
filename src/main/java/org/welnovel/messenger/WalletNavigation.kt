package org.welnovel.messenger

import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.wallet.MyAssetFragment

/** Opens the wallet's coin page, where a received or refunded transfer's coins are. */
fun openSecondPage(fragment: BaseFragment) {
    fragment.presentFragment(MyAssetFragment())
}

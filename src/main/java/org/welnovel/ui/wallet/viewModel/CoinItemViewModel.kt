/*
 * Wraps one coin entry from a focus list response in observable fields so that a layout can bind
 * its picture, type and focus flag.
 */
package org.welnovel.ui.wallet.viewModel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import org.welnovel.ui.wallet.model.FocusListResponse

class CoinItemViewModel(val data: FocusListResponse.FocusListCoin) {
    val picUrl = ObservableField(data.pic_url)
    val coinType = ObservableField(data.coin_type)
    /**
     * Focused only when focus_status is exactly 1; any other value starts unchecked.
     */
    val focused = ObservableBoolean(data.focus_status == 1)
}

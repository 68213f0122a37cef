/*
 * Turns whether any ads are present into an observable visibility for data binding: GONE when the
 * list is empty, VISIBLE otherwise.
 */
package org.welnovel.ui.wallet.viewModel

import android.view.View
import androidx.databinding.ObservableInt
import org.welnovel.messenger.ad.AdDetailInfo

class AdsVisibilityViewModel {

    var adsVisibility = ObservableInt(View.GONE)

    fun updateAdsVisibility(ads: ArrayList<AdDetailInfo>) {
        if (ads.isEmpty()) {
            adsVisibility.set(View.GONE)
        } else {
            adsVisibility.set(View.VISIBLE)
        }
    }
}

/*
 * Supplies the item views for a banner of ad entries: the ad list goes to the base banner adapter,
 * and this class inflates one ad banner item layout per holder. The class is abstract, so only a
 * concrete subclass can be instantiated.
 */
package org.welnovel.ui.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.ad.AdDetailInfo
import org.welnovel.messenger.databinding.AdBannerItemBinding
import org.welnovel.ui.banner.adapter.BaseBannerAdapter

abstract class AdBannerAdapter(mDatas: List<AdDetailInfo>?) :
    BaseBannerAdapter<AdDetailInfo, AdBannerAdapter.AdViewHolder>(mDatas) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
        // Passing parent with attachToRoot false gives the layout its params while leaving the
        // RecyclerView to attach the view.
        val binding = AdBannerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AdViewHolder(binding)
    }

    inner class AdViewHolder(val binding: AdBannerItemBinding) : RecyclerView.ViewHolder(binding.root)


}

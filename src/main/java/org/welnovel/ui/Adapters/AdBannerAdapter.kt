/*
 * Creates banner view holders for ad entries by inflating AdBannerItemBinding; the class stays
 * abstract, so subclasses of BaseBannerAdapter supply the rest.
 */
package org.welnovel.ui.Adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.ad.AdDetailInfo
import org.welnovel.messenger.databinding.AdBannerItemBinding
import org.welnovel.ui.banner.adapter.BaseBannerAdapter

abstract class AdBannerAdapter(mDatas: MutableList<AdDetailInfo>?) : BaseBannerAdapter<AdDetailInfo, AdBannerAdapter.AdViewHolder>(mDatas) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
        // attachToRoot is false because the RecyclerView attaches each holder's root itself.
        return AdViewHolder(AdBannerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    inner class AdViewHolder(val binding: AdBannerItemBinding) : RecyclerView.ViewHolder(binding.root)
}

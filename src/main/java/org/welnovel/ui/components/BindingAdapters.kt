/*
 * Maps data binding attributes to view setters. The @JvmStatic methods are what generated binding
 * code calls. They cover image, background and chart setters, a compound drawable, and click and
 * banner handlers. Each adapter forwards its value and keeps no state of its own.
 */
package org.welnovel.ui.components

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Consumer
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.web.R
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.view.ChartView
import org.welnovel.ui.wallet.view.TextBannerView

object BindingAdapters {
    @JvmStatic
    @BindingAdapter(value = ["imgUrl"])
    fun setImageUrl(imageView: BackupImageView, url: String) {
        // An empty URL returns before the 6dp rounding is applied, so the view keeps its current
        // image and radius.
        if (url.isEmpty()) return
        imageView.setRoundRadius(AndroidUtilities.dp(6f))
        imageView.setImagePath(url, null, null)
    }

    @JvmStatic
    @BindingAdapter(value = ["adapter"])
    fun setAdapter(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>?) {
        // The bound function reference runs with the adapter as receiver. A null adapter leaves
        // the current one attached.
        adapter?.apply(recyclerView::setAdapter)
    }

    @JvmStatic
    @BindingAdapter(value = ["bgColor"])
    fun setBgColor(view: View, color: Int) {
        view.setBackgroundColor(color)
    }

    @JvmStatic
    @BindingAdapter(value = ["bgDrawable"])
    fun setBgDrawable(view: View, res: Drawable) {
        view.background = res
    }

    @JvmStatic
    @BindingAdapter(value = ["bgRes"])
    fun setBgRes(view: View, res: Int) {
        view.setBackgroundResource(res)
    }
    @JvmStatic
    @BindingAdapter(value = ["chartColor"])
    fun setChartColor(view: ChartView, color: Int) {
        view.setLineColor(color)
    }

    @JvmStatic
    @BindingAdapter(value = ["chartData"])
    fun setChartData(view: ChartView, data: WalletInfo.ChartData) {
        view.updateData(data)
    }

    @JvmStatic
    @BindingAdapter(value = ["chartGradient"])
    fun setChartBackgroundRes(view: ChartView, res: Int) {
        view.setBackgroundResource(res)
    }

    @JvmStatic
    @BindingAdapter(value = ["drawableEnd"])
    fun setDrawableEnd(tv: TextView, drawable: Drawable?) {
        val compoundDrawables = tv.compoundDrawables
        // The existing drawables at indices 0, 1 and 3 are passed back in. Only the end slot
        // changes, and each drawable takes its intrinsic size.
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], drawable, compoundDrawables[3])
    }

    @JvmStatic
    @BindingAdapter(value = ["imageBitmap"])
    fun setImageBitmap(imageView: ImageView, bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }

    @JvmStatic
    @BindingAdapter(value = ["imageDrawable"])
    fun setImageDrawable(imageView: ImageView, drawable: Drawable) {
        imageView.setImageDrawable(drawable)
    }

    @JvmStatic
    @BindingAdapter(value = ["imageStroke"])
    fun setImageStroke(imageView: BackupImageView, clipToCircle: Boolean) {
        imageView.setClipToCircle(clipToCircle)
    }

    @JvmStatic
    @BindingAdapter("imgClick")
    fun setImageClickListener(imageView: BackupImageView, click: Consumer<View>) {
        // The consumer always receives the bound image view, whatever view the listener reports.
        imageView.setOnClickListener { invokeImageClick(click, imageView, it) }
    }

    private fun invokeImageClick(click: Consumer<View>, imageView: BackupImageView, it: View) {
        click.accept(imageView)
    }

    @JvmStatic
    @BindingAdapter("looperClick")
    fun setLooperClickListener(view: TextBannerView, consumer: Consumer<String>) {
        // Only the item text reaches the consumer, and the position is dropped.
        view.setItemClickListener { text: String, position: Int -> invokeLooperClick(consumer, text, position) }
    }

    private fun invokeLooperClick(consumer: Consumer<String>, text: String, position: Int) {
        consumer.accept(text)
    }

    @JvmStatic
    @BindingAdapter("looperInterval")
    fun setLooperInterval(view: TextBannerView, interval: Int) {
        view.setInterval(interval)
    }

    @JvmStatic
    @BindingAdapter("looperRes")
    @SuppressLint("RtlHardcoded")
    fun setLooperRes(view: TextBannerView, res: ArrayList<WalletInfo.Broadcast.Item>) {
        // Calling mutate gives this banner its own drawable state, so changes to it do not reach
        // other users of the same resource.
        var drawable = view.context.resources.getDrawable(R.drawable.btn_dw_home_ad).mutate()
        // The hardcoded Gravity.LEFT is why RtlHardcoded is suppressed on this adapter.
        view.setDataWithIcon(res, drawable, 12, Gravity.LEFT)
    }

    @JvmStatic
    @BindingAdapter(value = ["bgSelector"])
    fun setBgSelector(view: View, res: StateListDrawable) {
        view.setBackgroundDrawable(res)
    }
}

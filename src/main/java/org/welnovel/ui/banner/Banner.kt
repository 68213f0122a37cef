/*
 * Runs a horizontal RecyclerView whose scrolls snap to single pages. The turn runnable scrolls one
 * page forward and posts itself again while playing is true. When scrolling settles, the scroll
 * listener jumps from an end's extra page to the matching real page and tells the indicator the
 * item index. Setting datas hands a copy to the adapter, resets the indicator to the first item
 * and shows that item. Auto play runs from startAutoPlay until stopAutoPlay, onDestroy or
 * detachment; onStop only drops the pending turn, so onStart can resume it. Set the adapter first:
 * the click listener and the datas setter only reach an adapter that is already set.
 */
package org.welnovel.ui.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import listener.BannerItemListener
import org.welnovel.ui.banner.adapter.BaseBannerAdapter
import org.welnovel.ui.banner.indicator.BaseIndicator
import org.welnovel.ui.banner.util.BannerLifecycleObserver
import org.welnovel.ui.banner.util.BannerLifecycleObserverAdapter

/**
 * A paging banner: its adapter (the image loader) makes the pages, looping with one extra page on
 * each side; auto play turns a page every [delay] ms; the indicator shows the current page. Bound to
 * a lifecycle, it pauses while its owner is stopped.
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), BannerLifecycleObserver {

    private val pager = RecyclerView(context)
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    private var adapter: BaseBannerAdapter<Any?, *>? = null
    private var indicator: BaseIndicator? = null
    private var indicatorMargin = 0
    private var playing = false
    var delay = 3000L

    /**
     * Posted by startAutoPlay and onStart. Each run moves to the page after the first visible one
     * and posts itself again after delay ms. It stops rescheduling once playing is false or there
     * are fewer than two pages; no adapter counts as zero pages.
     */
    private val turn = object : Runnable {
        override fun run() {
            val count = adapter?.itemCount ?: 0
            if (playing && count > 1) {
                pager.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1)
                postDelayed(this, delay)
            }
        }
    }

    init {
        pager.layoutManager = layoutManager
        // Snaps each scroll or fling to one page, so a swipe always ends on a whole page.
        PagerSnapHelper().attachToRecyclerView(pager)
        pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Acts only once scrolling has stopped, so the first visible page is the one the
                // pager settled on.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return
                }
                val bannerAdapter = adapter ?: return
                val real = bannerAdapter.realCount
                val position = layoutManager.findFirstVisibleItemPosition()
                // the extra pages at both ends stand for the last and first items: jump to those
                if (real > 1 && position == 0) {
                    // With 3 items the pages are 0 to 4. Settling on page 0 jumps to page 3, and
                    // settling on page 4 jumps to page 1. The jump is not animated, so the same
                    // item stays in view.
                    layoutManager.scrollToPosition(real)
                } else if (real > 1 && position == real + 1) {
                    layoutManager.scrollToPosition(1)
                }
                // Reads the position again after any jump. coerceAtLeast(0) turns
                // RecyclerView.NO_POSITION (-1), returned when no page is laid out, into 0 before
                // it is mapped to the item index.
                indicator?.onPageChanged(real, bannerAdapter.toRealPosition(layoutManager.findFirstVisibleItemPosition().coerceAtLeast(0)))
            }
        })
        addView(pager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setIndicator(indicator: BaseIndicator) {
        // Only one indicator is attached at a time: the previous one leaves the view tree first.
        this.indicator?.let { removeView(it) }
        this.indicator = indicator
        // Added after the pager, so it draws on top at the bottom centre; its bottomMargin takes
        // the margin stored so far.
        addView(indicator, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = indicatorMargin })
    }

    fun setIndicatorMargin(margin: Int) {
        indicatorMargin = margin
        // Updates an indicator that is already attached, whose params are this FrameLayout's from
        // setIndicator; an indicator set later reads the stored margin.
        indicator?.let { (it.layoutParams as LayoutParams).bottomMargin = margin; it.requestLayout() }
    }

    @Suppress("UNCHECKED_CAST")
    fun setImageLoader(adapter: BaseBannerAdapter<*, *>) {
        // Stored with Any? items so that datas, a List<Any?>, can be handed to it whatever the
        // adapter's own item type is.
        this.adapter = adapter as BaseBannerAdapter<Any?, *>
        pager.adapter = adapter
    }

    fun setOnBannerClickListener(listener: BannerItemListener<Any?>) {
        // Does nothing while no adapter is set.
        adapter?.setOnItemClickListener(listener)
    }

    var datas: List<Any?> = ArrayList()
        set(value) {
            field = value
            // The adapter gets its own copy, so later changes to the caller's list don't reach it.
            adapter?.setDatas(ArrayList(value))
            indicator?.onPageChanged(value.size, 0)
            // With more than one item, page 1 shows the first item, past the leading extra page; a
            // single item or an empty list stays at page 0.
            layoutManager.scrollToPosition(if (value.size > 1) 1 else 0)
        }

    fun startAutoPlay() {
        playing = true
        // Dropping any pending turn first keeps repeated calls from stacking runnables and
        // speeding up play.
        removeCallbacks(turn)
        postDelayed(turn, delay)
    }

    fun stopAutoPlay() {
        playing = false
        removeCallbacks(turn)
    }

    /** Pauses and resumes auto play with the owner's lifecycle (started, stopped, destroyed). */
    fun addBannerLifecycleObserver(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(BannerLifecycleObserverAdapter(owner, this))
    }

    override fun onStart(owner: LifecycleOwner) {
        // Resumes only if auto play was on when the owner stopped.
        if (playing) {
            removeCallbacks(turn)
            postDelayed(turn, delay)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // Leaves playing set, so onStart can pick auto play up again.
        removeCallbacks(turn)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        stopAutoPlay()
    }

    override fun onDetachedFromWindow() {
        // After the view is reattached, auto play stays off until startAutoPlay is called again.
        stopAutoPlay()
        super.onDetachedFromWindow()
    }
}

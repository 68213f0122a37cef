/*
 * Builds a coin picker panel: a 44dp title bar with rounded top corners sits above a list with one
 * row per CoinData, showing icon, coin type and balance. CoinTypeAdapter reads the view's shared
 * data and selectCoin fields on every bind. It adds a blank 16dp row after the last coin, gives
 * first, middle and last rows matching selector shapes, and colors the selected coin's texts. A
 * tap on a different coin reaches the OnCoinSelectedListener as a list position, while setData and
 * setSelectCoin replace the shared fields and redraw the whole list.
 */
package org.welnovel.ui.transfer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.CellFactory
import org.welnovel.ui.ViewUtils
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.wallet.model.TransferConfigRes.CoinData

class SelectCoinTypeView : FrameLayout {

    var paint: Paint
    /**
     * data and selectCoin are read by the inner adapter on each bind, so replacing them through
     * setData or setSelectCoin also refreshes the list.
     */
    private var data: List<CoinData>?
    private var selectCoin: CoinData?
    var hostContext: Context
    var titleView: TextView? = null
    var container: FrameLayout? = null
    var recyclerView: RecyclerListView? = null
    var adapter: SelectCoinTypeView.CoinTypeAdapter? = null
    var listener: OnCoinSelectedListener? = null

    constructor(context: Context, data: List<CoinData>, selectCoin: CoinData) : super(context) {
        this.hostContext = context
        this.data = data
        this.selectCoin = selectCoin

        paint = Paint().apply {
            color = Theme.getColor("key_global_divider")
            isAntiAlias = true
            strokeWidth = 1f
        }
        // Needed so this FrameLayout's onDraw runs at all, since ViewGroups skip their own drawing
        // by default.
        setWillNotDraw(false)
        titleView = TextView(context)
        val shape = GradientDrawable().apply {
            setColor(Theme.getColor("discoveryBackground"))
            // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // so the first four 10dp values round only the title's top corners.
            cornerRadii = floatArrayOf(AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat(), 0f, 0f, 0f, 0f)
        }
        titleView?.background = shape
        titleView?.text = LocaleController.getString("SelectCointype", R.string.SelectCointype)
        titleView?.gravity = Gravity.CENTER
        titleView?.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        titleView?.textSize = 16f
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 44f))

        container = FrameLayout(context)
        container?.setBackgroundColor(Theme.getColor("discoveryBackground"))
        // The 44dp top margin matches the title's 44dp height, so the list starts directly below
        // the title bar.
        addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f, Gravity.LEFT, 0f, 44f, 0f, 0f))
        recyclerView = RecyclerListView(context, null, null)
        recyclerView?.setSelectorType(0)
        recyclerView?.let { ViewUtils.setLinearLayoutManager(context, 1, false, it) }
        adapter = CoinTypeAdapter()
        recyclerView?.adapter = adapter
        container?.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f, Gravity.LEFT, 16f, 0f, 16f, 0f))

        recyclerView?.setOnItemClickListener { view: View, position: Int -> onItemClick(view, position) }
    }

    /**
     * Taps on the trailing spacer row fail the size check, and a tap on a coin whose COIN_TYPE
     * equals the current selection does nothing. Otherwise the listener gets the row position.
     * selectCoin is not changed here, so the highlight only moves once setSelectCoin is called.
     */
    private fun onItemClick(view: View, position: Int) {
        val data = data ?: return
        if (position < data.size) {
            val data = data[position]
            if (selectCoin?.COIN_TYPE == data.COIN_TYPE) {
                return
            }
            listener?.onCoinSelected(position)
            adapter?.notifyDataSetChanged()
        }
    }

    inner class CoinTypeAdapter : RecyclerListView.SelectionAdapter() {

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            // The spacer row sits at index data.size, so it is the only row that cannot be tapped;
            // with 3 coins, positions 0 to 2 are enabled and 3 is not.
            return holder?.adapterPosition != data?.size
        }

        override fun getItemCount(): Int {
            // One extra row holds the spacer after the last coin, and a null list shows no rows at
            // all.
            return data?.size?.plus(1) ?: 0
        }

        // Type 0 is the spacer row after the last coin, type 1 a coin row
        override fun getItemViewType(position: Int): Int {
            if (data == null || position == data?.size) {
                return 0
            } else {
                return 1
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Only coin rows (type 1) are bound; the spacer row needs no content.
            when (holder.itemViewType) {
                1 -> {
                    val cell = holder.itemView as SelectCoinTypeView.CoinTypeCell
                    // Rows are recycled, so the divider is reset to visible before the last coin
                    // row hides it again.
                    cell.dividerView?.visibility = View.VISIBLE
                    // Backgrounds follow the row's place: with 3 coins, position 0 gets the
                    // rounded-top selector, 1 the middle one and 2 the rounded-bottom one, each in
                    // its day or night variant.
                    if (position == 0) {
                        if (Theme.isCurrentThemeDark()) {
                            cell.background = resources.getDrawable(R.drawable.selector_radius_top_night)
                        } else {
                            cell.background = resources.getDrawable(R.drawable.selector_radius_top_day)
                        }
                    } else {
                        if (position + 1 == data?.size) {
                            cell.dividerView?.visibility = View.GONE
                            if (Theme.isCurrentThemeDark()) {
                                cell.background = resources.getDrawable(R.drawable.selector_radius_bottom_night)
                            } else {
                                cell.background = resources.getDrawable(R.drawable.selector_radius_bottom_day)
                            }
                        } else {
                            if (Theme.isCurrentThemeDark()) {
                                cell.background = resources.getDrawable(R.drawable.selector_middle_night)
                            } else {
                                cell.background = resources.getDrawable(R.drawable.selector_middle_day)
                            }
                        }
                    }
                    // The selected coin is found by CoinData equality here, rather than by
                    // COIN_TYPE as in onItemClick. Its name and balance both switch to
                    // R.color.color007ee5, while other rows use theme colors.
                    data?.let { data ->
                        val coinData = data[position]
                        cell.nameView?.text = coinData.COIN_TYPE
                        cell.nameView?.setTextColor(
                                if (coinData != selectCoin) {
                                    Theme.getColor("key_day323232_nightffffff")
                                } else {
                                    ContextCompat.getColor(hostContext, R.color.color007ee5)
                                }
                        )
                        cell.balanceView?.text = coinData.BALANCE
                        cell.balanceView?.setTextColor(
                                if (coinData != selectCoin) {
                                    Theme.getColor("key_dayb2b2b2_night979799")
                                } else {
                                    ContextCompat.getColor(hostContext, R.color.color007ee5)
                                }
                        )
                        // A missing iconView ends the bind after the texts are set. Otherwise
                        // Glide loads PIC_URL, showing icon_default until the picture arrives.
                        val iconView = cell.iconView ?: return
                        Glide.with(context)
                                .load(coinData.PIC_URL)
                                .placeholder(R.drawable.icon_default)
                                .into(iconView)
                    }
                }
            }
        }

        /**
         * View type 0 becomes a blank, full-width spacer 16dp high, and type 1 a full-width
         * CoinTypeCell 49dp high.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View?
            when (viewType) {
                0 -> {
                    view = View(context).apply {
                        layoutParams = RecyclerView.LayoutParams(-1, AndroidUtilities.dp(16f))
                    }
                }
                1 -> {
                    view = CoinTypeCell(context).apply {
                        layoutParams = RecyclerView.LayoutParams(-1, AndroidUtilities.dp(49f))
                    }
                }
                else -> view = null
            }
            return RecyclerListView.ListHolder(view)
        }

    }

    /**
     * One coin row holds a 32dp icon, the name and a right-aligned balance in a horizontal line. A
     * 0.5dp divider runs along the bottom, starting 60dp in from the left so it clears the icon.
     */
    inner class CoinTypeCell : FrameLayout {

        var dividerView: View? = null
        var iconView: ImageView? = null
        var nameView: TextView? = null
        var balanceView: TextView? = null

        constructor(context: Context) : super(context) {
            setWillNotDraw(false)
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.HORIZONTAL
            linearLayout.gravity = Gravity.CENTER_VERTICAL
            addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.LEFT or Gravity.CENTER_VERTICAL))


            dividerView = View(context).apply {
                setBackgroundColor(Theme.getColor("key_global_divider"))
            }
            addView(dividerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 0.5f, Gravity.LEFT or Gravity.BOTTOM, 60f, 0f, 0f, 0f))

            iconView = ImageView(context)
            linearLayout.addView(iconView, LayoutHelper.createLinear(32, 32, 15f, 0f, 0f, 0f))

            nameView = TextView(context)
            nameView?.setTextColor(Theme.getColor("key_day323232_nightffffff"))
            nameView?.textSize = 17F
            balanceView = CellFactory.createTextView(linearLayout,nameView,LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 16f, 0f, 0f, 0f),context)
            balanceView?.apply {
                setTextColor(Theme.getColor("key_day323232_nightffffff"))
                textSize = 16F
                gravity = Gravity.RIGHT
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.MARQUEE
                // Marquee scrolling only runs while the TextView is selected, so this keeps a long
                // balance scrolling on one line.
                isSelected = true
            }
            // Width 0 with weight 1 lets the balance take all the width left after the icon and
            // name, pushing its right-aligned text to the row's end.
            linearLayout.addView(balanceView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1F, 15, 0, 15, 0))


        }
    }

    /**
     * Receives the tapped row position, which indexes the list most recently given to this view.
     */
    interface OnCoinSelectedListener {
        fun onCoinSelected(position: Int)
    }

    /**
     * Both setters redraw every row, since any row's shape or highlight may change.
     */
    fun setData(transferConfig: List<CoinData>) {
        this.data = transferConfig
        adapter?.notifyDataSetChanged()
    }

    fun setSelectCoin(currentSelectCoin: CoinData) {
        this.selectCoin = currentSelectCoin
        adapter?.notifyDataSetChanged()
    }

    fun setOnCoinSelectedListener(listener: OnCoinSelectedListener) {
        this.listener = listener
    }

    /**
     * Draws a line one pixel above the bottom edge across the full width, using the theme's shared
     * divider paint.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawLine(0f, height.toFloat() - 1, width.toFloat(), height.toFloat() - 1, Theme.dividerPaint)
    }
}

/*
 * Builds a floating status card for a message tip. The layout is inflated once in init.
 * bindMessageTip resets every panel and flag, parses the tip's JSON meta, and passes it through
 * bindMeta, updateStatus and updateSvgVisibility; a one-second countdown starts only for the
 * sealed state. The three click handlers then switch between a top bar, a detail panel and an
 * arrow panel, reading the flags that the bind step set. Heights are reported to the
 * StatusListener only when a panel opens.
 */
package org.welnovel.ui.myviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.blankj.utilcode.util.GsonUtils
import java.util.Locale
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MetaData
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.databinding.DragWindowBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.ConnectionsManager
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.MessageTextHelper

/**
 * All setup happens in init, so the view is built from code with just a Context; there is no
 * constructor that takes an attribute set.
 */
class DragWindowView constructor( context: Context) : FrameLayout(context) {

    companion object {
        val TAG="DragWindowView"

        /**
         * These codes are compared with meta.statu from the parsed JSON; any other value keeps the
         * default loading colours with the single-line default text in updateStatus.
         */
        const val STATE_LOADING = 0 // 数据获取中
        const val STATE_BETTING = 1 // 下注中
        const val STATE_SEALED = 2 // 封盘
        /**
         * STATE_CLOSING is drawn the same as STATE_SEALED, but only STATE_SEALED starts a
         * countdown in bindMessageTip.
         */
        const val STATE_CLOSING = 3 // 封盘
        const val STATE_DRAWN = 4 // 开奖
    }

    /**
     * Set once in init and never cleared here, so in practice the safe calls below always reach
     * the views.
     */
    private var binding: DragWindowBinding? = null
    private  var listener:StatusListener?=null

    /**
     * True means the next status-badge click may open the detail panel; that click sets it false,
     * and toggleDetail and bindMessageTip reset it to true.
     */
    private var headerExpanded:Boolean = true
    /**
     * Inverted sense: true means the arrow panel is hidden and the next arrow click will open it.
     */
    private var arrowExpanded:Boolean = true
    /**
     * Cleared only when both SVGs are empty; toggleHeader then leaves the empty-results view
     * showing.
     */
    private var showSvgDetails:Boolean = true
    /**
     * Set after the meta JSON is parsed; it gates the visibility changes in toggleHeader.
     */
    private var hasMeta:Boolean = false
    /**
     * The timer is cancelled but never set back to null, so this can still refer to a stopped
     * timer.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Pixel height of the second SVG from bindMeta. It is added to the height reported when the
     * arrow panel opens, and it keeps its last value if a later tip brings no SVGs.
     */
    private var extraHeight: Int = 0

    init {
        //inflate
        binding=DragWindowBinding.inflate(LayoutInflater.from(context),this,true)
        //theme
        val messageTipBackground = if (Theme.isDarkTheme()) R.drawable.message_tip_bg_dark else R.drawable.message_tip_bg
        // The theme is read only at construction, so a later theme switch does not update this
        // background.
        binding?.arrowPanel?.setBackgroundResource(messageTipBackground)
        binding?.tipIcon?.setImageDrawable(Theme.tipIconDrawable)
        // click listener
        binding?.statusBadge?.setOnClickListener { toggleHeader(it) }
        binding?.closeDetailButton?.setOnClickListener { toggleDetail(it) }
        binding?.arrowToggle?.setOnClickListener { toggleArrowPanel(it) }
    }

    /**
     * Gets a pixel height when the detail panel or the arrow panel is opened; nothing is reported
     * when a panel closes.
     */
    interface StatusListener{
        fun onStatusChanged(height: Int)
    }

    var listenerProperty:StatusListener?
        get() {
            return listener
        }
        set(value) {
            listener=value
        }

    /**
     * Fires every 1000 ms and reports whole seconds left to the callback, then 0 at the end.
     */
    class TipCountdownTimer internal constructor(private val callback: (Long) -> Unit, millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // Rounds up so the label never shows 0 while time remains; for example, 59,400 ms left
            // gives 59 + 1 = 60.
            callback(millisUntilFinished / 1000 + 1)
        }

        override fun onFinish() {
            // bindMessageTip also calls this directly, to push a final 0 before it cancels the
            // timer.
            this.callback(0)
        }
    }

    // 1. 更新状态标签
    private fun updateStatus(status: Int = STATE_LOADING) {
        // 获取两个状态标签的背景 Drawable
        val drawable = binding?.statusBadge?.background as GradientDrawable
        // Both casts throw if a background is not a GradientDrawable; setColor below changes these
        // drawables in place.
        val detailDrawable =binding?.detailStatusText?.background as GradientDrawable

        // These defaults apply to any status outside the when branches; STATE_LOADING only swaps
        // in a two-line text and keeps this blue background.
        var textColor = Theme.getColor(Theme.key_tipLoadingText)
        var bgColor = "#FF2EB7F0"
        var text = "数据获取中"

        // 根据不同的状态设置不同的颜色和文本
        when (status) {
            STATE_LOADING -> {
                textColor = Theme.getColor(Theme.key_tipLoadingText)
                text = "数据\n获取中"
            }
            STATE_BETTING -> {
                textColor = Color.parseColor("#FF19B370")
                text = "下注中"
                bgColor = "#D7FFEE"
            }
            STATE_SEALED, STATE_CLOSING -> {
                textColor = Color.parseColor("#FFE83F58")
                text = "封盘"
                bgColor = "#FFD9DE"
            }
            STATE_DRAWN -> {
                textColor = Color.parseColor("#007EE5")
                text = "开奖"
                bgColor = "#C3F1FF"
            }
        }

        // 更新标签颜色和文本
        binding?.statusText?.setTextColor(textColor)
        drawable.setColor(Color.parseColor(bgColor)) // 更新背景颜色
        binding?.statusText?.text = text // 设置标签文本

        // 更新详情状态标签颜色和文本
        binding?.detailStatusText?.setTextColor(textColor)// 设置标签颜色
        // The chosen text is compared here, so only the drawn state gets the longer detail label.
        binding?.detailStatusText?.setText(if (text=="开奖") {"已开奖"} else {text})
        detailDrawable.setColor(Color.parseColor(bgColor)) // 更新背景颜色
    }


    // 2. 启动倒计时
    private fun startCountdown(
        seconds: Long = 0L,
        callback: (Long) -> Unit
    ) {
        // 如果 seconds 为 0，则直接返回
        if (seconds == 0L) return
        // 取消之前的倒计时
        countDownTimer?.cancel()
        // 创建新的倒计时，seconds 转为毫秒
        countDownTimer = TipCountdownTimer(
            callback,
            seconds * 1000
        ).start()
    }

    // 3. 根据 end_date 从服务器返回值计算剩余秒数
    private fun remainingSeconds(endDate: Long?): Long {
        // For example, an end_date of 1,000 with a current time of 940 gives 60. A null end_date
        // gives 0, and startCountdown then returns without creating a timer.
        return endDate?.let {
            it - ConnectionsManager.getInstance(UserConfig.selectedAccount).getCurrentTime()
        } ?: 0L
    }

    // 4. 更新 UI
    private fun bindMeta(meta: MetaData, svg: ArrayList<ApiTypes.MediaSvg>?) {
        // 设置标题和下注人数
        binding?.titleText?.text = meta.title
        binding?.betCountText?.text = ("下注人数："+meta.count)

        // Nothing below runs for a null list; a non-null list needs at least two entries, because
        // indexes 0 and 1 are both read.
        svg?.let {
            // 两个svg图的尺寸
            var containerWidth = AndroidUtilities.displaySize.x
            var containerHeight = AndroidUtilities.displaySize.y


            // Both images share this fixed width; only their heights follow each source's aspect
            // ratio.
            val imageWidth = AndroidUtilities.dp2(250f)
            // 维持宽高比 ratio = h / w
            var ratio = it[0].height / it[0].width.toFloat()
            // The same width and height go into the layout params and into the "%d_%d" key passed
            // to loadSvg, so the key changes whenever the displayed size does.
            val params = binding?.firstSvg?.layoutParams
            params?.width = imageWidth
            params?.height = (ratio * imageWidth).toInt()
            binding?.firstSvg?.layoutParams = params
            // 加载 svg
            binding?.firstSvg?.imageReceiver?.loadSvg( it[0],
                String.format(Locale.US,"%d_%d", imageWidth,(ratio * imageWidth).toInt()))
            // ratio = h / w
             ratio = it[1].height.toFloat() / it[1].width.toFloat()
            val params1 = binding?.secondSvg?.layoutParams
            params1?.width = imageWidth
            params1?.height = (ratio * imageWidth).toInt()
            // Stored for toggleArrowPanel; null params give 0.
            extraHeight=params1?.height ?: 0
            binding?.secondSvg?.layoutParams = params1
            // 加载 svg
            binding?.secondSvg?.imageReceiver?.loadSvg(
            it[1], String.format(Locale.US,"%d_%d", imageWidth,params1?.height))
        }
    }

    // 5. 根据服务器返回值处理封盘状态
    private fun showCountdown(meta: Long = 0L) {
        // 限制盘封盘的信息
        val tipText = LocaleController.getString("sealingDisc", R.string.sealingDisc)
        // The colour is set here before any text; setTipText only adds a span over the first two
        // characters.
        binding?.statusText?.setTextColor(Theme.getColor("key_profile_nickname"))

        // The seconds are cut to Int only for this test; the full Long is passed on.
        if (meta.toInt() != 0) {
            // The callback runs on every tick and at finish, so both status labels are rewritten
            // each second.
            startCountdown(meta) { seconds: Long -> setTipText(tipText, seconds) }
        } else {
            // With no time left, the sealing text is shown alone, without a seconds line.
            setTipText(tipText, 0L)
        }
    }

    // 更新 tipText 显示
    private fun setTipText(text: String, seconds: Long) {
        // 创建 SpannableString 来设置文本内容
        val spannableString = SpannableString(text + if (seconds.toInt() != 0) "\n${seconds}s" else "")

        // 为前两个字符设置前景色
        if (seconds.toInt() != 0) {
            // This span is applied only while seconds are shown, and it colours the first two
            // characters of the sealing text.
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF323232")),
                0,
                2,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }

        // This replaces whatever text and styling updateStatus put on this label.
        binding?.statusText?.text = spannableString

        // The detail badge puts the seconds after a tab on the same line, not on a new line, and
        // the text is built through MessageTextHelper.
        binding?.detailStatusText?.let { MessageTextHelper.appendAndSet(StringBuilder(text), if (seconds.toInt() != 0) "\t${seconds}s" else "", it) }
    }

    /**
     * Branch order matters: the loading state wins over any SVG data, the both-empty case is
     * tested before the second-empty case, and a null list with a non-loading status falls to the
     * last branch.
     */
    private fun updateSvgVisibility(svgs: ArrayList<ApiTypes.MediaSvg>?, status: Int = STATE_LOADING) {
        when {
            // 如果 status 是加载中 (STATE_LOADING)，隐藏 svg 相关的所有元素
            status == STATE_LOADING -> {
                binding?.arrowPanel?.visibility = View.GONE      // 隐藏箭头面板
                binding?.arrowToggle?.visibility = View.GONE      // 隐藏箭头
                binding?.detailTips?.visibility = View.GONE      // 隐藏 detailTips
                binding?.loadingLayout?.visibility = View.VISIBLE   // 显示 loadingLayout
            }

            // 如果两个 svg 都为空类型，隐藏 svg 内容
            svgs != null && svgs[0] is ApiTypes.MediaSvgEmpty && svgs[1] is ApiTypes.MediaSvgEmpty -> {
                binding?.loadingLayout?.visibility = View.GONE      // 隐藏 loadingLayout
                // INVISIBLE keeps the arrow's layout space while hiding it; the same holds in the
                // next branch.
                binding?.arrowToggle?.visibility = View.INVISIBLE      // 隐藏箭头
                binding?.firstSvg?.visibility = View.GONE   // 隐藏 tipSvg
                binding?.arrowPanel?.visibility = View.GONE      // 隐藏箭头面板
                binding?.emptyResults?.visibility = View.VISIBLE   // 显示 emptyResults
                binding?.detailTips?.visibility = View.VISIBLE   // 显示 detailTips
                // toggleHeader reads this flag and then leaves emptyResults visible.
                showSvgDetails = false       // 不显示箭头
            }

            // 如果第二个 svg 是空的
            svgs != null && svgs[1] is ApiTypes.MediaSvgEmpty -> {
                binding?.arrowToggle?.visibility = View.INVISIBLE      // 隐藏箭头
                binding?.detailTips?.visibility = View.VISIBLE   // 显示 detailTips
                binding?.arrowPanel?.visibility = View.GONE      // 隐藏箭头面板
                binding?.loadingLayout?.visibility = View.GONE      // 隐藏 loadingLayout
                binding?.emptyResults?.visibility = View.GONE      // 隐藏 emptyResults
                binding?.firstSvg?.visibility = View.VISIBLE   // 显示 tipSvg
            }

            // 如果两个 svg 都存在且有效
            else -> {
                // arrowPanel is left as it is here, so it stays as bindMessageTip or the arrow
                // toggle last set it.
                binding?.arrowToggle?.visibility = View.VISIBLE        // 显示箭头
                binding?.detailTips?.visibility = View.VISIBLE   // 显示 detailTips
                binding?.emptyResults?.visibility = View.GONE      // 隐藏 emptyResults
                binding?.loadingLayout?.visibility = View.GONE      // 隐藏 loadingLayout
                binding?.firstSvg?.visibility = View.VISIBLE   // 显示 tipSvg
            }
        }
    }


    // 绑定消息提示
    fun bindMessageTip(msgTip: ApiTypes.MessageTipNotice?): CountDownTimer? {
        // 默认显示内容
        binding?.topBar?.visibility = View.GONE
        // Every bind starts with the detail panel open and the top bar hidden, whatever state the
        // previous tip left behind.
        binding?.detailPanel?.visibility = View.VISIBLE
        binding?.arrowPanel?.visibility = View.GONE          // 隐藏箭头面板
        binding?.arrowToggle?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_ariview_arrow_down, 0)
        arrowExpanded = true
        headerExpanded = true

        hasMeta = false
        // 是否显示svg 判单条件
        showSvgDetails = true
        // Calling onFinish first hands the old callback a 0, so the labels drop their seconds
        // before the timer stops.
        countDownTimer?.onFinish()
        // 取消之前的倒计时
        countDownTimer?.cancel()
        val tipAction = msgTip?.tipAction
        // A tip without meta is shown as loading, whatever its SVGs are.
        if (tipAction?.meta == null) {
            // 先重置状态标签
            updateStatus(STATE_LOADING)
            // 更新 svg 视图的可见性
            updateSvgVisibility(tipAction?.svgs, STATE_LOADING)

        } else {
            // GsonUtils maps meta.data onto MetaData; its statu and end_date drive everything
            // below.
            val meta = GsonUtils.fromJson(tipAction.meta.data, MetaData::class.java)
            // 封盘时启动倒计时
            when (meta.statu) {
                // The countdown starts before updateStatus, and its ticks arrive through the
                // timer's Handler afterwards, so the countdown text then replaces the plain sealed
                // label.
                STATE_SEALED -> showCountdown(remainingSeconds(meta.end_date))
            }
            hasMeta = true
            // 更新提示信息
            bindMeta(meta, tipAction.svgs)
            // 更新状态
            updateStatus(meta.statu )
            // 更新 svg 视图的可见性
            updateSvgVisibility(tipAction.svgs, meta.statu )

        }
        // Returns the new timer when a sealed countdown started; otherwise it returns the earlier,
        // cancelled timer, or null.
        return countDownTimer
    }

    /**
     * bindMessageTip leaves the detail panel VISIBLE with headerExpanded true, so the first badge
     * click after a bind takes the else branch and closes the panel; the next click reopens it.
     */
    private fun toggleHeader(view: View) {
        if (headerExpanded && binding?.detailPanel?.visibility == View.GONE) {
            // 切换到左侧详情面板显示
            binding?.detailPanel?.visibility = View.VISIBLE  // 显示详细面板
            binding?.topBar?.visibility = View.GONE         // 隐藏顶部标题栏
            headerExpanded=false

            if (hasMeta) {
                binding?.detailTips?.visibility = View.VISIBLE
                if (showSvgDetails) {
                    binding?.emptyResults?.visibility =View.GONE
                }
                binding?.loadingLayout?.visibility =(View.GONE)
            }
            // Reports a fixed 135 dp, converted to pixels.
            listener?.onStatusChanged(AndroidUtilities.dp(135f))
        }else{
            // 其它情况直接关闭详情
            binding?.detailPanel?.visibility = View.GONE
            // 重置标记（不恢复顶部栏，不显示箭头）
            headerExpanded=true
        }
    }

    /**
     * Acts only while the top bar is hidden; otherwise this button does nothing, and it never
     * reports a height.
     */
    private fun toggleDetail(view: View) {
        // 顶部栏隐藏时，切换回顶部栏显示
        if ( binding?.topBar?.visibility == View.GONE) {
            binding?.topBar?.visibility = View.VISIBLE  // 显示顶部标题栏
            binding?.detailPanel?.visibility = View.GONE         // 隐藏左侧详情面板
            binding?.arrowPanel?.visibility = View.GONE            // 隐藏右侧箭头面板

            arrowExpanded=true
            headerExpanded=true

            binding?.arrowToggle?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_ariview_arrow_down, 0)
        }

    }

    private fun toggleArrowPanel(view: View) {
        if ( arrowExpanded) {
            binding?.arrowPanel?.visibility = View.VISIBLE    // 显示右侧箭头面板
            arrowExpanded=false
            binding?.arrowToggle?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_ariview_arrow_up, 0)
            // The reported height includes the second SVG; for example, 145 dp at 435 px plus a
            // 500 px image gives 935 px.
            listener?.onStatusChanged(AndroidUtilities.dp(145f) +extraHeight)
        } else {
            binding?.arrowPanel?.visibility = View.GONE       // 隐藏右侧箭头面板
            binding?.arrowToggle?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.icon_ariview_arrow_down, 0)
            arrowExpanded=true
        }
    }
}

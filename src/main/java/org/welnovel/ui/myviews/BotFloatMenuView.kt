/*
 * A chat bot command menu that folds down to one command and opens into a horizontally scrolling
 * row of all commands. The layout is the open-state left button, then a scroll view holding the
 * fold/unfold icons around the command items, then the open-state right button. toggle(),
 * expandIfTrue() and the end buttons drive the private expand() and collapse(), which flip
 * `expanded`, swap icon visibility, resize the scroll view and run the items' show or hide
 * animators with staggered delays. `reversed` picks which end shows the icons, and `listener`
 * hears item taps and open/close events.
 */
package org.welnovel.ui.myviews

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.utils.widget.ImageFilterView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.ApiTypes
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.view.createStrokedDrawable
import kotlin.math.min

class BotFloatMenuView : LinearLayout {
    /**
     * Callbacks fire from expand() (onOpen), collapse() (onClose) and item clicks; item clicks
     * only arrive while the menu is open, because items are non-clickable while folded.
     */
    interface Listener {
        fun onItemClick(data: ApiTypes.BotCommand)
        fun onOpen()
        fun onClose()
    }

    /**
     * Swaps which end control is visible without animating the menu: when open it chooses between
     * the two end buttons, and when folded between the two in-row icons.
     */
    var reversed = false
        set(value) {
            if (field == value) return
            // The transition is shortened to 100 ms for the swap and set back to 300 ms at the
            // end, so later layout changes use 300 ms.
            itemsContainer.layoutTransition.setDuration(100)
            field = value
            if (expanded) {
                if (value) {
                    textUnfoldView.visibility = View.VISIBLE
                    textFoldView.visibility = View.GONE
                } else {
                    textUnfoldView.visibility = View.GONE
                    textFoldView.visibility = View.VISIBLE
                }
            } else {
                if (value) {
                    foldIcon.visibility = View.VISIBLE
                    unfoldIcon.visibility = View.GONE
                } else {
                    foldIcon.visibility = View.GONE
                    unfoldIcon.visibility = View.VISIBLE
                }
            }
            itemsContainer.layoutTransition.setDuration(300)
        }
    var listener: Listener? = null
    /**
     * Raw screen coordinates of the last ACTION_DOWN, kept so ACTION_MOVE can measure drag
     * direction in dispatchTouchEvent.
     */
    var downX = 0f
    var downY = 0f
    var keepOpen = false

    /**
     * Only expand() and collapse() change this, and toggle(), the `reversed` setter and touch
     * handling read it.
     */
    private var expanded: Boolean = false
    /**
     * Kept in data order, the same order the items sit in itemsContainer; index 0 is the one left
     * showing when folded.
     */
    private var menuItems: MutableList<ChatBotMenuItemView> = mutableListOf()
    private val unfoldIcon = ImageView(context)
    private val foldIcon = ImageView(context)
    private val textFoldView = ImageFilterView(context)
    private val textUnfoldView = ImageFilterView(context)
    private val itemsContainer = LinearLayout(context)
    private val scrollView = HorizontalScrollView(context)
    /**
     * Reused by both expand() and collapse(), which clear it before filling it, so a new toggle
     * drops references to the previous run's animators.
     */
    private var animators = mutableListOf<Animator>()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        itemsContainer.orientation = HORIZONTAL
        itemsContainer.gravity = Gravity.CENTER_VERTICAL
        // Tapping anywhere in the folded row opens it; when open, tapping the row background
        // closes it.
        itemsContainer.setOnClickListener {
            toggle()
        }
        scrollView.isHorizontalScrollBarEnabled = false
        scrollView.background = expandedBackground
        scrollView.overScrollMode = View.OVER_SCROLL_NEVER
        gravity = Gravity.CENTER_VERTICAL
        scrollView.setPadding(AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(10f), 0)
        scrollView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(40f))

        // One LayoutTransition instance is shared by this view, the item row and the scroll view,
        // so the setDuration calls in expand(), collapse() and the `reversed` setter affect all
        // three.
        layoutTransition = LayoutTransition()
        itemsContainer.layoutTransition = layoutTransition
        scrollView.layoutTransition = layoutTransition

        // Both end buttons only ever close the menu; which one is visible depends on `reversed`.
        textFoldView.setOnClickListener { collapse() }
        textUnfoldView.setOnClickListener { collapse() }

        unfoldIcon.setImageDrawable(
            Theme.getTintedDrawable(
                Theme.getColor("key_chat_bot_menu_icon"),
                R.drawable.icon_auxiliaryrobot_unfold
            )
        )
        unfoldIcon.layoutParams = LayoutParams(AndroidUtilities.dp(26f), AndroidUtilities.dp(20f))
        unfoldIcon.setPadding(0, 0, AndroidUtilities.dp(6f), 0)

        foldIcon.setImageDrawable(
            Theme.getTintedDrawable(
                Theme.getColor("key_chat_bot_menu_icon"),
                R.drawable.icon_auxiliaryrobot_fold
            )
        )
        foldIcon.layoutParams = LayoutParams(AndroidUtilities.dp(26f), AndroidUtilities.dp(20f))
        foldIcon.setPadding(AndroidUtilities.dp(6f), 0, 0, 0)
        foldIcon.visibility = View.GONE

        textFoldView.setImageDrawable(
            Theme.getTintedDrawable(
                Theme.getColor("key_chat_bot_menu_text"),
                R.drawable.icon_auxiliaryrobot_fold
            )
        )
        textFoldView.layoutParams = LayoutParams(AndroidUtilities.dp(40f), AndroidUtilities.dp(40f))
        (textFoldView.layoutParams as LayoutParams).setMargins(AndroidUtilities.dp(5f), 0, AndroidUtilities.dp(5f), 0)
        textFoldView.setRoundPercent(1.0f)
        textFoldView.setBackgroundColor(Theme.getColor("key_chat_bot_menu_bg"))
        textFoldView.scaleType = ImageView.ScaleType.CENTER
        textFoldView.visibility = View.GONE

        textUnfoldView.setImageDrawable(
            Theme.getTintedDrawable(
                Theme.getColor("key_chat_bot_menu_text"),
                R.drawable.icon_auxiliaryrobot_unfold
            )
        )
        textUnfoldView.layoutParams = LayoutParams(AndroidUtilities.dp(40f), AndroidUtilities.dp(40f))
        (textUnfoldView.layoutParams as LayoutParams).setMargins(AndroidUtilities.dp(5f), 0, AndroidUtilities.dp(5f), 0)
        textUnfoldView.setRoundPercent(1.0f)
        textUnfoldView.setBackgroundColor(Theme.getColor("key_chat_bot_menu_bg"))
        textUnfoldView.scaleType = ImageView.ScaleType.CENTER
        textUnfoldView.visibility = View.GONE
    }

    /**
     * Builds the folded layout: the first command gets state 1 and a collapsed width, and every
     * other command gets state 2 and starts hidden.
     */
    constructor(context: Context, data: List<ApiTypes.BotCommand>) : this(context, null) {
        addView(textUnfoldView)
        itemsContainer.addView(unfoldIcon)
        data.forEachIndexed { index, it ->
            val item =
                ChatBotMenuItemView(context, it)
            if (index != 0) {
                item.setState(2)
                item.hide()
            } else {
                item.setState(1)
                item.collapseWidth()
            }
            item.setOnClickListener { _ -> listener?.onItemClick(it) }
            // setOnClickListener makes a view clickable, so this resets it; items only accept taps
            // after expand() enables them.
            item.isClickable = false
            menuItems.add(item)
            itemsContainer.addView(item)
        }
        itemsContainer.addView(foldIcon)
        scrollView.addView(itemsContainer)
        addView(scrollView)
        addView(textFoldView)
    }

    /**
     * Reverses expand(): restores the in-row icon on the side chosen by `reversed`, lets the
     * scroll view wrap its content at 40dp, and plays each item's hide animator.
     */
    private fun collapse() {
        layoutTransition.setDuration(600)
        animators.clear()
        val as1 = AnimatorSet()
        if (reversed) {
            textUnfoldView.visibility = View.GONE
            foldIcon.visibility = View.VISIBLE
        } else {
            textFoldView.visibility = View.GONE
            unfoldIcon.visibility = View.VISIBLE
        }
        scrollView.layoutParams.width = LayoutParams.WRAP_CONTENT
        scrollView.layoutParams.height = AndroidUtilities.dp(40f)
        var totalDelay = 0L
        // Iterates last to first, so the last item hides first; with three items the delays are 0,
        // 100 and then 0 for the first item, because state-1 items never wait.
        for (item in menuItems.reversed()) {
            item.isClickable = false
            val animator = item.createHideAnimator(reversed)
            if (item.getState() == 1) {
                animator.startDelay = 0
            } else {
                animator.startDelay = totalDelay
            }
            totalDelay += 100
            animators.add(animator)
        }
        expanded = false
        as1.playTogether(animators)
        as1.start()
        // State-2 items are set GONE as soon as the animation starts, leaving only the state-1
        // item in the row.
        for (item in menuItems) {
            if (item.getState() == 2) {
                item.visibility = View.GONE
            }
        }
        // The folded background goes back on only when the whole animation set ends.
        as1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                scrollView.background = expandedBackground
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        listener?.onClose()
    }

    /**
     * Opens the menu: fixes the scroll view width, switches to the larger-radius background, shows
     * the end button on the side chosen by `reversed`, and starts every item's show animator.
     */
    private fun expand() {
        layoutTransition.setDuration(300)
        animators.clear()
        val as1 = AnimatorSet()
        // Width is 20dp of padding plus 44dp per item, capped at four: three items give dp(152),
        // and six give dp(196), with the rest reached by scrolling.
        scrollView.layoutParams.width = AndroidUtilities.dp(20.0f + 44 * min(4, menuItems.size))
        scrollView.background = collapsedBackground
        scrollView.layoutParams.height = AndroidUtilities.dp(50f)
        scrollView.setPadding(AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(10f), 0)
        if (reversed) {
            foldIcon.visibility = View.GONE
            textUnfoldView.visibility = View.VISIBLE
        } else {
            unfoldIcon.visibility = View.GONE
            textFoldView.visibility = View.VISIBLE
        }
        var totalDelay = 0L
        // Items appear in data order with delays 0, 100, 200, … ms, and each becomes clickable as
        // its animator is queued.
        for (it in menuItems) {
            val animator = it.createShowAnimator(reversed)
            animator.startDelay = totalDelay
            totalDelay += 100
            animators.add(animator)
            it.isClickable = true
        }
        expanded = true
        as1.playTogether(animators)
        as1.start()
        listener?.onOpen()
    }

    /**
     * Used by the row's own click listener as well as by outside callers.
     */
    fun toggle() {
        if (expanded) {
            collapse()
        } else {
            expand()
        }
    }

    /**
     * Only ever opens the menu; false is a no-op rather than a close.
     */
    fun expandIfTrue(show: Boolean) {
        if (show) {
            expand()
        }
    }

    // With more than four items the menu scrolls, so horizontal drags are kept from the parent
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (expanded && menuItems.size > 4) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.rawX
                    downY = ev.rawY
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP -> {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
                MotionEvent.ACTION_CANCEL -> {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = downX - ev.rawX
                    val dy = downY - ev.rawY
                    // A mostly horizontal drag keeps the parent from stealing the gesture so the
                    // row can scroll; a mostly vertical one hands it back.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            return super.dispatchTouchEvent(ev)
        } else {
            return super.dispatchTouchEvent(ev)
        }
    }

    /**
     * The 25dp-radius drawable is applied while open in expand(), and the 20dp one while folded,
     * at construction and after collapse() ends.
     */
    private val collapsedBackground = createStrokedDrawable(Theme.getColor("key_chat_bot_menu_bg"), AndroidUtilities.dp(25f).toFloat())
    private val expandedBackground =
        createStrokedDrawable(Theme.getColor("key_chat_bot_menu_bg"), AndroidUtilities.dp(20f).toFloat())
}

/*
 * Builds one bot-command menu entry from a BotCommand: an icon and a title in a centered,
 * full-height LinearLayout that starts 44dp wide. Callers pick an animation mode with setState,
 * then ask for paired hide and show animators. State 1 spins the icon and switches between the
 * 44dp titled width and a 20dp icon-only width. State 2 fades and slides the content. Any other
 * state returns an empty ValueAnimator.
 */
package org.welnovel.ui.myviews

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.databinding.ChatBotMenuItemBinding
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.tgnet.ApiTypes

class ChatBotMenuItemView(context: Context, info: ApiTypes.BotCommand) : LinearLayout(context, null) {
    /**
     * Animation mode set by setState. It stays 0 until then, so both animator factories return
     * empty animators.
     */
    private var state : Int = 0

    fun hide() {
        visibility = GONE
    }

    fun getState(): Int {
        return state
    }

    val binding: ChatBotMenuItemBinding by lazy {
        ChatBotMenuItemBinding.inflate(LayoutInflater.from(context), this, false)
    }

    /**
     * In state 1 the width collapse runs when the animator is built, not when it ends, so the item
     * shrinks before the spin plays. With isStartSide true it spins to -360, the reverse of the
     * show spin.
     */
    fun createHideAnimator(isStartSide: Boolean): ValueAnimator{
        return when(state){
            1 -> {
                val rotation = if(isStartSide) -360f else 360f
                val rot = ObjectAnimator.ofFloat(binding.img, "rotation", 0f, rotation)
                rot.duration = 600
                collapseWidth()
                rot
            }
            2 -> {
                // Single-value holders animate from the content's current alpha and translation,
                // fading it to 0 and moving it 20dp down.
                val ho = PropertyValuesHolder.ofFloat("alpha", 0f)
                val hr = PropertyValuesHolder.ofFloat("translationY", AndroidUtilities.dpf(20f))
                ObjectAnimator.ofPropertyValuesHolder(binding.root ,ho, hr)
            }
            else -> ValueAnimator()
        }
    }

    fun createShowAnimator(isStartSide: Boolean): ValueAnimator{
        return when(state){
            1 -> {
                val rotation = if(isStartSide) 360f else -360f
                val rot = ObjectAnimator.ofFloat(binding.img, "rotation", 0f, rotation)
                rot.duration = 600
                // Width and title come back at build time, before the spin starts.
                layoutParams.width = AndroidUtilities.dp(44f)
                binding.tvTitle.visibility = VISIBLE
                rot
            }
            2 -> {
                val ho = PropertyValuesHolder.ofFloat("alpha", 1f)
                val hr = PropertyValuesHolder.ofFloat("translationY", 0f)
                ObjectAnimator.ofPropertyValuesHolder(binding.root ,ho, hr).also {
                    it.interpolator = OvershootInterpolator()
                    visibility = VISIBLE
                }
            }
            else -> ValueAnimator()
        }
    }

    fun collapseWidth(){
        binding.tvTitle.visibility = GONE
        layoutParams.width = AndroidUtilities.dp(20f)
    }

    init {
        binding.img.setImageDrawable(getMenuIcon(info.icon))
        binding.tvTitle.setText(info.title)
        binding.tvTitle.setTextColor(Theme.getColor("key_chat_bot_menu_text"))
        layoutParams = LayoutParams(AndroidUtilities.dp(44f), -1)
        gravity = Gravity.CENTER
        addView(binding.root)
    }

    fun setState(state: Int) {
        this.state = state
        // Starts the content hidden and 20dp down, so the state 2 show animator has a position to
        // rise and fade in from.
        if(state == 2){
            binding.root.alpha = 0f
            binding.root.translationY = AndroidUtilities.dpf(20f)
        }
    }


}

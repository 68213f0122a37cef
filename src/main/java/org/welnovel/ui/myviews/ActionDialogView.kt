/*
 * Builds a themed dialog body with a title, a message, an optional check box and either a
 * two-button row or one single button. The setters return the view itself so calls can be chained.
 * The text and listener from setRightButton serve both the row's right button and the single
 * button, so the same action fires whichever layout showLeftOnly leaves visible. Clicks reach
 * callers only through the two stored listeners, so a button whose listener was never set does
 * nothing.
 */
package org.welnovel.ui.myviews

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.welnovel.messenger.databinding.ActionDialogBinding
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.NotificationCallback

class ActionDialogView(private var context: Context) : FrameLayout(context) {
    /**
     * Held here rather than on the buttons, so setLeftButton or setRightButton can swap a listener
     * at any time without touching the button views.
     */
    private var leftListener: View.OnClickListener? = null
    private var rightListener: View.OnClickListener? = null
    private val binding: ActionDialogBinding

    init {
        // Inflating with attachToParent true places the layout inside this FrameLayout, so no
        // separate addView call is needed.
        binding = ActionDialogBinding.inflate(LayoutInflater.from(context), this, true)
        this.context = context

        binding.tvTitle.setTextColor(Theme.getColor("dialogTextBlack"))
        binding.tvMessage.setTextColor(Theme.getColor("dialogTextBlack"))
        binding.checkBox.setTextColor(Theme.getColor("dialogTextBlack"))
        // The check box starts hidden; callers must call showCheckBox before it can be seen or
        // used.
        binding.checkBox.setVisibility(View.GONE)
        binding.btnLeft.setTextColor(Theme.getColor("dialogButton"))
        binding.btnSingle.setTextColor(Theme.getColor("key_global_light_color"))
        binding.btnRight.setTextColor(Theme.getColor("key_global_light_color"))
        binding.divider.setBackgroundColor(Theme.getColor("divider"))
        binding.buttonDivider.setBackgroundColor(Theme.getColor("divider"))
        binding.btnLeft.setOnClickListener(::onLeftClicked)
        binding.btnRight.setOnClickListener(::onRightTopClicked)
        binding.btnSingle.setOnClickListener(::onRightBottomClicked)
    }

    private fun onLeftClicked(view: View) {
        leftListener?.onClick(view)
    }

    private fun onRightTopClicked(view: View) {
        rightListener?.onClick(view)
    }

    private fun onRightBottomClicked(view: View) {
        rightListener?.onClick(view)
    }

    fun setChecked(checked: Boolean) {
        binding.checkBox.setChecked(checked)
    }

    fun hideCheckBox() {
        binding.checkBox.setVisibility(View.GONE)
    }

    fun performLeftClick() {
        // The listener receives this whole view as the clicked view, not btnLeft, so a listener
        // that inspects the view's id sees this view's id.
        leftListener?.onClick(this)
    }

    fun performRightClick() {
        rightListener?.onClick(this)
    }

    /**
     * Hides the two-button row and shows btnSingle instead; btnSingle carries the right button's
     * text and listener, not the left button's.
     */
    fun showLeftOnly(): ActionDialogView {
        binding.layoutButtons.setVisibility(View.GONE)
        binding.btnSingle.setVisibility(View.VISIBLE)
        return this
    }

    fun setLeftButton(text: CharSequence, onClickListener: View.OnClickListener?): ActionDialogView {
        leftListener = onClickListener
        binding.btnLeft.text = text
        return this
    }

    fun setLeftTextColor(color: Int): ActionDialogView {
        binding.btnLeft.setTextColor(color)
        return this
    }

    fun setOnCheckedListener(listener: NotificationCallback?) {
        // Each call installs a new relay that replaces the previous one; a null callback still
        // installs a relay, which then ignores every change.
        binding.checkBox.setOnCheckedChangeListener(CheckChangeRelay(listener))

    }

    /**
     * The check box's parent must be a LinearLayout, because the params are cast to
     * LinearLayout.LayoutParams. The existing params object is changed in place, and its left
     * margin is cleared along with setting the gravity.
     */
    fun setCheckGravity(gravity: Int) {
        binding.checkBox?.let {
            val checkBoxParams = it.getLayoutParams() as LinearLayout.LayoutParams
            checkBoxParams.gravity = gravity
            checkBoxParams.leftMargin = 0
        }
    }

    fun setCheckText(text: CharSequence) {
        binding.checkBox.setText(text)
    }

    /**
     * A null or empty text hides the message line, so an empty message is never shown. needCenter
     * only ever sets centered gravity; passing false leaves whatever gravity was set before.
     */
    fun setMessage(text: CharSequence?, needCenter: Boolean = false): ActionDialogView {
        if (text == null || text.length == 0) {
            binding.tvMessage.setVisibility(View.GONE)
        } else {
            binding.tvMessage.setVisibility(View.VISIBLE)
            binding.tvMessage.setText(text)
        }
        if (needCenter) {
            binding.tvMessage.setGravity(Gravity.CENTER)
        }
        return this
    }

    fun setMessageGravity(gravity: Int): ActionDialogView {
        binding.tvMessage.setGravity(gravity)
        return this
    }

    /**
     * Writes the same text to btnRight and btnSingle so that either layout shows it.
     */
    fun setRightButton(text: CharSequence, onClickListener: View.OnClickListener?): ActionDialogView {
        rightListener = onClickListener
        binding.btnRight.text = text
        binding.btnSingle.text = text
        return this
    }

    /**
     * Only btnRight is affected; btnSingle keeps its enabled state and still calls rightListener.
     */
    fun disableRightButton() {
        binding.btnRight.setEnabled(false)
    }

    fun enableRightButton() {
        binding.btnRight.setEnabled(true)
    }

    fun setRightTextColor(color: Int): ActionDialogView {
        binding.btnRight.setTextColor(color)
        binding.btnSingle.setTextColor(color)
        return this
    }

    /**
     * As in setMessage, a null or empty title hides the title view instead of showing blank space.
     */
    fun setTitle(text: CharSequence?): ActionDialogView {
        if (text == null || text.length == 0) {
            binding.tvTitle.setVisibility(View.GONE)
        } else {
            binding.tvTitle.setVisibility(View.VISIBLE)
            binding.tvTitle.setText(text)
        }
        return this
    }

    fun showCheckBox() {
        binding.checkBox.setVisibility(View.VISIBLE)
    }

    internal class CheckChangeRelay(private val callback: NotificationCallback?) : CompoundButton.OnCheckedChangeListener {
        /**
         * Forwards every checked-state change to the callback, including changes caused by
         * setChecked; when there is no callback, the change is dropped.
         */
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            if (callback != null) {
                callback.onResult(isChecked)
            }
        }
    }
}

/*
 * Draws an image loaded by an ImageReceiver inside the bounds minus padding, with an optional
 * centered play icon on top. Each ImageReceiver state change posts invalidateSelf to the UI
 * thread, so the parent view passed in as callback redraws.
 */
package org.welnovel.messenger

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import org.welnovel.messenger.web.R

import kotlin.math.min

/*
	可显示图片播放图标的drawable
	具体的设计：由ImageReceiver加载并绘制图片
	showPlay为true时在图片中央显示一个播放图标
 */
class PlayImageDrawable @JvmOverloads constructor(parentView:View? = null): Drawable() {
	var padding:Rect = Rect()

	val imageReceiver:ImageReceiver =  ImageReceiver().apply {
            // Calls Drawable's invalidateSelf, which reaches the view set as callback in init;
            // with no parent view, nothing is asked to redraw.
            setStateListener { _,  _,  _ -> AndroidUtilities.runOnUIThread { super.invalidateSelf() } }
    }

	var showPlay = false

	//附带的数据，本类中不使用
	var extraData:MessageObject? = null

	/**
	 * Loaded once, on the first draw that has showPlay set.
	 */
	private val playDrawable by lazy { ApplicationLoader.appContext.getDrawable(R.drawable.ic_play)?.mutate() }

	init {
		parentView?.let{
			callback = it
		}
	}


	override fun draw(canvas: Canvas) {
		//imageReceiver画底下的图片
		imageReceiver.setImageCoords(padding.left, padding.top,  (bounds.width() - padding.left - padding.right),  (bounds.height() - padding.top - padding.bottom))
		imageReceiver.draw(canvas)

		// showPlay时直接画drawable
		// 指定左、上、右、下四条线的位置来确定drawable显示的位置。
		if(showPlay){
			playDrawable?.let { drawable ->
				val width = bounds.width() - padding.left - padding.right
				val height = bounds.height() - padding.top - padding.bottom
				// The icon side is 80% of the shorter padded side, centered: a 100x60 area gives a
				// 48 px icon at offset (26, 6) past the padding.
				val size = (min(width,height)*0.8f).toInt()
				val x = padding.left + ((width - size)/2f).toInt()
				val y = padding.top + ((height - size)/2f).toInt()
				drawable.setBounds(x,y,x+size,y+size)
				drawable.draw(canvas)
			}
		}
	}

	override fun setAlpha(alpha: Int) {

	}

	override fun setColorFilter(colorFilter: ColorFilter?) {

	}

	@Deprecated("Deprecated in Java")
	override fun getOpacity(): Int =0

	/**
	 * Echoes the current bounds, so it is 0 until bounds are set.
	 */
	override fun getIntrinsicHeight(): Int = bounds.height()

	override fun getIntrinsicWidth(): Int = bounds.width()

	override fun invalidateSelf() {
		super.invalidateSelf()
	}
}

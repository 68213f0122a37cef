/*
 * Runs a slider captcha step for the login, phone-code, email-code and third-party sign-up flows.
 * It loads a background and a thumb image, lets the user drag a bar, and sends the thumb's
 * position, scaled to a 960-wide image, to the request chosen by loginType and thirdPartSignUp.
 * Results return through the sendLogin and checkCaptcha callbacks or through the sendCodeResult
 * notification, and each ends in success, a new captcha, an on-screen error or a listener call.
 * SliderVerifyView.state gates input: STATE_NONE allows dragging, STATE_LOADING blocks dragging
 * and refresh, STATE_ERROR blocks only dragging.
 */
package org.welnovel.ui.registeverify

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextPaint
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.gen.mh.webapp_extensions.fragments.JsonParser2
import com.google.gson.Gson

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.AndroidUtilities.dp
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.SliderData
import org.welnovel.messenger.exoplayer2.util.ColorParser
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AlertDialogHelper
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.tgnet.ApiTypes
import org.welnovel.tgnet.TlTypes

/**
 * All inputs come from the Bundle in onFragmentCreate; createView builds a slider panel only when
 * captchaType is 1, and the sendCodeResult observer added on create is removed on destroy.
 */
class RegisterVerifyFragment(bundle: Bundle):BaseFragment(bundle), NotificationCenter.NotificationCenterDelegate{

    /**
     * Read from "login_pwd" and passed to sendLogin unchanged; may be null.
     */
    var loginPwd: String? = null

    /**
     * Offsets are fractions of the thumb's travel across the bar, 0 at the left end; the released
     * value is not clamped, so it can fall outside 0..1.
     */
    interface SliderListener {
        fun onSliderReleased(offset: Float)
        fun onSliderDragged(offset: Float)
    }

    /**
     * Parsed slider payload whose bg, fg and y fields drive loadSliderData; replaced whenever a
     * new captcha arrives.
     */
    var captchaData: SliderData? = null

    /**
     * When true, a release goes to checkCaptcha instead of any login or code request, whatever
     * loginType holds.
     */
    var thirdPartSignUp: Boolean = false

    var listener: RegisterVerifyManager.RegisterCallback? = null

    var sliderView: SliderVerifyView? = null
    /**
     * Last released thumb position in the 960-wide image coordinates from getThumbOffset; reused
     * by onCodeSent and resubmitVerification.
     */
    var currentX:Float = 0f

    var captchaToken: String? = null
    var captchaValue: String? = null
    var account: String? = null
    /**
     * Only 1 builds and drives the slider; onCaptchaRequired and sendCaptchaRequest hand any other
     * type to listener and close.
     */
    var captchaType = 0
    /**
     * -1 requests a phone code, -2 an email code, and any other value goes through sendLogin; 1
     * also makes the error dialog receive account.
     */
    var loginType = 0

    var thirdPartType = 0

    /**
     * Sends the login with the slider position as JSON and acts only on the first element of the
     * result list; a null or empty list is handled as a failure with no error object.
     */
    private fun submitSliderPosition(thumbOffset: Float) {
        val json = Gson().toJson(RegisterVerifyManager.UpSliderData(thumbOffset))
        getConnectionsManager().sendLogin(this.account, this.loginType, this.loginPwd, this.captchaToken, json) { res ->
            if (res != null && res.isNotEmpty()) {
                val response = res[0]
                when (response) {
                    is TLRPC.TL_auth_authorization -> {
                        showProgress(false)
                        // Progress is hidden at once and the authorization reaches listener 300 ms
                        // later.
                        AndroidUtilities.runOnUIThread({
                            listener?.onAuthorizationError(response)
                        }, 300)
                    }
                    is TlTypes.SentCodeWithCaptcha -> {
                        // A fresh captcha replaces the token and, for the slider type, reloads
                        // both images.
                        onCaptchaRequired(response)
                    }
                    is TLRPC.TL_error -> {
                        // Error text is matched with contains, so codes with extra text around
                        // them still match; answer and expiry errors reset the slider and resend
                        // after scheduleRefresh's delay.
                        when {
                            response.text?.contains("FLOOD_WAIT") == true ->
                                sliderView?.showError(LocaleController.getString("FloodWait", R.string.FloodWait))
                            response.text?.contains("CAPTCHA_ERR_ANSWER") == true -> {
                                sliderView?.showError(LocaleController.getString("verifyErrorAndRetry", R.string.verifyErrorAndRetry))
                                scheduleRefresh()
                            }
                            response.text?.contains("CAPTCHA_ERR_EXPIRED") == true -> {
                                sliderView?.showError(LocaleController.getString("verifyCodeExpired", R.string.verifyCodeExpired))
                                scheduleRefresh()
                            }
                            // No refresh here: the panel stays in STATE_ERROR, so dragging is
                            // blocked until the refresh menu item is used.
                            response.text?.contains("CAPTCHA_ERR_BAD_TOKEN") == true -> {
                                sliderView?.showError(LocaleController.getString("reTryLater", R.string.reTryLater))
                                AndroidUtilities.runOnUIThread({
                                    showProgress(false)
                                }, 500)
                            }
                            else -> {
                                // Unknown errors go to listener.onCaptchaError with the error
                                // object.
                                showProgress(false)
                                listener?.onCaptchaError(response)
                            }
                        }

                    }
                    else -> {
                        showProgress(false)
                        listener?.onCaptchaError(null)
                    }
                }
            }else{
                showProgress(false)
                AndroidUtilities.runOnUIThread({
                    // The account is passed only for loginType 1; every other type passes an empty
                    // string.
                    AlertDialogHelper.processError(currentAccount, null, this, null, if(loginType == 1) account else "")
                }, 300)
            }
        }
    }

    private fun onCodeSent(sentCode: TlTypes.EmptyVariant) {
        // The success text goes through showError, which sets STATE_ERROR, so the slider cannot be
        // dragged during the 500 ms before listener takes over.
        sliderView?.showError( LocaleController.getString("verifySuccess", R.string.verifySuccess))
        AndroidUtilities.runOnUIThread({
            showProgress(false)
            // account and captchaToken must be non-null here; the JSON is rebuilt from currentX so
            // it matches the position that was sent.
            listener?.onCodeSent(sentCode, account!!, captchaToken!!, Gson().toJson(RegisterVerifyManager.UpSliderData(currentX)))
        }, 500)
    }

    /**
     * Third-party sign-up check, handled on the UI thread: a CaptchaInfo with flood set means
     * another captcha is needed, and anything else cancels the step.
     */
    private fun sendCaptchaRequest(currentX: Float) {
        val json = Gson().toJson(RegisterVerifyManager.UpSliderData(currentX))
        RegisterVerifyManager.getInstance().checkCaptcha(classGuid, captchaToken?:"", thirdPartType, json) { response, error ->
            AndroidUtilities.runOnUIThread {
                when (response) {
                    is ApiTypes.CaptchaInfo -> {
                        if (response.flood) {
                            // Type 1 keeps the user on this screen: token, type and data are
                            // replaced, the slider is reset and both images reload.
                            if (response.captcha_type == 1) {
                                this.captchaToken = response.captcha_token
                                this.captchaType = response.captcha_type
                                this.captchaData = Gson().fromJson<SliderData>(response.captcha_para.data, SliderData::class.java)
                                sliderView?.clearHint()
                                sliderView?.resetSlider()
                                captchaData?.let { sliderView?.loadSliderData(it) }
                            } else {
                                // Other captcha types are passed to listener and this fragment
                                // closes.
                                listener?.onCaptchaInfo(response)
                                finishFragment()
                            }
                        }else{
                            // No further captcha is required, so progress is hidden and listener
                            // learns the step ended.
                            showProgress(false)
                            listener?.onCaptchaCancelled()
                        }
                    }
                    else ->{
                        showProgress(false)
                        listener?.onCaptchaCancelled()
                    }
                }
            }
        }
    }

    private fun scheduleRefresh() {
        // Runs 100 ms after the caller set the error text.
        AndroidUtilities.runOnUIThread({
            // clearHint runs before resubmitVerification, so the state is reset before the
            // request is made.
            sliderView?.clearHint()
            sliderView?.resetSlider()
            resubmitVerification()
        }, 100)
    }

    /**
     * 滑块背景，用于提供自定义修饰
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun createSliderBackground(): GradientDrawable {
        // Shared by both verify views: a rounded rectangle with a 10 dp corner radius in the
        // theme's slider background colour.
        return GradientDrawable().apply {
            cornerRadius = dp(10f).toFloat()
            setColor(Theme.getColor("key_register_verify_sliderViewBg"))
        }
    }

    /**
     * Image-code layout: a title, then an input field and an image side by side at 56 dp, and a
     * button at 120 dp; no content or listeners are set here.
     */
    inner class ImageVerifyView(context: Context) : FrameLayout(context) {
        var editText: EditText? = null
        var captchaImage: ImageView? = null
        init {
            background = createSliderBackground()

            // 提示文案
            TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                text = LocaleController.getString("ImageVerifyTitle", R.string.ImageVerifyTitle)
                addView(this, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT.toFloat(), Gravity.TOP or Gravity.LEFT,
                        20f, 20f, 0f, 0f))
            }

            // 图片验证码第一个UI块
            editText = EditText(context).apply {
                addView(this, LayoutHelper.createFrame(133, 44f, Gravity.LEFT,
                        30f, 56f, 0f, 0f))
            }

            captchaImage = ImageView(context).apply {
                addView(this, LayoutHelper.createFrame(103, 44f, Gravity.LEFT,
                        168f, 56f, 0f, 0f))
            }
            Button(context).apply {
                addView(this, LayoutHelper.createFrame(240, 42f, Gravity.LEFT,
                        30f, 120f, 0f, 0f))
            }
        }
    }

    /**
     * Slider panel: the 272x153 dp image area starts 14 dp from the left and 64 dp from the top,
     * with the drag bar at 234 dp.
     */
    inner class SliderVerifyView(context: Context) : FrameLayout(context) {
        var backgroundImage: ImageView? = null
        var sliderThumb: ImageView? = null
        var textView: LoadingTextView? = null
        var sliderBar: SliderBar? = null
        /**
         * Gates input: STATE_NONE lets SliderBar start a drag, STATE_LOADING also makes
         * resubmitVerification do nothing, and STATE_ERROR blocks only dragging.
         */
        var state = LoadingTextView.STATE_LOADING
        var indicatorSize = dp(14f).toFloat()
        init {
            state  = LoadingTextView.STATE_LOADING
            background = createSliderBackground()
            setWillNotDraw(false)


            TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                text = LocaleController.getString("SliderVerifyTitle", R.string.SliderVerifyTitle)
                setTextColor(Theme.getColor("key_register_verify_sliderTitle"))
                addView(this, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT.toFloat(), Gravity.TOP or Gravity.LEFT,
                        20f, 20f, 0f, 0f))
            }

            RoundedImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_XY
                addView(this, LayoutHelper.createFrame(272, 153f, Gravity.LEFT,
                        14f, 64f, 14f, 0f))
            }.also { this@SliderVerifyView.backgroundImage = it }

            // Placed at the same 14 dp left margin as the image, so its x minus dp(14) is its
            // offset within the image; getThumbOffset relies on this.
            ImageView(context).apply {
                addView(this, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT.toFloat(), Gravity.LEFT,
                        14f, 64f, 0f, 0f))
            }.also { this@SliderVerifyView.sliderThumb = it }

            // Covers the image exactly, so loading and error pills are centred on it.
            LoadingTextView(context).apply {
                addView(this, LayoutHelper.createFrame(272, 153f, Gravity.LEFT,
                        14f, 64f, 14f, 0f))
            }.also { this@SliderVerifyView.textView = it }

            SliderBar(context).apply {
                addView(this, LayoutHelper.createFrame(272, 50f, Gravity.LEFT,
                        14f, 234f, 14f, 0f))
            }.also { this@SliderVerifyView.sliderBar = it }.also { bar ->
                bar.listener = object : SliderListener{
                    // The position comes from the thumb view's x, not from the offset argument.
                    override fun onSliderReleased(offset: Float) {
                        // STATE_LOADING blocks further drags and refreshes until a result changes
                        // the state.
                        this@RegisterVerifyFragment.sliderView?.showLoading()
                        currentX = getThumbOffset()
                        if (thirdPartSignUp) {
                            sendCaptchaRequest(currentX)
                        } else if (loginType == -1) {
                            val data = RegisterVerifyManager.UpSliderData(currentX)
                            // account and captchaToken must be non-null; no callback is passed,
                            // and this class reacts to the outcome only through
                            // didReceivedNotification.
                            RegisterVerifyManager.getInstance().requestPhoneCode(classGuid, account!!, captchaToken!!, Gson().toJson(data))
                        } else if (loginType == -2) {
                            // A null account or token is sent as an empty string.
                            RegisterVerifyManager.getInstance().sendEmailCode(classGuid, account?:"", captchaToken?:"", Gson().toJson(RegisterVerifyManager.UpSliderData(currentX)))
                        } else {
                            submitSliderPosition(currentX)
                        }
                    }

                    // Moves the thumb image in step with the bar: offset 0.5 with a 544 px image
                    // width and a 68 px thumb gives translationX 0.5 × 476 = 238 px.
                    override fun onSliderDragged(offset: Float) {
                        sliderThumb?.apply {
                            val barWidth = dp(272f)
                            val thumbWidth = measuredWidth
                            translationX = offset * (barWidth - thumbWidth)
                        }
                    }
                }
            }
        }

        /**
         * 获取滑块实际X坐标（对应图片主图坐标）
         * 注意：主图尺寸为960x540
         */
        fun getThumbOffset(): Float {
            //将缩放比例转换为原图坐标系 (960×540 -> 272x153)
            val scaleX = sliderThumb!!.x - dp(14f)
            // Example at density 2: image width 544 px and thumb x 300 px give (300 − 28) / 544 ×
            // 960 = 480 in image coordinates.
            return scaleX / backgroundImage!!.measuredWidth * 960
        }

        /**
         * 加载验证图片数据
         * @param sliderData 验证图片数据容器
         */
        fun loadSliderData(sliderData: SliderData) {
            // Sets STATE_LOADING, so the bar ignores touches until the thumb has loaded.
            showLoading()

            //加载背景主图
            RegisterVerifyManager.getInstance().loadVerifyImage(sliderData.bg, object : RegisterVerifyManager.ImageDownloadCallback {
                // A failed background load leaves STATE_ERROR and skips the thumb entirely.
                override fun onFailure() = showRetryHint()

                override fun onSuccess(bitmap: Bitmap) {
                    backgroundImage?.setImageBitmap(bitmap)

                    //计算缩放比例 (主图960x540 -> 显示尺寸272x153)
                    val ratioX = dp(272f).toFloat() / bitmap.width
                    // Ratios map bitmap pixels to the 272x153 dp area; a 960 px wide image at
                    // density 2 gives ratioX 544 / 960 ≈ 0.567.
                    val ratioY = dp(153f).toFloat() / bitmap.height

                    // The thumb is loaded only after the background, since its size needs these
                    // ratios.
                    loadThumbImage(ratioX, ratioY, sliderData.y, sliderData.fg)
                }
            })
        }

        /**
         * 加载滑块图片
         * @param ratioX X轴缩放比例
         * @param ratioY Y轴缩放比例
         * @param topOffset 顶部偏移量（原图坐标系）
         * @param thumbUrl 滑块图片URL
         */
        private fun loadThumbImage(ratioX: Float, ratioY: Float, topOffset: Float, thumbUrl: String) {
            RegisterVerifyManager.getInstance().loadVerifyImage(thumbUrl, object : RegisterVerifyManager.ImageDownloadCallback {
                override fun onFailure() = showRetryHint()

                override fun onSuccess(thumbBitmap: Bitmap) {
                    // Size and vertical position are set before the bitmap, so the thumb appears
                    // at its scaled size.
                    layoutThumb(ratioX, ratioY, topOffset, thumbBitmap)
                    // Clearing the hint sets STATE_NONE, which is what allows the first drag.
                    clearHint() // 成功加载后清除提示文字
                    sliderThumb?.setImageBitmap(thumbBitmap)
                }
            })
        }

        /**
         * 调整滑块位置和尺寸
         * @param ratioX X轴缩放比例
         * @param ratioY Y轴缩放比例
         * @param topOffset 顶部偏移量（原图坐标系）
         * @param thumbBitmap 滑块位图
         */
        private fun layoutThumb(ratioX: Float, ratioY: Float, topOffset: Float, thumbBitmap: Bitmap) {
            //设置滑块实际尺寸 (原图尺寸缩放到显示尺寸)
            (sliderThumb?.layoutParams as FrameLayout.LayoutParams).apply {
                // A 120 px wide thumb bitmap with ratioX 0.567 becomes 68 px wide.
                width = (thumbBitmap.width * ratioX).toInt()
                height = (thumbBitmap.height * ratioY).toInt()
            }

            //计算Y轴位置 (原图540高度 -> 显示153高度)
            val translationY = topOffset / 540 * dp(153f).toFloat()
            // Vertical position uses a fixed 540 image height rather than ratioY: y 270 at density
            // 2 gives 270 / 540 × 306 = 153 px.
            sliderThumb?.setTranslationY(translationY)
        }

        fun resetSlider() {
            // Returns the bar and, through onSliderDragged(0), the thumb image to the left end.
            sliderBar?.resetDrag()
        }

        /**
         * This and the three setters below keep state and the overlay text in step; an empty text
         * draws no pill.
         */
        fun showRetryHint() {
            state = LoadingTextView.STATE_ERROR
            textView?.showText(LocaleController.getString("reTryLater", R.string.reTryLater))
        }

        fun clearHint() {
            state = LoadingTextView.STATE_NONE
            textView?.showText("")
        }
        fun showError(text: String) {
            state  = LoadingTextView.STATE_ERROR
            textView?.showText(text)
        }
        fun showLoading() {
            state  = LoadingTextView.STATE_LOADING
            textView?.showText(LocaleController.getString("loadding", R.string.loadding))
        }

        /**
         * Canvas-drawn track that reports positions through listener as fractions of its width
         * minus the thumb drawable's width.
         */
        inner class SliderBar(context: Context):View(context){
            var listener: SliderListener? = null
            var labelPaint = Paint()
            var textPaint = TextPaint()

            private val backgroundPaint by lazy { Paint() }
            var hint = LocaleController.getString("dragTheSlider", R.string.dragTheSlider)
            var textBounds: Rect = Rect()
            var thumbDrawable: Drawable? = null
            /**
             * True only between an accepted ACTION_DOWN and the next ACTION_UP.
             */
            var dragging: Boolean = false
            /**
             * Raw x of the ACTION_DOWN; later positions are measured from it.
             */
            var dragStartOffset  = 0f
            /**
             * Current left edge of the thumb in pixels within the bar.
             */
            var dragX: Float = 0f

            init {
                labelPaint.apply {
                    textSize = dp(13f).toFloat()
                    style = Paint.Style.FILL
                    isAntiAlias = true
                    color = Theme.getColor("key_register_verify_seekbartext")
                    // Bounds are measured once here and used by onDraw to centre the hint.
                    getTextBounds(hint as String, 0, (hint as String).length, textBounds)
                }

                thumbDrawable = ContextCompat.getDrawable(context, R.drawable.btn_verification_slider)?.apply {
                    // Bounds start at the origin; onDraw places the drawable by translating the
                    // canvas.
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }

                backgroundPaint.apply {
                    style = Paint.Style.FILL
                    color = Theme.getColor("key_register_verify_seekbarbg")
                }
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onDraw(canvas: Canvas) {
                super.onDraw(canvas)
                // 绘制圆角背景（Android 5.0+支持）
                val top = dp(4f).toFloat()
                // At 50 dp tall and density 2: top 8 px, bottom 84 px, radius 38 px, so the track
                // ends are semicircles.
                val bottom = measuredHeight - dp(8f).toFloat()
                val cornerRadius = (bottom - top) / 2
                canvas.drawRoundRect(0f, top, measuredWidth.toFloat(), bottom, cornerRadius, cornerRadius, backgroundPaint)

                // 绘制提示文字
                canvas.drawText(
                    hint,
                    (measuredWidth - textBounds.width()) / 2f,
                    (bottom + top + textBounds.height()) / 2f,
                    labelPaint
                )

                val checkX = dragX
                canvas.save()
                // save and restore confine the translation to the thumb, so later drawing is not
                // shifted.
                canvas.translate(checkX, 0f)
                thumbDrawable?.draw(canvas)
                canvas.restore()
            }

            override fun onTouchEvent(event: MotionEvent?): Boolean {
                val x = event?.x
                val y = event?.y
                when (event?.action) {
                    // A drag starts only if the touch lands within one thumb width of the left
                    // edge and the panel is in STATE_NONE.
                    MotionEvent.ACTION_DOWN -> {
                        dragStartOffset = x!!
                        if (x < thumbDrawable!!.intrinsicWidth
                                && sliderView!!.state == LoadingTextView.STATE_NONE) {
                            dragging = true
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if(dragging)
                        {
                            //将偏移量转换为滚动条位置
                            val newX = x!! - dragStartOffset
                            // Moves outside [0, width − thumb width) keep the previous dragX, so
                            // the thumb stops at the ends.
                            if (newX >= 0 && newX < measuredWidth - thumbDrawable!!.intrinsicWidth) {
                                dragX = newX
                            }
                            invalidate()
                            // Reported even when dragX did not change; with width 600 px and a 124
                            // px thumb, dragX 238 gives 0.5.
                            listener?.onSliderDragged(dragX / (measuredWidth - thumbDrawable!!.intrinsicWidth))
                        }

                    }
                    MotionEvent.ACTION_UP -> {
                        if(dragging) {
                            dragging = false
                            // Uses the raw finger distance, so this fraction can be below 0 or
                            // above 1.
                            listener?.onSliderReleased((x!! - dragStartOffset) / (measuredWidth - thumbDrawable!!.intrinsicWidth));
                        }
                    }
                }
                // Returning true for every event, ACTION_DOWN included, keeps MOVE and UP events
                // coming to this view.
                return true
            }

            /**
             * Leaves dragging unchanged; the listener call also moves the thumb image back.
             */
            fun resetDrag() {
                dragX = 0f
                invalidate()
                listener?.onSliderDragged(0f)
            }
        }
    }

    /**
     * Clips drawing to a rounded rectangle with a 20 px radius before the image is drawn.
     */
    class RoundedImageView(context: Context) : ImageView(context) {
        val clipPath = Path()

        override fun onDraw(canvas: Canvas) {
            // 设置裁剪路径（圆角半径20像素）
            clipPath.addRoundRect(
                0f, 0f,
                measuredWidth.toFloat(),
                measuredHeight.toFloat(),
                20f, 20f,
                Path.Direction.CW
            )
            canvas.clipPath(clipPath)

            super.onDraw(canvas) // 绘制原始图片内容
        }
    }

    /**
     * Draws centred text on a filled pill, and nothing when text is empty; the state constants are
     * read by SliderVerifyView, not by this view.
     */
    class LoadingTextView(ctx: Context) : View(ctx) {

        companion object LoadingStates {
            val STATE_NONE = 0
            val STATE_LOADING = 1
            val STATE_ERROR = 2
        }

        val fillPaint = Paint()
        val textPaint = Paint()

        var text: String = ""

        val textBounds = Rect()

        init {
            fillPaint.apply {
                style = Paint.Style.FILL
                isAntiAlias = true
                color = Theme.getColor("key_register_verify_loaddingbg")
            }

            textPaint.apply {
                textSize = dp(11f).toFloat()
                isAntiAlias = true
                color = ColorParser.parseCssColor("#FFFFFFFF")
            }
        }

        fun showText(text: String) {
            this.text = text
            // Bounds are measured when the text changes, so onDraw only positions them.
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            invalidate()
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (!text.isNullOrEmpty()) {
                // The pill extends 30 px past the text on each side, 10 px above and 15 px below.
                val top = (measuredHeight - textBounds.height()) / 2f - 10
                val left: Float = (measuredWidth - textBounds.width()) / 2f - 30
                val right: Float = (measuredWidth + textBounds.width()) / 2f + 30
                val bottom: Float = (measuredHeight + textBounds.height()) / 2f + 15

                val cornerRadius = (bottom - top) / 2
                canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, fillPaint)

                canvas.drawText(
                        text,
                        (measuredWidth - textBounds.width()) / 2f,
                        (measuredHeight + textBounds.height()) / 2f,
                        textPaint
                )
            }
        }
    }

    /**
     * Asks its parent on every dispatched event not to intercept, so ancestors cannot take over
     * the slider's horizontal drag.
     */
    class NoInterceptFrameLayout(context: Context) : FrameLayout(context) {
        override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
            // 强制停止事件拦截
            parent.requestDisallowInterceptTouchEvent(true)
            return super.dispatchTouchEvent(ev)
        }
    }

    /**
     * Handles errors from sendCodeResult: flood and repeated-registration codes match by prefix,
     * captcha and restricted-number codes must match exactly, and unknown codes show their raw
     * text.
     */
    private fun handleError(error: TLRPC.TL_error) {
        when{
            error.text.startsWith("FLOOD_WAIT") ->
                sliderView?.showError(LocaleController.getString("FloodWait", R.string.FloodWait))
            // Answer and expiry errors fetch a new captcha after scheduleRefresh's 100 ms delay.
            error.text.equals("CAPTCHA_ERR_ANSWER") -> {
                sliderView?.showError(LocaleController.getString("verifyErrorAndRetry", R.string.verifyErrorAndRetry))
                scheduleRefresh()
            }
            error.text.equals("CAPTCHA_ERR_EXPIRED") -> {
                sliderView?.showError(LocaleController.getString("verifyCodeExpired", R.string.verifyCodeExpired))
                scheduleRefresh()
            }
            error.text.equals("CAPTCHA_ERR_BAD_TOKEN") -> {
                sliderView?.showError(LocaleController.getString("reTryLater", R.string.reTryLater))
                AndroidUtilities.runOnUIThread({
                    showProgress(false)
                }, 500)
            }
            // This and the restricted-number case only show text, leaving the panel in
            // STATE_ERROR.
            error.text.startsWith("PHONE_NUMBER_REPEATED_REG_LIMIT") -> {
                sliderView?.showError(LocaleController.getString("PhoneNumberRepeatedRegLimit", R.string.PhoneNumberRepeatedRegLimit))
            }
            "PHONE_NUMBER_RESTRICTED" == error.text -> {
                sliderView?.showError(LocaleController.getString("PhoneNumberBanned", R.string.PhoneNumberBanned))
            }
            else -> sliderView?.showError(error.text)
        }
    }

    /**
     * Called from the refresh menu item and from scheduleRefresh.
     */
    private fun resubmitVerification() {
        // Skips the request while a load or request is running (STATE_LOADING), so
        // repeated refresh taps do not stack requests.
        if (sliderView?.state != LoadingTextView.STATE_LOADING) {
            sliderView?.showLoading()
            if (thirdPartSignUp) {
                sendCaptchaRequest(currentX)
            } else if (loginType == -1) {
                // Unlike a release, this path requests a code with only the account and no slider
                // JSON.
                RegisterVerifyManager.getInstance().sendPhoneCode(classGuid, account!!)
            } else if (loginType == -2) {
                RegisterVerifyManager.getInstance().sendEmailCode(classGuid, account ?: "", captchaToken ?: "", Gson().toJson(RegisterVerifyManager.UpSliderData(currentX)))
            } else {
                // The login is sent again with no captcha token, so the server answers with a new
                // captcha rather than checking position 0 against the old one.
                captchaToken = null
                submitSliderPosition(0f)
            }
        }
    }

    /**
     * Stores the new captcha and resets the panel; clearHint sets STATE_NONE, which a following
     * loadSliderData moves to STATE_LOADING.
     */
    private fun applyCaptchaData(response: TlTypes.SentCodeWithCaptcha) {
        captchaToken = response.captcha_token
        captchaType = response.captcha_type
        captchaData = Gson().fromJson<SliderData>(response.captcha_para.data, SliderData::class.java)
        sliderView?.clearHint()
        sliderView?.resetSlider()
    }

    override fun onFragmentCreate(): Boolean {
        // Arguments read: captcha_token, captcha_type, login_type, forThirdPartSignUpType,
        // login_pwd, data as slider JSON, account and forThirdPartSignUp.
        captchaToken = arguments.getString("captcha_token")
        captchaType = arguments.getInt("captcha_type")
        loginType = arguments.getInt("login_type")
        thirdPartType = arguments.getInt("forThirdPartSignUpType")
        loginPwd = arguments.getString("login_pwd", null)

        captchaData = JsonParser2.fromJson(arguments.getString("data"), SliderData::class.java)
        account = arguments.getString("account")
        thirdPartSignUp = arguments.getBoolean("forThirdPartSignUp", false)

        // Paired with the removal in onFragmentDestroy.
        this.getNotificationCenter().addObserver(this, NotificationCenter.sendCodeResult)
        // Returns true only for the slider captcha type.
        return captchaType == 1
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        getNotificationCenter().removeObserver(this, NotificationCenter.sendCodeResult)
        // Undoes the portrait lock set in createView.
        parentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun createView(context: Context?): View {
        parentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        this.actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        this.actionBar.title = LocaleController.getString("verifyactivity", R.string.verifyactivity)
        val menu = this.actionBar.createMenu()
        val refreshDrawable = ContextCompat.getDrawable(context!!,
                R.drawable.btn_verification_refresh)
        Theme.setDrawableColor(refreshDrawable,
                Theme.getColor("key_greeter_userinfo_reply"))
        // Item id 1 is the refresh button handled below.
        menu.addItem(1, refreshDrawable)
        this.actionBar.actionBarMenuOnItemClick = object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                when(id){
                    1 -> resubmitVerification()
                    -1 -> showProgress(false)
                }
            }
        }

        // The root layout keeps ancestors from intercepting drags on the slider.
        fragmentView = NoInterceptFrameLayout(context)
        val layout = fragmentView as FrameLayout
        layout.setBackgroundColor(Theme.getColor("actionBarDefault"))
        // For any other captcha type the screen shows only the coloured background.
        if(captchaType == 1) {
            val view = SliderVerifyView(context)
            this.sliderView = view
            // Starts the image loads as soon as the panel exists, using data from the arguments.
            captchaData?.let { view.loadSliderData(it) }
            layout.addView(sliderView, LayoutHelper.createFrame(300, 294f, Gravity.TOP or Gravity.CENTER_HORIZONTAL,
                    0f, 50f, 0f, 0f))
        }

        return fragmentView
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when(id){
            NotificationCenter.sendCodeResult -> {
                // Only the first argument is read; types other than the three below are ignored.
                val response = args[0];
                when(response){
                    is TlTypes.EmptyVariant -> {
                        onCodeSent(response)
                    }
                    is TlTypes.SentCodeWithCaptcha -> {
                        onCaptchaRequired(response)
                    }
                    is TLRPC.TL_error -> {
                        handleError(response)
                    }
                }
            }
        }
    }

    /**
     * 触发验证
     */
    private fun onCaptchaRequired(response: TlTypes.SentCodeWithCaptcha) {
        applyCaptchaData(response)
        // The slider type reloads both images into the existing panel; other types go to listener
        // and this fragment closes.
        if (response.captcha_type == 1) {
            captchaData?.let { sliderView?.loadSliderData(it) }
        }else{
            listener?.onCodeSendRequested(response)
            finishFragment()
        }
    }
}

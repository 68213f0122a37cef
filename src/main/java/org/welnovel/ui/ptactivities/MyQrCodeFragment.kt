/*
 * Shows the signed-in user's own QR code screen: a card with avatar, full name, @username, a hint
 * line and a QR image. createView binds the views and profile, sets the peer to self, then posts
 * requestQrCode so it runs after layout. The server reply supplies a link, which is encoded into a
 * module matrix sized to the image view's measured width. That matrix is drawn block by block on
 * an io thread with the avatar as a centre logo, then handed back for display. Errors and
 * connection problems end in showHint, which updates the hint line and opens an alert.
 */
package org.welnovel.ui.ptactivities

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import alignment.QrAlignment

import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.decoder.Version
import com.google.zxing.qrcode.encoder.Encoder
import com.google.zxing.qrcode.encoder.QRCode

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.Hashtable

import kotlin.math.max
import kotlin.math.min

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.qrcode.util.BitmapUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.MessageTextHelper
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.dialog.qrcodeDialog.QrCodeDialogUtils
import org.welnovel.ui.components.qrCode.QrCodeHelper
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.tgnet.ApiTypes

class MyQrCodeFragment : BaseFragment() {
    private lateinit var ivProfilePhotoForDraw: BackupImageView
    private lateinit var tvNameForDraw: TextView
    private lateinit var tvUserIdForDraw: TextView
    private lateinit var tvHintForDraw: TextView
    private lateinit var layoutForDraw: RelativeLayout
    private lateinit var ivQrCodeForDraw: ImageView
    private var unusedCounter = 0
    private var context: Context? = null
    /**
     * Holds the most recent rendered QR image; drawModules replaces it on every render.
     */
    private var qrBitmap: Bitmap? = null
    private val defaultMargin = 7
    /**
     * Left null until createView sets it to the self peer, so requestQrCode must not run before
     * that.
     */
    private var peer: TLRPC.InputPeer? = null
    /**
     * Shared by the avatar view and by drawLogoOnQrCode's fallback, so both show the same
     * placeholder once bindProfile has given it the user.
     */
    private val placeholderDrawable = AvatarDrawable()

    // Draws the avatar (or the placeholder avatar) as a logo in the centre of the QR code.
    private fun drawLogoOnQrCode(matrix: BitMatrix, canvas: Canvas) {
        val avatarSizeMultiplier = 5
        // If the avatar image has no bitmap yet, the placeholder is painted into a square a fifth
        // of the matrix width, e.g. 1000 px wide gives a 200x200 logo.
        val avatarBitmap: Bitmap = ivProfilePhotoForDraw.imageReceiver.bitmap ?: run {
            val width = (matrix.getWidth() * 1.0f / avatarSizeMultiplier).toInt()
            val height = (matrix.getWidth() * 1.0f / avatarSizeMultiplier).toInt()
            // ARGB_8888 keeps transparency when the placeholder is not opaque; otherwise the
            // cheaper RGB_565 is enough.
            Bitmap.createBitmap(width, height, if (placeholderDrawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
                    .also { bmp -> Canvas(bmp).also { c -> placeholderDrawable.setBounds(0, 0, width, height); placeholderDrawable.draw(c) } }
        }
        val logoRadius = 150
        // The image is rounded, turned into a centred thumbnail and rounded again with the same
        // radius; the !! throws if BitmapUtils returns null.
        val logoBitmap = BitmapUtils.fillet(BitmapUtils.ALL, QrCodeHelper.createCenteredThumbnail(BitmapUtils.fillet(BitmapUtils.ALL, avatarBitmap, logoRadius)), logoRadius)!!
        // Centres the logo, e.g. a 1000 px matrix with a 200 px logo starts at 400.
        val startLeft = (matrix.getWidth() - logoBitmap.width) / 2.0f
        val startTop = (matrix.getHeight() - logoBitmap.height) / 2.0f
        canvas.drawBitmap(logoBitmap, startLeft, startTop, null)
        canvas.save()
        canvas.restore()
    }
    private fun encodeQrMatrix(
            errorCorrectionLevel: ErrorCorrectionLevel,
            link: String,
            hints: Hashtable<EncodeHintType, Any>,
            qrWidth: Int
    ): Pair<BitMatrix, Version> {
        val code = Encoder.encode(link, errorCorrectionLevel, hints)
        // A quiet zone of 0 adds no blank border around the symbol, so the image fills the view
        // edge to edge apart from padding.
        val result = encodeToMatrix(code, qrWidth, qrWidth, 0)
        // The keys must match the ones encodeToMatrix puts into its map, or the casts fail.
        return result["BitMatrix"] as BitMatrix to result["Version"] as Version
    }

    /**
     * Gives the whole-number enlargement that fits a code into a target size, e.g. 25 into 100
     * gives 4; returns 0 when the code is already at least that size.
     */
    private fun computeScale(qrCodeSize: Int, expectSize: Int): Int {
        if (qrCodeSize >= expectSize) return 0
        return expectSize / qrCodeSize
    }
    private fun refreshOnPost() {
        requestQrCode()
    }

    private fun renderQrAsync(matrix: BitMatrix, version: Version) {
        val qrCodePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Block size in pixels: the matrix width divided by the module count that
        // QrCodeDialogUtils gives for this version.
        val moduleNum = matrix.getWidth() / QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16)
        qrCodePaint.color = Color.parseColor("#000000")
        Observable
                .create(ObservableOnSubscribe<Bitmap> { drawModules(matrix, moduleNum, qrCodePaint, it) })
                .compose(RxSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { ivQrCodeForDraw.setImageBitmap(it) }
    }

    /**
     * Samples the matrix once per block at its top-left pixel and fills the whole moduleNum square
     * when that pixel is set.
     */
    private fun drawModules(matrix: BitMatrix, moduleNum: Int, qrCodePaint: Paint, it: ObservableEmitter<Bitmap>) {
        qrBitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(qrBitmap!!)
        // x walks rows and y walks columns, so matrix.get(y, x) is read as (column, row).
        for (x in 0 until matrix.height step moduleNum) {
            for (y in 0 until matrix.width step moduleNum) {
                val rect = RectF(y.toFloat(), x.toFloat(), (y + moduleNum).toFloat(), (x + moduleNum).toFloat())
                if (matrix.get(y, x)) canvas.drawRect(rect, qrCodePaint)
            }
        }
        // The logo is drawn after the modules so it covers the centre of the code.
        drawLogoOnQrCode(matrix, canvas)
        it.onNext(qrBitmap!!)
        it.onComplete()
    }

    private fun showQrCode(link: String) {
        val qrCodeHints: Hashtable<EncodeHintType, Any> = Hashtable()
        qrCodeHints[EncodeHintType.CHARACTER_SET] = "utf-8"
        // Level H is the highest error correction, which leaves room for the logo hiding middle
        // modules; measuredWidth is only valid after layout, hence the post in createView.
        val (matrix, version) = encodeQrMatrix(ErrorCorrectionLevel.H, link, qrCodeHints, ivQrCodeForDraw.measuredWidth)
        renderQrAsync(matrix, version)
    }

    /**
     * Finds the card views and colours them for the dark or light theme; the layoutParams cast
     * assumes the card's parent is a RelativeLayout.
     */
    private fun bindViews(view: View, context: Context) {
        layoutForDraw = view.findViewById(R.id.layoutForDraw)
        if (layoutForDraw.layoutParams != null) {
            (layoutForDraw.layoutParams as RelativeLayout.LayoutParams).apply {
                width = AndroidUtilities.dp(335f)
                height = AndroidUtilities.dp(425f)
                topMargin = AndroidUtilities.dp(20f)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
        }
        layoutForDraw.background = context.resources.getDrawable(if (Theme.isCurrentThemeDark()) R.drawable.shape_group_qrcode_bg_dark else R.drawable.shape_group_qrcode_bg)
        tvNameForDraw = view.findViewById(R.id.tvName2)
        tvNameForDraw.setTextColor(context.resources.getColor(if (Theme.isCurrentThemeDark()) R.color.colorffffff else R.color.color323232))
        tvUserIdForDraw = view.findViewById(R.id.tvUserId2)
        tvUserIdForDraw.setTextColor(context.resources.getColor(if (Theme.isCurrentThemeDark()) R.color.colorb2b2b2 else R.color.color979799))
        tvHintForDraw = view.findViewById(R.id.tvHintForDraw)
        tvHintForDraw.setTextColor(context.resources.getColor(if (Theme.isCurrentThemeDark()) R.color.colorb2b2b2 else R.color.color979799))
        ivProfilePhotoForDraw = view.findViewById(R.id.ivProfilePhotoForDraw)
        ivProfilePhotoForDraw.setRoundRadius(AndroidUtilities.dp(50f))
        ivQrCodeForDraw = view.findViewById(R.id.ivQrCodeForDraw)
    }

    private fun showDefaultAvatar() {
        ivProfilePhotoForDraw.setImageDrawable2(placeholderDrawable)
    }
    /**
     * Prefers photo_small and falls back to photo_big; with no photo or no location the
     * placeholder is shown instead.
     */
    private fun bindProfile(user: TLRPC.User) {
        placeholderDrawable.setInfo(user)
        val photo = user.photo
        if (photo != null) {
            val location = photo.photo_small ?: photo.photo_big
            if (location != null) {
                ivProfilePhotoForDraw.setImageWithExtension(location, "50_50", null, null)
                ivProfilePhotoForDraw.setImageWithExtension(location, "50_50", null, null)
            } else {
                showDefaultAvatar()
            }
        } else {
            showDefaultAvatar()
        }
        bindDisplayName(user, tvNameForDraw)
        bindUsername(user, tvUserIdForDraw)
    }

    /**
     * A user without a username gets the view hidden; otherwise "@" is prefixed to the name.
     */
    private fun bindUsername(user: TLRPC.User, textView: TextView) {
        if(user.username == null){
            textView.visibility = View.GONE
            return
        }
        MessageTextHelper.appendAndSet(StringBuilder("@"), user.username, textView)
    }


    private fun bindDisplayName(user: TLRPC.User, nameView: TextView) {
        nameView.text = UserObjectUtils.getFullName(user)
    }
    /**
     * The request is only sent when the connection state is 3 or 5.
     */
    private fun isQrCodeAllowed(): Boolean = connectionsManager.connectionState == 3 || connectionsManager.connectionState == 5




    // Renders the QR code into a BitMatrix of the requested size and returns it together with the QR version.
    private fun encodeToMatrix(code: QRCode, width: Int, height: Int, quietZone: Int): Map<String, Any> {
        // Throws if the encoder produced no matrix.
        val input = code.matrix ?: throw IllegalStateException()
        val inputWidth = input.width
        val inputHeight = input.height
        val qrWidth = inputWidth + quietZone * 2
        val qrHeight = inputHeight + quietZone * 2
        var scaledWidth = width
        var scaledHeight = height
        val minSize = min(scaledWidth, scaledHeight)
        // Whole-number enlargement of the symbol, e.g. a 25-module code in a 600 px view gives 24;
        // it is 0 when the code does not fit.
        val scale = if (qrWidth >= minSize) 0 else minSize / qrWidth
        if (scale > 0) {
            val originSize = qrWidth * scale
            // With a quiet zone of 0, as encodeQrMatrix passes, actualSize equals originSize, e.g.
            // 25*24 = 600 even for a 610 px view.
            val actualSize = originSize + ((minSize - originSize) / 4) * quietZone
            if (scaledWidth == scaledHeight) {
                scaledWidth = actualSize
                scaledHeight = scaledWidth
            } else {
                // For a non-square target the longer side keeps its ratio to the shorter one,
                // which becomes actualSize.
                if (scaledWidth > scaledHeight) {
                    scaledWidth = scaledWidth * actualSize / scaledHeight
                    scaledHeight = actualSize
                } else {
                    scaledHeight = scaledHeight * actualSize / scaledWidth
                    scaledWidth = actualSize
                }
            }
        }
        // Never smaller than the symbol itself, so multiple is at least 1.
        val realWidth = max(scaledWidth, qrWidth)
        val realHeight = max(scaledHeight, qrHeight)
        // Pixels per module, e.g. 600 / 25 = 24.
        val multiple = min(realWidth / qrWidth, realHeight / qrHeight)
        val leftPadding = QrAlignment.align(inputWidth, multiple, realWidth, 2)
        val topPadding = QrAlignment.align(inputHeight, multiple, realHeight, 2)
        val matrix = BitMatrix(realWidth, realHeight)
        var inputY = 0
        var outputY = topPadding
        while (inputY < inputHeight) {
            var inputX = 0
            var outputX = leftPadding
            while (inputX < inputWidth) {
                // Each set module becomes a multiple-by-multiple square, placed after the padding
                // QrAlignment computes.
                if (input[inputX, inputY].toInt() == 1) {
                    matrix.setRegion(outputX, outputY, multiple, multiple)
                }
                inputX++
                outputX += multiple
            }
            inputY++
            outputY += multiple
        }
        val map: MutableMap<String, Any> = HashMap()
        map["BitMatrix"] = matrix
        map["Version"] = code.version
        return map
    }
    private fun requestQrCode() {
            // The request carries whatever peer is set; createView sets it to self before posting
            // the call.
            val req = ApiTypes.GroupQrCodeReq().also { it.peer = this.peer }
        if (!isQrCodeAllowed()) {
            showHint(LocaleController.getString("NoNetwork", R.string.noNetwork))
        }else{
            // The callback may come off the main thread, so the reply is moved to the UI thread
            // before touching views.
            connectionsManager?.sendRequest(req, { response: TlObject?, error: TLRPC.TL_error? ->
                AndroidUtilities.runOnUiThread { processQrResponse(error, response) }
            })
        }
    }

    /**
     * The cast throws if the reply is another type; that lands in the catch and is shown through
     * showHint like a server error.
     */
    private fun processQrResponse(error: TLRPC.TL_error?, response: TlObject?) {
        try {
            if (error == null) {
                val qrCodeData = response as ApiTypes.GroupQrCode
                val link: String = qrCodeData.link
                // Username-based codes get a fixed scan hint; other codes show the formatted date
                // from the reply.
                tvHintForDraw.text = if (qrCodeData.isUserName) {
                    LocaleController.getString("scanSelfQrCode", R.string.ScanSelfQRCode)
                }else  String.format(LocaleController.getString("selfQrCodeDate", R.string.selfQrCodeDate), LocaleController.formatDate(qrCodeData.date))
                showQrCode(link)
                showProgress(false)
            } else {
                showProgress(false)
                showHint(error.text)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showProgress(false)
            showHint(e.message ?: "Unknown Error")
        }
    }

    private fun showHint(msg: String) {
        // Known server error codes map to localized texts; any other text, including exception
        // messages, is shown as is.
        val showMsg = when (msg) {
            "QR_CODE_OVERDUE" -> LocaleController.getString("QR_CODE_OVERDUE", R.string.qrCodeOverdue)
            "QR_CODE_NOT_FIND" -> LocaleController.getString("QR_CODE_NOT_FIND", R.string.qrCodeNotFound)
            "INTERNAL_SERVER_ERROR" -> LocaleController.getString("INTERNAL_SERVER_ERROR", R.string.qrCodeError)
            "ADMIN_NO_RIGHTS" -> LocaleController.getString("ADMIN_NO_RIGHTS", R.string.qrCodeNoRights)
            else -> msg
        }
        tvHintForDraw.text = showMsg
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        // parentActivity!! throws if the fragment is no longer attached.
        builder.setTitle(parentActivity!!.getString(R.string.AppName))
        builder.setMessage(showMsg)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK),null)

        showDialog(builder.create())
    }

    fun hideKeyboard() {
        AndroidUtilities.hideKeyboard(fragmentView)
    }

    /**
     * Views must be bound before bindProfile, and the peer set before the posted request runs.
     */
    override fun createView(context: Context?): View {
        this.context = context
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setTitle(LocaleController.getString("MyQRCode", R.string.MyQRCode))
        actionBar.createMenu()
        actionBar.setActionBarMenuOnItemClick(object: ActionBar.ActionBarMenuListener(){
            override fun onItemClick(id: Int) {
                // An item id of -1 closes the fragment; other ids are ignored.
                if(id == -1){
                    finishFragment()
                }
            }
        })
        fragmentView = View.inflate(context, R.layout.dialog_qrcode_todraw_layout, null)
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundGray1"))
        bindViews(fragmentView, context!!)
        if (userConfig?.currentUser != null) {
            bindProfile(userConfig?.currentUser!!)
        }

        peer = TLRPC.TL_inputPeerSelf()
        ivQrCodeForDraw.post { refreshOnPost() }
        return fragmentView
    }


    /**
     * On pause the window is reset and the activity is locked to portrait.
     */
    override fun onPause() {
        AndroidUtilities.resetWindow(parentActivity)
        parentActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

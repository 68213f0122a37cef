/*
 * Shows a QR code for either a group chat or the current user, fetched from the server and drawn
 * in one of several visual styles. createView builds the layout, sets `qrType`, `peer` and the
 * avatar, then posts initRequestQr so the code can be sized from the laid-out `qrCodeView`. The
 * response goes through applyLinkResponse or applyGroupQr into renderQr, which encodes the link
 * with encodeQrMatrix and buildBitMatrix and hands the matrix to one drawStyle method that puts a
 * bitmap in the view. Menu actions re-request the code with a new style or a reset, or capture the
 * container into a PNG on a background queue to save or share it. `requestId`, `disposable` and
 * `progressDialog` together drive the delayed loading dialog and cancel the request when the user
 * dismisses that dialog.
 */
package org.welnovel.ui.ptactivities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.decoder.Version
import com.google.zxing.qrcode.encoder.Encoder
import com.google.zxing.qrcode.encoder.QRCode
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Hashtable
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.DispatchQueue
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.PhotoMerger
import org.welnovel.messenger.SendMessagesHelper
import org.welnovel.messenger.qrcode.util.BitmapUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ShareToFragment
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.components.dialog.qrcodeDialog.QrCodeDialogUtils
import org.welnovel.ui.components.qrCode.QrCodeHelper
import org.welnovel.ui.moment.messenger.MomentMediaHelper
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.tgnet.ApiTypes

/**
 * Fragment that fetches a QR link for a chat or for the current user and renders it. The
 * unchecked-cast suppression covers the share callback's list cast, and CheckResult covers the Rx
 * subscriptions whose Disposables are dropped.
 */
@Suppress("UNCHECKED_CAST")
@SuppressLint("CheckResult")
class GroupQrCodeFragment : BaseFragment() {

    private lateinit var hint: TextView
    private lateinit var qrCodeView: ImageView
    private lateinit var container: ConstraintLayout
    private lateinit var avatarView: BackupImageView
    /**
     * Replaced by a new dialog on every showProgress call, so dismissProgress only closes the most
     * recent one.
     */
    private var progressDialog: LottieLoadingDialog? = null
    private var chat: TLRPC.Chat? = null
    private var peer: TLRPC.InputPeer? = null
    /**
     * Holds the 300 ms timer that opens the loading dialog; each result path disposes it so a fast
     * reply never shows the dialog.
     */
    var disposable: Disposable? = null
    /**
     * -1 means no request is in flight. Both response callbacks reset it before posting UI work,
     * so only a user dismissal of the loading dialog while a request is pending triggers a cancel.
     */
    var requestId: Int = -1
    private var avatarDrawable: AvatarDrawable = AvatarDrawable()
    /**
     * Compared against the user's gender field in setPersonalIcon together with redColorType; any
     * other value gets the grey tint.
     */
    private var blueColorType = 0
    private val redColorType = 1
    private var qrBitmap: Bitmap? = null
    /**
     * 1群聊 2个人
     */
    private val typeUser = 1
    private val typeSelf = 2
    /**
     * Also decides which menu entries exist and which hint strings are used.
     */
    private var qrType = typeUser
    /**
     * Selects the renderer in renderQr, where 1 to 5 have their own branch and every other value
     * falls to drawDefaultQr. The server response overwrites it in applyLinkResponse,
     * setupGroupHint sets it to -1 for chats, and requestQrCode cycles it.
     */
    private var styleId = 1
    /**
     * These ids must match the sub-items added in setupActionBar; onItemClick dispatches on them,
     * and -1 is the back button.
     */
    private val saveActionId = 1
    private val shareActionId = 2
    private val changeStyleActionId = 3
    private val resetActionId = 4
    private val scanActionId = 5
    /**
     * Set to false just before opening the scanner; onResume only hides the keyboard while it is
     * still true.
     */
    private var shouldRefresh = true
    /**
     * Width in modules of each corner area that drawStyle1Qr colours separately. Styles 2, 3 and 5
     * declare a local `logoSize` that shadows this field.
     */
    private val logoSize = 7
    /**
     * Zero, so styleLeft and styleTop in drawStyle1Qr are 0 and styleRight and styleBottom equal
     * the full width.
     */
    private var styleMargin = 0

    /**
     * Draws the avatar at the centre of `canvas`, taking `matrix` only for its size. When the
     * image receiver has no bitmap yet, `avatarDrawable` is painted into a square one fifth of the
     * matrix width; for example a 290 px matrix gives a 58 px square.
     */
    private fun drawAvatarOnQr(
        matrix: BitMatrix,
        canvas: Canvas
    ) {
        var bitmap1 = avatarView.imageReceiver.bitmap
        if (bitmap1 == null) {
            // Uses an alpha config only when the drawable is not opaque, so a transparent
            // placeholder keeps its transparent corners.
            bitmap1 = Bitmap.createBitmap(
                (1.0f * matrix.width / 5).toInt(),
                (1.0f * matrix.width / 5).toInt(),
                if (avatarDrawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
            )
            val canvas1 = Canvas(bitmap1)
            avatarDrawable.setBounds(
                0,
                0,
                (1.0f * matrix.width / 5).toInt(),
                (1.0f * matrix.width / 5).toInt()
            )
            avatarDrawable.draw(canvas1)
        }

        //对头像裁剪
        bitmap1 = BitmapUtils.fillet(BitmapUtils.ALL, bitmap1, 150)
        //画二维码中心头像
        bitmap1 = QrCodeHelper.createCenteredThumbnail(bitmap1)

        //对头像裁剪
        bitmap1 = BitmapUtils.fillet(BitmapUtils.ALL, bitmap1, 150)
        // Centering uses the thumbnail's final size after the rounding and thumbnail steps, not
        // the 1/5 size chosen above.
        canvas.drawBitmap(
            bitmap1!!,
            (matrix.width - bitmap1.width) / 2f,
            (matrix.height - bitmap1.height) / 2f,
            null
        )
        canvas.save()
        canvas.restore()
    }

    /**
     * Opens the share target picker; the callback receives the chosen dialog ids and renders and
     * sends the image off the UI thread.
     */
    private fun showMomentSelector() {
        val shareToFragment = ShareToFragment()
        val bundle = Bundle()
        bundle.putBoolean("fromMoments", true)
        shareToFragment.setArguments(bundle)
        shareToFragment.setCallback { list ->
            showProgress()
            // A fresh DispatchQueue is created per share, so the file writing and sending do not
            // block the UI thread that runs this callback.
            DispatchQueue("write").postRunnable { shareToDialogs(this, list as ArrayList<Long>) }
        }
        presentFragment(shareToFragment)
    }

    /**
     * Captures what the container currently shows, so the sent image is the rendered QR code
     * together with its surrounding layout. The same file path goes into one ImageLocation list
     * that is reused for every dialog id in `it`.
     */
    private fun shareToDialogs(fragment: GroupQrCodeFragment, it: ArrayList<Long>) {
        val renderRlt = fragment.renderQrCodeToFile()
        val qrCodeBitmap = renderRlt.first
        val qrCodeImg = renderRlt.second
        try {
            val photoList = ArrayList<SendMessagesHelper.ImageLocation>()
            val iL = SendMessagesHelper.ImageLocation()
            iL.path = qrCodeImg.path
            photoList.add(iL)
            for (dialogId in it) {
                fragment.sendMessagesHelper.sendMessages(photoList, dialogId, null, null, false, false)
            }
            // Recycled only after every send call has been made; if a send throws, control jumps
            // to the catch and this line is skipped.
            qrCodeBitmap.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs after the try and its catch, so the loading dialog closes whether the sends
        // succeeded or threw.
        AndroidUtilities.runOnUIThread {
            fragment.progressDialog?.dismiss()
        }
    }

    /**
     * Shows the loading dialog first, then renders and copies the image on a new background queue.
     */
    private fun saveQrToAlbum() {
        showProgress()
        DispatchQueue("write").postRunnable { saveQrImage(this) }
    }

    /**
     * Renders the container to a temporary PNG, copies it into a public pictures folder under a
     * timestamp name, then asks the media scanner to index it so gallery apps can see it.
     */
    private fun saveQrImage(fragment: GroupQrCodeFragment) {
        val renderRlt = fragment.renderQrCodeToFile()
        val qrCodeBitmap = renderRlt.first
        val qrCodeImg = renderRlt.second
        val imageFile = fragment.createOutputFile(qrCodeImg)
        try {
            MomentMediaHelper.getInstance().copyFile(qrCodeImg, imageFile)
            MediaScannerConnection.scanFile(
                ApplicationLoader.appContext,
                arrayOf(imageFile.absolutePath),
                arrayOf("image/*", "video/*")
            ) { _, _ -> }
            qrCodeBitmap.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
            // Errors are reported on the UI thread because showError touches views and opens a
            // dialog.
            AndroidUtilities.runOnUIThread { fragment.showError(e.message ?: "Unknown Error") }
        }
        AndroidUtilities.runOnUIThread {
            fragment.progressDialog?.dismiss()
        }
    }

    /**
     * Builds the destination in a fixed folder under external storage, creating the folder when
     * missing. The name is the current millis plus the source's extension.
     */
    private fun createOutputFile(qrCodeImg: File): File {
        val path = Environment.getExternalStorageDirectory().toString() + "/Pictures/Potato"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        val oldFileName = qrCodeImg.name
        val currentTimeMillis = System.currentTimeMillis()
        // Takes everything after the first dot, so "tmpQrCode-123.png" gives "png" and the result
        // is "<millis>.png". A name with no dot gives indexOf -1, so the whole name becomes the
        // extension.
        val fileName = "$currentTimeMillis.${oldFileName.substring(oldFileName.indexOf(".") + 1)}"
        return File(file, fileName)
    }

    /**
     * Draws the whole container view into a bitmap the size of the container, so the container
     * must already be laid out with non-zero size. The caller gets the bitmap back and is
     * responsible for recycling it.
     */
    private fun renderQrCodeToFile(): Pair<Bitmap, File> {
        val width = container.width
        val bitMapForSave =
            Bitmap.createBitmap(width, container.height, Bitmap.Config.ARGB_8888)
        container.draw(Canvas(bitMapForSave))
        // Written to the app's own "qrCode" external files folder; each call gets a new
        // timestamped name.
        val qrCodeImgFile =
            File(
                ApplicationLoader.appContext.getExternalFilesDir("qrCode"),
                "tmpQrCode-${System.currentTimeMillis()}.png"
            )
        val byteOS = ByteArrayOutputStream()

        //压缩
        bitMapForSave.compress(Bitmap.CompressFormat.PNG, 100, byteOS)
        // The compressed bytes are buffered in memory first and then written to the file in a
        // single call; use closes the file stream.
        FileOutputStream(qrCodeImgFile).use { byteOS.writeTo(it) }
        byteOS.flush()
        byteOS.close()
        return Pair(bitMapForSave, qrCodeImgFile)
    }

    /**
     * Encodes `link` at the given error correction level and scales the module grid to about
     * `qrWidth` pixels with no quiet zone. The Version is returned so the drawers can work out how
     * many modules a row holds.
     */
    private fun encodeQrMatrix(
        errorCorrectionLevel: ErrorCorrectionLevel,
        link: String,
        hints: Hashtable<EncodeHintType, Any>,
        qrWidth: Int
    ): Pair<BitMatrix, Version> {
        val qrCode = Encoder.encode(link, errorCorrectionLevel, hints)
        val data = buildBitMatrix(qrCode, qrWidth, qrWidth, 0)
        val bitMatrix = data["BitMatrix"] as BitMatrix
        val version = data["Version"] as Version
        return Pair(bitMatrix, version)
    }

    /**
     * Integer scale factor for fitting `qrCodeSize` modules into `expectSize` pixels, or 0 when no
     * enlargement fits. For example 25 and 300 give 12, and 300 and 300 give 0.
     */
    private fun calculateScale(qrCodeSize: Int, expectSize: Int): Int {
        if (qrCodeSize >= expectSize) {
            return 0
        }
        return expectSize / qrCodeSize
    }

    /**
     * Converts the QR module grid into a pixel BitMatrix in which every module becomes a square
     * `multiple` pixels wide, centred by padding. The result map keys "BitMatrix" and "Version"
     * are what encodeQrMatrix reads back.
     */
    private fun buildBitMatrix(
        code: QRCode,
        width: Int,
        height: Int,
        quietZone: Int
    ): MutableMap<String, Any> {
        val input = code.matrix ?: throw IllegalStateException()
        val inputWidth = input.width
        val inputHeight = input.height
        // Module count including the quiet zone on both sides; with the 0 passed by encodeQrMatrix
        // it equals the raw module count.
        val qrWidth = inputWidth + quietZone * 2
        val qrHeight = inputHeight + quietZone * 2
        val minSize = Math.min(width, height)
        // Same rule as calculateScale, so a code larger than the target stays at one pixel per
        // module.
        val scale = if (qrWidth >= minSize) 0 else minSize / qrWidth
        var targetWidth = width
        var targetHeight = height

        //放大二维码
        if (scale > 0) {
            Log.d(
                "renderResult",
                "qrCode scale enable! scale: ${scale}, qrSize:$qrWidth, expectSize:${width}x${height}"
            )
            // With quietZone 0 the first term is multiplied away and the size becomes qrWidth *
            // scale. For example 29 modules at 300 px give scale 10 and a 290 px target, so the
            // output is an exact multiple of the module count.
            val enLargeSize = (minSize - qrWidth * scale) / 4 * quietZone + qrWidth * scale
            when {
                targetWidth == targetHeight -> {
                    targetWidth = enLargeSize
                    targetHeight = targetWidth
                }
                // Keeps the aspect ratio for non-square targets: the shorter side becomes
                // enLargeSize and the longer side is scaled by the same factor.
                targetWidth > targetHeight -> {
                    targetWidth = targetWidth * enLargeSize / targetHeight
                    targetHeight = enLargeSize
                }
                else -> {
                    targetHeight = targetHeight * enLargeSize / targetWidth
                    targetWidth = enLargeSize
                }
            }
        }

        // The output is never smaller than the module grid, so `multiple` is at least 1.
        val outputWidth = Math.max(targetWidth, qrWidth)
        val outputHeight = Math.max(targetHeight, qrHeight)
        val multiple = Math.min(
            outputWidth / qrWidth,
            outputHeight / qrHeight
        )
        // Centres the grid. In the 29 × 10 = 290 px example both paddings are 0, but any leftover
        // pixels split to the two sides here, with the odd pixel going to the right or bottom.
        val leftPadding = (outputWidth - inputWidth * multiple) / 2
        val topPadding = (outputHeight - inputHeight * multiple) / 2
        val output = BitMatrix(
            outputWidth,
            outputHeight
        )
        var inputY = 0
        var outputY = topPadding
        while (inputY < inputHeight) {
            var inputX = 0
            var outputX = leftPadding
            while (inputX < inputWidth) {
                // Only dark modules set a region; light modules stay unset in the freshly created
                // matrix.
                if (input[inputX, inputY] == 1.toByte()) {
                    output.setRegion(outputX, outputY, multiple, multiple)
                }
                inputX++
                outputX += multiple
            }
            inputY += 1
            outputY += multiple
        }
        val data = HashMap<String, Any>()
        data["BitMatrix"] = output
        data["Version"] = code.version
        return data
    }

    /**
     * Picks the target size and error correction level per style and then calls that style's
     * drawer. It reads `qrCodeView.measuredWidth`, so it only gives a usable size after layout,
     * which is why createView posts the first request.
     */
    private fun renderQr(link: String) {
        //二维码内容支持utf-8
        val hints = Hashtable<EncodeHintType, Any>()
        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
        val v2TargetSize = qrCodeView.measuredWidth
        val templateSize = v2TargetSize / 2
        when (styleId) {
            // Full view width at level H. This style covers the centre with the avatar through
            // drawAvatarOnQr.
            1 -> {
                val matrixAndVersion =
                    encodeQrMatrix(ErrorCorrectionLevel.H, link, hints, qrCodeView.measuredWidth)
                drawStyle1Qr(matrixAndVersion.first, matrixAndVersion.second)
            }
            // Styles 2 and 3 encode to half the view width, because their drawers place the code
            // inside the middle half of a background image.
            2 -> {
                //二维码矩阵
                val matrixAndVersion = encodeQrMatrix(ErrorCorrectionLevel.Q, link, hints, templateSize)
                drawStyle2Qr(matrixAndVersion.first, matrixAndVersion.second)
            }
            3 -> {
                val matrixAndVersion = encodeQrMatrix(ErrorCorrectionLevel.Q, link, hints, templateSize)
                drawStyle3Qr(matrixAndVersion.first, matrixAndVersion.second)
            }
            4 -> {
                //二维码矩阵。模板中扣去背景后目标模板
                val vBgSize =
                    sqrt((qrCodeView.measuredWidth / 125.0 * 91.0).pow(2.0) / 2).toInt()
                val matrixAndVersion =
                    encodeQrMatrix(ErrorCorrectionLevel.M, link, hints, vBgSize)
                drawStyle4Qr(matrixAndVersion.first, matrixAndVersion.second)
            }
            5 -> {
                val matrixAndVersion = encodeQrMatrix(ErrorCorrectionLevel.H, link, hints, templateSize)
                drawStyle5Qr(matrixAndVersion.first, matrixAndVersion.second)
            }
            else -> {
                // Also reached for styleId 0 and -1, the values produced by requestQrCode's
                // wrap-around and by setupGroupHint.
                val matrixAndVersion =
                    encodeQrMatrix(ErrorCorrectionLevel.H, link, hints, qrCodeView.measuredWidth)
                drawDefaultQr(matrixAndVersion.first, matrixAndVersion.second)
            }
        }
    }

    /**
     * Plain rendering: dark modules as black squares on a transparent bitmap, with the avatar
     * drawn over the centre.
     */
    private fun drawDefaultQr(bitMatrix: BitMatrix, version: Version) {
        val qrCodePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val moduleCount = QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16)
        // Pixel size of one module, for example 290 / 29 = 10. It must be at least 1, because a
        // step of 0 throws in the loops below.
        val squareSize = bitMatrix.width / moduleCount
        qrCodePaint.color = Color.parseColor("#000000")
        // The bitmap is built inside Observable.create, so the work runs on whatever scheduler the
        // composed chain subscribes on. The subscriber only puts the result into the ImageView.
        Observable.create<Bitmap> {
            val qrBitmap: Bitmap? = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(qrBitmap!!)
            // Each step samples one pixel, at the top-left of a squareSize cell. Cells line up
            // with modules only when bitMatrix.width is an exact multiple of moduleCount with no
            // padding.
            for (curY in 0 until bitMatrix.height step squareSize) {
                for (curX in 0 until bitMatrix.width step squareSize) {
                    val rect = RectF(
                        curX.toFloat(),
                        curY.toFloat(),
                        curX + squareSize.toFloat(),
                        curY + squareSize.toFloat()
                    )
                    if (bitMatrix.get(curX, curY)) {
                        canvas.drawRect(rect, qrCodePaint)
                    }
                }
            }

            //画头像
            drawAvatarOnQr(bitMatrix, canvas)
            it.onNext(qrBitmap!!)
            it.onComplete()
        }.compose(RxSchedulers.applySchedulers<Bitmap>()).subscribeOn(Schedulers.io()).subscribe {
            qrCodeView.setImageBitmap(it)
        }
    }

    /**
     * Corner areas of logoSize modules get their own treatment: the top-left is drawn as squares
     * in one colour, the top-right as squares in another, and the bottom-left is left out of the
     * loop and redrawn afterwards. Every other cell becomes a circle, coloured at random between
     * the two colours when dark and white when light.
     */
    private fun drawStyle1Qr(bitMatrix: BitMatrix, version: Version) {
        val qrCodePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val moduleCount = QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16)
        val width = bitMatrix.width
        val squareSize = width / moduleCount
        // With squareSize 10 and 29 modules: logoRight and logoBottom are 70, rightLogoLeft is 220
        // and bottomLogoTop is 290 − 70 = 220.
        val logoRight = squareSize * logoSize
        val styleLeft = squareSize * styleMargin
        val styleTop = squareSize * styleMargin
        val logoBottom = squareSize * logoSize
        // rightLogoLeft is computed from moduleCount while bottomLogoTop uses the pixel width. The
        // two agree only when the width is an exact multiple of squareSize.
        val rightLogoLeft = (moduleCount - logoSize) * squareSize
        val styleRight = width - squareSize * styleMargin
        val bottomLogoTop = width - logoSize * squareSize
        val styleBottom = width - styleMargin * squareSize
        Observable.create<Bitmap> {
            val qrBitmap: Bitmap? = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(qrBitmap!!)
            for (curY in 0 until bitMatrix.height step squareSize) {
                for (curX in 0 until bitMatrix.width step squareSize) {
                    val rect = RectF(
                        curX.toFloat(),
                        curY.toFloat(),
                        curX + squareSize.toFloat(),
                        curY + squareSize.toFloat()
                    )
                    when {
                        // The when checks branches in order, so a top-left cell takes this branch
                        // before the circle branch is considered.
                        styleLeft <= curX && curX < logoRight && curY >= styleTop && curY < logoBottom -> {
                            qrCodePaint.color = Color.parseColor("#0D5181")
                            if (bitMatrix.get(curX, curY)) {
                                canvas.drawRect(rect, qrCodePaint)
                            }
                        }
                        rightLogoLeft <= curX && curX < styleRight && curY >= styleTop && curY < logoBottom -> {
                            qrCodePaint.color = Color.parseColor("#FD4A52")
                            if (bitMatrix.get(curX, curY)) {
                                canvas.drawRect(rect, qrCodePaint)
                            }
                        }
                        // 左下角定位块在循环外单独绘制
                        !(styleLeft <= curX && curX < logoRight) || curY < bottomLogoTop || curY >= styleBottom -> {
                            qrCodePaint.color = when {
                                bitMatrix.get(curX, curY) -> when {
                                    // A new Random is created for every dark module, so the colour
                                    // pattern changes on each render.
                                    Random().nextInt() % 2 == 0 -> Color.parseColor("#0D5181")
                                    else -> Color.parseColor("#FD4A52")
                                }
                                else -> Color.WHITE
                            }
                            canvas.drawCircle(
                                rect.left + squareSize / 2, rect.top + squareSize / 2,
                                squareSize / 2.0f, qrCodePaint
                            )
                        }
                    }
                }
            }

            //画外轮廓
            val paint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = squareSize.toFloat()
                color = Color.parseColor("#0D5181")
            }
            // A stroke one module wide around a rectangle from 0.5 to 6.5 modules covers the outer
            // ring of modules 0 to 6 in the bottom-left corner.
            canvas.drawRect(
                RectF(
                    0.5f * squareSize,
                    width - 6.5f * squareSize,
                    6.5f * squareSize,
                    width - 0.5f * squareSize
                ),
                paint
            )

            paint.color = Color.parseColor("#FD4A52")
            paint.style = Paint.Style.FILL
            // Fills modules 2 to 4 both ways, the 3 × 3 centre of the bottom-left block, in the
            // second colour.
            canvas.drawRect(
                RectF(
                    2f * squareSize,
                    width - 5f * squareSize,
                    5f * squareSize,
                    width - 2f * squareSize
                ),
                paint
            )

            //画头像
            drawAvatarOnQr(bitMatrix, canvas)
            it.onNext(qrBitmap!!)
            it.onComplete()
        }.compose(RxSchedulers.applySchedulers<Bitmap>()).subscribe {
            qrCodeView.setImageBitmap(it)
        }
    }

    /**
     * Draws the code at bitMatrix size with the avatar logo in its centre. It then composes it
     * onto a background image scaled to the view width, over a tinted frame one module wider than
     * the code on every side.
     */
    private fun drawStyle2Qr(bitMatrix: BitMatrix, version: Version) {
        val outputBitmapSize = qrCodeView.measuredWidth
        val outPutBitmap =
            Bitmap.createBitmap(outputBitmapSize, outputBitmapSize, Bitmap.Config.ARGB_8888)
        val qrCodePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val moduleCount = QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16)
        val squareSize = bitMatrix.width / moduleCount

        Observable.create<Bitmap> {
            val qrBitmap: Bitmap? = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(qrBitmap!!)

            val color = Color.parseColor("#FFCAC2")
            qrCodePaint.color = Color.parseColor("#FE6850")

            for (curY in 0 until bitMatrix.height step squareSize) {
                for (curX in 0 until bitMatrix.width step squareSize) {
                    if (bitMatrix.get(curX, curY)) {
                        val rect = RectF(
                            curX.toFloat(),
                            curY.toFloat(),
                            curX + squareSize.toFloat(),
                            curY + squareSize.toFloat()
                        )
                        canvas.drawRect(rect, qrCodePaint)
                    }
                }
            }

            // A logo about 1/3.5 of the code width, for example 140 px on a 490 px code.
            val logoSize = (bitMatrix.width / 3.5f).toInt()
            //画logo
            drawLogo(logoSize, logoSize, canvas, bitMatrix)

            val canvas2 = Canvas(outPutBitmap)
            //模板图
            val tmpBg = BitmapFactory.decodeResource(parentActivity.resources, R.drawable.style2_bg)
            // Scales by width alone, so the template keeps its aspect ratio and its height can
            // differ from the square output.
            val scaleH = outputBitmapSize.toFloat() / tmpBg.width
            val matrix = Matrix().apply {
                postScale(scaleH, scaleH)
            }
            val resizeTemplate =
                Bitmap.createBitmap(tmpBg, 0, 0, tmpBg.width, tmpBg.height, matrix, false)
            canvas2.drawBitmap(resizeTemplate, 0f, 0f, null)

            //模板背景上下左右留有1块位置，二维码背景也1块位置
            val padding = squareSize * 1f
            val quaterAtXAxis = outputBitmapSize / 4f
            // Centres the code horizontally within the middle half of the output. For example an
            // output of 1000 and a code of 490 give 250 + 5 = 255. The parenthesised part is
            // integer division.
            val left = quaterAtXAxis + (outputBitmapSize / 2 - bitMatrix.width) / 2 //二维码左上角的x坐标
            // The top edge starts at 7/20 of the output height, plus the same centring offset as
            // the x axis; with the numbers above that is 350 + 5 = 355.
            val sevenOverTwentyAtYAxis = outputBitmapSize / 20f * 7f
            val top =
                sevenOverTwentyAtYAxis + (outputBitmapSize / 2 - bitMatrix.width) / 2 //二维码左上角的y坐标
            val right = left + qrBitmap!!.width + padding //二维码背景右下角的x坐标
            val bottom = top + qrBitmap!!.height + padding //二维码背景右下角的y坐标
            // The frame extends `padding` pixels past the code on all four sides; right and bottom
            // already include that padding.
            val frame = RectF(left - padding, top - padding, right, bottom)
            val painter = Paint().apply {
                this.color = color
                isAntiAlias = true
                style = Paint.Style.FILL
            }
            canvas2.drawRect(frame, painter)
            canvas2.drawBitmap(qrBitmap!!, left, top, null)

            // qrBitmap is recycled here and only outPutBitmap reaches the view, so it must
            // not be drawn again after this point.
            qrBitmap!!.recycle()
            resizeTemplate.recycle()
            it.onNext(outPutBitmap)
            it.onComplete()
        }.compose(RxSchedulers.applySchedulers<Bitmap>()).subscribe {
            qrCodeView.setImageBitmap(it)
        }
    }

    /**
     * Same composition as drawStyle2Qr with black modules, a white frame, a different template and
     * the code placed 9/20 down instead of 7/20.
     */
    private fun drawStyle3Qr(bitMatrix: BitMatrix, version: Version) {
        val outputBitmapSize = qrCodeView.measuredWidth
        val outPutBitmap =
            Bitmap.createBitmap(outputBitmapSize, outputBitmapSize, Bitmap.Config.ARGB_8888)
        val qrCodePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val moduleCount = QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16)
        val squareSize = bitMatrix.width / moduleCount

        Observable.create<Bitmap> {
            val qrBitmap: Bitmap? = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(qrBitmap!!)
            val color = Color.parseColor("#000000")
            val qrBgColor = Color.parseColor("#FFFFFF")
            qrCodePaint.color = color

            for (curY in 0 until bitMatrix.height step squareSize) {
                for (curX in 0 until bitMatrix.width step squareSize) {
                    if (bitMatrix.get(curX, curY)) {
                        val rect = RectF(
                            curX.toFloat(),
                            curY.toFloat(),
                            curX + squareSize.toFloat(),
                            curY + squareSize.toFloat()
                        )
                        canvas.drawRect(rect, qrCodePaint)
                    }
                }
            }

            val logoSize = (bitMatrix.width / 3.5f).toInt()
            //画logo
            drawLogo(logoSize, logoSize, canvas, bitMatrix)

            val canvas2 = Canvas(outPutBitmap)
            //模板图
            val tmpBg = BitmapFactory.decodeResource(parentActivity.resources, R.drawable.style3_bg)
            val scaleH = outputBitmapSize.toFloat() / tmpBg.width
            val matrix = Matrix().apply {
                postScale(scaleH, scaleH)
            }
            val resizeTemplate =
                Bitmap.createBitmap(tmpBg, 0, 0, tmpBg.width, tmpBg.height, matrix, false)
            canvas2.drawBitmap(resizeTemplate, 0f, 0f, null)

            //模板背景上下左右留有1块位置，二维码背景也1块位置
            val padding = squareSize * 1f
            val quaterAtXAxis = outputBitmapSize / 4f
            val left = quaterAtXAxis + (outputBitmapSize / 2 - bitMatrix.width) / 2 //二维码左上角的x坐标
            val nineOverTwentyAtYAxis = outputBitmapSize / 20f * 9f
            val top =
                nineOverTwentyAtYAxis + (outputBitmapSize / 2 - bitMatrix.width) / 2//二维码左上角的y坐标
            val right = left + qrBitmap!!.width + padding //二维码背景右下角的x坐标
            val bottom = top + qrBitmap!!.height + padding //二维码背景右下角的y坐标
            val frame = RectF(left - padding, top - padding, right, bottom)
            val painter = Paint().apply {
                this.color = qrBgColor
                isAntiAlias = true
                style = Paint.Style.FILL
            }
            canvas2.drawRect(frame, painter)
            canvas2.drawBitmap(qrBitmap!!, left, top, null)
            qrBitmap!!.recycle()
            resizeTemplate.recycle()
            it.onNext(outPutBitmap)
            it.onComplete()
        }.compose(RxSchedulers.applySchedulers<Bitmap>()).subscribe {
            qrCodeView.setImageBitmap(it)
        }
    }

    /**
     * Draws green modules with no logo, then distorts the code into a rhombus, rotates it 45
     * degrees and places it near the top centre of a background fitted to the view.
     */
    private fun drawStyle4Qr(bitMatrix: BitMatrix, version: Version) {
        val outputBitmapSize = qrCodeView.measuredWidth
        val outPutBitmap =
            Bitmap.createBitmap(outputBitmapSize, outputBitmapSize, Bitmap.Config.ARGB_8888)
        val qrCodePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val moduleCount = QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16)
        val squareSize = bitMatrix.width / moduleCount

        Observable.create<Bitmap> {
            val qrBitmap: Bitmap? = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(qrBitmap!!)
            val color = Color.parseColor("#30D083")

            for (curY in 0 until bitMatrix.height step squareSize) {
                for (curX in 0 until bitMatrix.width step squareSize) {
                    if (bitMatrix.get(curX, curY)) {
                        val rect = RectF(
                            curX.toFloat(),
                            curY.toFloat(),
                            curX + squareSize.toFloat(),
                            curY + squareSize.toFloat()
                        )
                        qrCodePaint.color = color
                        canvas.drawRect(rect, qrCodePaint)
                    }
                }
            }

            val canvas2 = Canvas(outPutBitmap)
            //模板图
            val tmpBg = BitmapFactory.decodeResource(parentActivity.resources, R.drawable.style4_bg)
            // Uses the smaller of the two ratios so the whole template fits inside the square
            // output; it is then centred horizontally at the top.
            val minScaleRate =
                min(outputBitmapSize.toFloat() / tmpBg.width, outputBitmapSize.toFloat() / tmpBg.height)
            val bgMatrix = Matrix().apply {
                postScale(minScaleRate, minScaleRate)
            }
            val resizeTemplate =
                Bitmap.createBitmap(tmpBg, 0, 0, tmpBg.width, tmpBg.height, bgMatrix, false)

            canvas2.drawBitmap(
                resizeTemplate,
                (outputBitmapSize - tmpBg.width * minScaleRate) / 2f,
                0f,
                null
            )

            // 二维码框需要挪到中间位置
            val transformMaxtrix = Matrix()
            // Length of the square's diagonal. After the rotation below this diagonal lies
            // horizontal, so this is the width used to centre the code.
            val singleEdgeLen =
                sqrt(bitMatrix.width.toDouble().pow(2.0) + bitMatrix.width.toDouble().pow(2.0)).toFloat()

            // 标定点的初始位置
            val original = floatArrayOf(
                0f, 0f,
                bitMatrix.width + 0f, 0f,
                bitMatrix.width + 0f, bitMatrix.width + 0f,
                0f, bitMatrix.width + 0f
            )
            // 标定点移动后的位置
            val offset = bitMatrix.width / 362f * 62f
            // The top-left and bottom-right corners stay fixed, while the other two corners each
            // move `offset` pixels inward along the other diagonal. This narrows the square into a
            // rhombus, for example by about 88 px at each moved corner for a 514 px code.
            val target = floatArrayOf(
                0f, 0f,
                (bitMatrix.width - offset), offset,
                (bitMatrix.width) * 1f, (bitMatrix.width) * 1f,
                offset, (bitMatrix.width - offset)
            )
            transformMaxtrix.setPolyToPoly(original, 0, target, 0, 4)
            // A −45° rotation turns the fixed corner (w, w) into (w√2, 0), so the fixed diagonal
            // becomes horizontal. createBitmap sizes the result to the transformed bounds.
            transformMaxtrix.postRotate(-45f) // 旋转45度
            val tempBitmap =
                Bitmap.createBitmap(qrBitmap!!, 0, 0, bitMatrix.width, bitMatrix.height, transformMaxtrix, false)
            // Placed horizontally centred using the diagonal length, and 5/125 of the output size
            // down from the top.
            canvas2.drawBitmap(
                tempBitmap, (outputBitmapSize - singleEdgeLen) / 2f,
                outputBitmapSize / 125f * 5f, null
            )
            qrBitmap!!.recycle()
            it.onNext(outPutBitmap)
            it.onComplete()
        }.compose(RxSchedulers.applySchedulers<Bitmap>()).subscribe {
            qrCodeView.setImageBitmap(it)
        }
    }

    /**
     * Same composition as drawStyle3Qr, using level H encoding, its own module colour and its own
     * background template.
     */
    private fun drawStyle5Qr(bitMatrix: BitMatrix, version: Version) {
        val outputBitmapSize = qrCodeView.measuredWidth
        val outPutBitmap =
            Bitmap.createBitmap(outputBitmapSize, outputBitmapSize, Bitmap.Config.ARGB_8888)
        val qrCodePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val moduleCount = QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16)
        val squareSize = bitMatrix.width / moduleCount

        Observable.create<Bitmap> {
            val qrBitmap: Bitmap? = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(qrBitmap!!)
            qrCodePaint.color = Color.parseColor("#640F14")

            for (curY in 0 until bitMatrix.height step squareSize) {
                for (curX in 0 until bitMatrix.width step squareSize) {
                    if (bitMatrix.get(curX, curY)) {
                        val rect = RectF(
                            curX.toFloat(),
                            curY.toFloat(),
                            curX + squareSize.toFloat(),
                            curY + squareSize.toFloat()
                        )
                        canvas.drawRect(rect, qrCodePaint)
                    }
                }
            }

            val logoSize = (bitMatrix.width / 3.5f).toInt()
            //画logo
            drawLogo(logoSize, logoSize, canvas, bitMatrix)

            val canvas2 = Canvas(outPutBitmap)
            val tmpBg = BitmapFactory.decodeResource(parentActivity.resources, R.drawable.style5_bg)
            val scaleH = outputBitmapSize.toFloat() / tmpBg.width
            val matrix = Matrix().apply {
                postScale(scaleH, scaleH)
            }
            val resizeTemplate =
                Bitmap.createBitmap(tmpBg, 0, 0, tmpBg.width, tmpBg.height, matrix, false)
            canvas2.drawBitmap(resizeTemplate, 0f, 0f, null)

            //模板背景上下左右留有1块位置，二维码背景也1块位置
            val padding = squareSize * 1f
            val quaterAtXAxis = outputBitmapSize / 4f
            val left = quaterAtXAxis + (outputBitmapSize / 2 - bitMatrix.width) / 2 //二维码左上角的x坐标
            val nineOverTwentyAtYAxis = outputBitmapSize / 20f * 9f
            val top =
                nineOverTwentyAtYAxis + (outputBitmapSize / 2 - bitMatrix.width) / 2 //二维码左上角的y坐标
            val right = left + qrBitmap!!.width + padding //二维码背景右下角的x坐标
            val bottom = top + qrBitmap!!.height + padding //二维码背景右下角的y坐标
            val frame = RectF(left - padding, top - padding, right, bottom)
            val painter = Paint().apply {
                this.color = Color.parseColor("#FFFFFF")
                isAntiAlias = true
                style = Paint.Style.FILL
            }
            canvas2.drawRect(frame, painter)
            canvas2.drawBitmap(qrBitmap!!, left, top, null)
            qrBitmap!!.recycle()
            resizeTemplate.recycle()
            it.onNext(outPutBitmap)
            it.onComplete()
        }.compose(RxSchedulers.applySchedulers<Bitmap>()).subscribe {
            qrCodeView.setImageBitmap(it)
        }
    }

    /**
     * Builds a w × h avatar image, either the loaded photo scaled by width or the drawable
     * placeholder. It then rounds it, makes a centred thumbnail, rounds it again and draws it at
     * the centre of `canvas`.
     */
    private fun drawLogo(w: Int, h: Int, canvas: Canvas, matrix: BitMatrix) {
        val bitmap = Bitmap.createBitmap(
            w,
            h,
            if (avatarDrawable.opacity != -1) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val canvas1 = Canvas(bitmap)
        if (avatarView.imageReceiver.bitmap == null) {
            avatarDrawable.setBounds(0, 0, w, h)
            avatarDrawable.draw(canvas1)
        } else {
            val matrix1 = Matrix()
            // The photo is scaled by width only, so a photo that is not square keeps its aspect
            // ratio and may not fill the full height.
            val scaleH = w.toFloat() / avatarView.imageReceiver.bitmap.width
            matrix1.postScale(scaleH, scaleH)
            canvas1.drawBitmap(avatarView.imageReceiver.bitmap, matrix1, null)
        }

        //对头像裁剪
        var header =
            BitmapUtils.fillet(BitmapUtils.ALL, bitmap, 150)
        //画二维码中心头像
        header = QrCodeHelper.createCenteredThumbnail(header)

        //对头像裁剪
        header = BitmapUtils.fillet(BitmapUtils.ALL, header, 150)
        canvas.drawBitmap(
            header,
            (matrix.width - header.width) / 2f,
            (matrix.height - header.height) / 2f,
            null
        )
        // The logo has already been drawn into `canvas` by this point, and the bitmap is not used
        // again here.
        header.recycle()
    }

    /**
     * Handles the first-load response on the UI thread. It cancels the pending loading-dialog
     * timer, adopts the server's style id and link, sets the hint text for chat or self and
     * renders. A failed cast or rendering error lands in the catch and is shown like a server
     * error.
     */
    private fun applyLinkResponse(error: TLRPC.TL_error?, response: TlObject?) {
        disposable?.dispose()
        try {
            if (error == null) {
                val qrCodeData = response as ApiTypes.GroupQrCode
                val link = qrCodeData.link
                // The server's style replaces any local value, including the -1 set by
                // setupGroupHint, before renderQr chooses a drawer.
                styleId = qrCodeData.styleId
                if (qrType == typeUser) {
                    // A public username link gets a fixed message; otherwise the hint shows the
                    // code's date formatted into the string.
                    hint.text = if (qrCodeData.isUserName) {
                        LocaleController.getString("groupQrCodePublic", R.string.groupQrCodePublic)
                    } else {
                        String.format(
                            LocaleController.getString(
                                "groupQrCode",
                                R.string.groupQrCodeDate
                            ),
                            LocaleController.formatDate(qrCodeData.date)
                        )
                    }
                } else {
                    hint.text = if (qrCodeData.isUserName) {
                        LocaleController.getString("scanSelfQrCode", R.string.ScanSelfQRCode)
                    } else {
                        String.format(
                            LocaleController.getString(
                                "selfQrCodeDate",
                                R.string.selfQrCodeDate
                            ),
                            LocaleController.formatDate(qrCodeData.date)
                        )
                    }
                }
                this.renderQr(link)
                dismissProgress()
            } else { //错误信息显示为提示
                dismissProgress()
                this.showError(error.text)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            dismissProgress()
            this.showError(e.message ?: "Unknown Error")
        }
    }

    /**
     * Maps known server error codes to localized text and passes any other text through unchanged.
     * The message is shown both in the hint view and in an alert.
     */
    private fun showError(text: String) {
        val message = when (text) {
            "QR_CODE_OVERDUE" -> LocaleController.getString("QR_CODE_OVERDUE", R.string.qrCodeOverdue)
            "QR_CODE_NOT_FIND" -> LocaleController.getString("QR_CODE_NOT_FIND", R.string.qrCodeNotFound)
            "INTERNAL_SERVER_ERROR" -> LocaleController.getString("INTERNAL_SERVER_ERROR", R.string.qrCodeError)
            "ADMIN_NO_RIGHTS" -> LocaleController.getString("ADMIN_NO_RIGHTS", R.string.qrCodeNoRights)
            else -> text
        }
        hint.text = message

        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        builder.setTitle(parentActivity!!.getString(R.string.AppName))
        builder.setMessage(message)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        showDialog(builder.create())
    }

    /**
     * Multiplies the icon with the theme's light colour so the menu icons follow the theme.
     */
    private fun tintDrawable(drawable: Drawable) {
        drawable.setColorFilter(
            Theme.getColor("key_global_light_color"),
            PorterDuff.Mode.MULTIPLY
        )
    }

    /**
     * Builds the overflow menu. Every screen gets save; the chat screen adds share; the self
     * screen adds reset, change style and scan. It must run after createFragmentView, because it
     * reads `qrType`.
     */
    private fun setupActionBar(context: Context) {
        val menu = actionBar.createMenu()
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun canOpenMenu(): Boolean {
                return true
            }

            override fun onItemClick(id: Int) {
                when (id) {
                    saveActionId -> saveQrToAlbum()
                    shareActionId -> showMomentSelector()
                    resetActionId -> {
                        requestQrCode(true)
                    }
                    changeStyleActionId -> {
                        requestQrCode(false)
                    }
                    scanActionId -> {
                        // Without camera permission it only asks for it with request code 20, and
                        // onRequestPermissionsResult opens the scanner. With permission it opens
                        // the scanner directly and removes this fragment from the stack.
                        if (parentActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            parentActivity.requestPermissions(arrayOf(Manifest.permission.CAMERA), 20)
                        } else {
                            shouldRefresh = false
                            presentFragment(QrScanActivity())
                            removeSelfFromStack()
                        }
                    }
                    -1 -> finishFragment()
                }
            }
        })

        val exportBtn = menu.addItem(0, R.drawable.ic_ab_other)

        val saveToAlbumDrawable = context.resources.getDrawable(R.drawable.icon_a_save).also { tintDrawable(it) }
        exportBtn.addSubItem(saveActionId, saveToAlbumDrawable, LocaleController.getString("saveToAlbum", R.string.saveQrCode))

        if (qrType == 1) {
            val shareDrawable = context.resources.getDrawable(R.drawable.icon_a_share).also { tintDrawable(it) }
            exportBtn.addSubItem(shareActionId, shareDrawable, LocaleController.getString("shareQrCode", R.string.shareQrCode))
        } else {
            val resetDrawable = context.resources.getDrawable(R.drawable.icon_a_reset).also { tintDrawable(it) }
            exportBtn.addSubItem(resetActionId, resetDrawable, LocaleController.getString("resetQrCode", R.string.resetQrCode))

            val changeStyleDrawable = context.resources.getDrawable(R.drawable.icon_a_style).also { tintDrawable(it) }
            exportBtn.addSubItem(changeStyleActionId, changeStyleDrawable, LocaleController.getString("changeStyle", R.string.changeStyle))

            val scanDrawable = context.resources.getDrawable(R.drawable.icon_a_scan).also { tintDrawable(it) }
            exportBtn.addSubItem(scanActionId, scanDrawable, LocaleController.getString("scan", R.string.Scan))
        }
    }

    private fun setAvatarDefault() {
        avatarView.setImageDrawable2(avatarDrawable)
    }

    /**
     * Adds a gender-tinted person icon after the name. Without full user info loaded it falls back
     * to grey.
     */
    private fun setPersonalIcon(context: Context, name: TextView) {
        val personalicon_man = ContextCompat.getDrawable(context, R.drawable.icon_personallist_man)
        val drawable_man = personalicon_man!!
        if (messagesController.selfUserFullInfo == null) {
            drawable_man.setColorFilter(
                Theme.getColor("key_personalinfo_icon_glay_color"),
                PorterDuff.Mode.MULTIPLY
            )
        } else {
            val genderType = messagesController.selfUserFullInfo.userDetailInfo.gender
            drawable_man.setColorFilter(
                when {
                    genderType == blueColorType -> Theme.getColor("key_personalinfo_icon_blue_color")
                    genderType == redColorType -> Theme.getColor("key_personalinfo_icon_red_color")
                    else -> Theme.getColor("key_personalinfo_icon_glay_color")
                }, PorterDuff.Mode.MULTIPLY
            )
        }
        drawable_man.setBounds(0, 0, AndroidUtilities.dp(15f), AndroidUtilities.dp(18f))
        name.setCompoundDrawables(null, null, drawable_man, null)
        name.compoundDrawablePadding = 8
    }

    /**
     * Tries the small photo and then the big one. With neither, or with no photo at all, it shows
     * `avatarDrawable`, which setInfo has already filled from the user.
     */
    private fun loadUserAvatar(user: TLRPC.User) {
        avatarDrawable.setInfo(user)
        if (user.photo != null) {
            val photo = user.photo
            var path = photo.photo_small
            if (path == null) {
                path = photo.photo_big
            }
            if (path != null) {
                avatarView.setImageWithExtension(
                    path,
                    "50_50",
                    null,
                    null
                )
            } else {
                setAvatarDefault()
            }
        } else {
            setAvatarDefault()
        }
    }

    private fun loadChatAvatar() {
        avatarDrawable.setInfo(chat)
        if (chat!!.photo != null) {
            loadPhotoAvatar()
        } else {
            setAvatarDefault()
        }
    }

    /**
     * Prefers the small photo, then the big one. If neither exists but the photo lists member
     * users, it merges their photos into a 59 dp square bitmap.
     */
    private fun loadPhotoAvatar() {
        var path = chat!!.photo.photo_small
        if (path == null) {
            path = chat!!.photo.photo_big
        }
        if (path != null) {
            avatarView.setImageWithExtension(path, "50_50", null, null)
        } else if (chat != null && chat!!.photo != null && chat!!.photo.users != null) {
            val mergedImg = PhotoMerger.mergePhotos(
                chat!!.photo.users,
                AndroidUtilities.dp(59f),
                AndroidUtilities.dp(59f)
            )
            avatarView.setImageBitmap(mergedImg)
        } else {
            setAvatarDefault()
        }

    }

    private fun setUserName(user: TLRPC.User, name: TextView) {
        // A null last name leaves a trailing space after the first name.
        name.text = user.first_name + " " + (user.last_name ?: "")
    }

    /**
     * Counts as online only for connection states 3 and 5; any other state makes the request paths
     * show the no-network message.
     */
    private fun hasNetwork(): Boolean {
        return this.connectionsManager.connectionState == 3
                || this.connectionsManager.connectionState == 5
    }

    private fun setupSelfView(name: TextView, context: Context) {
        actionBar.setTitle(LocaleController.getString("QRCode", R.string.MyQrCode))
        val user = userConfig.currentUser
        loadUserAvatar(user)
        // The self QR request identifies the user with InputPeerSelf instead of a chat peer.
        peer = TLRPC.InputPeerSelf()
        setUserName(user, name)
        setPersonalIcon(context, name)
    }

    /**
     * Megagroups are addressed as channels, which needs the access hash along with the id.
     */
    private fun createChannelRequest(): TLRPC.InputPeerChannel {
        return TLRPC.InputPeerChannel().apply {
            this.channel_id = chat!!.id
            this.access_hash = chat!!.access_hash
        }
    }

    private fun createChatRequest(): TLRPC.InputPeerChat {
        return TLRPC.InputPeerChat().apply {
            this.chat_id = chat!!.id
        }
    }

    /**
     * Requires "chat_id" to name a chat already known to messagesController, because `chat!!` is
     * dereferenced right away in loadChatAvatar.
     */
    private fun setupChatView(name: TextView) {
        setupGroupHint(name)
        val chatId = arguments.getInt("chat_id")
        chat = messagesController.getChat(chatId)
        loadChatAvatar()

        //初始化请求
        peer =
            if (chat!!.megagroup) createChannelRequest() else createChatRequest()
    }

    /**
     * First fetch of the link. It requires `peer` to have been set by createFragmentView. The
     * callback clears requestId before posting applyLinkResponse, so the dismissal that follows
     * does not cancel anything.
     */
    private fun initRequestQr() {
        //初始请求
        val req = ApiTypes.GroupQrCodeReq().apply {
            this.peer = this@GroupQrCodeFragment.peer
        }
        // When offline, no request is sent and no timer was started in createView, so only the
        // error is shown.
        if (!hasNetwork()) {
            val message = LocaleController.getString("NoNetwork", R.string.noNetwork)
            showError(message)
            return
        }
        requestId =
            connectionsManager.sendRequest(req) { response, error ->
                requestId = -1
                AndroidUtilities.runOnUIThread { applyLinkResponse(error, response) }
            }
    }

    /**
     * Re-requests the code with either a reset or the next style. A style change increments
     * styleId, and from 5 it wraps to 0, which renderQr draws as the default style; -1 becomes 0
     * as well. A reset keeps the current style.
     */
    private fun requestQrCode(reset: Boolean) {
        if (!hasNetwork()) {
            val message = LocaleController.getString("NoNetwork", R.string.noNetwork)
            showError(message)
        } else {
            if (!reset) {
                styleId = if (styleId >= 5) {
                    0
                } else {
                    styleId + 1
                }
            }

            val qrCodeSetReq = ApiTypes.GroupQrCodeSetReq().apply {
                isReset = reset
                peer = this@GroupQrCodeFragment.peer
                style_id = this@GroupQrCodeFragment.styleId
            }
            // A reset first asks for confirmation; a style change is sent straight away.
            if (reset) {
                showResetConfirm(qrCodeSetReq)
            } else {
                scheduleRequest(qrCodeSetReq)
            }
        }
    }

    /**
     * On OK it closes any open loading dialog before sending, so the timer can open a fresh one.
     * Cancel does nothing.
     */
    private fun showResetConfirm(qrCodeSetReq: ApiTypes.GroupQrCodeSetReq) {
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        builder.setTitle(LocaleController.getString("ResetConfirm", R.string.resetQrCodeConfirm))
        builder.setMessage(LocaleController.getString("ResetHint", R.string.resetQrCodeHint))
        builder.setPositiveButton(
            LocaleController.getString("OK", R.string.OK)
        ) { _, _ ->
            dismissProgress()
            scheduleRequest(qrCodeSetReq)
        }
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        showDialog(
            builder.create()
        )
    }

    /**
     * Starts the 300 ms timer and sends the request at the same time. If the reply arrives first,
     * the timer is disposed and no loading dialog appears.
     */
    private fun scheduleRequest(qrCodeSetReq: ApiTypes.GroupQrCodeSetReq) {
        // 300毫秒后仍未返回时显示加载框
        disposable = Observable.timer(300L, TimeUnit.MILLISECONDS).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(
            {
                showProgress()
            },
            { it.printStackTrace() })
        requestId = connectionsManager
            .sendRequest(qrCodeSetReq) { response, error -> onQrResult(this@GroupQrCodeFragment, response, error) }
    }

    /**
     * Runs on the network callback. It clears requestId first, so the dismissal that follows does
     * not count as a user cancel, then posts all UI work to the main thread.
     */
    private fun onQrResult(
        `this$0`: GroupQrCodeFragment,
        response: TlObject?,
        error: TLRPC.TL_error?
    ) {
        `this$0`.requestId = -1
        try {
            if (error == null) {
                // A success goes to applyGroupQr; errors dispose the timer, close the dialog and
                // show the error text.
                AndroidUtilities.runOnUIThread { applyGroupQr(`this$0`, response) }
            } else {
                Log.e("qrCode", error.text)
                AndroidUtilities.runOnUIThread {
                    `this$0`.disposable?.dispose()
                    `this$0`.dismissProgress()
                    `this$0`.showError(error.text)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AndroidUtilities.runOnUIThread {
                `this$0`.disposable?.dispose()
                `this$0`.dismissProgress()
                `this$0`.showError(e.message ?: "Unknown Error")
            }
        }

    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
    }

    /**
     * Each call creates and shows a new dialog and attaches the cancel listener to it.
     */
    private fun showProgress() {
        progressDialog = LottieLoadingDialog(parentActivity)
        showDialog(progressDialog)
        progressDialog?.setOnDismissListener { dialog ->
            onProgressDismiss(this@GroupQrCodeFragment, dialog)
        }
    }

    /**
     * A dismissal while a request is still pending is taken as a user cancel: the request is
     * cancelled and the hint says so.
     */
    private fun onProgressDismiss(`this$0`: GroupQrCodeFragment, di: DialogInterface) {
        if (`this$0`.requestId != -1) {
            `this$0`.connectionsManager.cancelRequest(
                `this$0`.requestId,
                true
            )
            `this$0`.hint.text = LocaleController.getString("canceled", R.string.qrCodeLoadCanceled)
        }
    }

    /**
     * Inflates the layout, finds the views and reads `qrType`, then sets up either the chat or the
     * self header. Any other type throws.
     */
    private fun createFragmentView(context: Context) {
        fragmentView = View.inflate(context, R.layout.activity_group_qrcode, null)
        // An empty click listener consumes taps so they do not fall through to whatever lies
        // underneath.
        fragmentView.setOnClickListener { }
        fragmentView.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"))

        // Overrides the background set on the line above; only this colour remains.
        fragmentView.setBackgroundColor(Theme.getColor("background_global"))

        //view 声明
        hint = fragmentView.findViewById(R.id.hint)
        qrCodeView = fragmentView.findViewById(R.id.qrCode)
        container = fragmentView.findViewById(R.id.qrContainer)
        val name: TextView = fragmentView.findViewById(R.id.name)
        qrType = arguments.getInt("type", 2)

        hint.text = LocaleController.getString("loading", R.string.groupQrCodeLoading)

        this.avatarView = fragmentView.findViewById(R.id.avatar)

        avatarView.setRoundRadius(AndroidUtilities.dp(50f))

        when (qrType) {
            typeUser -> setupChatView(name)
            typeSelf -> setupSelfView(name, context)
            else -> throw IllegalArgumentException("type can only be 1 or 2")
        }
    }

    /**
     * Shows the group name on up to two lines with an ellipsis and sets styleId to -1 until the
     * server supplies a style.
     */
    private fun setupGroupHint(name: TextView) {
        name.text = arguments.getString("name")
        name.setSingleLine(false)
        name.setMaxLines(2)
        name.ellipsize = TextUtils.TruncateAt.END

        styleId = -1
        actionBar.setTitle(LocaleController.getString("groupQRCode", R.string.groupQRCode))
    }

    /**
     * Applies the result of a reset or a style change. Unlike applyLinkResponse it keeps the
     * locally chosen styleId and, for self, always uses the scan hint.
     */
    private fun applyGroupQr(`this$0`: GroupQrCodeFragment, response: TlObject?) {
        `this$0`.disposable?.dispose()
        val qrCodeData = response as ApiTypes.GroupQrCode
        if (`this$0`.qrType == 1) {
            `this$0`.hint.text = String.format(
                LocaleController.getString(
                    "groupQrCode",
                    R.string.groupQrCodeDate
                ),
                LocaleController.formatDate(qrCodeData.date)
            )
        } else {
            `this$0`.hint.text = LocaleController.getString(
                "scanSelfQrCode",
                R.string.ScanSelfQRCode
            )
        }

        val link = qrCodeData.link
        `this$0`.renderQr(link)
        `this$0`.dismissProgress()
    }

    /**
     * Code 20 matches the camera request in the scan menu item. The scanner opens only when the
     * first result is granted, and this path does not remove this fragment from the stack.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        if (requestCode == 20 && grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            parentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//竖
            presentFragment(QrScanActivity())
        }
    }

    override fun onResume() {
        if (shouldRefresh == true) {
            AndroidUtilities.hideKeyboard(parentActivity)
        }
    }

    /**
     * Order matters: the loading timer starts first, the action bar is configured, the views are
     * built (which sets qrType and peer), the menu is created from qrType, and the request is
     * posted. It is posted so that it runs after layout, when qrCodeView has a measured width.
     */
    override fun createView(context: Context): View? {
        if (hasNetwork()) {
            // 300毫秒后仍未返回时显示加载框
            disposable = Observable.timer(300L, TimeUnit.MILLISECONDS).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(
                {
                    showProgress()
                },
                { it.printStackTrace() })
        }
        actionBar.run {
            setBackgroundColor(Theme.getColor(Theme.key_actionBarBackground))
            setAddToContainer(false)
            setBackVisible(true)
            setTitle(LocaleController.getString("groupQRCode", R.string.groupQRCode))
            attachToView()
        }
        createFragmentView(context)
        setupActionBar(context)

        qrCodeView.post {
            initRequestQr()
        }
        return fragmentView
    }

    /**
     * Restores the soft input mode and puts the activity back to portrait when the view is torn
     * down.
     */
    override fun onDestroyView() {
        AndroidUtilities.restoreSoftInputMode(parentActivity)
        if (parentActivity != null) {
            parentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

}

/*
 * Shows the current user's receive-money QR code and lets them save a poster of it to the photo
 * album. createView inflates the on-screen layout and a second poster layout that stays hidden.
 * onTransitionEnd reads an optional amount and remark from the shared bundle, builds an encrypted
 * payload, and encodes it with ZXing. encodeMatrix scales the code, and renderQrCode draws it with
 * the avatar in the centre, then puts the result into both layouts. The save button checks storage
 * permission first; saveToAlbum then captures the poster to a temporary PNG, copies it into
 * Pictures/Potato and asks the media scanner to index it. resetView clears the amount and remark
 * and regenerates the code.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.decoder.Version
import com.google.zxing.qrcode.encoder.Encoder
import com.google.zxing.qrcode.encoder.QRCode

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.util.HashMap
import java.util.Hashtable

import org.json.JSONObject
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.DispatchQueue
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.qrcode.util.BitmapUtils
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.components.dialog.qrcodeDialog.QrCodeDialogUtils
import org.welnovel.ui.components.qrCode.QrCodeHelper
import org.welnovel.ui.moment.messenger.MomentMediaHelper
import org.welnovel.ui.moment.util.RxSchedulers

class ReceiveMoneyQrFragment : BaseFragment() {

    /**
     * The late-initialised views are bound in initViews and updateInfoViews, so nothing may touch
     * them before createView has run.
     */
    private lateinit var avatarView: BackupImageView
    private lateinit var qrContainer: RelativeLayout
    private lateinit var qrCodeView: ImageView
    private lateinit var qrCodeForScan: ImageView
    private lateinit var layoutInfo: LinearLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvMoney: TextView
    private lateinit var tvRemark: TextView
    private lateinit var tvAmountSetting: TextView
    private lateinit var tvSavePhoto: TextView
    private var progressDialog: LottieLoadingDialog? = null
    /**
     * The rendered QR bitmap, assigned inside the Observable in renderQrCode; every regeneration
     * replaces it with a new bitmap.
     */
    private var qrBitmap: Bitmap? = null

    private lateinit var layoutNeedToScanContainer: RelativeLayout
    private lateinit var layoutLogo: RelativeLayout

    private lateinit var tvMobileForScan: TextView
    private lateinit var tvNameForScan: TextView
    private lateinit var tvMoneyForScan: TextView
    private lateinit var tvRemarkForScan: TextView
    private lateinit var tvLogo: TextView
    private lateinit var tvAD: TextView
    /**
     * Kept from createView so that updateInfoViews can inflate the poster layout and resolve a
     * colour resource.
     */
    private var context: Context? = null

    private var amount = 0f
    private lateinit var layoutMain: RelativeLayout
    /**
     * This same instance is passed to AmountSettingFragment. Any amount or remark placed in it is
     * read back in onTransitionEnd, and resetView clears it.
     */
    private var bundle = Bundle()
    private var remark: String = ""
    private var defaultAvatar = AvatarDrawable()

    var userName: String = ""

    override fun onResume() {
        super.onResume()
    }

    override fun createView(context: Context?): View {
        this.context = context
        actionBar.setBackgroundColor(Theme.getColor(Theme.key_actionBarBackground))
        actionBar.setAddToContainer(false)
        actionBar.setOccupyStatusBar(true)
        actionBar.setTitle(LocaleController.getString("QRCodeForReceiveMoney", R.string.QRCodeForReceiveMoney))
        actionBar.showBackButton()
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        fragmentView = View.inflate(context, R.layout.activity_create_qrcode_to_receive, null)
        initViews(fragmentView)
        fragmentView.setBackgroundColor(Theme.getColor("background_global"))
        return fragmentView
    }

    private fun initViews(view: View) {

        layoutMain = view.findViewById(R.id.layoutMain)

        qrCodeView = view.findViewById(R.id.qrCode)
        qrContainer = view.findViewById(R.id.qrContainer)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvMoney = view.findViewById(R.id.tvMoney)
        tvRemark = view.findViewById(R.id.tvRemark)
        layoutInfo = view.findViewById(R.id.layoutInfo)

        layoutInfo.visibility = View.GONE

        tvTitle.text = LocaleController.getString("QRCodeForReceiveMoneyTitle", R.string.QRCodeForReceiveMoneyTitle)
        tvAmountSetting = view.findViewById(R.id.tvAmountSetting)
        tvAmountSetting.text = LocaleController.getString("AmountSetting", R.string.AmountSetting)

        // The button toggles its role. While no amount is shown it opens AmountSettingFragment;
        // once onTransitionEnd has made layoutInfo visible, it clears the amount instead.
        tvAmountSetting.setOnClickListener {

            if (layoutInfo.visibility == View.GONE) {
                presentFragment(AmountSettingFragment(bundle))
            } else {
                resetView()
            }
        }
        tvSavePhoto = view.findViewById(R.id.tvSavePhoto)
        tvSavePhoto.text = LocaleController.getString("SaveImage", R.string.SaveImage)
        tvSavePhoto.setOnClickListener {
            // The request code 1 here must match the check in onRequestPermissionsResult, which
            // retries the save after the user grants access. When permission is missing, the click
            // only triggers the request.
            if (!AndroidUtilities.checkStoragePermission(parentActivity, 1)) {
                return@setOnClickListener
            }
            showProgressDialog()

            saveToAlbum(false)
        }

        avatarView = view.findViewById(R.id.avatar)
        avatarView.setRoundRadius(AndroidUtilities.dp(50f))
        val currentUser = userConfig.currentUser
        defaultAvatar.setInfo(currentUser)
        val photo = currentUser.photo
        if (photo != null) {
            // Falls back to the big photo when no small one exists.
            val photo_small = photo.photo_small ?: photo.photo_big
            avatarView.setImageWithExtension(photo_small, "50_50", null, defaultAvatar)
        } else {
            avatarView.setImageDrawable2(defaultAvatar)
        }
        // This must run before the next line, because it assigns the lateinit
        // layoutNeedToScanContainer; adding it earlier would throw
        // UninitializedPropertyAccessException.
        updateInfoViews(true)

        // The poster is attached at child index 1 but hidden, so it never appears on screen;
        // captureScanView measures and draws it by hand.
        layoutMain.addView(layoutNeedToScanContainer, 1)
        layoutNeedToScanContainer.visibility = View.GONE
        // Runs one capture at start-up; the album copy is deleted again because init is true.
        saveToAlbum(true)
    }

    private fun updateInfoViews(bindFirstTime: Boolean) {

        // Only the first call inflates the poster and binds its views. Later calls, such as the
        // one from resetView, just refresh the texts.
        if (bindFirstTime) {
            val view = View.inflate(context, R.layout.to_save_qrcode_layout, null)
            layoutLogo = view.findViewById(R.id.layoutLogo)
            layoutNeedToScanContainer = view.findViewById(R.id.layoutNeedToScanContainer)
            layoutNeedToScanContainer.layoutParams = ViewGroup.LayoutParams(AndroidUtilities.dp(400f), AndroidUtilities.dp(600f))

            qrCodeForScan = view.findViewById(R.id.qrCodeForScan)
            tvMobileForScan = view.findViewById(R.id.tvMobile)
            tvNameForScan = view.findViewById(R.id.tvNameForScan)

            tvLogo = view.findViewById(R.id.tvLogo)
            tvAD = view.findViewById(R.id.tvAD)

            tvMoneyForScan = view.findViewById(R.id.tvMoney)
            tvRemarkForScan = view.findViewById(R.id.tvRemark)
            val ivLogo: ImageView = view.findViewById(R.id.ivLogo)
            // Tints the logo by multiplying its pixels with the colour resource.
            ivLogo.colorFilter = PorterDuffColorFilter(context!!.resources.getColor(R.color.color007ee5), PorterDuff.Mode.MULTIPLY)
        }

        tvRemarkForScan.text = remark
        tvRemarkForScan.visibility = if (remark.isEmpty()) View.GONE else View.VISIBLE
        tvMoneyForScan.text = formatMoney(amount)
        // The amount line is hidden when amount is zero or negative; the remark line is hidden
        // when the remark is empty.
        tvMoneyForScan.visibility = if (amount <= 0) View.GONE else View.VISIBLE

        tvMobileForScan.text = userConfig.currentUser.phone //最后2位的中间4位改成*
        val len = tvMobileForScan.text.length
        // Keeps characters 2–3 and the last two characters, with four asterisks between them. For
        // "8613812345678" (13 chars) this gives "13****78". Any phone shorter than 6 characters
        // becomes just "****".
        tvMobileForScan.text = if (len < 6) "****" else "${tvMobileForScan.text.subSequence(2, 4)}****${tvMobileForScan.text.subSequence(len - 2, len)}"
        tvLogo.text = LocaleController.getString("PotatoPayment", R.string.PotatoPayment)
        tvAD.text = LocaleController.getString("OpenPotatoToScan", R.string.OpenPotatoToScan)

        tvNameForScan.text = userName
    }

    private fun saveToAlbum(init: Boolean) {
        // The posted task only hands the work back to the UI thread, so the view capture, file
        // copy and media scan all run there.
        DispatchQueue("write").postRunnable {
            AndroidUtilities.runOnUIThread {
                val result = captureScanView()
                val bitmap = result.first
                val file = result.second
                val appDir = File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Potato")
                if (!appDir.exists()) {
                    appDir.mkdirs()
                    FileLog.d("saveToAlbum  appDir:" + appDir.absolutePath)
                }
                val oldName = file.name
                val currentTimeMillis = System.currentTimeMillis()
                // The suffix is taken after the first dot, so "tmpQrCode.png" gives "png" and the
                // copy is named "<currentTimeMillis>.png". A new file is created on each save.
                val fileSuffix = oldName.substring(oldName.indexOf(".") + 1)
                val newName = "${currentTimeMillis}.$fileSuffix"
                val newFile = File(appDir, newName)
                try {
                    MomentMediaHelper.getInstance().copyFile(file, newFile)
                    // Registers the copy with the media store so that gallery apps can list it;
                    // the completion callback does nothing.
                    MediaScannerConnection.scanFile(
                            ApplicationLoader.appContext,
                            arrayOf(newFile.absolutePath),
                            arrayOf("image/*", "video/*")
                    ) { _, _ ->
                    }
                    bitmap.recycle()
                } catch (e: Exception) {
                    // On failure the bitmap is still recycled, and the loading dialog is dismissed
                    // and cleared. On success the dialog is kept and only play() is called below.
                    FileLog.e(e)
                    bitmap.recycle()
                    progressDialog?.dismiss()
                    progressDialog = null
                }
                // the first capture only prepares the view, so its album copy is removed again
                if (init) {
                    newFile.delete()
                }
                progressDialog?.play()
            }
        }
    }

    private fun showProgressDialog() {
        // Each call creates a new dialog and overwrites the reference, so saveToAlbum acts only on
        // the most recent one.
        progressDialog = LottieLoadingDialog(parentActivity)
        showDialog(progressDialog)
    }

    override fun onFragmentCreate(): Boolean {
        val user = messagesController.getUser(userConfig.clientUserId)
        userName = UserObjectUtils.getFullName(user)
        // Uses the username when the full name is empty.
        if (userName.isEmpty()) {
            userName = user.username
        }
        return true
    }

    private fun captureScanView(): Pair<Bitmap, File> {
        // The manual measure and layout give the hidden poster a real size, so draw() can render
        // it into a bitmap of exactly that size.
        layoutNeedToScanContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layoutNeedToScanContainer.layout(0, 0, layoutNeedToScanContainer.measuredWidth, layoutNeedToScanContainer.measuredHeight)
        val bitmap = Bitmap.createBitmap(layoutNeedToScanContainer.measuredWidth, layoutNeedToScanContainer.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        layoutNeedToScanContainer.draw(canvas)
        // The file has a fixed name in the app's external files directory, so each capture
        // overwrites the previous temporary PNG before saveToAlbum copies it.
        val file = File(ApplicationLoader.appContext.getExternalFilesDir("qrCode"), "tmpQrCode.png")
        FileLog.d("saveToAlbum  qrCodeFile:" + file.absolutePath)
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        FileOutputStream(file).use { fos ->
            baos.writeTo(fos)
        }
        baos.flush()
        baos.close()
        // The caller owns the returned bitmap and must recycle it, which saveToAlbum does.
        return Pair(bitmap, file)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial under any request code shows the dialog that leads to the app's system
        // settings. A grant restarts the save only for request code 1, the code used by the save
        // button.
        if (grantResults!!.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                showProgressDialog()
                saveToAlbum(false)
            }
        } else {
            val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
            builder.setMessage(LocaleController.getString("PermissionStorage", R.string.PermissionStorage))
            builder.setPositiveButton(LocaleController.getString("PermissionOpenSettings", R.string.PermissionOpenSettings)) { _: DialogInterface, _: Int ->
                try {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // Builds a "package:" URI for the app, so the settings screen opens on this
                    // app's own details page.
                    intent.data = Uri.parse("package:" + ApplicationLoader.appContext.packageName)
                    parentActivity!!.startActivity(intent)
                } catch (e: Exception) {
                    FileLog.e(e)
                }
            }
            builder.setNegativeButton(LocaleController.getString("OK", R.string.OK), null)
            builder.show()
        }
    }

    private fun generateQrCode(content: String) {

        val map = Hashtable<EncodeHintType, Any>()
        // Error correction level H is QR's highest; it keeps the code readable even though
        // renderQrCode covers its centre with the avatar.
        map[EncodeHintType.CHARACTER_SET] = "utf-8"
        // The target side length, dp(200) in pixels, is used as both width and height, so
        // encodeMatrix produces a square matrix.
        val size = AndroidUtilities.dp(200f)
        val qrCode = Encoder.encode(content, ErrorCorrectionLevel.H, map)
        val matrixPair = encodeMatrix(qrCode, size, size, 0)
        val matrix = matrixPair["BitMatrix"] as BitMatrix
        val version = matrixPair["Version"] as Version
        renderQrCode(matrix, version)
    }

    private fun renderQrCode(matrix: BitMatrix, version: Version) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // scale is the pixel step of the drawing grid. With a 594-pixel matrix and a count of 33
        // it is 18, so each sampled pixel is the top-left corner of an 18×18 black square.
        val moduleSize = QrCodeDialogUtils.getModuleCount(version, 1, 4, 5, 16)
        val scale = matrix.width / moduleSize
        paint.color = Color.parseColor("#000000")

        Observable.create<Bitmap> { emitter ->
            qrBitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(qrBitmap!!)
            for (rawX in 0 until matrix.height step scale) {
                for (codeX in 0 until matrix.width step scale) {
                    val rect = RectF(codeX.toFloat(), rawX.toFloat(), codeX.toFloat() + scale, rawX.toFloat() + scale)
                    if (matrix.get(codeX, rawX)) {
                        canvas.drawRect(rect, paint)
                    }
                }
            }

            // When the avatar image has not loaded yet, a placeholder one fifth of the code's
            // width is drawn from defaultAvatar. It uses ARGB_8888 when the drawable is not opaque
            // and RGB_565 otherwise.
            var avatarBitmap = avatarView.imageReceiver.bitmap
            if (avatarBitmap == null) {
                val avatarWidth = (matrix.width * 1.0f / 5).toInt()
                val avatarHeight = (matrix.width * 1.0f / 5).toInt()
                avatarBitmap = Bitmap.createBitmap(avatarWidth, avatarHeight, if (defaultAvatar.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
                val avatarCanvas = Canvas(avatarBitmap)
                defaultAvatar.setBounds(0, 0, avatarWidth, avatarHeight)
                defaultAvatar.draw(avatarCanvas)
            }

            val logo = BitmapUtils.fillet(347120, QrCodeHelper.createCenteredThumbnail(BitmapUtils.fillet(347120, avatarBitmap, 150)), 150)!!
            // The rounded avatar thumbnail is drawn centred over the modules, which is where error
            // correction level H compensates.
            canvas.drawBitmap(logo, (matrix.width - logo.width) / 2.0f, (matrix.height - logo.height) / 2.0f, null)
            canvas.save()
            canvas.restore()
            emitter.onNext(qrBitmap!!)
            emitter.onComplete()
        }.compose(RxSchedulers.applySchedulers()).subscribeOn(Schedulers.io())
                .subscribe {
                    // The same bitmap goes to both the visible code and the hidden poster, so a
                    // later save captures the current code.
                    qrCodeView.setImageBitmap(it)
                    qrCodeForScan.setImageBitmap(it)
                }
    }

    private fun buildPaymentPayload(): String {
        val uid = userConfig.clientUserId
        val hash = userConfig.currentUser.access_hash

        // amount is written through its Float string form, so 12.5f gives "12.5" and 0f gives
        // "0.0". JSONObject.quote escapes the remark so that quotes or backslashes in it keep the
        // JSON valid.
        val payload = """{"amount":"$amount","userId":$uid,"tips":${JSONObject.quote(remark)},"phoneNumberHash":$hash}"""
        val data = Utilities.aesCbcEncrypt(payload.toByteArray(), AES_KEY, AES_KEY)
        // NO_WRAP keeps the Base64 text on one line, so the string placed after the "PotatoPay:"
        // prefix contains no line breaks.
        return String(Base64.encode(data, Base64.NO_WRAP))
    }

    private fun calculateScale(qrCodeSize: Int, expectSize: Int): Int {
        if (qrCodeSize >= expectSize) {
            return 0
        }
        return expectSize / qrCodeSize
    }

    private fun encodeMatrix(qRCode: QRCode, width: Int, height: Int, margin: Int): Map<String, Any> {
        val byteMatrix = qRCode.matrix ?: throw IllegalStateException()
        val input_width = byteMatrix.width
        val input_height = byteMatrix.height
        val qrWidth = input_width + (margin * 2)
        val qrHeight = input_height + (margin * 2)
        var expectWidth = width
        var expectHeight = height
        val bignessQrSize = Math.min(width, height)
        // Computes the integer factor by which the module grid fits the target. For a 33-module
        // code and a 600-pixel target, q_scale = 600 / 33 = 18. When the code is already as large
        // as the target, the factor is 0 and no resizing happens.
        val q_scale = if (qrWidth >= bignessQrSize) 0 else bignessQrSize / qrWidth
        if (q_scale > 0) {
            Log.d("renderResult", "qrCode scale enable! scale: $q_scale, qrSize:$qrWidth, expectSize:$width" + 'x' + "$height")
            val scaledQrSize = q_scale * qrWidth
            // With margin 0, as generateQrCode passes, the first term is 0 and realSize equals
            // scaledQrSize: 18 × 33 = 594.
            val realSize = ((bignessQrSize - scaledQrSize) / 4) * margin + scaledQrSize
            if (expectWidth == expectHeight) {
                expectWidth = realSize
                expectHeight = expectWidth
            } else if (expectWidth > expectHeight) {
                // For a non-square target, the shorter side becomes realSize and the longer side
                // is scaled by the same ratio.
                expectWidth = (expectWidth * realSize) / expectHeight
                expectHeight = realSize
            } else {
                expectHeight = (expectHeight * realSize) / expectWidth
                expectWidth = realSize
            }
        }
        // The output is never smaller than the module grid. If the code is 177 wide and the target
        // 150, the output is 177 wide and multiple becomes 1.
        val outputWidth = Math.max(expectWidth, qrWidth)
        val outputHeight = Math.max(expectHeight, qrHeight)
        val multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight)
        val m_width = input_width * multiple
        // Any leftover pixels are split evenly as padding; in the 594 example there is no
        // leftover, so both paddings are 0.
        val left_padding = (outputWidth - m_width) / 2
        val top_padding = (outputHeight - (input_height * multiple)) / 2
        val output = BitMatrix(outputWidth, outputHeight)
        var inputY = 0
        var outputY = top_padding
        while (inputY < input_height) {
            var inputX = 0
            var outputX = left_padding
            while (inputX < input_width) {
                if (byteMatrix[inputX, inputY].toInt() == 1) {
                    // Each dark module becomes a solid multiple-by-multiple block in the output
                    // matrix.
                    output.setRegion(outputX, outputY, multiple, multiple)
                }
                inputX++
                outputX += multiple
            }
            inputY++
            outputY += multiple
        }
        // The map returns the scaled matrix and the QR version under the keys "BitMatrix" and
        // "Version", which generateQrCode casts back.
        val map: MutableMap<String, Any> = HashMap()
        map["BitMatrix"] = output
        val version = qRCode.getVersion()
        map["Version"] = version
        return map
    }

    companion object {
        private const val TAG = "QrCode "

        /**
         * These are the bundle keys that onTransitionEnd reads the remark and amount from.
         */
        const val KEY_REMARK = "remark"
        const val KEY_AMOUNT = "amount"

        const val KEY_USER_ID = "userId"
        const val KEY_ACCESS_HASH = "accessHash"
        const val AES_KEY = "AES_KEY_16_CHARS"
    }

    /**
     * This runs at the end of every transition, both when the screen first opens and when
     * AmountSettingFragment closes. So it rereads the bundle and rebuilds the code each time.
     */
    override fun onTransitionEnd(isOpen: Boolean, backward: Boolean) {
        AndroidUtilities.lockOrientation(parentActivity)
        parentActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        remark = bundle.getString(KEY_REMARK, "")
        amount = bundle.getFloat(KEY_AMOUNT, 0f)
        // A zero or missing amount leaves the info block and the button text as they are, so a
        // cleared state stays cleared.
        if (amount > 0) {
            layoutInfo.visibility = View.VISIBLE
            tvAmountSetting.text = LocaleController.getString("CleanAmount", R.string.CleanAmount)
        }
        tvRemark.text = remark
        tvRemark.visibility = if (remark.isEmpty()) View.GONE else View.VISIBLE
        tvMoney.text = "¥ " + formatMoney(amount)

        generateQrCode("PotatoPay:${buildPaymentPayload()}")

        tvRemarkForScan.text = remark
        tvRemarkForScan.visibility = if (remark.isEmpty()) View.GONE else View.VISIBLE
        tvMoneyForScan.text = "¥ " + formatMoney(amount)
        tvMoneyForScan.visibility = if (amount <= 0) View.GONE else View.VISIBLE

    }

    private fun formatMoney(money: Float): String {
        return try {
            // The "0.00" pattern always gives two decimals, so 12.5f gives "12.50" and 0f gives
            // "0.00". DecimalFormat uses the default locale's symbols, so the decimal separator
            // can differ by locale.
            DecimalFormat("0.00").format(money)
        } catch (e: Exception) {
            ""
        }

    }

    private fun resetView() {
        // After the amount and remark are cleared, the poster texts are refreshed and a new code
        // is generated without an amount. Clearing the bundle keeps onTransitionEnd from bringing
        // the old values back later.
        amount = 0f
        remark = ""
        tvMoney.text = ""
        tvRemark.text = ""
        layoutInfo.visibility = View.GONE
        tvAmountSetting.text = LocaleController.getString("AmountSetting", R.string.AmountSetting)
        bundle.clear()
        updateInfoViews(false)
        generateQrCode("PotatoPay:${buildPaymentPayload()}")
    }
}

/*
 * Shows the user's payment-receiving QR code for the selected coin and lets them save it, share it
 * or open a ledger page. When the fragment is created it subscribes to walletStateChecked, and
 * onResume asks for the wallet state until walletReady is true. A ready state triggers
 * loadQrCodeInfo, which fills symbols and ledgerUrl, settles the selected coin in AppConfig and
 * encrypts a payload. createQrCode then encodes that payload, renderQrMatrix scales it and
 * drawQrCode paints it off the main thread into both the visible layout and an off-screen share
 * card. Save and share render that share card to a PNG, copy it into the public Pictures folder,
 * and for sharing hand the copy to a chooser through savedFile.
 */
package org.welnovel.ui.wallet

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.decoder.Version
import com.google.zxing.qrcode.encoder.Encoder
import com.google.zxing.qrcode.encoder.QRCode
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.Hashtable
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.DispatchQueue
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.config.AppConfig
import org.welnovel.messenger.databinding.ActivityCollectQrCodeBinding
import org.welnovel.messenger.databinding.LayoutCollectQrCodeShareBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.VirtualCurrencyActivity
import org.welnovel.ui.components.SnackView
import org.welnovel.ui.components.dialog.qrcodeDialog.QrCodeDialogUtils
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.moment.messenger.MomentMediaHelper
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.ui.ptactivities.MediaScanListener
import org.welnovel.ui.wallet.model.CurrencyPickerData
import org.welnovel.ui.wallet.model.QrCodeInfoRes
import org.welnovel.ui.wallet.model.Symbols
import org.welnovel.ui.wallet.view.CurrencyChooseDialog

/**
 * Fragment for the QR code screen; it also acts as the NotificationCenter delegate that receives
 * the wallet-state result.
 */
class CollectQrCodeActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    private var mContext: Context? = null
    private var qrBitmap : Bitmap? = null
    private var lineColor: Int = 0
    private var textColor: Int = 0
    private var hintColor: Int = 0
    private var nameColor: Int = 0
    private var linkColor: Int = 0
    private var headerColor: Int = 0
    private var cardBackground: Drawable? = null
    private var circleBackground: Drawable? = null
    /**
     * Request codes passed to the storage permission check, so onRequestPermissionsResultFragment
     * can tell whether a grant should resume saving or sharing.
     */
    private val saveRequestCode  = 1
    private val shareRequestCode  = 2
    /**
     * Copy of the last saved image in the public Pictures folder; shareSavedQrCode reads it after
     * saveQrCode reports success.
     */
    private var savedFile: File? = null
    /**
     * Coins returned by the last successful loadQrCodeInfo; it stays null until then, and the
     * picker uses its order to map a selected index back to a coin.
     */
    private var symbols: ArrayList<Symbols>? = null
    /**
     * Ledger page template from the server; while it is empty the ledger button does nothing.
     */
    private var ledgerUrl: String = ""

    private var binding: ActivityCollectQrCodeBinding? = null
    private var shareBinding: LayoutCollectQrCodeShareBinding? = null
    /**
     * Becomes true once a walletStateChecked notification reports a usable wallet, which stops
     * onResume from asking for the state again.
     */
    private var walletReady = false

    override fun onFragmentCreate(): Boolean {
        // The observer is removed in onFragmentDestroy, so the pair must stay in step to avoid
        // callbacks after the fragment is gone.
        this.getNotificationCenter().addObserver(this, NotificationCenter.walletStateChecked)
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        this.getNotificationCenter().removeObserver(this, NotificationCenter.walletStateChecked)
    }

    override fun createView(context: Context?): View {
        // mContext must be set before initColors and initViews, because both read it, and
        // initColors dereferences it with !!.
        this.mContext = context
        initColors()
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("CollectionCode", R.string.CollectionCode))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // An id of -1 is the action bar back button, which closes the page.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        binding = ActivityCollectQrCodeBinding.inflate(LayoutInflater.from(context))
        this.fragmentView = binding?.root
        initViews()
        return this.fragmentView
    }

    private fun initViews() {
        binding?.let { we ->
            snackView = we.snackView
            we.root.setBackgroundColor(Theme.getColor("global_window_background"))
            we.currencyLayout.background = Theme.createRoundRectDrawable(AndroidUtilities.dp(10f), Theme.getColor("key_dayffffff_night1C1C1E"))
            we.coinName.setTextColor(Theme.getColor("key_global_light_color"))
            we.qrCodeCard.background = Theme.createRoundRectDrawable(AndroidUtilities.dp(10f), Theme.getColor("key_dayffffff_night1C1C1E"))
            we.logoImage.setImageDrawable(Theme.walletLogoDrawable)
            we.tipText.setTextColor(Theme.getColor(Theme.keyWalletTipText))
            we.tipText.text = LocaleController.getString("ReceivedMoneyCoinTip1", R.string.ReceivedMoneyCoinTip1)


            we.saveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    Theme.getThemedDrawable(mContext, R.drawable.icon_wallet_saveimage, "key_global_general_text_color"), null, null)
            we.saveButton.setTextColor(Theme.getColor("key_global_general_text_color"))
            we.saveButton.text = LocaleController.getString("SaveCollectionCode", R.string.SaveCollectionCode)

            we.shareButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    Theme.getThemedDrawable(mContext, R.drawable.icon_wallet_share, "key_global_general_text_color"), null, null)
            we.shareButton.setTextColor(Theme.getColor("key_global_general_text_color"))
            we.shareButton.text = LocaleController.getString("Share", R.string.Share)
            we.ledgerButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    Theme.getThemedDrawable(mContext, R.drawable.icon_wallet_accountbook, "key_global_general_text_color"), null, null)
            we.ledgerButton.setTextColor(Theme.getColor("key_global_general_text_color"))
            we.ledgerButton.text = LocaleController.getString("ledger", R.string.ledger)
            we.saveButton.setOnClickListener {
                // Saving goes ahead here only when the permission check passes; otherwise the
                // grant comes back through onRequestPermissionsResultFragment with
                // saveRequestCode.
                if (getParentActivity() != null && AndroidUtilities.checkStoragePermission(getParentActivity(), saveRequestCode)) {
                    saveQrCode(false)
                }
            }
            we.shareButton.setOnClickListener {
                shareQrCode()
            }
            we.ledgerButton.setOnClickListener {
                // ledgerUrl is only non-empty after a successful server response.
                if(ledgerUrl != "") {
                    val args = Bundle()
                    // The theme is applied to the URL first, and then the "{symbol}" placeholder
                    // is replaced with the current coin, so the ledger page opens for the selected
                    // coin.
                    val url_ = UrlConfig.applyTheme(ledgerUrl)
                    val virtualCurrencyUrl = url_.replace("{symbol}",AppConfig.getSelectedCoinType())
                    args.putString("url", virtualCurrencyUrl)
                    presentFragment(VirtualCurrencyActivity(args))
                }
            }
            we.currencyLayout.setOnClickListener {
                showCurrencyPicker()
            }
            // A long press offers the same save action through a bottom-sheet menu, and returning
            // true consumes the press.
            we.qrCodeImage.setOnLongClickListener {
                showSaveMenu()
                true
            }
            we.divider.setBackgroundColor(Theme.getColor("key_dayededed_night414141"))
        }
        // The share card is inflated but never attached to a window; createQrCodeImage measures
        // and draws it by hand, and drawQrCode and updateCurrency keep its contents current.
        LayoutCollectQrCodeShareBinding.inflate(LayoutInflater.from(mContext)).also { shareBinding = it }
    }


    private fun initColors() {
        // Each value picks a dark or light resource by Theme.isDarkTheme(), so calling this again
        // after a theme switch refreshes them; it throws if mContext is still null.
        headerColor = if (Theme.isDarkTheme()) mContext!!.resources.getColor(R.color.color231E39) else mContext!!.resources.getColor(R.color.color517ce4)
        cardBackground = if (Theme.isDarkTheme()) ContextCompat.getDrawable(mContext!!, R.drawable.shape_group_qrcode_dark_bg) else ContextCompat.getDrawable(mContext!!, R.drawable.shape_group_qrcode_bg)
        nameColor = if (Theme.isDarkTheme()) mContext!!.resources.getColor(R.color.colorffffff) else mContext!!.resources.getColor(R.color.color323232)
        linkColor = if (Theme.isDarkTheme()) mContext!!.resources.getColor(R.color.colorffffff) else mContext!!.resources.getColor(R.color.color007ee5)
        textColor = if (Theme.isDarkTheme()) mContext!!.resources.getColor(R.color.colorffffff) else mContext!!.resources.getColor(R.color.color323232)
        hintColor = if (Theme.isDarkTheme()) mContext!!.resources.getColor(R.color.color87839F) else mContext!!.resources.getColor(R.color.colorb2b2b2)
        circleBackground = if (Theme.isDarkTheme()) ContextCompat.getDrawable(mContext!!, R.drawable.circle_dark_bg) else ContextCompat.getDrawable(mContext!!, R.drawable.circle_bg)
        lineColor = if (Theme.isDarkTheme()) mContext!!.resources.getColor(R.color.color414141) else mContext!!.resources.getColor(R.color.colorededed)
    }

    private fun drawQrBitmap(bitMatrix: BitMatrix, scanModuleSize: Int, paint: Paint, it: ObservableEmitter<Bitmap>) {
        // The bitmap is the full size of the scaled matrix; unset pixels stay transparent because
        // the canvas only draws dark squares.
        qrBitmap = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
        val bitCanvas = Canvas(qrBitmap!!)
        // The outer variable x walks rows and the inner y walks columns, in steps of one module
        // size. bitMatrix[y, x] therefore reads column y, row x, which is the top-left pixel of
        // each module block. A step of zero would throw, so scanModuleSize must be positive.
        for (x in 0 until bitMatrix.height step scanModuleSize) {
            for (y in 0 until bitMatrix.width step scanModuleSize) {
                val rectF = RectF(y.toFloat(), x.toFloat(), (y + scanModuleSize).toFloat(), (x + scanModuleSize).toFloat())
                /** 如果当前位置的二位码矩阵为黑色，则绘制一个小方块，否则不绘制任何内容 */
                if (bitMatrix[y, x]) {
                    bitCanvas.drawRect(rectF, paint)
                }
            }
        }
        // The emitter gets exactly one bitmap and then completes, so each subscriber in drawQrCode
        // receives a single image.
        it.onNext(qrBitmap!!)
        it.onComplete()
    }

    /** 获取二位码BitMatrix & 计算缩放和padding后的最终二位码图片宽度 */
    private fun renderQrMatrix(code: QRCode, codeWidth: Int, codeHeight: Int, padding: Int): Map<String, Any> {
        // The encoder's raw matrix has one cell per module; without it no image can be built.
        val matrix = code.matrix ?: throw IllegalStateException()
        val inputWidth = matrix.width
        val inputHeight = matrix.height
        // The shift by one doubles the padding, adding it to both sides, so for a 33-module code
        // with padding 4 qrWidth is 41.
        val qrWidth = inputWidth + (padding shl 1)
        val qrHeight = inputHeight + (padding shl 1)
        /** 最小边 */
        val tmpMin = Math.min(codeWidth, codeHeight)
        var needScaleVal = 0
        // A whole-number scale is used only when the padded code is smaller than the shorter side;
        // otherwise needScaleVal stays 0 and the requested size is kept.
        if (qrWidth < tmpMin) {
            /** 缩放比例 */
            needScaleVal = tmpMin / qrWidth
        }
        var outputWidth = codeWidth
        var outputHeight = codeHeight
        if (needScaleVal > 0) {
            val scaledWidth = qrWidth * needScaleVal
            // Integer division is applied before multiplying. For tmpMin 600, qrWidth 41 and
            // padding 4, the scale is 14 and scaledWidth is 574, so sideLength = 26 / 4 * 4 + 574
            // = 598. With padding 0, as createQrCode passes, sideLength equals scaledWidth.
            val sideLength = (tmpMin - scaledWidth) / 4 * padding + scaledWidth
            if (codeWidth == codeHeight) {
                outputWidth = sideLength
                outputHeight = outputWidth
            } else if (codeWidth > codeHeight) {
                // For a non-square target the longer side is scaled by the same ratio as the
                // requested width and height, so the aspect ratio is kept.
                outputWidth = codeWidth * sideLength / codeHeight
                outputHeight = sideLength
            } else {
                outputHeight = codeHeight * sideLength / codeWidth
                outputWidth = sideLength
            }
        }
        // Clamping to the padded size keeps multiple at least 1, so every module still gets one
        // pixel.
        outputWidth = Math.max(outputWidth, qrWidth)
        outputHeight = Math.max(outputHeight, qrHeight)
        // multiple is the pixel size of one module. For output 594 and a 33-module code it is 594
        // / 33 = 18.
        val multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight)
        /** 左偏移量 */
        val leftPadding = (outputWidth - inputWidth * multiple) / 2
        /** 上偏移量 */
        var topPadding = (outputHeight - inputHeight * multiple) / 2
        val newBitMatrix = BitMatrix(outputWidth, outputHeight)
        /** 开始构造二位码 */
        for (inputY in 0 until inputHeight) {
            var outputX = leftPadding
            for (inputX in 0 until inputWidth) {
                /** 如果为1，则绘制一个带缩放系数的状态 */
                if (matrix[inputX, inputY].toInt() == 1) {
                    // setRegion fills a multiple × multiple block at the current output position.
                    newBitMatrix.setRegion(outputX, topPadding, multiple, multiple)
                }
                outputX += multiple
            }
            // topPadding is reused as the current output row, so it moves down one module per
            // input row.
            topPadding += multiple
        }
        // createQrCode reads these two keys back with unchecked casts, so the key names and value
        // types must match there.
        val reMap = HashMap<String, Any>()
        reMap["BitMatrix"] = newBitMatrix
        reMap["Version"] = code.version
        return reMap
    }

    private fun calcScale(qrCodeSize: Int, expectSize: Int): Int {
        // Returns 0 when the code already fills the expected size, or else the whole-number ratio.
        // For example, 33 and 600 give 18.
        return if (qrCodeSize >= expectSize) 0 else expectSize / qrCodeSize
    }

    /** 自定义二位码部分属性 */
    private fun drawQrCode(matrix: BitMatrix, version: Version) {
        var qrCodeMatrix = matrix
        val size = 16
        val blackPartSize = 5
        val qrCodePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The version and the fixed values above are passed to QrCodeDialogUtils.getModuleCount,
        // whose result sets how many blocks fit across the matrix.
        val moduleCount = QrCodeDialogUtils.getModuleCount(version, 1, 4, blackPartSize, size)
        // Integer division gives the pixel size of one module. It must be at least 1 for the
        // drawing loops in drawQrBitmap.
        val scanModuleSize = qrCodeMatrix.width / moduleCount

        qrCodePaint.color = Color.parseColor("#000000")
        // Because of subscribeOn(Schedulers.io()), the drawing runs on an io thread. The
        // subscriber updates both the visible image and the share card, so saved images match the
        // screen.
        Observable.create<Bitmap> {
            drawQrBitmap(qrCodeMatrix, scanModuleSize, qrCodePaint, it)
        }
            .compose(RxSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe {
                binding?.qrCodeImage?.setImageBitmap(it)
                shareBinding?.qrCodeImage?.setImageBitmap(it)
            }
    }

    private fun createQrCode(qrCode: String) {
        /** 将信息编码为二位码时，所使用的编码类型map,此处为utf-8 */
        val hints = Hashtable<EncodeHintType, Any>()
        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
        // Target side length in pixels. For example, at a density of 3 it is 600.
        val qrCodeWidth = AndroidUtilities.dp(200f)

        // Level H is the highest QR error-correction level, which leaves room to overlay the logo
        // shown in the card.
        val code = Encoder.encode(qrCode, ErrorCorrectionLevel.H, hints)
        // A padding of 0 means renderQrMatrix adds no quiet zone of its own around the modules.
        val reMap = renderQrMatrix(code, qrCodeWidth, qrCodeWidth, 0)
        val qrCodeMatrix = reMap["BitMatrix"] as BitMatrix
        val version = reMap["Version"] as Version
        drawQrCode(qrCodeMatrix, version)
    }

    private fun shareSavedQrCode() {
        saveQrCode(true) {
            // Sharing goes ahead only when the callback carries a File that exists on disk. The
            // send itself uses savedFile, which saveQrCode set to that same copy.
            if (it != null && it.isNotEmpty() && (it[0] as File).exists()) {
                try {
                    val file = savedFile!!
                    if (file.exists()) {
                        val shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        shareIntent.type = "image/jpeg"
                        try {
                            // A FileProvider content URI with a read grant is tried first. If the
                            // provider cannot serve the file, the catch falls back to a plain file
                            // URI.
                            val uri = FileProvider.getUriForFile(getParentActivity(), "org.welnovel.messenger.web.provider", file)
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            // setPackage limits the send intent's targets to this app's own
                            // package.
                            shareIntent.setPackage(mContext?.packageName)
                        } catch (e: Exception) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                        }
                        getParentActivity().startActivityForResult(Intent.createChooser(shareIntent, LocaleController.getString("ShareFile", R.string.ShareFile)), 500)
                    }
                } catch (e: Exception) {
                    FileLog.error(e)
                }
            }
        }
    }

    /** 保存二维码到相册，分享时只回调保存后的文件 */
    private fun saveQrCode(forShare: Boolean, call: NotificationCallback? = null) {
        // Colors are re-read so a save made after a theme switch uses the current palette.
        initColors()
        DispatchQueue("write").postRunnable {
            // The work is posted back to the UI thread, because createQrCodeImage measures and
            // draws views. It does not stay on the "write" queue.
            AndroidUtilities.runOnUIThread {
                val pair = createQrCodeImage()
                val bitmap = pair.first
                val file:File= pair.second
                // ----------保存到相册----------
                val appDir = File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Potato")
                if (!appDir.exists()) {
                    appDir.mkdirs()
                    FileLog.debug("saveToAlbum  appDir:${appDir.absolutePath}")
                }
                val fileName = file.name
                // The suffix is taken after the first dot of the temporary name, so
                // "tmpQrCode.png" gives "png" and the copy is named "<current millis>.png".
                val fileSuffix:String = fileName.substring(fileName.indexOf(".") + 1)
                val fileNew = File(appDir, "${System.currentTimeMillis()}.$fileSuffix")
                // savedFile is set before the copy. If the copy fails it still points at the new
                // path, but the callback is not called.
                savedFile = fileNew

                try {
                    MomentMediaHelper.getInstance().copyFile(file,fileNew)
                    // 最后通知图库更新
                    MediaScannerConnection.scanFile(ApplicationLoader.appContext, arrayOf(fileNew.absolutePath), arrayOf("image/*", "video/*"), MediaScanListener())
                    // The share-card bitmap is recycled here, after the copy, so it must not be
                    // used once this step has run.
                    bitmap.recycle()

                } catch (e: Exception) {
                    e.printStackTrace()
                    // On failure the method returns with no snack and no callback, so a pending
                    // share never starts.
                    return@runOnUIThread
                }
                // The "saved" snack appears only for an explicit save; the sharing path stays
                // silent.
                if(!forShare)
                    AndroidUtilities.runOnUIThread {
                        snackView?.let {
                            it.showWithoutView(LocaleController.getString("QrCodeSaved", R.string.QrCodeSaved), SnackView.SnackIcon.SAVE_IMAGE)
                        }
                    }
                // The callback receives the public copy as its single argument, and
                // shareSavedQrCode checks exactly that argument.
                call?.onResult(fileNew)
            }
        }
    }

    private fun createQrCodeImage(): Pair<Bitmap, File> {
        var bitmap: Bitmap? = null
        shareBinding?.let {
            // The card is not attached to a window, so an unspecified measure lets it take its
            // natural size. It must then be laid out by hand before draw renders anything.
            it.shareCard.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            it.shareCard.layout(0, 0, it.shareCard.measuredWidth, it.shareCard.measuredHeight)
            val tempBitmap = Bitmap.createBitmap(it.shareCard.measuredWidth,
                    it.shareCard.measuredHeight, Bitmap.Config.ARGB_8888)
            val tempCanvas = Canvas(tempBitmap)
            it.shareCard.draw(tempCanvas)
            bitmap = tempBitmap
        }
        val qrCodePath = ApplicationLoader.appContext.getExternalFilesDir("qrCode")
        // The same temporary file name is used each time, so every render overwrites the previous
        // PNG.
        val qrCodeFile = File(qrCodePath, "tmpQrCode.png")
        FileLog.debug("saveToAlbum  qrCodeFile:${qrCodeFile.absolutePath}")

        val byteArrayOutputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val fileOutputStream = FileOutputStream(qrCodeFile)
        // use closes the file stream even if writing throws; the in-memory buffer is closed
        // afterwards.
        fileOutputStream.use { byteArrayOutputStream.writeTo(it) }
        byteArrayOutputStream.flush()
        byteArrayOutputStream.close()
        // The !! throws if shareBinding was never inflated, which happens before createView has
        // run.
        return bitmap!! to qrCodeFile
    }

    private fun showSaveMenu() {
        val saveItem = SpannableString(LocaleController.getString("wallet_save_qr", R.string.wallet_save_qr))
        saveItem.setSpan(ForegroundColorSpan(Theme.getColor("key_global_theme_color")), 0, saveItem.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        AlertDialog3.BottomSheetBuilder(mContext)
            .setItems(1, arrayOf<CharSequence>(saveItem)) { _, _ ->
                saveQrCode(false)
            }
            .show()

    }

    private fun showCurrencyPicker() {
        val currencies = ArrayList<CurrencyPickerData>()
        symbols?.forEach {
            currencies.add(CurrencyPickerData(it.coin_type, it.pic_url))
        }
        // With no coins or only one coin there is nothing to choose, so the picker does not open.
        if (currencies.isEmpty() || currencies.size == 1)
            return
        val currencyPicker = CurrencyChooseDialog(getParentActivity(), false)
        // The current coin is preselected. If it is not in the list, indexOfFirst returns -1 and
        // coerceAtLeast moves it to the first entry.
        currencyPicker.selectedIndex = currencies.indexOfFirst { it.coin_name == AppConfig.getSelectedCoinType() }.coerceAtLeast(0)
        currencyPicker.hideEmptyView()
        showDialog(currencyPicker.showCurrencies(currencies, false))
        currencyPicker.setCallbackNotNull {
            symbols?.let { list ->
                val newCurrency = list[currencyPicker.selectedIndex].coin_type
                AppConfig.setSelectedCoinType(newCurrency)
                updateCurrency(newCurrency)
                // The QR content includes the coin type, so changing the coin fetches the info
                // again and rebuilds the code.
                loadQrCodeInfo(true)
                currencyPicker.dismiss()
            }
        }
    }
    private fun updateCurrency(ty: String) {
        // An empty coin type leaves both labels unchanged. This happens before a default coin has
        // been chosen.
        if (ty.isEmpty()) return
        binding?.let {
            // The icon comes from the symbol with a matching coin_type. If symbols has not loaded
            // yet, the path is null.
            it.coinIcon.setImagePath(symbols?.find { it.coin_type == ty }?.pic_url, "32_32", null)
            it.coinName.text = ty
        }
        shareBinding?.let {
            val payCurrencyTip = LocaleController.getString("ReceivedMoneyCoinTip2", R.string.ReceivedMoneyCoinTip2)
            it.coinName.text = ty
            // The coin name is put into the localized tip template for the share card.
            it.coinTip.text = payCurrencyTip.format(ty)
        }
    }

    override fun onRequestPermissionsResultFragment(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults)
        // Only the first result is checked. A null results array throws here.
        grantResults!!.let {
            if (it.isNotEmpty() && it[0] == PackageManager.PERMISSION_GRANTED) {
                // The request code decides which action resumes after the grant: saveRequestCode
                // resumes saving and shareRequestCode resumes sharing.
                if (requestCode == saveRequestCode)
                    saveQrCode(false)
                else if (requestCode == shareRequestCode) {
                    shareSavedQrCode()
                }
            } else {
                // On denial the user is offered a shortcut to this app's system settings page,
                // where storage access can be granted by hand.
                val mBuilder = AlertDialog2.AlertDialogBuilder(getParentActivity())
                mBuilder.setTitle(LocaleController.getString("AppName", R.string.AppName))
                mBuilder.setMessage(LocaleController.getString("PermissionStorage", R.string.PermissionStorage))
                mBuilder.setPositiveButton(LocaleController.getString("PermissionOpenSettings", R.string.PermissionOpenSettings)) { _: DialogInterface, _: Int ->
                    try {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.parse("package:${ApplicationLoader.appContext.packageName}")
                        getParentActivity()!!.startActivity(intent)
                    } catch (e: Exception) {
                        FileLog.error(e)
                    }

                }
                mBuilder.setNegativeButton(LocaleController.getString("OK", R.string.OK), null)
                mBuilder.show()
            }
        }
    }

    private fun shareQrCode() {
        getParentActivity()?.let {
            if (AndroidUtilities.checkStoragePermission(it, shareRequestCode)) {
               shareSavedQrCode()
            }
        }
    }

    override fun onResume() {
        // The labels are refreshed from the stored coin on every resume, so a coin chosen
        // elsewhere shows up straight away.
        updateCurrency(AppConfig.getSelectedCoinType())
        if (!walletReady) {
            // The result arrives as a walletStateChecked notification, handled in
            // didReceivedNotification, which then loads the QR info.
            getWalletRequestManager().checkWalletState()
        }
    }

    private fun loadQrCodeInfo(showLoading: Boolean) {
        // When offline only a toast is shown, so the QR image stays as it was.
        if (!AndroidUtilities.isNetworkOnline(mContext)) {
            AndroidUtilities.showToast(LocaleController.getString("networkConnectFailure", R.string.networkConnectFailure))
        } else {
            getWalletRequestManager().getCollectQrCodeInfo(object : NotificationCallback {
                override fun onResult(vararg args: Any?) {
                    // The reply is handled on the UI thread. Any open dialog, such as the currency
                    // picker, is dismissed first.
                    if (args.isNotEmpty()) {
                        AndroidUtilities.runOnUIThread {
                            dismissCurrentDialog()
                            val respond = args[0] as QrCodeInfoRes
                            // 100020 时不做任何处理
                            if (respond.e != 100020) {
                                when (respond.e) {
                                    // Code 0 is the success path. It replaces the coin list, keeps
                                    // the stored coin if the server still offers it, and otherwise
                                    // picks the first listed coin.
                                    0,100020 -> {
                                        ledgerUrl = respond.qr_record_url
                                        if (symbols == null) {
                                            symbols = ArrayList()
                                        }
                                        symbols!!.clear()
                                        symbols!!.addAll(respond.symbols)
                                        var needGetDefaultSymbol =
                                                AppConfig.getSelectedCoinType().isEmpty() ||
                                                        symbols?.firstOrNull { it.coin_type == AppConfig.getSelectedCoinType() } == null
                                        if (symbols != null && needGetDefaultSymbol && symbols!!.isNotEmpty()) {
                                            AppConfig.setSelectedCoinType(symbols!![0].coin_type)
                                        }
                                        updateCurrency(AppConfig.getSelectedCoinType())
                                        // The QR text is a fixed scheme prefix followed by the
                                        // encrypted, Base64 payload for the selected coin.
                                        val str = "PotatoPayByBitCoin:${buildQrContent(respond.guid, respond.username, AppConfig.getSelectedCoinType())}"
                                        createQrCode(str)
                                    }
                                    else -> {
                                        // For any other code the server's message is shown, and
                                        // confirming it closes the page.
                                        if (getParentActivity() !=null) {
                                            val mBuilder = AlertDialog2.AlertDialogBuilder(getParentActivity())
                                            mBuilder.setMessage(respond.message)
                                            mBuilder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _: DialogInterface, _: Int ->
                                                finishFragment()
                                            }
                                            mBuilder.create().setCanceledOnTouchOutside(false)
                                            mBuilder.show()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    private fun buildQrContent(guid: String, username: String, coinType: String): String {
        // A JSON object holds the guid, the numeric client user id, the username and the coin
        // type. It is encrypted with Utilities.aesEncrypt using fixed key arguments, and the
        // result is Base64-encoded without line breaks so it fits on one QR line.
        return Base64.encode(Utilities.aesEncrypt("{\"guid\":\"$guid\",\"userId\":${UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()},\"username\":\"$username\",\"coinType\":\"$coinType\"}".toByteArray(), "AES_KEY_16_BYTES", "AES_KEY_16_BYTES"), Base64.NO_WRAP).toString(Charsets.UTF_8)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletStateChecked) {
            // The notification carries two booleans, and either one being true counts as a ready
            // wallet. For example, false and true give ok = true.
            val isConnecting = args[0] as Boolean
            val isUpdating = args[1] as Boolean
            val ok = isConnecting||isUpdating
            walletReady=ok
          if(ok){
              loadQrCodeInfo(false)
          } else {
              // The wallet is not ready (no pay password yet): the guide to set one; cancelling it
              // closes the page.
              AndroidUtilities.showSetWalletPasswordDialog(this) {
                  finishFragment()
              }
          }
        }
    }
}

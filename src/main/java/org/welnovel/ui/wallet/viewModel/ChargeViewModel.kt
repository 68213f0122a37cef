/*
 * Holds the observable state for a deposit screen. bindChargeInfo takes a ChargeInfo, maps each
 * chain to its address and shows the first one. Each shown address is encoded with ZXing, scaled
 * into a BitMatrix, drawn to a Bitmap on a background scheduler and published to qrBitmap. A
 * callback registered in init turns each change of coinInfo into the enabled state and background
 * of two buttons. Copy, save and picker actions call back into ChargeActivity for snack messages,
 * dialogs, tabs and loading a newly chosen coin's addresses.
 */
package org.welnovel.ui.wallet.viewModel

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.decoder.Version
import com.google.zxing.qrcode.encoder.Encoder
import com.google.zxing.qrcode.encoder.QRCode

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.HashMap
import java.util.Hashtable

import kankan.wheel.widget.WheelView

import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.DispatchQueue
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.SnackView
import org.welnovel.ui.components.dialog.qrcodeDialog.QrCodeDialogUtils
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.ui.wallet.BuyCoinFragment2
import org.welnovel.ui.wallet.ChargeActivity
import org.welnovel.ui.wallet.model.ChargeAddressInfo
import org.welnovel.ui.wallet.model.CurrencyPickerData
import org.welnovel.ui.wallet.model.WalletInfo
import org.welnovel.ui.wallet.model.depositableCoins
import org.welnovel.ui.wallet.view.CurrencyChooseDialog
import org.welnovel.ui.wallet.view.createStrokedDrawable

class ChargeViewModel(val context: ChargeActivity) {
    private var chargeData: ChargeAddressInfo.ChargeInfo? = null
    private var selectedItem: ChargeAddressInfo.ChargeInfo.ChargeAddress? = null
    /**
     * Keyed by chain name. It is cleared and rebuilt on every bindChargeInfo, and selectChain
     * looks addresses up here.
     */
    private var chainToItem: HashMap<String, ChargeAddressInfo.ChargeInfo.ChargeAddress> = HashMap()
    /**
     * Set to the first list entry's chain in bindChargeInfo. selectChain overwrites it even when
     * the chain has no entry in chainToItem.
     */
    var selectedChain = ""

    var coinInfo: ObservableField<WalletInfo.CoinInfo> = ObservableField(
        WalletInfo.CoinInfo()
    )

    val hasMultipleChains = ObservableBoolean(false)
    val bchSelected = ObservableBoolean(false)

    // memo 部分
    val showMemo = ObservableBoolean(false)
    val addressType = ObservableField(AddressType.NORMAL)

    /**
     * Index 0 is the "enabled" look and index 1 the "disabled" look. The same two Drawable
     * instances are shared by both buttons.
     */
    val buttonBackgrounds = arrayOf(
        createStrokedDrawable(Theme.getColor("key_buy_coin_otc_or_buy_btn")),
        createStrokedDrawable(Theme.getColor("key_buy_coin_unchecked_button_bg"))
    )
    val firstBackground = ObservableField<Drawable>(buttonBackgrounds[0])
    val firstEnabled = ObservableField(true)
    val secondBackground = ObservableField<Drawable>(buttonBackgrounds[1])
    val secondEnabled = ObservableField(true)

    val qrBitmap = ObservableField<Bitmap>()
    val coinType = ObservableField("")
    val picUrl = ObservableField("")
    val address = ObservableField("")
    val memo = ObservableField("")
    val tips = ObservableField("")
    val minRecharge = ObservableField("")

    init {
        // ObservableField only notifies when the new value differs from the old one. When coinInfo
        // becomes null, for example because bindChargeInfo found no matching depositable coin,
        // both buttons end up disabled with the unchecked background.
        coinInfo.addOnPropertyChangedCallback(object : androidx.databinding.Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: androidx.databinding.Observable?, propertyId: Int) {
                if (sender == coinInfo) {
                    secondEnabled.set(coinInfo.get()?.isCoinPageEnabled() ?: false)
                    if (coinInfo.get()?.isCoinPageEnabled() == true) {
                        secondBackground.set(buttonBackgrounds[0])
                    } else {
                        secondBackground.set(buttonBackgrounds[1])
                    }

                    firstEnabled.set(coinInfo.get()?.isRechargeEnabled() ?: false)
                    if (coinInfo.get()?.isRechargeEnabled() == true) {
                        firstBackground.set(buttonBackgrounds[0])
                    } else {
                        firstBackground.set(buttonBackgrounds[1])
                    }
                }
            }
        })
    }

    /**
     * 根据bitMatrix渲染二维码
     */
    private fun renderQrMatrix(code: QRCode, width: Int, height: Int, quietZone: Int): MutableMap<String, Any> {
        // A QRCode without a matrix aborts rendering with IllegalStateException.
        var qrCodeMatrix = code.matrix ?: throw IllegalStateException()

        val inputWidth = qrCodeMatrix.width
        val inputHeight = qrCodeMatrix.height
        val qrWidth = inputWidth + (quietZone * 2)
        val qrHeight = inputHeight + (quietZone * 2)

        // Adjust the expected size by the integer scale of the QR code
        var expectWidth = width
        var expectHeight = height
        val expectSize = Math.min(width, height)
        // qrScale is how many whole times the padded matrix fits in the smaller requested side.
        // For example, a 33-module matrix with quietZone 0 and a 218px target gives qrScale 218/33
        // = 6.
        val qrScale = if (qrWidth >= expectSize) 0 else expectSize / qrWidth
        if (qrScale > 0) {
            Log.d("renderResult", "qrCode scale enable! scale: $qrScale, qrSize:$qrWidth, expectSize:${width}x$height")
            val scaledSize = qrScale * qrWidth
            // With the numbers above, scaledSize is 198 and newSize is (218-198)/4*0+198 = 198.
            // With the zero quiet zone that generateQrCode passes, the target therefore shrinks to
            // an exact multiple of the matrix and leaves no leftover border.
            val newSize = (expectSize - scaledSize) / 4 * quietZone + scaledSize
            if (width == height) {
                expectWidth = newSize
                expectHeight = expectWidth
            } else if (width > height) {
                // For non-square targets the longer side is scaled by the same ratio, so the
                // aspect ratio is kept.
                expectWidth = width * newSize / height
                expectHeight = newSize
            } else {
                expectHeight = height * newSize / width
                expectWidth = newSize
            }
        }

        val outputWidth = Math.max(expectWidth, qrWidth)
        val outputHeight = Math.max(expectHeight, qrHeight)

        // multiple is the pixel size of one module. If qrScale was 0 because the matrix is at
        // least as large as the target, the output never drops below the padded matrix size, so
        // multiple is at least 1.
        val multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight)
        // left and top center the scaled modules. Both are 0 in the 198px example.
        val left = (outputWidth - inputWidth * multiple) / 2
        val top = (outputHeight - inputHeight * multiple) / 2

        val output = BitMatrix(outputWidth, outputHeight)


        var inputY = 0
        var outputY = top
        while (inputY < inputHeight) {
            // Write the contents of this row of the barcode
            var outputX = left
            var inputX = 0
            while (inputX < inputWidth) {
                // The encoder matrix stores bytes, and 1 marks a dark module, which is painted as
                // a multiple-by-multiple square.
                if (qrCodeMatrix.get(inputX, inputY).toInt() == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple)
                }
                inputX++
                outputX += multiple
            }
            inputY++
            outputY += multiple
        }
        // generateQrCode reads the "BitMatrix" and "Version" keys back with casts, so the key
        // names must stay in step with that method.
        var map = HashMap<String, Any>()
        map.put("BitMatrix", output)
        map.put("Version", code.version)
        return map
    }

    /**
     * The loop does not break, so when several entries contain defaultName, the last one becomes
     * the current item.
     */
    private fun selectMatchingItem(typeView: WheelView?, typeArray: Array<String>?, defaultName: String?) {
        if (!TextUtils.isEmpty(defaultName) && typeView != null && typeArray != null) {
            for (i in typeArray.indices) {
                if (typeArray[i].contains(defaultName!!)) {
                    typeView.setCurrentItem(i)
                }
            }
        }
    }

    /**
     * Choosing a new address always resets the address type to NORMAL and rebuilds the QR code
     * from the new address.
     */
    private fun setChargeAddress(chargeAddress: ChargeAddressInfo.ChargeInfo.ChargeAddress) {
        selectedItem = chargeAddress
        address.set(chargeAddress.address)
        memo.set(chargeAddress.memo)
        addressType.set(AddressType.NORMAL)

        coinInfo.get()?.let {
            // The memo row is shown only when the coin supports a memo and this address actually
            // carries a non-empty memo.
            showMemo.set(
                it.hasMemo() && chargeAddress.memo.isNotEmpty()
            )
            when (it.system) {
                "BTCLike",
                "ETHLike",
                "EOSLike" -> {
                }
                else -> {
                }
            }
        }

        // 更新Qr Code
        generateQrCode()
    }

    /**
     * Same formula as qrScale in renderQrMatrix. For example, a 33-module code and a 218px size
     * give 6, and any code at least as large as the size gives 0.
     */
    private fun computeScale(qrCodeSize: Int, expectSize: Int): Int {
        return if (qrCodeSize >= expectSize) 0 else expectSize / qrCodeSize
    }

    /**
     * Runs on the "write" DispatchQueue that saveQrCode creates. It copies the captured image file
     * into a Pictures subfolder of external storage, creating that folder first if it is missing.
     */
    private fun saveQrImage() {
        val (bitmap, image) = context.captureQrBitmap()

        var f = File(Environment.getExternalStorageDirectory().toString() + "/Pictures/Potato")
        if (!f.exists()) {
            f.mkdirs()
        }

        val origName = image.name
        val timeNow = System.currentTimeMillis()
        // Keeps everything after the first dot as the extension, so "qr.png" is saved as
        // "<millis>.png". A name with no dot gives indexOf -1, and the whole name is reused.
        val newName = origName.substring(origName.indexOf(".") + 1)

        f = File(f, "$timeNow.$newName")

        try {
            org.welnovel.ui.moment.messenger.MomentMediaHelper.getInstance().copyFile(image, f)
            MediaScannerConnection.scanFile(
                ApplicationLoader.appContext,
                arrayOf(f.absolutePath),
                arrayOf("image/*", "video/*"),
                MediaScannerConnection.OnScanCompletedListener { _, _ -> }
            )
            // The bitmap is recycled only after the copy succeeds and the scan is requested. On
            // any exception the method returns before the success snack is shown.
            bitmap.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // This method runs off the main thread, so the snack is posted back to the UI thread.
        AndroidUtilities.runOnUIThread(Runnable {
            showSaveSuccess()
        })
    }

    private fun showSaveSuccess() {
        context.snackView?.showWithoutView(
            LocaleController.getString("SaveQrcodeSucessed", R.string.SaveQrcodeSucessed),
            icon = SnackView.SnackIcon.SAVE_IMAGE
        )
    }

    @SuppressLint("CheckResult")
    private fun generateQrCode() {
        val hints = Hashtable<EncodeHintType, Any>()
        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
        val qrSize = AndroidUtilities.dp(218f)
        val qrCode = Encoder.encode(address.get(), ErrorCorrectionLevel.H, hints)
        val sideWidth = 0 // 边缘的无效白边宽
        // 二维码图像加工
        val map = renderQrMatrix(qrCode, qrSize, qrSize, sideWidth)
        val bitMatrix = map["BitMatrix"] as BitMatrix
        val qrCodeVersion = map["Version"] as Version
        val qrCodePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // 根据二维码版本计算缩放系数
        val scale = QrCodeDialogUtils.getModuleCount(
            qrCodeVersion,
            1,
            4,
            5,
            16
        )
        // Because sideWidth is 0, realSideWidth is just the rendered matrix width.
        val realSideWidth = bitMatrix.width - 2 * sideWidth
        // 每个绘制块的边长
        var blockCount = realSideWidth / scale
        qrCodePaint.color = Color.parseColor("#000000")
        // Drawing happens inside Observable.create, with subscribeOn(Schedulers.io()) requested.
        // The resulting Bitmap is set on qrBitmap, which the view observes. Each call starts a
        // new, independent subscription that is not stored.
        Observable.create<Bitmap> {
            drawQrBitmap(bitMatrix, blockCount, qrCodePaint, it)
        }
            .compose(RxSchedulers.applySchedulers())
            .subscribeOn(Schedulers.io())
            .subscribe {
                qrBitmap.set(it)
            }
    }

    private fun drawQrBitmap(
        bitMatrix: BitMatrix,
        scale: Int, qrCodePaint: Paint, it: ObservableEmitter<Bitmap>
    ) {
        val qrBmp = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(qrBmp)
        // Samples the top-left pixel of each scale-sized cell and fills the whole cell when that
        // pixel is set. Kotlin's step requires scale to be positive, otherwise it throws
        // IllegalArgumentException.
        for (y in 0 until bitMatrix.height step scale) {
            for (x in 0 until bitMatrix.width step scale) {
                val rect = RectF(x.toFloat(), y.toFloat(), (x + scale).toFloat(), (y + scale).toFloat())
                if (bitMatrix.get(x, y)) {
                    canvas.drawRect(rect, qrCodePaint)
                }
            }
        }
        it.onNext(qrBmp)
        it.onComplete()
    }

    fun copyAddress() {
        AndroidUtilities.addToClipboard(address.get())
        context.snackView?.showWithoutView(
            LocaleController.getString("CopySuccess", R.string.CopySuccess),
            icon = SnackView.SnackIcon.COPY_TEXT
        )
    }

    fun copyMemo() {
        AndroidUtilities.addToClipboard(memo.get())
        context.snackView?.showWithoutView(
            LocaleController.getString("CopySuccess", R.string.CopySuccess),
            icon = SnackView.SnackIcon.COPY_TEXT
        )
    }

    fun saveQrCode() {
        // Each save creates a new DispatchQueue named "write" for this one task.
        DispatchQueue("write").postRunnable(Runnable { saveQrImage() })
    }

    fun openRecharge() {
        coinInfo.get()?.run {
            if (isRechargeEnabled()) {
                // Inside run, coinType resolves to the CoinInfo receiver's property, not to this
                // class's ObservableField of the same name.
                context.presentFragment(ChargeActivity().also {
                    it.setArguments(Bundle().apply { putString("coinType", coinType) })
                })
            }
        }
    }

    enum class AddressType {
        NORMAL,
        BITPAY,
        LEGACY
    }

    fun requestSaveQrCode() {
        // Saves only if storage permission is already granted. Otherwise the permission check is
        // made with request code 201 and nothing more happens here.
        if (AndroidUtilities.checkStoragePermission(context.parentActivity, 201)) {
            saveQrCode()
        }
    }

    fun showSaveQrMenu(view: View): Boolean {
        val saveItem = SpannableString(LocaleController.getString("wallet_save_qr", R.string.wallet_save_qr))
        saveItem.setSpan(
            ForegroundColorSpan(
                Theme.getColor(
                    "key_global_theme_color"
                )
            ),
            0,
            saveItem.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val builder = AlertDialog3.BottomSheetBuilder(context.parentActivity)
        // The sheet has a single item, so any click, whatever its index, requests the save.
        builder.setItems(1, arrayOf<CharSequence>(saveItem), { dialog, which ->  onSaveDialogClick(dialog, which) })
        builder.show()
        return true
    }

    private fun onSaveDialogClick(dialog: DialogInterface?, which: Int) {
        requestSaveQrCode()
    }

    fun showCoinPicker() {
        // 提取货币名称
        var supportedCoins = Array(
            depositableCoins.size
        )
            { "" }
        // supportedCoins uses the same indices as depositableCoins, so the picker's selectedIndex
        // can address both arrays.
        for (i in 0 until supportedCoins.size) {
            supportedCoins[i] = depositableCoins[i].coinType
        }
        // 转换为Picker需要的类
        val pickerData = arrayListOf<CurrencyPickerData>()
        for ( item in depositableCoins) {
            pickerData.add(
                CurrencyPickerData(
                    item.coinType,
                    item.pic_url
                )
            )
        }
        val currencyPicker = CurrencyChooseDialog(context.parentActivity,false)
        // The search query starts as the currently bound coin type, or empty before any
        // bindChargeInfo.
        currencyPicker.query = chargeData?.coin_type ?: ""
        context.showDialog(currencyPicker.showCurrencies(pickerData, false))
        currencyPicker.setCallbackNotNull { _ ->
            val selectedItem = currencyPicker.selectedIndex
            // Setting coinInfo here triggers the button callback from init. The chosen coin is
            // also saved, and the activity is asked to load that coin's addresses.
            coinInfo.set(depositableCoins[selectedItem])
            org.welnovel.messenger.config.AppConfig.saveSelectedCoin(
                supportedCoins[selectedItem]
            )
            context.loadCoinAddress(supportedCoins[selectedItem])
            currencyPicker.dismiss()
        }
    }

    fun selectAddressType(type: AddressType) {
        addressType.set(type)
        // Each type reads its own field of the selected address. A null value, or no selected
        // address yet, shows and encodes "Error: Empty Address".
        address.set(
            when(type) {
                AddressType.NORMAL -> selectedItem?.address
                AddressType.BITPAY -> selectedItem?.address_Bitpay
                AddressType.LEGACY -> selectedItem?.address_Legacy
            } ?: "Error: Empty Address"
        )
        generateQrCode()
    }

    fun selectChain(chain: String) {
        selectedChain = chain
        // An unknown chain leaves the shown address and QR code unchanged.
        chainToItem[chain]?.let {
            setChargeAddress(it)
        }
    }

    @SuppressLint("DefaultLocale")
    fun bindChargeInfo(data: ChargeAddressInfo.ChargeInfo) {
        // Tabs and the chain map are rebuilt from data.list, and the first entry becomes the shown
        // address, so an empty list throws IndexOutOfBoundsException at that step.
        chainToItem.clear()
        context.clearCoinTabs()
        data.list.forEachIndexed {
            index, it ->
            if (index == 0) {
                selectedChain = it.chain
            }
            context.addCoinTab(it.chain, index)
            // first returns the earliest entry with this chain name, so a duplicated chain keeps
            // its first address, although a tab is still added for each entry.
            chainToItem[it.chain] = data.list.first {item ->  item.chain == it.chain }
        }
        chargeData =data
        coinType.set(data.coin_type)
        picUrl.set(data.pic_url)
        // firstOrNull yields null when the coin type is not depositable, which disables both
        // buttons through the init callback.
        coinInfo.set(
             depositableCoins.firstOrNull {
                it.coinType == data.coin_type
            }
        )
        tips.set(data.tips)
        // The uppercase comparison makes "bch" and "BCH" both count as BCH.
        bchSelected.set(data.coin_type.uppercase() == "BCH")
        // hasMultipleChains counts distinct chain names, not list entries.
        hasMultipleChains.set(chainToItem.keys.size > 1)
        // The amount and coin are joined without a space, so a minimum of 0.001 for "BTC" shows as
        // "0.001BTC".
        minRecharge.set("${data.min_recharge}${data.coin_type}")

        // 设置地址
        setChargeAddress(data.list[0])
    }

    fun showCoinPage() {
        // Opens BuyCoinFragment2 for the current coin only when its coin page is enabled. A null
        // coinInfo does nothing.
        if (coinInfo.get() != null && coinInfo.get()?.isCoinPageEnabled() == true) {
            context.presentFragment(BuyCoinFragment2().also {
                it.setArguments(Bundle().apply {
                    putString("coinType",coinInfo.get()?.coinType)
                })
            })
        }
    }
}

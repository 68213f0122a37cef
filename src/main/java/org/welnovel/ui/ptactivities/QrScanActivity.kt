/*
 * Runs a QR scanning screen in which a QR-mode CameraView reports decoded text through onScanned,
 * and images picked from the gallery are decoded off the main thread, with both paths feeding
 * handleScanText. handleScanText decrypts one prefixed payload into a login screen and passes all
 * other text to handleScanResult. handleScanResult routes by mode, prefix or content to a BTC
 * result notification, a contact search, a checkout page, the wallet, PC login, a web3
 * notification or the browser. scanResult holds the last routed text so a repeated scan is ignored
 * until an alert is dismissed or a reset notification clears it. Flash control uses the camera
 * handed over by the CameraView delegate, and camera permission is requested in createView and
 * retried from the permission callback and onResume.
 */
package org.welnovel.ui.ptactivities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gen.mh.webapp_extensions.views.floating_in_sdk.FloatWindowUtils_in_sdk
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.ScanInfo
import org.welnovel.messenger.SendMessagesHelper
import org.welnovel.messenger.Utilities
import org.welnovel.messenger.camera.CameraController
import org.welnovel.messenger.camera.CameraView
import org.welnovel.messenger.browser.BrowserUtils
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.MediaPickerFragment
import org.welnovel.ui.PcLoginFragment
import org.welnovel.ui.VirtualCurrencyActivity
import org.welnovel.ui.chat.ProfileNavigator
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.QrCodeOverlayLayout
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.components.qrCode.QrCodeCallback
import org.welnovel.ui.components.qrCode.ScanResult
import org.welnovel.ui.miniProgram.MiniProgramUtils
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.moment.util.RxSchedulers
import vb.QRCodeDecoder

/**
 * Fragment that is also a notification observer and the QR callback of its CameraView, so results
 * and lifecycle events both arrive as calls on this instance.
 */
class QrScanActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate, QrCodeCallback {

    /**
     * Overlay drawn over the preview; its topOffset positions the flash toggle and it owns the
     * manual-entry click.
     */
    private var qrCodeView: QrCodeOverlayLayout? = null
    private lateinit var flashContainer: LinearLayout
    private lateinit var flashLightIcon: ImageView
    private lateinit var flashLightHintText: TextView
    /**
     * Supplied by the CameraView delegate's onCameraOpened; while it is null, toggleFlash does
     * nothing.
     */
    private var camera: Camera? = null
    /**
     * Set to true when the camera is already available in createView or when cameraInitialized
     * arrives.
     */
    private var cameraReady = false
    /**
     * Read from arguments in onFragmentCreate; when true, text matching none of the earlier
     * prefixes is posted as web3ScanResult instead of being opened in the browser.
     */
    private var fromWeb3 = false
    private var context: Context? = null
    /**
     * Changes only when setFlashMode finds a supported mode; it also keeps the flash toggle
     * visible while the fragment is hidden.
     */
    private var flashOn = false
    /**
     * Defaults to true from arguments; openManualPage sets it to false so onFragmentDestroy skips
     * unlocking the orientation.
     */
    private var resumeSensor = true
    /**
     * Last text accepted by handleScanResult; equal text returns early there. It is cleared by
     * alert dismissal and by qrScanResultReset.
     */
    var scanResult: String = ""
    /**
     * Created in createView; before that the safe calls in decodeQrImage show and dismiss nothing.
     */
    private var loadingDialog: LottieLoadingDialog? = null
    private var fromMiniProgram = false
    private var miniProgramAppId: String = ""
    /**
     * From the "isBtc" argument; it makes handleScanResult post the raw text as btcScanResult, and
     * makes back press post an empty string.
     */
    private var isBtcScan = false
    /**
     * JSON parsed into ScanInfo in BTC mode to supply the overlay's tips.
     */
    private var scanJson: String = ""
    private var cameraPermitted = false
    private var cameraView: CameraView? = null

    /**
     * Emptying the value lets the next scan, even of the same code, pass the duplicate check in
     * handleScanResult.
     */
    private fun clearScanResult(){
        scanResult = ""
    }

    /**
     * Returns silently without storage permission. The picker either opens the system content
     * chooser, whose result returns through onActivityResultFragment, or hands back chosen photos
     * directly.
     */
    private fun openGallery() {
        if (!AndroidUtilities.hasStoragePermission(parentActivity)) {
            return
        }
        val fragment = MediaPickerFragment(true,false,false,null)
        fragment.setDelegate(object : MediaPickerFragment.MediaPickerListener {
            override fun onPickFromGallery() {
                try {
                    val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
                    photoPickerIntent.type = "image/*"
                    // Request code 21 must match the check in onActivityResultFragment.
                    startActivityForResult(photoPickerIntent, 21)
                } catch (e: Exception) {
                    FileLog.error(e)
                }
            }

            override fun onPhotosSelected(photos: ArrayList<SendMessagesHelper.ImageLocation>) {
                // Only the first selected photo is decoded.
                val path = photos[0].path
                decodeQrImage(path)
            }
        })
        presentFragment(fragment)
    }

    /**
     * Off shows the light-up prompt with the off icon, and on shows the turn-off prompt with the
     * on icon.
     */
    private fun updateFlashIcon(on:Boolean){
        if(!on){
            flashLightIcon.setImageResource(R.drawable.flash_off)
            flashLightHintText.text = LocaleController.getString("TouchLightUp", R.string.TouchLightUp)
        }else{
            flashLightIcon.setImageResource(R.drawable.flash_on)
            flashLightHintText.text = LocaleController.getString("TouchOff", R.string.TouchOff)
        }
    }

    private fun ignoreClick(view:View){

    }

    /**
     * With enable true and CAMERA not granted, it requests the permission (request 17) and records
     * not permitted; the grant comes back through onRequestPermissionsResultFragment, which calls
     * this again with false. Otherwise it chooses a camera and takes its availability as the
     * permitted flag. In every case it then calls cameraView.initCamera(false).
     */
    private fun initCamera(enable:Boolean){
        val permitted = if (enable) {
            if (parentActivity!!.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                parentActivity!!.requestPermissions(arrayOf(Manifest.permission.CAMERA), 17)
                false
            } else {
                CameraController.getInstance().chooseCamera()
                CameraController.getInstance().isCameraAvailable()
            }
        } else {
            CameraController.getInstance().chooseCamera()
            CameraController.getInstance().isCameraAvailable()
        }
        cameraPermitted =  permitted
        cameraView?.initCamera(false)
    }

    private fun createDismissListener():DialogInterface.OnDismissListener{
        return DialogInterface.OnDismissListener { dialog -> onDismissed(dialog) }
    }


    private fun onDismissed(dialog: DialogInterface?){
        dismissCurrentDialog()
    }

    /**
     * Clearing resumeSensor before presenting MyQrCodeFragment makes this fragment's destroy step
     * leave the orientation lock alone.
     */
    private fun openManualPage(){
        val fragment = MyQrCodeFragment()
        resumeSensor = false
        presentFragment(fragment)
        dismissCurrentDialog()
    }

    /**
     * Restarts the preview with stop, reconnect and start. Each failure is only logged and does
     * not stop the later steps, and then the opposite of flashOn is requested.
     */
    private fun toggleFlash(view:View){
        val cam = camera ?: return
        try {
            cam.stopPreview()
        } catch (e: Exception) {
            FileLog.error(e)
        }

        try {
            cam.reconnect()
            cam.startPreview()
        } catch (e: Exception) {
            FileLog.error(e)
        }
        setFlashMode(cam, !flashOn)
    }

    private fun ignoreView(view:View){

    }


    /**
     * Decoding runs inside the Observable on the scheduler given by RxSchedulers.io(), and the
     * loading dialog is shown on subscribe. The single emitted string is handled on the UI thread
     * with a delay argument of 1000: non-empty text goes to handleScanText, while an empty string
     * (no code found or a decode error) shows the NoQrCode alert.
     */
    private fun decodeQrImage(path:String){
        Observable.create<String>(
            object : ObservableOnSubscribe<String> {
                override fun subscribe(emitter: ObservableEmitter<String>) {
                    decodeFileAsync(path, emitter)
                }
            }
        )
            .compose(RxSchedulers.io())
            .doOnSubscribe { AndroidUtilities.runOnUIThread{loadingDialog?.show()} }.subscribe {
                AndroidUtilities.runOnUIThread({
                    loadingDialog?.dismiss()
                    if (it.length > 0) handleScanText(it)
                    else {
                        val appName = parentActivity!!.getString(R.string.AppName)
                        showAlert(appName, LocaleController.getString("NoQrCode", R.string.noQrCode))
                    }
                } , 1000)
            }

    }

    /**
     * An exception becomes an empty string, so the subscriber always receives exactly one value
     * followed by completion.
     */
    private fun decodeFileAsync(path:String, emitter: ObservableEmitter<String>){
        val ret = try{
            decodeQrPath(path)
        } catch (e:Exception) {
            e.printStackTrace()
            ""
        }
        emitter.onNext(ret)
        emitter.onComplete()
    }

    /**
     * On prefers torch, then on; off requires off. For example, supported [off, torch] with
     * on=true picks torch, but supported [off] with on=true finds nothing, so flashOn and the icon
     * stay unchanged while the parameters are still written back.
     */
    private fun setFlashMode(camera: Camera, on: Boolean) {
        try {
            val params: Camera.Parameters = camera.getParameters()
            val desiredFlashMode: String?
            if (on) {
                desiredFlashMode = findSupportedValue(
                    params.getSupportedFlashModes(),
                    Camera.Parameters.FLASH_MODE_TORCH,
                    Camera.Parameters.FLASH_MODE_ON
                )
            } else {
                desiredFlashMode = findSupportedValue(params.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_OFF)
            }
            if (desiredFlashMode != null) {
                params.setFlashMode(desiredFlashMode)
                flashOn = on
                updateFlashIcon(flashOn)
            }
            camera.setParameters(params)
        } catch (e:Exception) {
            FileLog.error(e)
        }
    }

    /**
     * Returns the first desired value, in argument order, that the supported list contains, so
     * argument order sets priority. It returns null for a null list or when nothing matches.
     */
    private fun findSupportedValue(
        supportedValues: Collection<String>?,
        vararg desiredValues: String
    ): String? {
        if (supportedValues != null) {
            for (desiredValue in desiredValues) {
                if (supportedValues!!.contains(desiredValue)) {
                    return desiredValue
                }
            }
        }
        return null
    }

    /**
     * The contact search reports through a callback, and opening the chat is posted to the UI
     * thread.
     */
    private fun onUserSearchResult(objects: Array<Any?>){
        AndroidUtilities.runOnUIThread {
            openUserChat(objects)
        }
    }

    /**
     * objects[0] is expected to be a list of users. A null value, an empty list or a failed cast
     * all show the NoResultOfPersion alert, whose dismissal restarts scanning. Otherwise the first
     * user is stored in messagesController and its profile is opened; this fragment finishes only
     * when openProfileAnimated returns true.
     */
    private fun openUserChat(objects: Array<Any?>){
        // Closes the loading dialog shown before the search.
        dismissCurrentDialog()
        val result = objects[0]
        if (result == null) {
            val tipTxt = LocaleController.getString("AppName", R.string.AppName)
            showAlert(tipTxt, LocaleController.getString("NoResultOfPersion", R.string.NoResultOfPersion))
            return
        }

        try {
            val usersArray = result as ArrayList<TLRPC.User>
            if (!usersArray.isEmpty()) {
                messagesController.putUser(usersArray[0], false)
                val args = Bundle()
                args.putInt("user_id", usersArray[0].id)
                if(ProfileNavigator.openProfileAnimated(parentLayout, args, true)){
                    finishFragment()
                }
            } else {
                val tipTxt = LocaleController.getString("AppName", R.string.AppName)
                showAlert(tipTxt, LocaleController.getString("NoResultOfPersion", R.string.NoResultOfPersion))
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val tipTxt = LocaleController.getString("AppName", R.string.AppName)
            showAlert(tipTxt, LocaleController.getString("NoResultOfPersion", R.string.NoResultOfPersion))
            return
        }
    }

    /**
     * Closes any dialog and hands the raw text to observers of web3ScanResult.
     */
    private fun onWebScanResult(result: String){
        dismissCurrentDialog()
        notificationCenter.postNotificationName(NotificationCenter.web3ScanResult, result)
    }

    /**
     * A null message returns without a dialog. Dismissing the alert clears scanResult and restarts
     * QR scanning, so the same code can be read again.
     */
    private fun showAlert(title:String, msg:String?){
        if(msg == null)return
        parentActivity?.let {
            val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
            builder.setTitle(title)
            builder.setMessage(msg)
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
            showDialog(builder.create(), DialogInterface.OnDismissListener { dialog ->  onAlertDismissed(dialog) })
        }
    }

    private fun onAlertDismissed(dialog: DialogInterface?){
        scanResult = ""
        cameraView?.startQrScan()
    }

    /**
     * Hiding the fragment hides the flash toggle only while the flash is off, so a lit torch keeps
     * its control visible.
     */
    private fun updateFlashContainerVisibility(visible:Boolean){
        if(visible){
            flashContainer.visibility = View.VISIBLE
        }else{
            if(!flashOn) flashContainer.visibility = View.GONE
        }
    }

    /**
     * Opens this app's details page in system settings, where camera permission can be granted
     * after a denial.
     */
    private fun openAppSettings(dialog: DialogInterface?, which:Int){
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:" + ApplicationLoader.appContext.packageName)
            parentActivity!!.startActivity(intent)
        } catch (e2: Exception) {
            FileLog.error(e2)
        }
    }

    /**
     * 解码二维码图片
     */
    fun decodeQrBitmap(oBmp: Bitmap): String {
        // Any decoder exception becomes an empty string, the same value callers treat as no code
        // found.
        return try {
            ScanResult(QRCodeDecoder.decodeQRCode(oBmp)).result
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 解码二维码图片
     */
    fun decodeQrPath(path: String): String {
        // Same as decodeQrBitmap but decodes from a file path; this is what the gallery flow uses
        // through decodeFileAsync.
        return try {
            ScanResult(QRCodeDecoder.decodeQRCode(path)).result
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Only request 21 from the gallery chooser is handled; the content URI is converted to a file
     * path, and a null path is ignored.
     */
    override fun onActivityResultFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 21) {
            if(data != null && data.data != null){
                val path = AndroidUtilities.getPath(data!!.data!!)
                path?.let { decodeQrImage(it) }
            }
        }
    }

    /**
     * When opened with IS_SDK true, it posts sdkScanCanceled; otherwise, in BTC mode, it posts
     * btcScanResult with an empty string so the waiting side gets an answer. Default back handling
     * follows.
     */
    override fun onBackPressed(): Boolean {
        val args = arguments
        if (args != null && args.getBoolean("IS_SDK", false))
            notificationCenter.postNotificationName(NotificationCenter.sdkScanCanceled)
        else if(isBtcScan)
            notificationCenter.postNotificationName(NotificationCenter.btcScanResult, "")
        return super.onBackPressed()
    }

    /**
     * Registers globally for cameraInitialized and closes a floating window if one is showing. It
     * returns false, refusing creation, while a video call is active.
     */
    override fun onFragmentCreate(): Boolean {
        fromWeb3 = arguments?.getBoolean("fromWeb3", false) ?: false
        globalNotificationCenter.addObserver(
            this,
            NotificationCenter.cameraInitialized
        )
        if(FloatWindowUtils_in_sdk.isShowing()) {
            notificationCenter.postNotificationName(NotificationCenter.closeFloatWindow)
        }
        if(AndroidUtilities.isVideoCallActive()){
            AndroidUtilities.showVideoCallHint(LocaleController.getString("onVideoCall", R.string.VoIPOnVideoCall))
            return false
        }
        return true
    }

    /**
     * Unlocks orientation unless resumeSensor was cleared, then releases the camera view and
     * removes the three observers added in createView and onFragmentCreate.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        if (resumeSensor) {
            AndroidUtilities.unlockOrientation(parentActivity)
        }
        arguments?.clear()
        cameraView?.visibility = View.GONE
        cameraView?.release(true, null)
        notificationCenter.removeObserver(this, NotificationCenter.qrScanFinish)
        notificationCenter.removeObserver(this, NotificationCenter.qrScanResultReset)
        globalNotificationCenter.removeObserver(
            this,
            NotificationCenter.cameraInitialized
        )
    }

    /**
     * QR decoding stops while paused; onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        cameraView?.stopQrScan()
    }

    @SuppressLint("InflateParams")
    override fun createView(context: Context): View? {
        this.context = context
        hasOwnBackground = true
        // Keeps the screen on while scanning.
        parentActivity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        isBtcScan = if (arguments != null) arguments!!.getBoolean("isBtc", false) else false
        fromMiniProgram = arguments?.getBoolean(KEY_IS_FROM_MINI_PROGRAM, false) ?: false
        miniProgramAppId = arguments?.getString(KEY_MINI_PROGRAM_APP_ID, "") ?: ""
        scanJson = if (arguments != null) arguments!!.getString("scanJson","") ?: "" else ""
        resumeSensor = if (arguments != null) arguments!!.getBoolean("resumeSensor", true) else true
        val frameLayout = FrameLayout(context)
        fragmentView = frameLayout
        actionBar.setOccupyStatusBar(true)
        actionBar.setAllowOverlayTitle(false)
        actionBar.setBackgroundColor(Color.parseColor("#00FFFFFF"))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setItemsColor(Theme.getColor(Theme.key_actionBarDefaultIcon), false)

        val menu = actionBar.createMenu()
        menu.addItem(1, LocaleController.getString("Gallery", R.string.Gallery), Theme.getColor(Theme.key_actionBarDefaultIcon))

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Back (id -1) dismisses any dialog and, when opened from a mini program, returns
                // to it with the stored app id.
                if (id == -1) {
                    dismissCurrentDialog()
                    if (fromMiniProgram) {
                        MiniProgramUtils.backToMiniProgram(parentActivity!!, miniProgramAppId)
                    }
                } else if (id == 1) {
                    openGallery()
                }
            }
        })

        val layout = parentActivity!!.layoutInflater.inflate(R.layout.module_qr_scan_layout_portrait, null)

        frameLayout.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat()))
        cameraView = layout.findViewById<CameraView>(R.id.camera)
        cameraView?.enableQrMode()
        cameraView?.setDelegate(object : CameraView.CameraViewDelegate {
            // Stores the camera so toggleFlash and setFlashMode can change its parameters.
            override fun onCameraOpened(camera: Camera?) {
                this@QrScanActivity.camera = camera
            }

            override fun onFocusChanged(focused: Boolean) {

            }

            override fun onFirstFrame() {

            }
        })
        qrCodeView = QrCodeOverlayLayout(context)
        qrCodeView?.setOnManualClickListener { openManualPage() }
        flashContainer = LinearLayout(context)
        flashContainer.orientation = LinearLayout.VERTICAL
        // qrCodeView must exist before this line because the top margin is its topOffset minus 60;
        // for example, a topOffset of 200 gives a margin of 140.
        val flashLightParam = LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,50f,Gravity.CENTER_HORIZONTAL,0f,qrCodeView!!.topOffset - 60f,0f,0f)
        flashLightIcon = ImageView(context)
        flashLightIcon.background = null
        flashLightIcon.scaleType = ImageView.ScaleType.FIT_CENTER
        flashLightIcon.setImageResource(R.drawable.flash_off)
        // The icon and the hint text take weights 3 and 1 in the vertical container.
        flashContainer.addView(flashLightIcon,LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT.toInt(),LayoutHelper.WRAP_CONTENT.toInt(),3f,Gravity.CENTER_HORIZONTAL))

        flashLightHintText = TextView(context)
        flashLightHintText.setTextColor(Color.WHITE)
        flashLightHintText.text = LocaleController.getString("TouchLightUp", R.string.TouchLightUp)
        flashContainer.addView(flashLightHintText,LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT.toInt(),LayoutHelper.WRAP_CONTENT.toInt(),1f,Gravity.CENTER_HORIZONTAL))
        flashContainer.setOnClickListener { view -> toggleFlash(view) }
        // When a camera is already available the preview shows at once; otherwise it waits for
        // cameraInitialized.
        if(CameraController.getInstance().isCameraAvailable()) {
            cameraView?.visibility = View.VISIBLE
            cameraReady = true
        }
        frameLayout.addView(qrCodeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (isBtcScan) {
            try {
                // A parse failure is only logged, and the overlay then gets no tips and is not
                // started.
                val scanInfo = Gson().fromJson(scanJson, ScanInfo::class.java)
                qrCodeView?.setTips(scanInfo.tips)
                qrCodeView?.start()
            } catch (e: Exception) {
                FileLog.error(e)
            }
        }
        // The action bar and flash toggle are added after the overlay so they are drawn above it
        // and receive touches first.
        frameLayout.addView(actionBar)
        frameLayout.addView(flashContainer, flashLightParam)
        notificationCenter.addObserver(this, NotificationCenter.qrScanFinish)
        notificationCenter.addObserver(this, NotificationCenter.qrScanResultReset)
        // The empty handler makes the root consume taps on empty areas.
        fragmentView.setOnClickListener(View.OnClickListener { view -> ignoreClick(view) })
        loadingDialog = LottieLoadingDialog(parentActivity)
        initCamera(true)
        return fragmentView
    }

    /**
     * Posts the flash toggle update to the UI thread.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        AndroidUtilities.runOnUIThread { updateFlashContainerVisibility(visible) }
    }

    /**
     * Any non-granted entry counts as a denial, and the request code is not checked. A denial
     * shows a dialog with a settings button; a grant calls initCamera(false).
     */
    override fun onRequestPermissionsResultFragment(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray) {
        var permissionGranted = true
        for(r in grantResults){
            if(r != PackageManager.PERMISSION_GRANTED){
                permissionGranted = false
            }
        }
        if (!permissionGranted) {
            val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
            builder.setMessage(LocaleController.getString("PermissionNoCamera", R.string.PermissionNoCamera))
            builder.setNegativeButton(
                LocaleController.getString("PermissionOpenSettings", R.string.PermissionOpenSettings)
            ) { dialog, which ->
                openAppSettings(dialog, which)
            }
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
            builder.show()
        }else{
            initCamera(false)
        }
    }

    /**
     * Re-enables QR mode and scanning, registers this fragment as the QR callback, and re-runs
     * initCamera(false) without the permission check.
     */
    override fun onResume() {
        super.onResume()
        cameraView?.enableQrMode()
        cameraView?.startQrScan()
        cameraView?.setQrCallback(this)
        initCamera(false)
        AndroidUtilities.hideKeyboard(fragmentView)
    }

    override fun onCancel() {

    }

    /**
     * Null results are ignored. Scanning stops before handling, so one code is not processed
     * repeatedly, and it restarts on alert dismissal or qrScanResultReset.
     */
    override fun onScanned(result: String?) {
        FileLog.debug("QrScan result:$result")
        result?.let {
            cameraView?.stopQrScan()
            handleScanText(it)
        }
    }

    fun handleScanResult(tmpRes: String?): BaseFragment? {
        if (tmpRes == null || scanResult == tmpRes) {
            return null
        }else{
            scanResult = tmpRes
        }

        if (isBtcScan) {
            notificationCenter.postNotificationName(NotificationCenter.btcScanResult, tmpRes)
            dismissCurrentDialog()
            return  null
        }
        if (tmpRes.contains("u.app.example", true )) {
            val decodeStr = try {
                // Drops the first 19 characters of scanResult and Base64-decodes the rest; the
                // text before the first '-' is used as the id, for example a decoded "abc-xyz"
                // gives "abc". A decode failure shows the no-result alert.
                val encodeTxt = scanResult.substring(19)
                val decodeBytes = Base64.decode(encodeTxt, Base64.DEFAULT)
                String(decodeBytes)
            } catch (e: Exception) {
                FileLog.error(e)
                showAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("NoResultOfPersion", R.string.NoResultOfPersion))
                return null
            }
            val parts = "-".toRegex().split(decodeStr, 0).toTypedArray()
            val qrId = if(parts.isNotEmpty()) parts[0] else ""
            // The loading dialog stays up until openUserChat dismisses it.
            showDialog(loadingDialog)
            contactsController.searchContactByPhone(qrId) {
                    objects ->  onUserSearchResult(objects)
            }
        } else if (!TextUtils.isEmpty(tmpRes ) && tmpRes.startsWith("pcpay://")) {
            val newText = tmpRes.substring("pcpay://".length, tmpRes.length)
            FileLog.info("newText:" + newText)
            val bundle = Bundle()
            bundle.putString(
                "url",
                UrlConfig.getInstance().getCheckoutBaseUrl() + "render?content=" + newText + "&type=qr"
            )
            val fragment = VirtualCurrencyActivity(bundle)
            presentFragment(fragment)
            finishFragment()
            return fragment
        } else if (!TextUtils.isEmpty(tmpRes ) && (tmpRes.startsWith("PotatoPay:") || tmpRes.startsWith("PotatoPayByBitCoin:"))) {
            // With a wallet created, the asset screen opens; without one, the code goes to
            // WalletUtils.handlePayCode.
            userConfig.checkWalletCreated { isCreated ->
                if (isCreated) {
                    openWallet(userConfig.getCurrentWalletId())
                } else {
                    WalletUtils.handlePayCode(this@QrScanActivity, tmpRes, true)
                }
            }
        } else if (!TextUtils.isEmpty(tmpRes )&& tmpRes.contains("pt://login")) {
            val token = tmpRes.substring(tmpRes.indexOf("token=") + 6, tmpRes!!.length)
            val bundle = Bundle()
            bundle.putString("token", token)
            val pcLoginFm = PcLoginFragment()
            pcLoginFm.arguments=bundle
            presentFragment(pcLoginFm,true)
        } else if (fromWeb3) {
            AndroidUtilities.runOnUIThread { onWebScanResult(tmpRes) }
        } else {
            val bundle = Bundle()
            bundle.putString("url",tmpRes)
            bundle.putInt("source",3)
            // Any other text is opened as a URL in the browser.
            BrowserUtils.openUrl(parentActivity!!,tmpRes,true)
        }
        return null
    }

    /**
     * qrScanFinish closes the screen, and qrScanResultReset clears the duplicate guard and
     * restarts scanning. The global cameraInitialized shows the preview and marks the camera ready
     * and permitted.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.qrScanFinish) {
            finishFragment()
        }else if(id == NotificationCenter.qrScanResultReset){
            clearScanResult()
            cameraView?.startQrScan()
            FileLog.debug("reset scan qrcode result")
        }else if(id == NotificationCenter.cameraInitialized){
            cameraView?.visibility = View.VISIBLE
            cameraReady = true
            cameraPermitted = true
        }
    }

    /**
     * Text with the web SDK prefix has its remainder Base64-decoded with NO_WRAP and decrypted by
     * Utilities.aesDecrypt. A null result logs and returns null; otherwise the plaintext is passed
     * as "text" to the returned QrLoginActivity. This path skips the scanResult duplicate guard,
     * and all other text goes to handleScanResult.
     */
    fun handleScanText(text:String):BaseFragment?{
        if(!TextUtils.isEmpty(text) && text.startsWith("PotatoWebSDK:")){
            val encodeResult = text.substring("PotatoWebSDK:".length,text.length)
            val desResult = Utilities.aesDecrypt(
                Base64.decode(
                    encodeResult,
                    Base64.NO_WRAP
                ), "QR_SDK_KEY_PLACEHOLDER", "QR_SDK_KEY_PLACEHOLDER")
            if(desResult == null){
                FileLog.info("scan qrCode result is null")
                return null
            }else{
                val realResult = String(desResult)
                FileLog.info("result length:" + realResult.length)
                val qrLoginFragment = QrLoginActivity()
                val args = Bundle()
                args.putString("text",realResult)
                qrLoginFragment.arguments = args
                presentFragment(qrLoginFragment)
                return qrLoginFragment
            }
        }else{
            return handleScanResult(text)
        }
    }


    /**
     * Argument keys read in createView to enable the mini-program return on back.
     */
    companion object {
        const val KEY_IS_FROM_MINI_PROGRAM = "isFromMiniProgram"
        const val KEY_MINI_PROGRAM_APP_ID = "miniProgramAppId"
    }

    /** The account's wallet (one an account): its assets screen. */
    private fun openWallet(walletId: Int) {
        FileLog.info("open wallet $walletId")
        presentFragment(org.welnovel.ui.wallet.MyAssetFragment(), true)
    }
}

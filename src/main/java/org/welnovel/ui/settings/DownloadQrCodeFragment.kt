/*
 * Shows a screen with a QR code that encodes the current user's email from UrlConfig, over a
 * gradient background, with buttons to copy that text or save the QR area as an image.
 * onFragmentCreate starts encoding on a background coroutine while createView builds the action
 * bar, the inflated layout and the click listeners. The encoded bitmap is handed over through
 * qrCodeBitmap and shown by whichever of the two finishes last. Saving renders qrCodeLayout into a
 * PNG in app storage, copies it into a folder under Pictures, asks the media scanner to index it
 * and then shows a toast on the main thread.
 */
package org.welnovel.ui.settings

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.MediaScannerConnection
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.showDefaults
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.moment.messenger.MomentMediaHelper
import qrcode.QrCodeEncoder

class DownloadQrCodeFragment : BaseFragment() {

    /**
     * Child views found in createContentView; they stay null until createView runs, so the save
     * and bitmap-update paths check them with safe calls.
     */
    private var layoutView: View? = null
    private var qrCodeLayout: View? = null
    private var qrCodeImage: ImageView? = null
    /**
     * Written by the encoding coroutine and read by createView on the main thread; null until
     * encoding finishes.
     */
    private var qrCodeBitmap: Bitmap? = null

    /**
     * Three colour stops in GradientDrawable's default top-to-bottom orientation, used as the
     * background of the whole content view.
     */
    private val gradientBackground = android.graphics.drawable.GradientDrawable().apply {
        setColors(intArrayOf(0xFF7F97A5.toInt(), 0xFFDDC39A.toInt(), 0xFFCB954F.toInt()))
    }

    override fun onFragmentCreate(): Boolean {
        doneAction = true
        // The QR code is generated off the main thread and shown once the image view is attached
        CoroutineScope(Dispatchers.Default).launch {
            // Encodes the email as a square bitmap whose side is 200dp converted to pixels.
            qrCodeBitmap = QrCodeEncoder.createQrCode(UrlConfig.getInstance().userEmail, AndroidUtilities.dp(200f))
            // This update and createView both run on the main thread, so whichever runs later
            // shows the finished bitmap.
            withContext(Dispatchers.Main) { qrCodeImage?.setImageBitmap(qrCodeBitmap) }
        }
        return true
    }

    /**
     * Order matters: initActionBar must run before createContentView, which adds actionBar as its
     * first child, and initButtonListeners needs fragmentView to be assigned already.
     */
    override fun createView(context: Context): View {
        initActionBar(context)
        actionBar.setClickable(true)
        actionBar.setBackgroundResource(R.drawable.download_link_qr_activity_bg)

        fragmentView = createContentView(context)
        initButtonListeners()
        // Shows the bitmap if encoding already finished; otherwise this sets null and the
        // coroutine fills it in later.
        qrCodeImage?.setImageBitmap(qrCodeBitmap)
        return fragmentView
    }

    private fun initActionBar(context: Context) {
        actionBar = createActionBar(context)
        actionBar.apply {
            background = null
            setCastShadows(false)
            setTitleColor(Color.WHITE)
            setItemsColor(Color.WHITE, false)
            showBackButton()
            setTitle(LocaleController.getString("DownloadLink", R.string.DownloadLink))
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
                override fun onItemClick(id: Int) {
                    // Only id -1 is handled, and it closes the fragment; other menu ids do
                    // nothing.
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }
    }

    private fun initButtonListeners() {
        fragmentView.apply {
            // These ids live in the inflated activity_download_qrcode layout, so the lookups
            // depend on createContentView having added it.
            findViewById<View>(R.id.ivSaveAsImage).setOnClickListener { onSaveAsImageClick(it) }
            findViewById<View>(R.id.ivCopyLink).setOnClickListener { onCopyLinkClick(it) }
        }
    }

    private fun onCopyLinkClick(view: View) {
        // Copies the same email text that the QR code encodes.
        AndroidUtilities.addToClipboard(UrlConfig.getInstance().userEmail)
        val message = LocaleController.getString("DownlaodLinkCopySuccessed", R.string.DownlaodLinkCopySuccessed)
        showDefaults(
            message,
            Gravity.CENTER,
            Theme.createRoundRectDrawable(AndroidUtilities.dp(4f)),
            Color.WHITE,
            AndroidUtilities.dp(16f),
            AndroidUtilities.dp(7f)
        )
    }

    /**
     * Runs off the main thread; if qrCodeLayout is still null the whole action is skipped and no
     * toast appears.
     */
    private fun onSaveAsImageClick(view: View) {
        CoroutineScope(Dispatchers.Default).launch {
            qrCodeLayout?.let {
                val (bitmap, qrCodeFile) = captureQrCodeView(it)
                val saveFile = createSaveFile(qrCodeFile)
                // Copy the snapshot into the public pictures folder and let the gallery index it
                try {
                    MomentMediaHelper.getInstance().copyFile(qrCodeFile, saveFile)
                    // The completion callback is empty, so the toast does not wait for indexing to
                    // finish.
                    MediaScannerConnection.scanFile(
                        ApplicationLoader.appContext,
                        arrayOf(saveFile.absolutePath),
                        arrayOf("image/*", "video/*")
                    ) { _, _ -> }
                    // The bitmap is recycled only when the copy and the scan request both succeed.
                    bitmap.recycle()
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@launch
                }
                // The toast must be shown on the main thread. It is skipped after a caught
                // exception.
                withContext(Dispatchers.Main) {
                    val message = LocaleController.getString("SaveQrcodeSucessed", R.string.SaveQrcodeSucessed)
                    showDefaults(
                        message,
                        Gravity.CENTER,
                        Theme.createRoundRectDrawable(AndroidUtilities.dp(4f)),
                        Color.WHITE,
                        AndroidUtilities.dp(16f),
                        AndroidUtilities.dp(7f)
                    )
                }
            }
        }
    }

    private fun createContentView(context: Context): View {
        return LinearLayout(context).apply {
            background = gradientBackground
            isClickable = true
            orientation = LinearLayout.VERTICAL
            // The height adds the current action bar height to the status bar height converted
            // with px2dp, since LayoutHelper takes dp values.
            addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, ActionBar.getCurrentActionBarHeight() + AndroidUtilities.px2dp(AndroidUtilities.statusBarHeight.toFloat())))
            layoutView = LayoutInflater.from(context).inflate(R.layout.activity_download_qrcode, null)
            addView(layoutView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
            // findViewById on the LinearLayout searches its descendants, so these lookups only
            // work after layoutView has been added on the line above.
            qrCodeLayout = findViewById(R.id.qrcodeLayout)
            findViewById<TextView>(R.id.tvName).text = LocaleController.getString("PotatoChatDownload", R.string.PotatoChatDownload)
            findViewById<TextView>(R.id.tvHintLabel).text = LocaleController.getString("DownloadQrCodeHint", R.string.DownloadQrCodeHint)
            findViewById<TextView>(R.id.tvShareLabel).text = LocaleController.getString("ShareTo2", R.string.Share)
            findViewById<TextView>(R.id.tvSaveAsImageLabel).text = LocaleController.getString("SaveImage", R.string.SaveImage)
            findViewById<TextView>(R.id.tvCopyLinkLabel).text = LocaleController.getString("CopyUrl", R.string.CopyUrl)
            qrCodeImage = findViewById(R.id.ivQrCode)
        }
    }

    /** Renders the given view into a bitmap and writes it as PNG into the app's qrCode folder. */
    private fun captureQrCodeView(view: View): Pair<Bitmap, File> {
        // The view must already be laid out, because Bitmap.createBitmap rejects a width or height
        // of zero.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The millisecond timestamp in the name keeps repeated saves from reusing the same temp
        // file.
        val tmpFile = File(ApplicationLoader.appContext.getExternalFilesDir("qrCode"), "tmpQrCode-${System.currentTimeMillis()}.png")
        ByteArrayOutputStream().apply {
            // PNG is lossless, so the quality value 100 has no effect; the whole image is encoded
            // into memory first and then written to the file in one go.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, this)
            FileOutputStream(tmpFile).use { writeTo(it) }
            flush()
            close()
        }
        return Pair(bitmap, tmpFile)
    }

    /** Builds a timestamp-named target file in Pictures/Potato keeping the extension of [qrCodeFile]. */
    private fun createSaveFile(qrCodeFile: File): File {
        // mkdirs creates any missing parent folders; its result is not checked.
        val dirName = Environment.getExternalStorageDirectory().toString() + "/Pictures/Potato"
        val saveFileDir = File(dirName)
        if (!saveFileDir.exists()) {
            saveFileDir.mkdirs()
        }
        val oldFileName = qrCodeFile.name
        // For "tmpQrCode-123.png", lastIndexOf(".") finds the dot before "png", so the new name is
        // "<millis>.png". A name without a dot gives -1 + 1 = 0, and the whole old name becomes
        // the extension.
        val allName = "${System.currentTimeMillis()}.${oldFileName.substring(oldFileName.lastIndexOf(".") + 1)}"
        return File(saveFileDir, allName)
    }

}

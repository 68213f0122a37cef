/*
 * Shows a screen with a password, its QR code and its expiry time, plus buttons to copy the
 * password or save the picture to the album. onFragmentCreate reads the password and expiry from
 * the arguments. createView then configures the action bar, fills the views from those fields and
 * wires the buttons, in that order because populateViews moves the configured action bar into the
 * layout. The binding is inflated lazily, on first use inside createView, once a context exists. A
 * single loading dialog is created along with the views and reused by each save.
 */
package org.welnovel.ui.pwdRp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.blankj.utilcode.util.ImageUtils
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.databinding.PwdRpSuccessBinding
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.moment.messenger.MomentMediaHelper

class PwdRpSuccessFragment(arguments: Bundle) : BaseFragment(arguments) {
    private var password: String = ""
    private var expireTime: Long = 0
    private val binding by lazy {
        PwdRpSuccessBinding.inflate(LayoutInflater.from(context))
    }
    private var progressDialog: LottieLoadingDialog? = null

    override fun onFragmentCreate(): Boolean {
        // Missing keys fall back to an empty password and an expiry of 0, so the screen still
        // renders rather than failing.
        password = arguments.getString("rpPwd", "")
        expireTime = arguments.getLong("expireTime", 0L)
        return true
    }

    private fun initActionBar() {
        actionBar.apply {
            setTitle(LocaleController.getString(R.string.PwdRpSend))
            setBackButtonImage(R.drawable.ic_ab_back)
            setItemsColor(Theme.getColor(Theme.key_whiteText))
            setTitleColor(Theme.getColor(Theme.key_whiteText))
            setAllowOverlayTitle(false)
            setBackgroundColor(Color.TRANSPARENT)
            // Placed in the layout's container over the gradient, not above the page by the base class.
            setAddToContainer(false)
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
                override fun onItemClick(id: Int) {
                    when(id){
                        -1 -> {
                            finishFragment()
                        }
                    }
                }
            })
        }
    }

    private fun populateViews() {
        progressDialog = LottieLoadingDialog(context)
        binding.apply {
            // The action bar is added here rather than by the base class. initActionBar must
            // therefore have run first, both to style it and to turn off its automatic placement.
            actionBarContainer.addView(actionBar)

            // The gradient uses fixed colours rather than theme keys, so it looks the same in
            // every theme.
            gradientView.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(Color.parseColor("#FF6C55"), Color.parseColor("#FF3E3E")))

            successText.apply {
                compoundDrawablePadding = AndroidUtilities.dp(4f)
                setTextColor(Theme.getColor(Theme.key_whiteText))
                text = LocaleController.getString(R.string.PwdRpSuccess)
            }
            shareText.apply {
                setTextColor(Theme.getColor(Theme.key_whiteText))
                text = LocaleController.getString(R.string.PwdRpShare)
            }
            contentText.apply {
                setTextColor(Theme.getColor(Theme.key_contentText))
                text = LocaleController.getString(R.string.PwdRpText) + ": " + password
            }
            expireText.apply {
                setTextColor(Theme.getColor(Theme.key_tipText))
                // expireTime is treated as seconds and scaled to milliseconds before it is
                // formatted with the localized pattern. For example, 1700000000 becomes
                // 1700000000000.
                text = LocaleController.formatString(R.string.PwdRpExpireTip, AndroidUtilities.formatTime(expireTime * 1000, LocaleController.getString(R.string.PwdRpTimeFormat)))
            }
            copyButton.apply {
                background = GradientDrawable().apply {
                    setColor(Theme.getColor(Theme.key_accentColor))
                    cornerRadius = AndroidUtilities.dpf2(32f)
                }
                setTextColor(Theme.getColor(Theme.key_whiteText))
                text = LocaleController.getString(R.string.PwdRpCopyPwd)
            }
            saveButton.apply{
                background = GradientDrawable().apply {
                    setStroke(AndroidUtilities.dp(1.5f), Theme.getColor(Theme.key_accentColor))
                    cornerRadius = AndroidUtilities.dpf2(32f)
                }
                setTextColor(Theme.getColor(Theme.key_accentColor))
                text = LocaleController.getString(R.string.PwdRpSavePic)
            }

            // The QR code encodes the bare password, while the text above prefixes it with a
            // label.
            qrCodeView.setContent(password)
        }
    }

    private fun bindListeners() {
        binding.apply {
            copyButton.setOnClickListener{
                copyPassword(it)
            }
            saveButton.setOnClickListener {
                savePicture(this, it)
            }
        }

    }

    private fun savePicture(binding: PwdRpSuccessBinding, view: View) {
        showDialog(progressDialog)
        // The bitmap capture and the album write both run on this thread while the loading dialog
        // is showing. play is reached only when save2Album returns a file that exists. A missing
        // file or a null return dismisses the dialog instead.
        ImageUtils.view2Bitmap(binding.pictureView).let {
            ImageUtils.save2Album(it, Bitmap.CompressFormat.PNG)?.let { file ->
                if (file.exists()) {
                    progressDialog?.play()
                } else {
                    progressDialog?.dismiss()
                }
            } ?: progressDialog?.dismiss()
        }
    }

    private fun copyPassword(view: View) {
        // The clipboard gets the localized template filled with the password, not the password on
        // its own.
        MomentMediaHelper.getInstance().copyToClipboard(
            LocaleController.formatString(R.string.PwdRpCopyText, password)
        )
    }

    override fun createView(context: Context?): View {
        initActionBar()
        populateViews()
        bindListeners()
        return binding.root.also { fragmentView = it }
    }
}

/*
 * Shows the details of a single wallet transfer and lets the user act on it. onFragmentCreate
 * parses the "jsonData" argument into a PcPayData to get the message id and transfer id, then
 * subscribes to the wallet notifications. createView builds a scrolling page of fixed-position
 * views and asks the wallet request manager for the transfer info. The reply comes back as
 * walletTransferInfoLoaded; didReceivedNotification stores it and bindTransferInfo fills the views
 * from the order status and from whether the current user sent the transfer. Clickable spans in
 * that text open the refund and reminder dialogs, whose buttons send the matching wallet requests,
 * and observers added at create are removed at destroy.
 */
package org.welnovel.ui.walletactivities

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.google.gson.Gson

import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.openSecondPage
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.moment.componets.spannable.ClickableSpanListener
import org.welnovel.ui.moment.componets.spannable.LinkMovementHandler
import org.welnovel.ui.moment.view.LinkTextView
import org.welnovel.ui.wallet.model.PcPayData
import org.welnovel.ui.wallet.model.TransferInfoRes

/**
 * Screen state lives in nullable fields: the parsed argument (transferInfo), the loaded reply
 * (transferRes) and the views made in initViews. bindTransferInfo reads the first two and writes
 * the views, so it does nothing useful before both createView and the info notification have
 * happened.
 */
class TransferDetailFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Set only in createView, so it is null before then. Both dialogs use context!!, so they can
     * only open after the view exists.
     */
    private var context: Context? = null;
    /**
     * Assigned only when walletTransferInfoLoaded arrives. While it is null, bindTransferInfo
     * returns at once and getRemainMinutes returns 1.
     */
    var transferRes: TransferInfoRes? = null;
    /**
     * onFragmentCreate refuses to start when this is null, which is what the later transferInfo!!
     * calls rely on.
     */
    var transferInfo: PcPayData? = null;
    /**
     * Copied from transferInfo and required to be non-empty by onFragmentCreate. It is sent with
     * every wallet request.
     */
    var msgId: String? = null;
    /**
     * Read from the "fromId" argument, falling back to 0. Only the refund dialog uses it, to look
     * up the name it shows.
     */
    var fromId: Int? = null;
    /**
     * The views below are created in initViews and stay null until createView runs.
     * bindTransferInfo reaches them through safe calls, so binding early leaves them untouched.
     */
    var iconView: ImageView? = null
    var statusView: TextView? = null
    var amountView: TextView? = null
    var linkView: TextView? = null
    var confirmButton: TextView? = null
    var actionView: TextView? = null
    var subtitleView: TextView? = null
    var timeView: TextView? = null

    /**
     * Holds whichever dialog was opened last, refund or reminder. Each dismiss helper closes
     * whatever is stored here.
     */
    var dialog: AlertDialog2? = null;

    /**
     * Returns false, so the fragment does not open, when the argument cannot be parsed or carries
     * no msgId. Observers are registered only once both checks pass.
     */
    override fun onFragmentCreate(): Boolean {
        // A missing argument becomes an empty string. Gson returns null for empty input, so
        // transferInfo stays null and the check below returns false.
        val data = arguments?.getString("jsonData") ?: ""
        fromId = arguments?.getInt("fromId") ?: 0;
        // Malformed JSON throws here. The exception is swallowed, and the null checks that follow
        // decide the outcome.
        try {
            transferInfo = Gson().fromJson<PcPayData>(data, PcPayData::class.java)
            msgId = transferInfo?.msgId;
        } catch (error: Exception) {
        }

        // Both checks are needed because valid JSON can still lack a msgId.
        if (transferInfo == null || TextUtils.isEmpty(msgId)) {
            return false
        }

        // didReceivedNotification dispatches on these ids. Every addObserver here has a matching
        // removeObserver in onFragmentDestroy.
        getNotificationCenter().addObserver(this, NotificationCenter.walletTransferInfoLoaded)
        getNotificationCenter().addObserver(this, NotificationCenter.walletTransferChanged)
        getNotificationCenter().addObserver(this, NotificationCenter.walletTransferError)
        getNotificationCenter().addObserver(this, NotificationCenter.walletTransferMessage)
        getNotificationCenter().addObserver(this, NotificationCenter.walletTransferCompleted)

        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Releases the portrait lock that createView set, so the next screen may rotate again.
        getParentActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        getNotificationCenter().removeObserver(this, NotificationCenter.walletTransferInfoLoaded)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletTransferChanged)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletTransferError)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletTransferMessage)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletTransferCompleted)
    }

    override fun createView(context: Context): View {

        // Locks the screen to portrait while this page is shown. The fixed dp offsets in initViews
        // assume that height.
        getParentActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        this.context = context;
        initActionBar()
        // Making the root clickable lets it consume touches, so they do not reach whatever lies
        // underneath.
        val layout = FrameLayout(context!!)
        layout.isClickable = true
        layout.setBackgroundColor(Theme.getColor("discoveryItemBackground"))
        fragmentView = layout
        // The page scrolls on a short screen: its content is at least as tall as the views stacked
        // down to the action link (387dp) with the two time lines (76 and 50dp from the bottom)
        // below it.
        val content = FrameLayout(context)
        content.minimumHeight = AndroidUtilities.dp(540f)
        val scrollView = ScrollView(context)
        // Fill-viewport stretches the content to at least the screen height. That keeps the
        // bottom-anchored time lines at the foot of the screen on tall displays.
        scrollView.isFillViewport = true
        scrollView.isVerticalScrollBarEnabled = false
        scrollView.addView(content, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // A height of -1 is MATCH_PARENT, so the scroll view fills the root.
        layout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f))
        initViews(content)
        // The reply arrives later through walletTransferInfoLoaded. Until then the views stay
        // empty, and the button and action text stay hidden.
        requestTransferInfo()
        return fragmentView;
    }

    /**
     * Builds a 270 by 104 dp card from a 60dp header over two 44dp buttons of 135dp each, so that
     * 135 + 135 = 270. The left button closes the card; the right one closes it and calls
     * refundTransfer.
     */
    private fun showRefundDialog() {

        val builder = AlertDialog2.AlertDialogBuilder(context)
        val linearLayout = FrameLayout(context!!)

        val headerGradientDrawable = GradientDrawable()
        headerGradientDrawable.setColor(Theme.getColor("key_dayffffff_night1C1C1E"));
        // GradientDrawable radii come in x/y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. Here only the top two are rounded, so the header caps the card.
        headerGradientDrawable.cornerRadii = floatArrayOf(AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat(), 0f, 0f, 0f, 0f)

        val headerView = TextView(context)
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledSize(28))
        headerView.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        var name = UserObjectUtils.getFullName(getMessagesController().getUser(fromId))
        // Caps the name at six characters plus an ellipsis. For example, "Abcdefgh" becomes
        // "Abcdef...".
        if (name.length > 6) {
            name = name.substring(0, 6) + "..."
        }
        val status = LocaleController.getString("refundOthersTransfer", R.string.refundOthersTransfer)
        val showInfo = String.format(status, name);
        headerView.text = showInfo
        headerView.gravity = Gravity.CENTER
        headerView.background = headerGradientDrawable
        linearLayout.addView(headerView, LayoutHelper.createFrame(270, 60, Gravity.NO_GRAVITY or Gravity.TOP))

        val bottomLeftView = TextView(context)
        bottomLeftView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledSize(28))
        bottomLeftView.setTextColor(Theme.getColor(Theme.key_walletAccent));
        bottomLeftView.text = LocaleController.getString("", R.string.cancel);
        bottomLeftView.gravity = Gravity.CENTER
        val bottomLeftGradientDrawable = GradientDrawable()
        bottomLeftGradientDrawable.setColor(Theme.getColor("key_dayffffff_night1C1C1E"));
        // Only the last pair, the bottom-left corner, is rounded, which matches this button's
        // place at the card's left.
        bottomLeftGradientDrawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat())
        bottomLeftView.background = Theme.createSelectorDrawable(bottomLeftGradientDrawable)
        linearLayout.addView(bottomLeftView, LayoutHelper.createFrame(135, 44, Gravity.BOTTOM or Gravity.LEFT))
        bottomLeftView.setOnClickListener{
            dismissRefundDialog(it);
        }


        val bottomRightView = TextView(context)
        bottomRightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledSize(28))
        bottomRightView.setTextColor(Theme.getColor(Theme.key_walletAccent));
        bottomRightView.text = LocaleController.getString("Refund", R.string.Refund);
        bottomRightView.gravity = Gravity.CENTER
        val bottomRightGradientDrawable = GradientDrawable()
        bottomRightGradientDrawable.setColor(Theme.getColor("key_dayffffff_night1C1C1E"));
        // Rounds the bottom-right corner, the third radius pair, for the button anchored at the
        // right.
        bottomRightGradientDrawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat(), 0f, 0f)
        bottomRightView.background = Theme.createSelectorDrawable(bottomRightGradientDrawable)
        linearLayout.addView(bottomRightView, LayoutHelper.createFrame(135, 44,Gravity.BOTTOM or Gravity.RIGHT))
        bottomRightView.setOnClickListener{
            refundAndDismiss(it)
        }


        linearLayout.layoutParams = LayoutHelper.createFrame(270, 60 + 44, Gravity.CENTER_HORIZONTAL)
        builder.setView(linearLayout)
        // Not cancelable, so only the two buttons can close it.
        builder.setCancelable(false)
        dialog = builder.create();
        // A transparent dialog background lets the rounded drawables form the visible shape of the
        // card.
        dialog?.setTransparentBackground(true);
        dialog?.show()
    }

    private fun dismissRefundDialog(view: View) {
        dialog?.dismiss();
    }

    private fun refundAndDismiss(view: View) {
        dialog?.dismiss();
        refundTransfer();
    }

    /**
     * With timeLimit false, remainTime is 0, which gives the two-button form (cancel and
     * SendRemind). With true, it shows the minutes left and a single full-width OK button. That
     * happens only if getRemainMinutes returns more than 0; a result of 0 falls back to the
     * two-button form.
     */
    private fun showRemindDialog(timeLimit: Boolean) {

        val remainTime = if (timeLimit) {
            getRemainMinutes();
        } else {
            0;
        }
        val builder = AlertDialog2.AlertDialogBuilder(context)
        val linearLayout = FrameLayout(context!!)

        val headerGradientDrawable = GradientDrawable()
        headerGradientDrawable.setColor(Theme.getColor("key_dayffffff_night1C1C1E"));
        headerGradientDrawable.cornerRadii = floatArrayOf(AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat(), 0f, 0f, 0f, 0f)

        val headerView = TextView(context)
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledSize(32))
        headerView.setTypeface(Typeface.DEFAULT_BOLD)
        headerView.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        headerView.text = LocaleController.getString("RemindReceive", R.string.RemindReceive);
        headerView.gravity = Gravity.CENTER
        headerView.background = headerGradientDrawable
        linearLayout.addView(headerView, LayoutHelper.createFrame(270, 50, Gravity.NO_GRAVITY or Gravity.TOP))

        val bottomTextView = TextView(context)
        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledSize(28))
        bottomTextView.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        if (remainTime == 0) {
            bottomTextView.text = LocaleController.getString("RemindReceiveDes", R.string.RemindReceiveDes);
        } else {
            val status = LocaleController.getString("", R.string.TransferRemindTimeLimit)
            // The minute count fills the placeholder in the TransferRemindTimeLimit format.
            val showInfo = String.format(status, remainTime);
            bottomTextView.text = showInfo;
        }

        bottomTextView.gravity = Gravity.CENTER_HORIZONTAL
        bottomTextView.setPadding(AndroidUtilities.dp(10f), AndroidUtilities.dp(5f), AndroidUtilities.dp(10f), 0)
        bottomTextView.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        // The body sits 50dp down, directly under the 50dp header, and is 84dp tall. The buttons
        // take the last 44dp.
        linearLayout.addView(bottomTextView, LayoutHelper.createFrame(270, 84f, Gravity.NO_GRAVITY or Gravity.TOP, 0f, 50f, 0f, 0f))

        val bottomRightView = TextView(context)
        bottomRightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledSize(28))
        bottomRightView.setTextColor(Theme.getColor(Theme.key_walletAccent))
        // This button is 135dp wide in the two-button form and 270dp wide alone. It always closes
        // the dialog without sending anything.
        bottomRightView.text = LocaleController.getString("", if (remainTime == 0) R.string.cancel else R.string.OK1)
        bottomRightView.gravity = Gravity.CENTER
        val bottomRightGradientDrawable = GradientDrawable()
        bottomRightGradientDrawable.setColor(Theme.getColor("key_dayffffff_night1C1C1E"));
        if (remainTime == 0) {
            // Alone it rounds both bottom corners, pairs three and four; beside SendRemind it
            // rounds only the bottom-left.
            bottomRightGradientDrawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat())
        } else {
            bottomRightGradientDrawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat())
        }
        bottomRightView.background = Theme.createSelectorDrawable(bottomRightGradientDrawable)
        linearLayout.addView(bottomRightView, LayoutHelper.createFrame(if (remainTime == 0) 135 else 270, 44, Gravity.BOTTOM or Gravity.LEFT))
        bottomRightView.setOnClickListener{
            dismissRemindDialog(it)
        }

        // The SendRemind button exists only in the two-button form. It takes the right half and
        // rounds the bottom-right corner.
        if (remainTime == 0) {
            val bottomLeftView = TextView(context)
            bottomLeftView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledSize(28))
            bottomLeftView.setTextColor(Theme.getColor(Theme.key_walletAccent))
            bottomLeftView.text = LocaleController.getString("SendRemind", R.string.SendRemind)
            bottomLeftView.gravity = Gravity.CENTER

            val bottomRightGradientDrawable = GradientDrawable()
            bottomRightGradientDrawable.setColor(Theme.getColor("key_dayffffff_night1C1C1E"));
            bottomRightGradientDrawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, AndroidUtilities.dp(10f).toFloat(), AndroidUtilities.dp(10f).toFloat(), 0f, 0f)

            bottomLeftView.background = Theme.createSelectorDrawable(bottomRightGradientDrawable)
            linearLayout.addView(bottomLeftView, LayoutHelper.createFrame(135, 44, Gravity.BOTTOM or Gravity.RIGHT))
            bottomLeftView.setOnClickListener{
                sendRemindAndDismiss(it)
            }
        }

        // 50 + 84 + 44 = 178dp, the sum of the header, body and button heights.
        linearLayout.layoutParams = LayoutHelper.createFrame(270, 50 + 84 + 44, Gravity.CENTER_HORIZONTAL)

        builder.setView(linearLayout)
        builder.setCancelable(false)
        dialog = builder.create();
        dialog?.setTransparentBackground(true);
        dialog?.show()
    }

    private fun dismissRemindDialog(view: View) {
        dialog?.dismiss();
    }

    /**
     * Closes the dialog, then checks the remaining wait. If minutes are left, it reopens the
     * dialog in its time-limited form; otherwise it calls requestRefund, which sends
     * returnTransfer.
     */
    private fun sendRemindAndDismiss(view: View) {
        dialog?.dismiss();
        if (getRemainMinutes() > 0) {
            showRemindDialog(true);
        } else {
            requestRefund()
        }
    }

    /**
     * Returns early until transferRes has order_info. It first picks the icon, status text, link
     * text and operation time from info.status (2, 1 or anything else) and whether the current
     * user is uid_from. It then sets the amount and creation time and finally decides visibility.
     * Calling it again overwrites the icon, status, amount and time, but the link views keep their
     * old text when the new one is null.
     */
    private fun bindTransferInfo() {
        val info = transferRes?.order_info ?: return;
        var status = "";
        var linkText: SpannableStringBuilder? = null;
        var attentionText: SpannableStringBuilder? = null;
        var drawableTop: Drawable? = null;
        var time: String = "";
        // Status 2 uses the success icon tinted with the accent colour. The sender gets plain
        // hint-coloured text, while the receiver gets a clickable ViewWallet span that calls
        // openSecondPage.
        if (info.status == 2) {
            drawableTop = context?.let {
                Theme.createTintedDrawable(it, R.drawable.icon_transfer_success_night, Theme.getColor(Theme.key_walletAccent))
            }
            status = LocaleController.getString("CoinReceived", R.string.CoinReceived);
            if (info.uid_from == getUserConfig().getClientUserId()) {
                linkText = SpannableStringBuilder(LocaleController.getString("SavedToOtherWallet", R.string.SavedToOtherWallet));
                linkText.setSpan(ForegroundColorSpan(Theme.getColor(Theme.key_walletHint)), 0, linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                linkText = SpannableStringBuilder(LocaleController.getString("ViewWallet", R.string.ViewWallet));
                linkText.setSpan(object : ClickableSpanListener(Theme.getColor(Theme.key_walletAccent)) {
                    override fun onClick(widget: View) {
                        openSecondPage(this@TransferDetailFragment)
                    }
                }, 0, linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val timeStatus = LocaleController.getString("ReceiveTransferTime", R.string.ReceiveTransferTime);
            // The pattern uses 12-hour "hh" and ends in a space, and getAmPm appends the suffix.
            // For example, 14:05:09 on 03/04/2024 renders as "03/04/2024 02:05:09 PM".
            val timeStr = String.format(timeStatus, AndroidUtilities.formatTime(info.oper_time, "dd/MM/yyyy hh:mm:ss "))
            time = timeStr + getAmPm(info.oper_time)

        } else if (info.status == 1) {
            drawableTop = context?.let {
                Theme.createTintedDrawable(it, R.drawable.icon_transfer_return_night, Theme.getColor(Theme.key_walletPending))
            }
            status = LocaleController.getString("Refunded", R.string.Refunded);
            if (info.uid_from == getUserConfig().getClientUserId()) {
                val part1 = LocaleController.getString("RefundedToWallet", R.string.RefundedToWallet);
                val part2 = LocaleController.getString("ViewWallet", R.string.ViewWallet);
                linkText = SpannableStringBuilder(part1 + part2);
                // Span ranges are half-open: [0, part1.length) is styled plain and [part1.length,
                // end) is clickable, so together they cover the text exactly once.
                linkText.setSpan(ForegroundColorSpan(Theme.getColor(Theme.key_walletHint)), 0, part1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                linkText.setSpan(object : ClickableSpanListener(Theme.getColor(Theme.key_walletAccent)) {
                    override fun onClick(widget: View) {
                        openSecondPage(this@TransferDetailFragment)
                    }
                }, part1.length, linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val timeStatus = LocaleController.getString("RefundedTime", R.string.RefundedTime);
            val timeStr = String.format(timeStatus, AndroidUtilities.formatTime(info.oper_time, "dd/MM/yyyy hh:mm:ss "))
            time = timeStr + getAmPm(info.oper_time)
        } else {
            drawableTop = context?.let {
                Theme.createTintedDrawable(it, R.drawable.icon_transfer_wait_night, Theme.getColor(Theme.key_walletPending))
            }
            if (info.uid_from == getUserConfig().getClientUserId()) {
                //我支付的等待收款
                var name = UserObjectUtils.getFullName(getMessagesController().getUser(info.uid_to))
                // The sender's view caps the recipient's name at 15 characters plus "...". The
                // receiver's branch below formats the full name.
                if (name.length > 15) {
                    name = name.substring(0, 15) + "..."
                }
                val statusFormat = LocaleController.getString("WaitForReceiveCoin", R.string.WaitForReceiveCoin);
                status = String.format(statusFormat, name);

                val attention1 = LocaleController.getString("", R.string.RefundForyouOneDay);
                val attention2 = LocaleController.getString("RemindReceive", R.string.RemindReceive);
                linkText = SpannableStringBuilder(attention1 + attention2);
                linkText.setSpan(ForegroundColorSpan(Theme.getColor(Theme.key_walletHint)), 0, attention1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The clickable part opens the reminder dialog in its two-button form.
                linkText.setSpan(object : ClickableSpanListener(Theme.getColor(Theme.key_walletAccent)) {
                    override fun onClick(widget: View) {
                        showRemindDialog(false)
                    }
                }, attention1.length, linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            } else {
                //向我转账的等待确认
                status = String.format(LocaleController.getString("WaitForReceiveCoin", R.string.WaitForReceiveCoin), UserObjectUtils.getFullName(getMessagesController().getUser(info.uid_to)));
                val attention1 = LocaleController.getString("RefundForotherOneDay", R.string.RefundForotherOneDay);
                val attention2 = LocaleController.getString("RefundImmediately", R.string.RefundImmediately);
                // The receiver's text goes to actionView rather than linkView. Its clickable part
                // opens the refund dialog.
                attentionText = SpannableStringBuilder(attention1 + attention2);
                attentionText.setSpan(ForegroundColorSpan(Theme.getColor(Theme.key_walletHint)), 0, attention1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                attentionText.setSpan(object : ClickableSpanListener(Theme.getColor(Theme.key_walletAccent)) {
                    override fun onClick(widget: View) {
                        showRefundDialog()
                    }
                }, attention1.length, attentionText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        var amountText: SpannableStringBuilder? = null;
        try {
            // Builds "amount coin_type". The amount's characters get the 48-size span and the
            // space plus coin type get the 24-size span. For example, with "12.5" and "X", the
            // text is "12.5 X", with chars 0–3 large and 4–5 small.
            amountText = SpannableStringBuilder(transferInfo?.amount + ' ' + transferInfo?.coin_type)
            amountText.setSpan(AbsoluteSizeSpan(AndroidUtilities.sp(AndroidUtilities.scaledSize(48))), 0, transferInfo!!.amount.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            amountText.setSpan(AbsoluteSizeSpan(AndroidUtilities.sp(AndroidUtilities.scaledSize(24))), transferInfo!!.amount.length, amountText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            amountText.setSpan(ForegroundColorSpan(Theme.getColor("key_day323232_nightffffff")), 0, amountText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {

        }
        // timeView always shows the creation time, whatever the status. The operation time for
        // statuses 1 and 2 goes to subtitleView.
        val timeStatus = LocaleController.getString("TransferTime1", R.string.TransferTime1);
        val timeStr = String.format(timeStatus, AndroidUtilities.formatTime(info.create_time, "dd/MM/yyyy hh:mm:ss "))
        val amPm = timeStr + getAmPm(info.create_time)
        iconView?.setImageDrawable(drawableTop)
        statusView?.text = status
        amountView?.text = amountText;
        if (linkText != null) {
            linkView?.text = linkText;
            // A movement method must be set on the TextView for its clickable spans to receive
            // taps.
            linkView?.movementMethod = LinkMovementHandler(Theme.getColor("key_global_divider"))
        }
        if (attentionText != null) {
            actionView?.text = attentionText;
            actionView?.movementMethod = LinkMovementHandler(Theme.getColor("key_global_divider"))
        }
        timeView?.text = amPm;
        if (time.isNotEmpty()) {
            subtitleView?.text = time;
        }

        // The confirm button and action text show only to the receiver of an order whose status is
        // exactly 0. In every other case they are hidden, even if attentionText was built.
        if (info.uid_from != getUserConfig().getClientUserId() && info.status == 0) {
            confirmButton?.visibility = View.VISIBLE;
            actionView?.visibility = View.VISIBLE;
        } else {
            confirmButton?.visibility = View.GONE;
            actionView?.visibility = View.GONE;
        }

        // A refunded transfer seen by the receiver hides linkView. That branch built no link text,
        // so this also hides any text left from an earlier bind.
        if (info.uid_from != getUserConfig().getClientUserId() && info.status == 1) {
            linkView?.visibility = View.GONE;
        }
    }


    /**
     * Each handled id expects its payload in args[0]: a TransferInfoRes for the loaded info, and a
     * String for the error and message toasts. walletTransferChanged matches no branch and does
     * nothing.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.walletTransferInfoLoaded) {
            transferRes = args[0] as TransferInfoRes
            bindTransferInfo()
        } else if (id == NotificationCenter.walletTransferError) {
            // The error toast uses the context saved in createView, while the message toast uses
            // the parent activity.
            AndroidUtilities.showToast(args[0] as String, context)
        } else if (id == NotificationCenter.walletTransferCompleted) {
            // A completed transfer closes this screen.
            finishFragment();
        } else if (id == NotificationCenter.walletTransferMessage) {
            AndroidUtilities.showToast(args[0] as String, getParentActivity())
        }


    }

    private fun confirmTransfer() {
        // Sends the receive request for this msgId and transId. Nothing is returned here; the
        // screen changes only through the notifications it observes.
        getWalletRequestManager().receiveTransfer(msgId, transferInfo!!.transId);
    }

    /**
     * Reads the hour in 24-hour form and returns "AM" below 12 and "PM" otherwise. For example,
     * "09" gives AM and "12" gives PM. If the hour cannot be parsed, the result is an empty
     * string.
     */
    private fun getAmPm(createTime: Long): String {
        val hour = AndroidUtilities.formatTime(createTime, "HH")
        var status = ""
        try {
            val integer = Integer.valueOf(hour)
            status = if (integer < 12) "AM" else "PM"
        } catch (e: Exception) {

        }
        return status
    }

    /**
     * Returns whole minutes left before tip_time runs out since oper_time, rounded up. It returns
     * 0 once the time has passed, and 1 when there is no order info or the arithmetic throws.
     */
    private fun getRemainMinutes(): Int {
        val orderInfo = transferRes?.order_info
        if (orderInfo != null) {
            return try {
                // tip_time is given in seconds, the times in milliseconds
                val waitTime = (orderInfo.tip_time.toLong() * 1000 - (getConnectionsManager().getCurrentTimeMillis() - orderInfo.oper_time))
                if (waitTime <= 0) {
                    0
                } else {
                    Math.ceil((waitTime / 1000 / 60.0)).toInt()
                }
            } catch (e: Exception) {
                1;
            }
        }
        return 1;
    }

    private fun requestTransferInfo() {
        // onFragmentCreate already ensured msgId is non-empty, so the empty-string fallback is not
        // reached after a normal start.
        getWalletRequestManager().getTransferInfo(msgId ?: "", transferInfo!!.transId);
    }

    private fun initActionBar() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("", R.string.Transfer))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // The back button reports id -1, and it closes the screen.
                if (id == -1) {
                    finishFragment();
                }
            }
        })
    }

    /**
     * The parameter is the scroll content, not the fragment's root view. Each view is centred
     * horizontally and placed by a top margin in dp (70, 157, 183, 226, 308, 387), except the two
     * time lines, which are anchored 76dp and 50dp above the bottom. The confirm button and action
     * text start hidden, and bindTransferInfo decides whether they show.
     */
    private fun initViews(fragmentView: FrameLayout) {

        //收款状态图
        iconView = ImageView(fragmentView.context)
        // The 66dp icon spans 70 to 136dp, clear of the status line starting at 157.
        fragmentView.addView(iconView, LayoutHelper.createFrame(66, 66f, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0f, 70f, 0f, 0f))

        //转账状态
        statusView = TextView(fragmentView.context)
        statusView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledSize(30))
        statusView?.setTextColor(Theme.getColor("key_day323232_nightffffff"));
        fragmentView.addView(statusView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0f, 157f, 0f, 0f))

        //付款数额
        amountView = TextView(fragmentView.context)
        fragmentView.addView(amountView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0f, 183f, 0f, 0f))

        //提示链接
        linkView = LinkTextView(fragmentView.context)
        // The 20dp side margins let a long link line wrap instead of running off screen.
        fragmentView.addView(linkView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.TOP or Gravity.CENTER_HORIZONTAL, 20f, 226f, 20f, 0f))

        //确认收款的按钮
        confirmButton = TextView(fragmentView.context)
        confirmButton?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledSize(30))
        confirmButton?.setTextColor(Theme.getColor(Theme.key_walletButtonText))
        confirmButton?.text = LocaleController.getString("ConfirmReceive", R.string.ConfirmReceive)
        confirmButton?.gravity = Gravity.CENTER
        val gradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadius = AndroidUtilities.dp(10F).toFloat()
        gradientDrawable.setColor(Theme.getColor(Theme.key_walletAccent))
        confirmButton?.background = Theme.createSelectorDrawable(gradientDrawable)
        // 150 by 49dp, starting at 308, so it ends at 357, above the action text at 387.
        fragmentView.addView(confirmButton, LayoutHelper.createFrame(150, 49f, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0f, 308f, 0f, 0f))
        confirmButton?.visibility = View.GONE
        confirmButton?.setOnClickListener{
            confirmReceiveClick(it)
        }

        actionView = LinkTextView(fragmentView.context)
        fragmentView.addView(actionView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.TOP or Gravity.CENTER_HORIZONTAL, 20f, 387f, 20f, 0f))
        actionView?.visibility = View.GONE;

        //创建时间
        timeView = TextView(fragmentView.context)
        timeView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledSize(24))
        timeView?.setTextColor(Theme.getColor(Theme.key_walletHint));
        // The creation time sits 76dp above the bottom, one line above the operation time at 50dp.
        fragmentView.addView(timeView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM, 0f, 0f, 0f, 76f))

        //处理时间
        subtitleView = TextView(fragmentView.context)
        subtitleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledSize(24))
        subtitleView?.setTextColor(Theme.getColor(Theme.key_walletHint));
        fragmentView.addView(subtitleView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM, 0f, 0f, 0f, 50f))

    }

    /**
     * The clicked view is not used; any tap sends the receive request.
     */
    private fun confirmReceiveClick(view: View) {
        confirmTransfer()
    }

    /**
     * Called from the refund dialog's Refund button, and it sends refundTransfer.
     */
    private fun refundTransfer() {
        getWalletRequestManager().refundTransfer(msgId, transferInfo!!.transId)
    }


    /**
     * Reached from SendRemind once no wait remains, and it sends returnTransfer rather than
     * refundTransfer.
     */
    private fun requestRefund() {
        getWalletRequestManager().returnTransfer(msgId, transferInfo!!.transId)
    }
}

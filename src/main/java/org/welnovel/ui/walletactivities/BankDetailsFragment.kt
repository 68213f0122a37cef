/*
 * Shows one linked bank card with its icon, brand color, name and a masked account number, or an
 * empty state with an add button when the bank code is "none". createView reads the bank code from
 * the arguments. It then either sends a payment request, when the passed method list is empty, or
 * asks for bank info directly. Results arrive as NotificationCenter events: bindInfoLoaded swaps
 * in a new method list, takes the bank code from it and asks for bank info, while bankInfoLoaded
 * draws the card. Both failure events open a dialog that retries the same branch or closes the
 * screen.
 */
package org.welnovel.ui.walletactivities

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import java.util.regex.Pattern
import org.welnovel.messenger.Keyid
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.PaymentMethod
import org.welnovel.messenger.wallet.WalletRequestFactory
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TlSchema
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.ActionBarMenuItem
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.components.LayoutHelper

/**
 * datas is the list of payment methods matched against the loaded bank icon. An empty list makes
 * createView request a fresh list first, while null goes straight to the bank-info request,
 * because null?.size == 0 is false.
 */
class BankDetailsFragment(args: Bundle, var datas: List<PaymentMethod>?) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {
    private lateinit var bankIconView: ImageView
    private lateinit var bankNameView: TextView
    private lateinit var containerView: RelativeLayout
    private lateinit var loadingView: ProgressBar
    private lateinit var bankNumberContainer: LinearLayout
    private lateinit var emptyView: RelativeLayout
    private lateinit var emptyText: TextView
    private lateinit var emptyTextHint: TextView
    private lateinit var addButton: ActionBarMenuItem
    /**
     * Code sent to getBankInfo; the value "none" switches bankInfoLoaded to the empty state. It is
     * filled from the "bankCode" argument in createView and overwritten by bindInfoLoaded.
     */
    private var bankCode: String = ""
    /**
     * Forwarded as the "type" extra to WalletBindFragment when the add item is tapped; nothing in
     * this class changes it from -2.
     */
    private var type: Int = -2

    /**
     * Fetches bank details for the current bankCode, so bankCode must already be set when this
     * runs.
     */
    private fun reloadBankList() {
        walletRequestManager.getBankInfo(bankCode)
    }

    /**
     * Sends a payment request whose JSON body carries only the connection's auth key id, wrapped
     * in Keyid and serialised with Gson; used when an empty method list was handed in.
     */
    private fun requestBankList() {
        val request = WalletRequestFactory.create(3116000524)
        val manager = walletRequestManager
        val body = Gson().toJson(Keyid(connectionsManager.authKeyId))
        manager.sendPaymentRequest(request, body, 1)
    }

    /**
     * The retry button repeats the choice createView made: an empty list asks for the method list
     * again, and anything else re-fetches bank info. It then shows the spinner again. Cancel
     * closes this screen.
     */
    private fun showLoadFailDialog() {
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        val dialog = builder.create()
        builder.setMessage(LocaleController.getString("LoadingFail", R.string.LoadingFail))
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
            if (datas?.size == 0) {
                requestBankList()
            } else {
                reloadBankList()
            }
            dialog.dismiss()
            loadingView.visibility = View.VISIBLE
        }
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { _, _ ->
            dialog.dismiss()
            finishFragment()
        }
        dialog.show()
    }

    /**
     * Must run after fragmentView is inflated, since every lookup goes through it and the lateinit
     * views are unusable until then. The spinner starts visible.
     */
    private fun initViews() {
        bankIconView = fragmentView.findViewById(R.id.bankIconView)
        bankNameView = fragmentView.findViewById(R.id.bankNameView)
        containerView = fragmentView.findViewById(R.id.containerView)
        loadingView = fragmentView.findViewById(R.id.loadingView)
        bankNumberContainer = fragmentView.findViewById(R.id.bankNumberContainer)
        emptyView = fragmentView.findViewById(R.id.emptyView)
        emptyText = fragmentView.findViewById(R.id.emptyText)
        emptyTextHint = fragmentView.findViewById(R.id.emptyText2)

        emptyText.text = LocaleController.getString("WalletEmptyText", R.string.WalletEmptyText)
        emptyTextHint.text = LocaleController.getString("WalletEmptyHelp", R.string.WalletEmptyHelp)

        loadingView.visibility = View.VISIBLE
    }

    /**
     * Observers are registered here, before createView sends its first request, so the response
     * events are not missed; onFragmentDestroy removes the same four.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.bankInfoLoaded)
        notificationCenter.addObserver(this, NotificationCenter.bankInfoLoadFailed)
        notificationCenter.addObserver(this, NotificationCenter.bindInfoLoaded)
        notificationCenter.addObserver(this, NotificationCenter.bindInfoLoadFailed)
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.bankInfoLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.bankInfoLoadFailed)
        notificationCenter.removeObserver(this, NotificationCenter.bindInfoLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.bindInfoLoadFailed)
    }

    override fun createView(context: Context): View {
        fragmentView = LayoutInflater.from(context).inflate(R.layout.item_bank_details, parentLayout, false)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.title = LocaleController.getString("BankList", R.string.BankList)
        val menu = actionBar.createMenu()
        // Menu id 1 is the add item; it is kept in a field so bankInfoLoaded can show it only in
        // the empty state.
        addButton = menu.addItem(1, R.drawable.icon_contacts_add)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    1 -> {
                        val bundle = Bundle()
                        bundle.putInt("type", type)
                        presentFragment(WalletBindFragment(bundle))
                        // Drops this fragment from the stack after opening the bind screen, so
                        // going back from there does not return to this list.
                        removeSelfFromStack()
                    }
                }
            }
        })
        initViews()
        // Read before the request below, because reloadBankList sends bankCode; a missing argument
        // becomes an empty string.
        bankCode = arguments.getString("bankCode") ?: ""

        if (datas?.size == 0) {
            requestBankList()
        } else {
            reloadBankList()
        }
        return fragmentView
    }

    @SuppressLint("SetTextI18n")
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.bankInfoLoadFailed -> showLoadFailDialog()
            NotificationCenter.bindInfoLoadFailed -> showLoadFailDialog()
            NotificationCenter.bankInfoLoaded -> {
                // Passes both the spinner and the card container to WalletUtils.showContentView
                // before the empty-state choice below adjusts visibility.
                WalletUtils.showContentView(loadingView, containerView)
                // The literal "none" hides the card and shows the add item and empty text; any
                // other code hides the add item and empty text.
                if (bankCode == "none") {
                    containerView.visibility = View.GONE
                    addButton.visibility = View.VISIBLE
                    emptyView.visibility = View.VISIBLE
                } else {
                    addButton.visibility = View.GONE
                    emptyView.visibility = View.GONE
                }

                val bankIcon = args[0] as? TlSchema.BankIcon
                // A null icon or null stream leaves the image empty, and decodeByteArray returns
                // null for bytes it cannot decode; iconLen bounds how many bytes are read.
                bankIconView.setImageBitmap(bankIcon?.iconStream?.let { BitmapFactory.decodeByteArray(it, 0, bankIcon?.iconLen ?: 0) })
                val rgb = bankIcon?.rgb ?: "FFFFFF"
                // Color.parseColor throws IllegalArgumentException unless rgb is six or eight hex
                // digits; with no icon the card defaults to white.
                containerView.setBackgroundColor(Color.parseColor("#$rgb"))
                // A null list ends the handler here. Only the first method whose code matches the
                // icon's bank code, ignoring case, is drawn; break@loop stops after it.
                loop@ for (paymentMethod in datas ?: return) {
                    if (paymentMethod.code.equals(bankIcon?.bankcode, true)) {
                        bankNameView.text = paymentMethod.name

                        val builder = StringBuilder(paymentMethod.number)
                        // Whitespace is stripped so the grouping counts only real characters, e.g.
                        // "6222 0000" becomes "62220000".
                        val account = Pattern.compile("\\s").matcher(builder).replaceAll("")
                        // Four or fewer characters are shown unmasked as one white label, using
                        // the original number with its spaces.
                        if (account.length <= 4) {
                            val tv = TextView(parentActivity)
                            tv.setTextColor(Color.WHITE)
                            tv.text = paymentMethod.number
                            val tvLayouParams = LayoutHelper.createLinear(
                                    LayoutHelper.WRAP_CONTENT,
                                    LayoutHelper.WRAP_CONTENT)
                            tv.layoutParams = tvLayouParams
                            bankNumberContainer.addView(tv)
                            break@loop
                        } else {
                            val lastStr = account.substring(account.length - 4, account.length)
                            val beginStr = account.substring(0,
                                    account.length - 4)

                            //前面字符串长度
                            val beginLength = beginStr.length

                            val subNum = account.substring(0,
                                    account.length - 4)
                            // numSize counts the four-character groups in the hidden prefix,
                            // rounded up, plus one for the last four. For a 13-character account
                            // the prefix is 9 long, which gives 2 full groups, 1 partial group and
                            // the tail, so numSize is 4.
                            var numSize = subNum.length / 4
                            if (subNum.length % 4 != 0) {
                                numSize++
                            }

                            numSize++

                            for (i in 0 until numSize) {
                                val tv = TextView(parentActivity)
                                tv.setTextColor(Color.WHITE)
                                // The second-last label holds the partial group. account.length %
                                // 4 equals beginLength % 4 because exactly four was subtracted.
                                // The 13-character example shows "****", "****", "*" and the last
                                // four characters, and a 16-character account gets three "****"
                                // groups and no partial one.
                                if (i == numSize - 2 && beginLength % 4 != 0) {
                                    val length = account.length % 4
                                    var stars = ""
                                    for (i1 in 0 until length) {
                                        stars += "*"
                                    }
                                    tv.text = stars
                                } else if (numSize - 1 == i) {
                                    tv.text = lastStr
                                } else {
                                    tv.text = "****"
                                }
                                var layoutParams: LinearLayout.LayoutParams
                                // Only the first label has no left margin; each later group gets
                                // 14 to space them apart.
                                layoutParams = if (i == 0) {
                                    LayoutHelper.createLinear(
                                            LayoutHelper.WRAP_CONTENT,
                                            LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL)
                                } else {
                                    LayoutHelper.createLinear(
                                            LayoutHelper.WRAP_CONTENT,
                                            LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 14, 0, 0, 0)

                                }
                                tv.layoutParams = layoutParams
                                tv.gravity = Gravity.CENTER
                                bankNumberContainer.addView(tv)
                            }
                            break@loop
                        }
                    }
                }
            }

            NotificationCenter.bindInfoLoaded -> {
                // A failed cast leaves datas null. When several methods have type 2, the last one
                // in the list sets bankCode, and with none the old bankCode is kept. Bank info is
                // then fetched for that code.
                datas = args[0] as? MutableList<PaymentMethod>
                datas?.forEach {
                    if (it.type == 2) bankCode = it.code
                }
                reloadBankList()
            }
        }
    }
}

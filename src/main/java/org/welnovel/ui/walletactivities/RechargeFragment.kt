/*
 * Drives a wallet top-up screen: account info, taken from walletRequestManager at creation or from
 * a walletInfoDidLoad notification, supplies the recharge channels, and the first channel with
 * status 1 is preselected. The selected channel's mode picks the amount panel: mode 1 shows a
 * free-entry field checked against a minimum and maximum, while any other mode shows a grid of
 * fixed amounts. Amounts are shown as the stored values divided by 100 and converted back to
 * hundredths before submitRecharge sends them as JSON with the user id, a time value and the
 * channel id. The outcome arrives through the rechargeDidSucceed and rechargeDidFail
 * notifications, which open the returned URI or show an error dialog. Observers are added in
 * onFragmentCreate and removed in onFragmentDestroy.
 */
package org.welnovel.ui.walletactivities

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import java.math.BigDecimal
import java.util.ArrayList

import org.welnovel.messenger.AccountInfo
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.RechargeArgsData
import org.welnovel.messenger.RechargeRequest
import org.welnovel.messenger.RechargeResult
import org.welnovel.messenger.wallet.WalletInputHelper
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TlSchema
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.RechargeUnitCell
import org.welnovel.ui.Cells.RechargeTypeCell
import org.welnovel.ui.components.EditTextBoldCursor
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import org.welnovel.ui.moment.UrlConfig
import org.welnovel.ui.ptactivities.InnerBrowseActivity

/**
 * 充值页：管理充值方式、充值金额以及充值成功跳转流程。
 */
class RechargeFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    
    /**
     * Shows the fixed amounts. It is attached to fixedAmountListView only in showFixedAmounts and
     * detached in showCustomInput.
     */
    private lateinit var fixedListAdapter: RechargeAdapter
    private lateinit var customEdit: EditTextBoldCursor
    private lateinit var unit: TextView
    private lateinit var rechargePrompt: TextView
    
    private lateinit var rechargeHelpIcon: ImageView
    private lateinit var rechargeHelpText: TextView
    
    private lateinit var rechargeButton: Button
    private lateinit var rechargeHelpView: LinearLayout
    private lateinit var customRechargeView: LinearLayout
    
    /**
     * Shows rechargeTypes, and its item clicks select a channel.
     */
    private lateinit var typeListAdapter: RechargeAdapter
    private lateinit var dividerLine: View
    private var typeLayoutManager: GridLayoutManager? = null
    private var fixedLayoutManager: GridLayoutManager? = null
    private lateinit var rechargeTypeListView: RecyclerListView
    private lateinit var fixedAmountListView: RecyclerListView
    /**
     * Channels from the latest account info. The type adapter indexes into this list by position.
     */
    private var rechargeTypes: List<RechargeArgsData> = mutableListOf()
    private lateinit var rechargeContainer: FrameLayout
    /**
     * Limits are in hundredths and are compared against the typed value multiplied by 100. Both
     * stay zero until a mode 1 channel is applied.
     */
    private var customMaxValue = BigDecimal.ZERO
    private var customMinValue = BigDecimal.ZERO
    private lateinit var rechargeTitle: TextView
    
    private lateinit var loadingDialog: LottieLoadingDialog
    /**
     * Display forms of the limits, each being the stored limit divided by 100, so a limit of 50000
     * gives "500". They are used in the input hint and in the range prompt.
     */
    private var customMaxText = ""
    private var customMinText = ""
    
    private var walletInfo: AccountInfo? = null
    /**
     * Amount in hundredths as a plain integer string, read by submitRecharge. updateAmountPanel
     * resets it to empty.
     */
    private var selectedAmount = ""
    /**
     * Display strings for the fixed amounts of the selected mode 2 channel, already divided by
     * 100.
     */
    private var fixedAmounts: ArrayList<String> = arrayListOf()
    
    private var selectedType: RechargeArgsData? = null
    /**
     * channelId of the last applied channel. It drives the highlight in the type list and is sent
     * in the request.
     */
    private var selectedTypeId = 0
    
    /**
     * Stays empty until account info with a non-empty FAQ link is handled.
     */
    private var rechargeHelpUrl = ""
    
    /**
     * Failure code for which buildRechargeErrorMessage formats the channel's time window instead
     * of a generic message.
     */
    private val wrongTimeCode = 35

    override fun onFragmentCreate(): Boolean {
        // With cached account info, channels are processed here, so selectedType is already set
        // when the final updateAmountPanel call in bindViews picks a panel.
        walletInfo = walletRequestManager.accountInfo
        if(walletInfo != null)
        {
            handleWalletInfo(walletInfo!!)
            selectDefaultType(rechargeTypes)
        }

        // Observers are registered even without cached info, so a later walletInfoDidLoad can fill
        // the screen. unregisterNotifications removes these same three.
        registerNotifications()
        return true
    }

    /**
     * 注册使用到的通知
     */
    private fun registerNotifications() {
        notificationCenter.addObserver(this, NotificationCenter.walletInfoDidLoad)
        notificationCenter.addObserver(this, NotificationCenter.rechargeDidSucceed)
        notificationCenter.addObserver(this, NotificationCenter.rechargeDidFail)
    }

    /**
     * 注销页面使用到的通知
     */
    private fun unregisterNotifications()
    {
        notificationCenter.removeObserver(this, NotificationCenter.walletInfoDidLoad)
        notificationCenter.removeObserver(this, NotificationCenter.rechargeDidSucceed)
        notificationCenter.removeObserver(this, NotificationCenter.rechargeDidFail)
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        unregisterNotifications()
    }

    /**
     * 充值页固定竖屏显示。
     */
    override fun onResume() {
        super.onResume()
        AndroidUtilities.requestAdjustResize(parentActivity)
        parentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    @SuppressLint("InflateParams")
    override fun createView(context: Context): View {
        setupActionBar()

        // Inflated without attaching. fragmentView is returned for the caller to place.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.layout_recharge, parentLayout, false)

        bindViews(context, fragmentView)

        return fragmentView
    }

    /**
     * 配置导航栏标题、返回按钮与回调。
     */
    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString("RechargeCenter", R.string.RechargeCenter))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.applyDefaultStyle()
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // Only item id -1 closes the page, and other ids are ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    /**
     * 初始化页面控件、列表以及交互行为。
     */
    private fun bindViews(context: Context, view: View) {
        fragmentView.setBackgroundColor(Theme.getColor("fragmentBackground"))
        rechargeTypeListView = view.findViewById(R.id.rechargeTypeList)
        rechargeContainer = view.findViewById(R.id.rechargeContainer)
        fixedAmountListView = view.findViewById(R.id.rechargeFixedList)
        customRechargeView = view.findViewById(R.id.customRechargeView)
        rechargeTitle = view.findViewById(R.id.rechargeTitle)
        unit = view.findViewById(R.id.unit)
        customEdit = view.findViewById(R.id.customEdit)
        dividerLine = view.findViewById(R.id.dividerLine)
        rechargeButton = view.findViewById(R.id.rechargeButton)
        rechargePrompt = view.findViewById(R.id.rechargePrompt)
        rechargeHelpIcon = view.findViewById(R.id.rechargeHelpIcon)
        rechargeHelpText = view.findViewById(R.id.rechargeHelpText)
        rechargeHelpView = view.findViewById(R.id.rechargeHelpView)

        rechargeTypeListView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        rechargeContainer.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        rechargeTitle.setTextColor(Theme.getColor("key_rechargeTextColor"))
        unit.setTextColor(Theme.getColor("key_rechargeTextColor"))
        customEdit.setTextColor(Theme.getColor("key_rechargeTextColor"))
        customEdit.setHintTextColor(Theme.getColor("key_rechargeHintTextColor"))
        customEdit.setBackground(null)
        customEdit.setCursorColor(Theme.getColor("key_rechargeHelp"))
        dividerLine.setBackgroundColor(Theme.getColor("key_rechargeDivider"))

        rechargeButton.setTextColor(Theme.getColor("key_rechargeButtonText"))
        rechargeButton.setBackground( AndroidUtilities.createRoundRectDrawable(4f, Theme.getColor("key_rechargeButtonBg")))

        rechargePrompt.setBackgroundColor(Theme.getColor("key_chat_potato_rpm_prompt_color"))
        rechargePrompt.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"))

        rechargeHelpIcon.setImageResource(R.drawable.btn_coinpur_question_night)
        rechargeHelpIcon.setColorFilter(Theme.getColor("key_rechargeHelp"))
        rechargeHelpText.setTextColor(Theme.getColor("key_rechargeHelp"))

        loadingDialog = LottieLoadingDialog(context)

        rechargeTitle.text = LocaleController.getString("RechargeAmount", R.string.RechargeAmount)
        rechargeButton.text = LocaleController.getString("RechargeText", R.string.RechargeText)
        rechargeHelpText.text = LocaleController.getString("RechargeHelpText", R.string.RechargeHelpText)

        // The text watcher is attached here, before any panel is shown, so clearing the field in
        // showCustomInput already runs through it.
        setupCustomInput()
        setupClickListeners()

        // Channels are laid out four per row, fixed amounts three per row.
        typeLayoutManager = GridLayoutManager(context, 4)
        rechargeTypeListView.setLayoutManager(typeLayoutManager)
        typeListAdapter = RechargeAdapter(context, 0)
        rechargeTypeListView.setAdapter(typeListAdapter)
        rechargeTypeListView.setOnItemClickListener(RecyclerListView.OnItemClickListener { view, position ->
            val tappedType = typeListAdapter.getRechargeTypeAt(position)
            // Only status 1 is selectable. Other statuses show a toast and return before the
            // list and the amount panel are refreshed.
            tappedType?.run {
                if (status != 1) {
                    AndroidUtilities.showToast(
                            LocaleController.getString("RechargeInvalid", R.string.RechargeInvalid))
                    return@OnItemClickListener
                } else {
                    this@RechargeFragment.selectedType = this
                    applyRechargeType(this)
                }
            }

            // Redraws the channel cells so the highlight follows selectedTypeId.
            typeListAdapter.notifyDataSetChanged()
            // This also clears selectedAmount and the range prompt, so an amount chosen under the
            // previous channel is not carried over.
            updateAmountPanel()
        })
        fixedLayoutManager = GridLayoutManager(context, 3)
        fixedAmountListView.setLayoutManager(fixedLayoutManager)
        fixedListAdapter = RechargeAdapter(context, 1)
        // The fixed adapter is not attached here. showFixedAmounts attaches it when that panel is
        // shown.
        fixedAmountListView.addItemDecoration(SpacingDecoration())
        fixedAmountListView.setOnItemClickListener(RecyclerListView.OnItemClickListener { view, position ->
            selectedAmount = fixedAmounts[position].toMinorUnits()
            submitRecharge()
        })

        // Picks the initial panel from whatever selectedType holds at this point, which is null
        // when no account info was cached.
        updateAmountPanel()
    }

    /**
     * 切换充值方式时，统一刷新金额区域。
     */
    private fun updateAmountPanel() {
        AndroidUtilities.hideKeyboard(customEdit)
        selectedAmount = ""
        // Only mode 1 shows the custom input. Any other value, including null before a type
        // is chosen, shows the fixed list.
        when (selectedType?.mode) {
            1 -> showCustomInput()
            else -> showFixedAmounts()
        }

        hideRechargePrompt()
    }

    /**
     * 记录当前选中的充值方式及其支持的金额配置。
     */
    private fun applyRechargeType(rechargeType: RechargeArgsData) {
        // Cleared for every mode, so a mode 1 channel leaves the fixed grid empty. A mode 2
        // channel leaves the custom limits as they were, and any other mode changes only
        // selectedTypeId.
        fixedAmounts.clear()
        selectedTypeId = rechargeType.channelId
        when (rechargeType.mode) {
            1 -> {
                customMaxValue = BigDecimal(rechargeType.customMoneyMax)
                customMinValue = BigDecimal(rechargeType.customMoneyMin)
                customMaxText = customMaxValue.divide(BigDecimal.valueOf(100)).toString()
                customMinText = customMinValue.divide(BigDecimal.valueOf(100)).toString()
            }
            2 -> {
                rechargeType.fixedMoney.forEach { amount ->
                    val value = BigDecimal(amount).divide(BigDecimal.valueOf(100))
                    // For example, 1050 divided by 100 gives 10.5, which is stored as "10.5".
                    fixedAmounts.add(value.toEngineeringString())
                }
            }
        }
    }

    /**
     * 配置自定义金额输入的过滤规则与文本监听。
     */
    private fun setupCustomInput() {
        WalletInputHelper.setAmountFilter(customEdit)
        customEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every edit, including the setText("") in showCustomInput.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var userInputValue = BigDecimal.valueOf(0)
                if (customEdit.text.toString().isNotEmpty()) {
                    // The typed value is scaled to hundredths before the range check. For example,
                    // "12.5" becomes 1250.0 and passes only if min <= 1250.0 <= max, with both
                    // ends inclusive.
                    userInputValue = BigDecimal(customEdit.text.toString()).multiply(
                            BigDecimal.valueOf(100))

                    if (userInputValue <= customMaxValue && userInputValue >= customMinValue) {
                        hideRechargePrompt()
                        setRechargeButtonEnabled(true)
                    } else {
                        showRechargePrompt()
                        setRechargeButtonEnabled(false)
                    }

                    // Truncated to an integer string: 1250.0 gives "1250" and 12.345 gives "1234".
                    // It is stored even when out of range, but the button is then disabled.
                    selectedAmount = userInputValue.setScale(0, BigDecimal.ROUND_DOWN).toPlainString()
                }else{
                    hideRechargePrompt()
                    setRechargeButtonEnabled(false)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * 绑定充值按钮和帮助提示的点击行为。
     */
    private fun setupClickListeners() {
        rechargeButton.setOnClickListener { submitRecharge() }
        rechargeHelpView.setOnClickListener {
            // Until the FAQ link has been handled, tapping help shows a loading toast instead of
            // opening a page.
            if (rechargeHelpUrl == "") {
                AndroidUtilities.showShortToast(LocaleController.getString("Loading", R.string.Loading))
            } else openRechargeHelp()
        }
    }

    /**
     * 打开充值说明文档或帮助页面。
     */
    private fun openRechargeHelp() {
        val bundle = Bundle()
        bundle.putString("url", rechargeHelpUrl)
        bundle.putString("title",
                LocaleController.getString("RechargeHelpText", R.string.RechargeHelpText))
        presentFragment(InnerBrowseActivity(bundle))
    }

    /**
     * 检查网络后发起充值请求。
     */
    private fun submitRecharge() {
        // Without a network, only an alert is shown: no loading dialog and no request.
        if (AndroidUtilities.isNetworkAvailable(parentActivity)) {
            // The loading dialog stays up until a rechargeDidSucceed or rechargeDidFail
            // notification dismisses it.
            showDialog(loadingDialog)
            val prefixedDataHolder = TlSchema.PrefixedDataHolder()
            prefixedDataHolder.header = 2966542353
            // The request carries the amount in hundredths, the client user id,
            // connectionsManager.currentTime multiplied by 1000, and the channel id. It is
            // serialized with Gson and sent along with the header holder.
            val reqRecharge = RechargeRequest(selectedAmount,
                    userConfig.clientUserId, connectionsManager.currentTime.toLong() * 1000, selectedTypeId)
            walletRequestManager.sendPaymentRequest(prefixedDataHolder,
                    Gson().toJson(reqRecharge))
        } else {
            showAlert(LocaleController.getString("WalletNetError", R.string.WalletNetError)) { _, _ -> }
        }
    }

    /**
     * 处理钱包信息返回，读取充值方式与帮助链接。
     */
    private fun handleWalletInfo(accountInfo: AccountInfo) {
        rechargeTypes = accountInfo.channels
        // With no channels, the screen cannot offer anything. The notice text, or a generic
        // failure text when the notice is blank, is shown, and OK closes the page. The help link
        // is not read in that case.
        if (rechargeTypes.isNullOrEmpty()) {
            val errMsg = WalletUtils.getNoticeMessage(accountInfo.notice)
            if (errMsg.isBlank()) {
                showAlert(LocaleController.getString("LoadWalletFailed", R.string.LoadWalletFailed)) { _, _ ->
                    finishFragment()
                }
            } else {
                showAlert(errMsg) { _, _ ->
                    finishFragment()
                }
            }
            return
        }

        if (accountInfo.faqUrl.isNotEmpty()) {
            // Stored as returned by UrlConfig.appendLangTheme. An empty faqUrl leaves any earlier
            // link unchanged.
            rechargeHelpUrl = UrlConfig.getInstance().appendLangTheme(accountInfo.faqUrl)
        }
    }

    /**
     * 默认选择首个可用的充值方式。
     */
    private fun selectDefaultType(list: List<RechargeArgsData>) {
        // The first entry with status 1 wins. If there is none, selectedType keeps its
        // current value.
        for (x in list) {
            if (x.status == 1) {
                selectedType = x
                applyRechargeType(x)
                break
            }
        }
    }

    /**
     * 控制充值按钮的启用状态与透明度反馈。
     */
    private fun setRechargeButtonEnabled(enabled: Boolean) {
        // A disabled button is also dimmed to 30% opacity.
        rechargeButton.isEnabled = enabled
        if (enabled) {
            rechargeButton.alpha = 1f
        } else {
            rechargeButton.alpha = 0.3f
        }
    }

    /**
     * 显示自定义金额输入区域。
     */
    private fun showCustomInput() {
        // Detaching the adapter stops the hidden grid from binding items.
        fixedAmountListView.adapter = null
        customRechargeView.visibility = View.VISIBLE
        fixedAmountListView.visibility = View.GONE

        AndroidUtilities.showKeyboard(customEdit)
        customEdit.requestFocus()
        // Clearing the text fires the watcher's empty branch, which hides the prompt and disables
        // the button until a value is typed.
        customEdit.setText("")

        var str = LocaleController.getString("RechargeEditHint", R.string.RechargeEditHint)
        // The hint template is filled with customMinText and then customMaxText.
        str = String.format(str, customMinText, customMaxText)
        AndroidUtilities.setHintWithTextSize(customEdit, str, 16)
    }

    /**
     * 展示固定金额选项列表视图。
     */
    private fun showFixedAmounts() {
        // Assigning the adapter again makes RecyclerView rebind the grid from fixedAmounts, which
        // applyRechargeType rebuilt. No separate notify call is made on this adapter.
        fixedAmountListView.adapter = fixedListAdapter
        fixedAmountListView.visibility = View.VISIBLE
        customRechargeView.visibility = View.GONE

        customEdit.clearFocus()
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.walletInfoDidLoad -> {
                // A payload that is not AccountInfo sets walletInfo to null and changes nothing
                // else on screen.
                val newAccountInfo = args[0] as? AccountInfo
                walletInfo = newAccountInfo
                walletInfo?.let {
                    handleWalletInfo(it)
                    // Repeats the steps from onFragmentCreate, then redraws the type list and the
                    // amount panel for the new data.
                    selectDefaultType(rechargeTypes)
                    typeListAdapter.notifyDataSetChanged()
                    updateAmountPanel()
                }
            }
            NotificationCenter.rechargeDidSucceed -> {
                dismissCurrentDialog()
                val res = args[0] as RechargeResult
                val uri = res.data.uri
                try {
                    // data.uri is parsed with the intent URI scheme.
                    val intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
                    // The intent gets the browsable category and loses any explicit component and
                    // selector, so it is resolved only through its action, data and categories.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    parentActivity.startActivity(intent)
                    // The page closes only after the launch succeeds. A parse or launch error is
                    // printed, and the page stays open.
                    finishFragment()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            NotificationCenter.rechargeDidFail -> {
                dismissCurrentDialog()
                val res = args[0] as RechargeResult
                val errMsg = res.buildRechargeErrorMessage()
                // Tapping OK asks walletRequestManager to reload the recharge rules.
                showAlert(errMsg) { dialog, which ->
                    walletRequestManager.loadRechargeRule()
                }
            }
        }
    }

    /**
     * 统一展示钱包接口返回的错误弹窗。
     */
    private fun showAlert(errMsg: String, listener: DialogInterface.OnClickListener) {
        try {
            // The title is the app name. The dialog is not cancelable, so the OK button and its
            // listener are the only way to leave it.
            AlertDialog2.AlertDialogBuilder(parentActivity).run {
                setTitle(LocaleController.getString("AppName", R.string.AppName))
                setMessage(errMsg)
                setPositiveButton(LocaleController.getString("Ok", R.string.OK),
                        listener)
                create()
            }.run {
                setCancelable(false)
                show()
            }
        } catch (e: Exception) {
            // If building or showing the dialog fails, the message is written to FileLog instead.
            e.printStackTrace()
            FileLog.v(errMsg)
        }
    }

    /**
     * 根据自定义金额限制动态提示可输入范围。
     */
    private fun showRechargePrompt() {
        rechargePrompt.visibility = View.VISIBLE
        val text = LocaleController.getString("RechargePrompt", R.string.RechargePrompt)
        // Uses the same min and max substitution as the input hint.
        rechargePrompt.text = String.format(text, customMinText, customMaxText)
    }

    /**
     * 隐藏金额范围提示文案。
     */
    private fun hideRechargePrompt() {
        rechargePrompt.visibility = View.GONE
    }

    /**
     * 将金额单位统一转换为最小单位字符串，便于提交后端。
     */
    private fun String.toMinorUnits(): String {
        // BigDecimal(String) throws NumberFormatException for text it cannot parse. For example,
        // "12.345" becomes 1234.5 and then "1234", dropping anything below a hundredth.
        val value = BigDecimal(this)
        return value.multiply(BigDecimal.valueOf(100)).setScale(0,
                BigDecimal.ROUND_DOWN).toPlainString()
    }

    /**
     * 解析充值失败响应，将业务错误码转换为本地可读提示。
     */
    private fun RechargeResult.buildRechargeErrorMessage(): String {
        // For wrongTimeCode, the template is filled with data.timeBegin and data.timeEnd. Every
        // other code is passed to WalletUtils.getErrorMsg.
        return if (code == wrongTimeCode) {
            val template = LocaleController.getString("RechargeWrongTime", R.string.RechargeWrongTime)
            String.format(template, data.timeBegin, data.timeEnd)
        } else {
            WalletUtils.getErrorMsg(code)
        }
    }

    /**
     * 充值类型与金额面板的通用适配器。
     */
    private inner class RechargeAdapter(private val context: Context, private val viewType: Int) : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            return true
        }

        /**
         * viewType 0 builds a channel cell, and any other value builds an amount cell.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view: View? = null
            when (viewType) {
                0 -> view = RechargeTypeCell(context)
                else -> view = RechargeUnitCell(context)
            }

            return RecyclerListView.ListHolder(view)
        }

        /**
         * 为对应索引绑定充值方式或金额数据。
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewType = holder.itemViewType
            when (viewType) {
                0 -> {
                    val cell = holder.itemView as RechargeTypeCell
                    val rechargeType = rechargeTypes[position]
                    // Status 0 uses unLogoUrl. Every other status uses logoUrl, including statuses
                    // other than 1, which cannot be selected.
                    cell.setIconUrl(if (rechargeType.status == 0) rechargeType.unLogoUrl else rechargeType.logoUrl)
                    if (isSelectedType(rechargeType)) cell.setSelected() else cell.setUnselected()
                }
                else -> {
                    val cell = holder.itemView as RechargeUnitCell
                    // The guard leaves the cell without an amount when the list is empty.
                    if (fixedAmounts.isNotEmpty()) cell.setAmount(fixedAmounts[position])
                }
            }
        }

        /**
         * 由构造时传入的列表类型决定条目类型。
         */
        override fun getItemViewType(position: Int): Int {
            // Every item in one adapter has the same type, fixed by the constructor argument.
            return if (viewType == 0) 0 else 1
        }

        /**
         * 根据当前视图类型返回对应列表的条目数量。
         */
        override fun getItemCount(): Int {
            return if (viewType == 0) rechargeTypes.size else {
                // The count comes from the selected channel's fixedMoney, which applyRechargeType
                // copies into fixedAmounts one entry at a time for mode 2. This keeps the count
                // equal to what onBindViewHolder reads.
                val amounts = selectedType?.fixedMoney
                if (amounts.isNullOrEmpty()) 0 else amounts.size
            }
        }

        /**
         * 根据充值类型ID判断当前条目是否应高亮显示。
         */
        private fun isSelectedType(rechargeType: RechargeArgsData): Boolean {
            return rechargeType.channelId == selectedTypeId
        }

        fun getRechargeTypeAt(position: Int): RechargeArgsData? {
            // Returns null for the amount adapter. The click handler then skips selection but
            // still refreshes both panels.
            return if (viewType == 0) rechargeTypes[position] else null
        }
    }

    /**
     * 固定金额列表的条目间距。
     */
    class SpacingDecoration : RecyclerView.ItemDecoration() {
        /**
         * Each fixed amount cell gets 10dp on both sides and 16dp below, with nothing above.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.run {
                left = AndroidUtilities.dp(10f)
                right = AndroidUtilities.dp(10f)
                bottom = AndroidUtilities.dp(16f)
                top = 0
            }
        }
    }
}

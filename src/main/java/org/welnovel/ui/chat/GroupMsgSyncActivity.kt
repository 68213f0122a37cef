/*
 * Shows a screen where the user picks how far back messages are synced: not at all, a preset
 * number of days, everything, or from a custom start date chosen in a date picker. Bundle
 * arguments seed the tip text, the selected type and any custom timestamp, and initSyncItems turns
 * them into the option list, the label and the picker's start date. List taps and the date picker
 * both write selectedType and selectedTimestamp, and SyncItemAdapter redraws from those fields.
 * Tapping Done hands the pair to the NotificationCallback given through setCallback, so it must be
 * set before then for anything to be reported.
 */
package org.welnovel.ui.chat

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.ActionBarMenuItem
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.ChooseItemCell
import org.welnovel.ui.Cells.TextSettingsCell
import org.welnovel.ui.ViewUtils
import org.welnovel.ui.components.DatePicker.DatePickerDialog2
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.NotificationCallback
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.ui.wallet.model.CurrencyPickerData

class GroupMsgSyncActivity(args: Bundle?) : BaseFragment() {


    companion object {

        const val TAG = "GroupMsgSyncActivity"
        /**
         * Type codes. The preset codes equal their day count (1, 3, 7, 30), while -1, 0 and -2
         * mean not syncing, everything and a custom start date. They are stored as strings in each
         * option's value and parsed back with toInt().
         */
        const val TYPE_NOT_SYNC = -1
        const val TYPE_ALL = 0
        const val TYPE_ONE_DAY = 1
        const val TYPE_THREE_DAYS = 3
        const val TYPE_SEVEN_DAYS = 7
        const val TYPE_THIRTY_DAYS = 30
        const val TYPE_CUSTOMIZE = -2
        /**
         * Bundle keys read in init: the tip variant, the selected type and the custom start
         * timestamp in milliseconds.
         */
        const val PREF_TIP_SHOW_FOR = "tip_show_for"
        const val PREF_SELECTED_TYPE = "selected_type"
        const val PREF_SELECTED_TIMESTAMP = "selected_timestamp"
        /**
         * Tip variants that choose which tip string createView shows. MAX_TIP_TYPE is itself the
         * third variant, and any other value leaves the tip empty.
         */
        const val TIP_BASIC = 0
        const val TIP_ADVANCED = 1
        const val MAX_TIP_TYPE = 2
    }

    private var recyclerView: RecyclerListView? = null
    private var doneMenuItem: ActionBarMenuItem? = null

    private var callback: NotificationCallback? = null

    /**
     * Label of the custom row in the form "day - present", and empty when no custom date is set.
     * formatSyncLabel and the date picker write it, and clearCustomRange empties it.
     */
    private var customLabel = ""

    /**
     * Date the picker opens on, with the month zero-based as Calendar.MONTH returns it. It
     * defaults to today, or to the day of a stored custom timestamp.
     */
    private var selectedYear: Int = 0
    private var selectedMonth: Int = 0
    private var selectedDay: Int = 0


    private var context: Context? = null
    private var showDoneButton = true
    private var hasPendingChange = false
    private var hasPendingRefresh = false

    private var tipView: TextView? = null
    private var adapter: SyncItemAdapter? = null
    private var selectedLabel: String = LocaleController.getString("All", R.string.All)
    /**
     * Options are shown in this order. The last entry must stay the custom one, because the
     * adapter gives the last position its own row type.
     */
    val syncItems = ArrayList<CurrencyPickerData>()
    private val doneItemId = 1
    private var tipType = 0

    private var selectedType = 0
    /**
     * Custom start in epoch milliseconds. A value of 0 means no custom date, and a nonzero value
     * makes init treat the type as custom.
     */
    private var selectedTimestamp: Long = 0


    constructor(): this(null) {

    }

    /**
     * Missing args fall back to the basic tip, the all-messages type and no custom date.
     * initSyncItems must run after these reads because it uses selectedType and selectedTimestamp.
     */
    init {
        tipType = args?.getInt(PREF_TIP_SHOW_FOR, 0) ?: 0
        selectedType = args?.getInt(PREF_SELECTED_TYPE, TYPE_ALL) ?: TYPE_ALL
        selectedTimestamp = args?.getLong(PREF_SELECTED_TIMESTAMP, 0) ?: 0
        initSyncItems()
    }

    private fun initSyncItems() {
        val calendar = Calendar.getInstance()
        val currentTime = System.currentTimeMillis()
        calendar.time = Date(currentTime)
        selectedYear = calendar.get(Calendar.YEAR)
        selectedMonth = calendar.get(Calendar.MONTH)
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH)

        syncItems.add(CurrencyPickerData(LocaleController.getString("NotSync", R.string.NotSync), "", "$TYPE_NOT_SYNC"))
        syncItems.add(CurrencyPickerData(LocaleController.getString("SyncOneDay", R.string.SyncOneDay), "", "$TYPE_ONE_DAY"))
        syncItems.add(CurrencyPickerData(LocaleController.getString("SyncThreeDays", R.string.SyncThreeDays), "", "$TYPE_THREE_DAYS"))
        syncItems.add(CurrencyPickerData(LocaleController.getString("SyncSevenDays", R.string.SyncSevenDays), "", "$TYPE_SEVEN_DAYS"))
        syncItems.add(CurrencyPickerData(LocaleController.getString("SyncThirtyDays", R.string.SyncThirtyDays), "", "$TYPE_THIRTY_DAYS"))
        syncItems.add(CurrencyPickerData(LocaleController.getString("All", R.string.All), "", "$TYPE_ALL"))
        syncItems.add(CurrencyPickerData(LocaleController.getString("Customize", R.string.Customize), "", "$TYPE_CUSTOMIZE"))

        // This runs before selectedType is forced to custom below. With a nonzero timestamp,
        // formatSyncLabel returns the custom label and also fills customLabel for the custom row.
        selectedLabel = formatSyncLabel(selectedType, selectedTimestamp)

        // A stored custom date wins over the stored type, and the picker then reopens on that day
        // instead of today.
        if (selectedTimestamp != 0L) {
            selectedType = TYPE_CUSTOMIZE
            calendar.time = Date(selectedTimestamp)
            selectedYear = calendar.get(Calendar.YEAR)
            selectedMonth = calendar.get(Calendar.MONTH)
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH)
        }
    }

    /**
     * Runs after a list tap. Picking a preset discards any custom date, so Done reports that
     * preset with timestamp 0.
     */
    private fun clearCustomRange() {
        customLabel = ""
        selectedTimestamp = 0
        adapter?.notifyDataSetChanged()
    }

    private fun showDatePicker() {
        try {
            val builder = DatePickerDialog2.Builder(getParentActivity())
            builder.setListener(object : DatePickerDialog2.OnDateSetListener {
                override fun onDateSet(result: Long) {
                    // The chosen start overrides any preset, and the custom row's label is rebuilt
                    // from the formatted day.
                    selectedTimestamp = result
                    selectedType = TYPE_CUSTOMIZE
                    customLabel = "${LocaleController.getInstance().dayFormatter.format(Date(result))} - ${LocaleController.getString("present", R.string.present)}"
                    adapter?.notifyDataSetChanged()
                }

                override fun onDateSetArray(date: IntArray) {

                }

                override fun onCancel() {

                }
            }).setYear(selectedYear).setMonth(selectedMonth).setDay(selectedDay)
            // The earliest date allowed is one calendar month before now. For example, on 15 March
            // the picker starts from 15 February.
            val calendar = Calendar.getInstance()
            calendar.time = Date(System.currentTimeMillis())
            calendar.add(Calendar.MONTH, -1)
            builder.setMinDate(calendar.time.time)
            builder.create().show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Returns the label for a type. A nonzero timestamp yields the custom "day - present" label
     * and stores it in customLabel. Otherwise it returns the name of the option whose value parses
     * to the type. For example, (3, 0) gives the three-days name, while (5, 0) matches nothing and
     * gives an empty string, as does an empty option list.
     */
    fun formatSyncLabel(value: Int, customizeTimestamp: Long): String {
        for (item in syncItems) {
            if (customizeTimestamp != 0L) {
                customLabel = "${LocaleController.getInstance().dayFormatter.format(Date(customizeTimestamp))} - ${LocaleController.getString("present", R.string.present)}"
                return customLabel
            } else if (item.value.toInt() == value) {
                return item.coin_name
            }
        }
        return ""
    }

    fun setCallback(callback: NotificationCallback) {
        this.callback = callback
    }

    override fun createView(context: Context?): View {
        this.context = context
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setTitle(LocaleController.getString("MsgSync", R.string.MsgSync))
        actionBar.applyDefaultStyle()
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // An id of -1 is handled as the back button, so the screen closes without
                // reporting anything.
                if (id == -1) {
                    finishFragment()
                } else if (id == doneItemId) {
                    // Reports the current pair. selectedTimestamp is nonzero only when a custom
                    // date was picked.
                    callback?.onResult(selectedType, selectedTimestamp)
                    finishFragment()
                }
            }
        })

        doneMenuItem = actionBar.createMenu().addItem(doneItemId, LocaleController.getString("Done", R.string.Done), Theme.getColor(Theme.key_actionBarMenuText))
        doneMenuItem?.setItemWidth(AndroidUtilities.dpInt(32f))

        // The context is dereferenced with !!, so createView needs a non-null context.
        fragmentView = FrameLayout(context!!)
        val frameLayout = fragmentView as FrameLayout
        frameLayout.setBackgroundColor(Theme.getColor("global_window_background"))
        adapter = SyncItemAdapter(context)
        recyclerView = RecyclerListView(context, null, null)
        ViewUtils.setLinearLayoutManager(context, 1, false, recyclerView)
        recyclerView?.setVerticalScrollBarEnabled(false)
        recyclerView?.setAdapter(adapter)
        // A tap stores the row's type first, then clearCustomRange drops the custom date and
        // redraws, which moves the check mark.
        recyclerView?.setOnItemClickListener { view, position ->
            if (getParentActivity() == null || parentLayout == null) {
                return@setOnItemClickListener
            }
            selectedType = syncItems[position].value.toInt()
            clearCustomRange()
        }
        // The list wraps its content (-2) and sits 15dp from the top, so its measured height can
        // later place the tip.
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.LEFT, 0f, 15f, 0f, 0f))

        tipView = TextView(context)
        // The tip stays hidden until the first layout pass, when the list height is known.
        tipView!!.visibility = View.GONE
        tipView?.text = if (tipType == TIP_BASIC) {
            LocaleController.getString("SyncTips1", R.string.SyncTips1)
        } else if (tipType == TIP_ADVANCED) {
            LocaleController.getString("SyncTips2", R.string.SyncTips2)
        } else if (tipType == MAX_TIP_TYPE) {
            LocaleController.getString("SyncTips3", R.string.SyncTips3)
        } else ""

        tipView?.setTextColor(Theme.getColor(Theme.key_tipText))
        tipView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        tipView?.gravity = Gravity.LEFT
        frameLayout.addView(tipView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.LEFT, 20f, 0f, 10f, 0f))

        val vto = recyclerView?.viewTreeObserver
        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Once the list is measured, show the tip just below it
                recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                tipView?.visibility = View.VISIBLE
                val lp = tipView?.layoutParams as FrameLayout.LayoutParams
                // The tip's top margin is 20dp plus the list height. With the list's 15dp offset,
                // a 300px list puts the tip 5dp below the list's bottom. Because the listener
                // already removed itself, later changes to the list do not move the tip.
                lp.topMargin = AndroidUtilities.dp(20f) + (recyclerView?.height ?: 0)
                fragmentView.requestLayout()
            }
        })
        return fragmentView
    }

    /**
     * Draws syncItems as two row kinds: preset rows that show a check mark for the matching
     * selectedType, and the final custom row that shows customLabel and opens the date picker.
     */
    inner class SyncItemAdapter(private val context: Context) : RecyclerListView.SelectionAdapter() {

        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            return true
        }

        override fun getItemCount(): Int {
            return syncItems.size
        }

        override fun getItemViewType(position: Int): Int {
            // Only the last option gets type 1, the custom row. Every other position is a preset
            // row.
            if (position == syncItems.size - 1) {
                return 1
            }
            return 0
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view: View? = null
            when (viewType) {
                0 -> {
                    view = ChooseItemCell(context, false)
                    view!!.setBackgroundColor(Theme.getColor("global_item_background"))
                }
                1 -> {
                    var cell = TextSettingsCell(context)
                    cell.setLeftPadding(AndroidUtilities.dpInt(30f))
                    cell.setRightPadding(AndroidUtilities.dpInt(30f))
                    cell.setValueEnabled(true)
                    cell.setHeight(AndroidUtilities.dp(49f))

                    if (selectedType == TYPE_CUSTOMIZE) {
                        cell.setTextAndValue(LocaleController.getString("Customize", R.string.Customize), customLabel, true)
                    }
                    view = cell
                    view.setBackgroundColor(Theme.getColor("global_item_background"))
                }
            }
            return RecyclerListView.ListHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val type = holder.itemViewType
            when (type) {
                0 -> {
                    var cell = holder?.itemView as ChooseItemCell
                    var item =  syncItems[position]
                    cell.setText(item.coin_name)
                    // A row is checked when its parsed value equals selectedType. While the type
                    // is custom, no preset row is checked.
                    cell.setSelected(item.value.toInt() == selectedType)
                }
                1 -> {
                    var cell = holder?.itemView as TextSettingsCell
                    // Rebinding refreshes the label after notifyDataSetChanged, and a tap on this
                    // cell opens the date picker.
                    cell.setTextAndValue(LocaleController.getString("Customize", R.string.Customize), customLabel, true)
                    cell.setOnClickListener {
                        showDatePicker()
                    }
                }
            }
        }

    }
}

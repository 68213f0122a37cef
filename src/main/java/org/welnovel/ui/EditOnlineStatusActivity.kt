/*
 * Lets the user create or edit an emoji online status: an emoji or sticker, a title of at most 30
 * characters, and an end time chosen from preset durations or a custom date and time on four
 * linked wheels in a bottom sheet. initViews fills the form from `status`, and every change to the
 * title, emoji or duration goes through updateSaveEnabled, which compares the form with the
 * original status. Saving checks the network, then a custom end time goes straight to applyStatus,
 * while a preset first goes through sendStatusRequest to store the status and may then be applied.
 * The wheels share the days, hours and minutes lists: a month change rebuilds days, a day change
 * rebuilds hours, an hour change rebuilds minutes, so each wheel's index refers to the list built
 * from the wheel above it.
 */
package org.welnovel.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Calendar
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.AndroidUtilities.dp
import org.welnovel.messenger.EmojiSheetDialog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessageObject
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.databinding.EmojiNameBaseBinding
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.ActionBarMenuItem
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.AlertDialog3
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.components.DatePicker.LoopView
import org.welnovel.ui.myviews.SelectionSet
import org.welnovel.ui.sticker.StickerManageFragment
import org.welnovel.tgnet.ApiTypes

/**
 * A null `status` means a new status is being created, and then `nextId` is sent as its id;
 * `sync2Moment` is only passed through to updateOnlineStatus when a status is applied.
 */
class EditOnlineStatusActivity(val status:ApiTypes.EmojiStatusItem?,val sync2Moment:Boolean,var nextId:Int = 0):BaseFragment(){
    /**
     * Preset durations are in seconds, with 0 for the never-clear option. The Customize entry must
     * stay last, because the grid's click handler treats the last position as the custom option.
     */
    private val durations = arrayListOf<Duration>(
        OfficalDuration(LocaleController.getString("ThirtyMinutes", R.string.ThirtyMinutes),30*60),
        OfficalDuration(LocaleController.getString("OneHour", R.string.OneHour),60*60),
        OfficalDuration(LocaleController.getString("FourHours", R.string.FourHours),4*60*60),
        OfficalDuration(LocaleController.getString("EightHours", R.string.EightHours),8*60*60),
        OfficalDuration(LocaleController.getString("Today", R.string.Today),24*60*60),
        OfficalDuration(LocaleController.getString("TowDays", R.string.TowDays),2*24*60*60),
        OfficalDuration(LocaleController.getString("NeverClear1", R.string.NeverClear1),0),
        CustomizeDuration(LocaleController.getString("Customize", R.string.Customize))
    )
    /**
     * Stays null only when an existing status has a duration that matches no preset. In that case
     * refreshDurationText shows the status's own duration, and updateSaveEnabled counts the
     * duration as unchanged.
     */
    private var selectedDuration:Duration? = null
    /**
     * Built once when the fragment is constructed: 13 entries, starting with the current month.
     */
    private val months = buildMonthList()
    /**
     * Entries of the day wheel. The list is replaced whenever the month changes, and the wheel's
     * current index points into it.
     */
    private var days = arrayListOf<DateTimeData>()
    /**
     * Entries of the hour wheel, rebuilt from the selected day.
     */
    private var hours = arrayListOf<DateTimeData>()
    /**
     * Entries of the minute wheel, rebuilt from the selected hour. Each entry carries the full
     * date and time, so Done reads the final choice from here.
     */
    private var minutes = arrayListOf<DateTimeData>()
    /**
     * One Calendar reused to turn a chosen date and time into text for the labels; its fields are
     * overwritten on each use.
     */
    private val customizeDurationCalendar by lazy{ Calendar.getInstance() }
    private var emojiPicker:EmojiSheetDialog? = null
    private var saveMenuItem: ActionBarMenuItem? = null
    private var customizeLayout:View? = null
    private var durationAnimator: ObjectAnimator? = null
    /**
     * How far the sheet's container is shifted down while the custom panel slides in or out. It is
     * set to the month wheel's height plus 41dp.
     */
    private var customizeOffsetY = 0f
    private var customizeDateTimeView:TextView? = null
    private var binding:EmojiNameBaseBinding? = null
    private var durationDialog:AlertDialog3? = null
    /**
     * The selection at the moment the picker opened, so that Cancel can put it back.
     */
    private var durationBeforePicker:Duration? = null
    /**
     * Not a data class, so `selectedDuration == item` compares instances against the entries of
     * `durations`.
     */
    open class Duration(var name:String)
    class OfficalDuration(name: String,var duration:Long = 0):Duration(name)
    /**
     * Filled in only when Done is pressed. Month uses Calendar's 0-based numbering and hour runs
     * 0–23, exactly as copied from the wheel entries.
     */
    class CustomizeDuration(name: String, var year:Int = 0, var month:Int = 0, var day:Int = 0,var hour:Int = 0, var minute:Int = 0):Duration(name)
    /**
     * One wheel entry. `name` is the text shown on the wheel; fields that don't apply stay 0, so
     * month entries have day 0.
     */
    private data class DateTimeData(var year:Int,var month:Int,var day:Int,var hour:Int,var minute:Int,var name:String = "")
    /**
     * Checkable cell of the duration grid. Its border and text color follow the checked state.
     */
    class DurationCell(context: Context):CompoundButton(context){
        private val stateBackground by lazy{
            val sld = StateListDrawable()
            val drawable = GradientDrawable().apply {
                cornerRadius = dp(4f).toFloat()
                setStroke(dp(0.5f), -5066062)
            }
            val selectDrawable = GradientDrawable().apply {
                cornerRadius = dp(4f).toFloat()
                setStroke(dp(0.5f), Theme.getColor("key_global_light_color"))
            }
            // The unchecked state is listed before the checked one, so each state gets its own
            // stroke.
            sld.addState(intArrayOf(-android.R.attr.state_checked), drawable)
            sld.addState(intArrayOf(android.R.attr.state_checked), selectDrawable)
            sld
        }

        init{
            setBackground(stateBackground)
            setEllipsize(TextUtils.TruncateAt.END)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            setGravity(Gravity.CENTER)
            // Text colors follow the same checked and unchecked states as the background, with a
            // fixed color when unchecked and the theme's light color when checked.
            setTextColor(ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_checked),intArrayOf(android.R.attr.state_checked)),
                intArrayOf(
                    -8882056,
                    Theme.getColor("key_global_light_color")
                )))
            setMaxLines(1)
            setPadding(0, dp(6.5f), 0, dp(6.5f))
            val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A 7.5dp margin on every side spaces the cells apart in the four-column grid.
            lp.setMargins(dp(7.5f),dp(7.5f),dp(7.5f),dp(7.5f))
            super.setLayoutParams(lp)
        }
    }
    /**
     * Builds the form from `status`. Negative-id statuses are shown read-only: there is no emoji
     * picker, the title field is disabled and there is no delete action.
     */
    private fun initViews(context: Context){
        val layoutInflater = LayoutInflater.from(context)
        // Looks for a preset whose seconds equal the status's duration. For a new status nothing
        // is looked up.
        val mSelectedDuration = durations.find { time -> (time is OfficalDuration) && status != null && time.duration == status?.duration }
        fragmentView = layoutInflater.inflate(R.layout.activity_edit_online_status_layout,null)
        binding = DataBindingUtil.bind(fragmentView)
        binding?.apply {
            etName?.setTextColor(Theme.getColor("key_global_general_text_color"))
            etName?.setHintTextColor(-5066062)
            tvRemainCount?.setTextColor(-5066062)
            tvDurationLabel?.setTextColor(Theme.getColor("key_global_general_text_color"))
            tvDuration?.setTextColor(-5066062)
            tvDelete?.setTextColor(Theme.getColor("key_windowBackgroundRedText"))
            divider0?.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"))
            divider1?.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"))
            etName?.setHint(LocaleController.getString("PleaseEnterYourStatus",R.string.PleaseEnterYourStatus))
            tvDurationLabel?.text = LocaleController.getString("EndTime",R.string.EndTime)
            tvDelete?.text = LocaleController.getString("Delete",R.string.Delete)
            svEmoji?.apply {
                if (status?.isNegativeId() != true){
                    setOnClickListener { showEmojiPicker() }
                }
                if (status == null){
                    // A new status starts with a default emoji instead of an empty picker.
                    showEmoji("\ud83d\ude03")
                }else{
                    setStatus(status)
                }
            }
            etName?.apply {
                // LengthFilter caps the title at 30 characters. BlankInputFilter then rejects any
                // edit that would leave the field empty once the inserted text is trimmed, so
                // typing only spaces into an empty field inserts nothing.
                filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30),BlankInputFilter())
                addTextChangedListener(object :TextWatcher{
                    override fun afterTextChanged(s: Editable?) {
                        // Read-only statuses skip the counter and the save check.
                        if (status?.isNegativeId() == true) return
                        // Characters left out of 30. For example, 25 typed characters leave 5; at
                        // 0 the counter turns red.
                        val leftLen = 30 - (s?.length?:0)
                        if (leftLen == 0){
                            tvRemainCount?.setTextColor(Theme.getColor("key_windowBackgroundRedText"))
                        }else{
                            tvRemainCount?.setTextColor(-5066062)
                        }
                        tvRemainCount?.text = leftLen.toString()
                        updateSaveEnabled()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })
                // The watcher is attached before the text is set, so this call fills the counter
                // and the save state for an editable status.
                setText(messagesController.getStatusTitle(status))
                if (status?.isNegativeId() == true) isEnabled = false
            }
            tvDurationLabel?.setOnClickListener{
                // Hides the keyboard so it does not cover the bottom sheet.
                AndroidUtilities.hideKeyboard(binding?.etName)
                showDurationPicker()
            }
            // Delete is offered only for an existing status that is not read-only.
            if (status == null || status?.isNegativeId()==true){
                tvDelete?.visibility = View.GONE
            }else{
                tvDelete?.setOnClickListener{
                    deleteStatus()
                }
            }
        }
        // A new status defaults to the first preset, thirty minutes. An existing status with an
        // unmatched duration keeps null.
        selectedDuration = mSelectedDuration?:if (status == null) durations[0] else null
        // Also re-runs updateSaveEnabled, so the Save button reflects the starting duration.
        refreshDurationText()
    }
    private fun deleteStatus(){
        // Only an existing status can be deleted.
        val currentStatus = status?:return
        // A BoolTrue reply closes the screen. Any other reply only shows a failure toast and keeps
        // the form open.
        messagesController.deleteStatus(currentStatus.id,this){
            if (it[0] is TLRPC.BoolTrue){
                AndroidUtilities.showToast(LocaleController.getString("DeleteSuccessed",R.string.DeleteSuccessed))
                finishFragment()
            }else{
                AndroidUtilities.showToast(LocaleController.getString("DeleteFailed",R.string.DeleteFailed))
            }
        }
    }
    private fun saveStatus(){
        // Without a network only a warning is shown and nothing is sent.
        if (!AndroidUtilities.isNetworkAvailable(parentActivity)){
            AndroidUtilities.showWarningToast(LocaleController.getString("NetworkDisable",R.string.NetworkDisable))
            return
        }
        submitStatus()
    }
    /**
     * Builds the request from the form. When a sticker is chosen, only its id and access_hash are
     * sent, and the emoji text is replaced by the sticker's emoji.
     */
    private fun submitStatus(){
        val reqStatus = ApiTypes.EmojiStatusItem().apply {
            emoji = binding?.svEmoji?.getEmojiText()?.toString() ?: ""
            title = binding?.etName?.text?.trim().toString()
            var doc: TLRPC.DocumentTypeBase? = null
            binding?.svEmoji?.getSticker()?.let {
                doc = TLRPC.DocumentTypeBase().apply {
                    id = it.id
                    access_hash = it.access_hash
                }
                emoji = MessageObject.getStickerEmoji(it)
            }
            sticker_doc = doc
        }
        // A custom end time is not stored as a saved status; it is only applied. A preset is
        // stored first. If the status being edited is the one currently applied to the user, a
        // confirmation is asked and OK stores it and applies it again.
        if (selectedDuration is CustomizeDuration){
            applyStatus(reqStatus)
        }else{
            if (status != null && userConfig.emojiStatus?.id == status!!.id){
                val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                    .setMessage(LocaleController.getString("SaveAndApplyText",R.string.SaveAndApplyText))
                    .setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                    .setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
                        sendStatusRequest(reqStatus,true)
                    }
                showDialog(builder.create())
            }else{
                sendStatusRequest(reqStatus,false)
            }
        }
    }
    /**
     * Reached only from the preset branch of submitStatus, which is what the cast to
     * OfficalDuration relies on. An existing status keeps its id, and a new one takes `nextId`.
     */
    private fun sendStatusRequest(reqStatus: ApiTypes.EmojiStatusItem,applyStatus: Boolean){
        reqStatus.duration = (selectedDuration as OfficalDuration).duration
        reqStatus.id = status?.id?:nextId
        messagesController.editOnlineStatus(reqStatus.id,reqStatus){
            if (it[0] is TLRPC.Success) {
                // Other screens are told the saved statuses changed before this screen either
                // applies the status or closes.
                notificationCenter.postNotificationName(NotificationCenter.onlineStatusChanged)
                if (applyStatus){
                    applyStatus(reqStatus)
                }else{
                    if (status == null){
                        AndroidUtilities.showToast(LocaleController.getString("AddStatusSuccessed",R.string.AddStatusSuccessed))
                    }else{
                        AndroidUtilities.showToast(LocaleController.getString("EditStatusSuccessed",R.string.EditStatusSuccessed))
                    }
                    finishFragment()
                }
            }else if (it[0] is TLRPC.TL_error){
                // Only these error texts produce a message. Any other error text leaves the screen
                // open with no feedback.
                when((it[0] as TLRPC.TL_error).text){
                    "ContainSpaceTitle","EOF","EmptyTitle"->{
                        AndroidUtilities.showToast(LocaleController.getString("AddStatusFailed", R.string.AddStatusFailed))
                    }
                    "SensitiveCheckFailure"->{
                        notificationCenter.postNotificationName(NotificationCenter.showToastMessage, 2, LocaleController.getString("InputIncorrect", R.string.InputIncorrect))
                    }
                }
            }else{
                // Any other reply is reported as an add failure or an edit failure, depending on
                // whether a new status was being created.
                if (status == null){
                    AndroidUtilities.showToast(LocaleController.getString("AddStatusFailed",R.string.AddStatusFailed))
                }else{
                    AndroidUtilities.showToast(LocaleController.getString("EditStatusFailed",R.string.EditStatusFailed))
                }
            }
        }
    }
    /**
     * Slides the custom panel in or out by moving the whole sheet container. Calls are ignored
     * while an animation runs. Showing makes the panel visible, pushes the container down by
     * customizeOffsetY and slides it up to 0. Hiding slides it down by the same amount, then hides
     * the panel and resets the translation so the sheet does not jump. When the panel is already
     * in the requested state, no animation starts.
     */
    private fun animateDurationPanel(show:Boolean){
        if (durationAnimator?.isRunning == true) return
        if (show && customizeLayout?.visibility != View.VISIBLE){
            customizeLayout?.visibility = View.VISIBLE
            durationDialog?.containerView?.translationY = customizeOffsetY
            durationAnimator = ObjectAnimator.ofFloat(durationDialog?.containerView,"translationY",customizeOffsetY,0f)
        }else if (!show && customizeLayout?.visibility != View.GONE){
            durationAnimator = ObjectAnimator.ofFloat(durationDialog?.containerView,"translationY",customizeOffsetY).apply {
                addListener(object :AnimatorListenerAdapter(){
                    override fun onAnimationEnd(animation: Animator) {
                        customizeLayout?.visibility = View.GONE
                        durationDialog?.containerView?.translationY = 0f
                    }
                })
            }
        }else{
            durationAnimator = null
        }
        durationAnimator?.duration = 200
        durationAnimator?.start()
    }
    private fun showDurationPicker(){
        // The sheet is built once and reused, so the wheels and the grid keep their state between
        // openings. If the view can't be built, nothing is shown.
        if (durationDialog == null){
            durationDialog = AlertDialog3.BottomSheetBuilder(parentActivity)
                .setCustomView(createDurationPickerView()?:return)
                .create()
        }
        // Each opening hides the custom panel without animation unless the current selection is
        // the custom one.
        if (selectedDuration !is CustomizeDuration){
            customizeLayout?.visibility = View.GONE
        }
        durationBeforePicker = selectedDuration
        showDialog(durationDialog)
    }
    private fun showEmojiPicker(){
        // The picker is created once. emojiCallback receives either a String emoji or a sticker
        // Document. durationCallback receives a Long, which is passed to StickerManageFragment as
        // "did".
        if (emojiPicker == null){
            emojiPicker = EmojiSheetDialog(parentActivity)
            emojiPicker?.emojiCallback = {
                dismissCurrentDialog()
                binding?.svEmoji?.apply{
                    when(it){
                        is String-> showEmoji(it)
                        is TLRPC.Document-> showSticker(it)
                    }
                }
                updateSaveEnabled()
            }
            emojiPicker?.durationCallback = {
                dismissCurrentDialog()
                val stickerManageFragment = StickerManageFragment().apply {
                    val args = Bundle()
                    args.putLong("did", it)
                    setArguments(args)
                }
                presentFragment(stickerManageFragment)
            }
        }
        showDialog(emojiPicker)
    }
    /**
     * Updates the preview label while the minute wheel scrolls. The year is shown only when the
     * chosen year is later than the current one.
     */
    private fun updateCustomizeLabel(b:DateTimeData){
        customizeDurationCalendar.apply {
            set(Calendar.YEAR,b.year)
            set(Calendar.MONTH,b.month)
            set(Calendar.DAY_OF_MONTH,b.day)
            set(Calendar.HOUR_OF_DAY,b.hour)
            set(Calendar.MINUTE,b.minute)
        }
        if (Calendar.getInstance().get(Calendar.YEAR) < b.year){
            customizeDateTimeView?.text = LocaleController.getInstance().formatterYearMonthDayTime.format(customizeDurationCalendar.time)
        }else {
            customizeDateTimeView?.text = LocaleController.getInstance().formatterMonthDayTime.format(customizeDurationCalendar.time)
        }
    }
    /**
     * Rebuilds the day wheel for the chosen month while keeping the previously chosen day number,
     * clamped to the new list. For example, with today the 20th, a list of 20..31 and day 25
     * chosen, moving to a month listing 1..30 selects index 24. Moving back with day 5 chosen
     * clamps to index 0, the 20th. An index outside the old list counts as day 1.
     */
    private fun updateDayWheel(index:Int,nextLoop:LoopView){
        val day = if (nextLoop.currentItem >= 0 && nextLoop.currentItem < days.size) days[nextLoop.currentItem].day else 1
        val month = months[index]
        days = buildDayList(month)
        nextLoop.setItems(days.map { it.name })
        val dayNum = if (day < days.first().day) 0 else if (day > days.last().day) days.size -1 else day - days.first().day
        nextLoop.setCurrentPosition(dayNum)
    }
    private fun refreshDurationText(){
        // Shows the original duration when no preset matched, the preset's name for a preset, and
        // the formatted end date and time for a custom choice, with the year only when it is later
        // than the current one.
        binding?.tvDuration?.text = when{
            selectedDuration == null && status != null -> LocaleController.getInstance().formatDuration(status!!.duration.toInt())
            selectedDuration is OfficalDuration -> (selectedDuration as OfficalDuration).name
            selectedDuration is CustomizeDuration->{
                val duration = (selectedDuration as CustomizeDuration)
                customizeDurationCalendar.apply {
                    set(Calendar.YEAR,duration.year)
                    set(Calendar.MONTH,duration.month)
                    set(Calendar.DAY_OF_MONTH,duration.day)
                    set(Calendar.HOUR_OF_DAY,duration.hour)
                    set(Calendar.MINUTE,duration.minute)
                }
                if (Calendar.getInstance().get(Calendar.YEAR) < duration.year){
                    LocaleController.getInstance().formatterYearMonthDayTime.format(customizeDurationCalendar.time)
                }else {
                    LocaleController.getInstance().formatterMonthDayTime.format(customizeDurationCalendar.time)
                }
            }
            else -> ""
        }
        updateSaveEnabled()
    }
    /**
     * Same clamping for hours. For example, if today's list starts at 14, a previous hour of 9
     * selects index 0 and 20 selects index 6. An index outside the old list counts as hour 0.
     */
    private fun updateHourWheel(index:Int, nextLoop:LoopView){
        val hour = if (nextLoop.currentItem >= 0 && nextLoop.currentItem < hours.size) hours[nextLoop.currentItem].hour else 0
        val day = days[index]
        hours = buildHourList(day)
        nextLoop.setItems(hours.map { it.name })
        val hourNum = if (hour >= hours.first().hour) if (hour > hours.last().hour) hours.size - 1 else hour - hours.first().hour else 0
        nextLoop.setCurrentPosition(hourNum)
    }
    /**
     * Same clamping for minutes, with minute 0 used when the old index is out of range.
     */
    private fun updateMinuteWheel(index:Int, nextLoop:LoopView){
        val min = if (nextLoop.currentItem >= 0 && nextLoop.currentItem < minutes.size) minutes[nextLoop.currentItem].minute else 0
        val hour = hours[index]
        minutes = buildMinuteList(hour)
        nextLoop.setItems(minutes.map { it.name })
        val minuteNum = if (min >= minutes.first().minute) if (min > minutes.last().minute) minutes.size - 1 else min - minutes.first().minute else 0
        nextLoop.setCurrentPosition(minuteNum)
    }

    /**
     * A new status needs only a non-blank title. An existing one also needs a change to the emoji,
     * the title or the duration. Any custom end time counts as a change, and a null selection
     * counts as none.
     */
    private fun updateSaveEnabled(){
        val current = status
        val hasTitle = !binding?.etName?.text?.trim().isNullOrEmpty()
        val enabled = if (current == null){
            hasTitle
        }else{
            val emojiChanged = binding?.svEmoji?.getEmojiText()?.toString() != current.emoji
            val titleChanged = binding?.etName?.text?.trim().toString() != current.title
            val durationChanged = when(val currentDuration = selectedDuration){
                is CustomizeDuration -> true
                is OfficalDuration -> currentDuration.duration != current.duration
                else -> false
            }
            hasTitle && (emojiChanged || titleChanged || durationChanged)
        }
        setSaveEnabled(enabled)
    }

    private fun setSaveEnabled(enabled:Boolean){
        saveMenuItem?.isEnabled = enabled
        // Besides being disabled, the Save item is greyed out through its text color.
        saveMenuItem?.textView?.setTextColor(Theme.getColor(if (enabled) "key_global_light_color" else "key_dayb2b2b2_night979799"))
    }

    /**
     * Lists the selectable days of one month. The current month starts today and any other month
     * starts on the 1st, each running to the month's last day. For example, on the 28th of a
     * 30-day month it gives 28, 29 and 30. `clear()` resets the calendar before year and month are
     * set, so the month length comes from that month alone. Labels are the day number followed by
     * the weekday.
     */
    private fun buildDayList(dtd:DateTimeData):ArrayList<DateTimeData>{
        val list = ArrayList<DateTimeData>()
        val calendar = Calendar.getInstance()
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        val month = calendar.get(Calendar.MONTH)
        if (calendar.get(Calendar.YEAR) != dtd.year || dtd.month != month){
            calendar.clear()
            calendar.set(Calendar.YEAR,dtd.year)
            calendar.set(Calendar.MONTH,dtd.month)
            day = 1
        }
        for (i in 0 until calendar.getActualMaximum(Calendar.DAY_OF_MONTH)-day +1){
            calendar.set(Calendar.DATE,day)
            list.add(DateTimeData(dtd.year,dtd.month,day,0,0 , "$day  "+ LocaleController.getInstance().formatterWeekday.format(calendar.time)))
            day++
        }
        return list
    }
    /**
     * Today's hours start at the current hour and any other day's start at 0, both ending at 23.
     * For example, at 14:xx today gives 10 entries, 14 to 23.
     */
    private fun buildHourList(dtd: DateTimeData):ArrayList<DateTimeData>{
        val list = ArrayList<DateTimeData>()
        val calendar = Calendar.getInstance()
        var hour = calendar.get(Calendar.HOUR_OF_DAY)
        if (calendar.get(Calendar.YEAR) != dtd.year
            || calendar.get(Calendar.MONTH) != dtd.month
            || calendar.get(Calendar.DAY_OF_MONTH) != dtd.day){
            hour = 0
        }
        for (i in hour until 24){
            list.add(DateTimeData(dtd.year,dtd.month,dtd.day,hour,0, "$hour"))
            hour++
        }
        return list
    }
    /**
     * Today's current hour lists minutes from the current minute to 59, and any other hour lists 0
     * to 59. For example, at 14:37 hour 14 of today gives 37 to 59, which is 23 entries.
     */
    private fun buildMinuteList(dtd: DateTimeData):ArrayList<DateTimeData>{
        val list = ArrayList<DateTimeData>()
        val calendar = Calendar.getInstance()
        var min = calendar.get(Calendar.MINUTE)
        val nowYear = calendar.get(Calendar.YEAR)
        val nowMonth = calendar.get(Calendar.MONTH)
        val nowDay = calendar.get(Calendar.DAY_OF_MONTH)
        val nowHour = calendar.get(Calendar.HOUR_OF_DAY)
        // Same month, day and hour in another year: minutes stop before the current minute, but
        // minute 0 is always kept
        val max = if (nowYear != dtd.year && nowMonth == dtd.month && nowDay == dtd.day && nowHour == dtd.hour){
            maxOf(min, 1)
        }else{
            60
        }
        if (nowYear != dtd.year
            || nowMonth != dtd.month
            || nowDay != dtd.day || nowHour != dtd.hour){
            min = 0
        }
        for (i in min until max){
            list.add(DateTimeData(dtd.year,dtd.month,dtd.day,dtd.hour,min, "$min"))
            min++
        }
        return list
    }
    /**
     * Thirteen months starting with the current one. The day is set to the 1st first so that
     * setting MONTH on, say, the 31st does not roll into the following month. Once the year rolls
     * over, labels switch to the year-month format for the rest. For example, starting in November
     * gives November and December without a year, then January to November of the next year with
     * one.
     */
    private fun buildMonthList():ArrayList<DateTimeData>{
        val list = ArrayList<DateTimeData>()
        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var formatter = LocaleController.getInstance().formatterMonth
        calendar.set(Calendar.DAY_OF_MONTH,1)
        for (i in 0 until 13){
            if (month > 11){
                calendar.set(Calendar.YEAR,++year)
                formatter = LocaleController.getInstance().formatterYearMonth
                month = 0
            }
            calendar.set(Calendar.MONTH,month)
            list.add(DateTimeData(calendar.get(Calendar.YEAR),month,0,0,0,formatter.format(calendar.time)))
            month++
        }
        return list
    }

    /**
     * Builds the sheet: Cancel and Done buttons, a four-column grid of durations and the custom
     * panel with four wheels. The wheels are filled in order month, day, hour, minute, because
     * each update reads the list built by the one before it.
     */
    private fun createDurationPickerView():View?{
        val checkableManager = SelectionSet()
        val layoutInflater = LayoutInflater.from(parentActivity)
        layoutInflater.inflate(R.layout.online_status_duration_select_layout,null).apply outer@{
            customizeLayout = findViewById<View>(R.id.layoutCustomize)
            val lvMonth = findViewById<LoopView>(R.id.lvMonth)
            val lvDay = findViewById<LoopView>(R.id.lvDay)
            val lvHour = findViewById<LoopView>(R.id.lvHour)
            val lvMin = findViewById<LoopView>(R.id.lvMin)
            customizeDateTimeView = findViewById<TextView>(R.id.tvCustomizeDateTime)
            findViewById<TextView>(R.id.tvCancel).apply {
                setTextColor(Theme.getColor("key_global_general_text_color"))
                text = LocaleController.getString("Cancel",R.string.Cancel)
                background = Theme.getSelectorDrawable(false)
                setOnClickListener {
                    dismissCurrentDialog()
                    // Cancel restores the selection from when the sheet opened and rebinds the
                    // grid so the checked cell matches it.
                    selectedDuration = durationBeforePicker
                    this@outer.findViewById<RecyclerView>(R.id.rvDurations).adapter?.notifyDataSetChanged()
                }
            }
            findViewById<TextView>(R.id.tvDone).apply {
                setTextColor(Theme.getColor("key_global_light_color"))
                text = LocaleController.getString("OK",R.string.OK)
                background = Theme.getSelectorDrawable(false)
                setOnClickListener{
                    dismissCurrentDialog()
                    // The minute wheel's entry already holds the full chosen date and time, so it
                    // alone fills the custom duration.
                    if (selectedDuration is CustomizeDuration){
                        val selectDateTime = minutes[lvMin.currentItem]
                        with(selectedDuration as CustomizeDuration){
                            year = selectDateTime.year
                            month = selectDateTime.month
                            day = selectDateTime.day
                            hour = selectDateTime.hour
                            minute = selectDateTime.minute
                        }
                    }
                    refreshDurationText()
                }
            }
            findViewById<View>(R.id.divider0).setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"))
            findViewById<TextView>(R.id.tvCustomizeLabel).apply {
                setTextColor(Theme.getColor("key_global_general_text_color"))
                text = LocaleController.getString("Customize",R.string.Customize)
            }
            customizeDateTimeView?.setTextColor(Theme.getColor("key_global_general_text_color"))
            val rvDurations = findViewById<RecyclerView>(R.id.rvDurations)
            rvDurations.layoutManager = GridLayoutManager(parentActivity,4)
            rvDurations.adapter = object :RecyclerView.Adapter<RecyclerView.ViewHolder>(){
                override fun getItemCount(): Int {
                    return durations.size
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val item = durations[position]
                    val durationCell = holder.itemView as DurationCell
                    durationCell.text = item.name
                    // Rebinding checks only the cell whose entry is the current selection.
                    checkableManager.setSelected(durationCell,selectedDuration == item)
                    holder.itemView.setOnClickListener {
                        selectedDuration = item
                        // Tapping the last cell, Customize, slides the panel in, and tapping any
                        // other cell slides it out. Only the tapped cell is set checked here.
                        animateDurationPanel(position == itemCount - 1)
                        checkableManager.setSelected(holder.itemView as DurationCell,true)
                    }
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    val cell = DurationCell(parent.context)
                    return object : RecyclerView.ViewHolder(cell) {}
                }
            }
            rvDurations.setOverScrollMode(View.OVER_SCROLL_NEVER)
            lvMonth.setNotLoop()
            lvMonth.setItems(months.map { it.name })
            customizeOffsetY = lvMonth.totalHeight.toFloat() +  dp(41f)
            lvMonth.setListener {
                updateDayWheel(it,lvDay)
            }
            // Starting at the current month, the following calls build the day, hour and minute
            // lists before their listeners are attached.
            lvMonth.setCurrentPosition(0)
            lvDay.setNotLoop()
            updateDayWheel(lvMonth.currentItem,lvDay)
            lvDay.setListener {
                updateHourWheel(it,lvHour)
            }
            lvHour.setNotLoop()
            updateHourWheel(lvDay.currentItem,lvHour)
            lvHour.setListener {
                updateMinuteWheel(it,lvMin)
            }
            lvMin.setNotLoop()
            updateMinuteWheel(lvHour.currentItem,lvMin)
            lvMin.setListener {
                // Only a minute change refreshes the preview label.
                updateCustomizeLabel(minutes[lvMin.currentItem])
            }
            return this
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // Closes any open sheet or dialog when the configuration changes.
        dismissCurrentDialog()
    }

    /**
     * The action bar is set up first so the Save item exists before initViews sets the title text
     * and triggers updateSaveEnabled.
     */
    override fun createView(context: Context): View {
        setupActionBar()
        initViews(context)
        return fragmentView
    }
    private fun setupActionBar(){
        actionBar.setTitle(LocaleController.getString("EditOnlineStatus",R.string.EditOnlineStatus))
        actionBar.showBackButton()
        saveMenuItem = actionBar.createMenu().addItem(1,LocaleController.getString("Save",R.string.Save))
        // Save starts disabled until the form is checked.
        setSaveEnabled(false)
        actionBar.setActionBarMenuOnItemClick(object :ActionBar.ActionBarMenuListener(){
            override fun onItemClick(id: Int) {
                // -1 is the back button, and 1 is the Save item added above.
                when(id){
                    -1->{
                        finishFragment()
                    }
                    1->{
                        saveStatus()
                    }
                }
            }
        })
    }
    /**
     * Called directly for a custom end time, or after a preset has been stored. For example, an
     * end time 90 minutes ahead is sent as 5400 seconds. On failure the screen stays open.
     */
    private fun applyStatus(emojiStatusItem: ApiTypes.EmojiStatusItem){
        // On success the user's own full profile is reloaded so the new status appears.
        // A custom end time is sent as the seconds from now until it.
        (selectedDuration as? CustomizeDuration)?.let { custom ->
            val end = Calendar.getInstance().apply { set(custom.year, custom.month, custom.day, custom.hour, custom.minute, 0) }
            emojiStatusItem.duration = (end.timeInMillis - System.currentTimeMillis()) / 1000
        }
        messagesController.updateOnlineStatus(emojiStatusItem,this,sync2Moment){
            if (it[0] is TLRPC.BoolTrue){
                messagesController.loadFullUser(userConfig.clientUserId, 0, true, null)
                AndroidUtilities.showToast(LocaleController.getString("SetSuccessful",R.string.SetSuccessful))
                parentLayout.closeLastFragments(2)
            }else{
                AndroidUtilities.showToast(LocaleController.getString("ApplyStatusFailed",R.string.ApplyStatusFailed))
            }
        }
    }
}

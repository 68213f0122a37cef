/*
 * Shows a screen for choosing the chat message text size: a slider in a fixed bottom bar changes
 * MessagesController.fontSize live, and a reversed list of sample messages drawn over the chat
 * wallpaper redraws at each change. The size in effect when the view is built is kept in
 * messageSize; leaving by back press or the back arrow writes it back, reloads chat resources and
 * rebuilds every fragment view, so a trial size is dropped. The done item instead saves the
 * current live size through AppConfig and closes. MessagePreviewAdapter builds four sample
 * messages once and maps each to a ChatMessageCell or ChatActionCell by its contentType, and
 * MessageSizeLayout fits the list into the space under the action bar.
 */
package org.welnovel.ui.ptactivities

import android.content.Context
import android.graphics.Canvas
import android.text.style.CharacterStyle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessageObject
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.config.AppConfig
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.BaseCell
import org.welnovel.ui.Cells.ChatActionCell
import org.welnovel.ui.Cells.ChatMessageCell
import org.welnovel.ui.components.KeyboardAwareLayout
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.common.RecyclerListView
import org.welnovel.tgnet.ApiTypes

class MessageSizeActivity : BaseFragment() {
    companion object {
        
        /**
         * Menu item id of the done button; onItemClick matches it against the id the action bar
         * reports.
         */
        private val doneButtonId = 1
    }

    /**
     * Only assigned when the menu is built; nothing else in this class reads it.
     */
    private var doneItem: View? = null
    private var recyclerView: RecyclerListView? = null
    private var adapter: MessagePreviewAdapter? = null
    private var container: KeyboardAwareLayout? = null
    /**
     * Font size in effect before any slider movement, captured in createView before the slider
     * exists; every non-done exit restores MessagesController.fontSize to this value.
     */
    private var messageSize: Int = 0

    init {
        hasOwnBackground = false
    }

    /**
     * Back press undoes a trial size: fontSize returns to messageSize and chat resources reload.
     * Every fragment view is then rebuilt so screens already built use that size.
     */
    override fun onBackPressed(): Boolean {
        MessagesController.fontSize = messageSize
        // Chat resources must be reloaded after changing fontSize, or cells keep the paints of the
        // trial size.
        Theme.reloadChatResources()
        parentLayout.rebuildAllFragmentViews(false, false)
        return super.onBackPressed()
    }

    override fun onFragmentCreate(): Boolean {
        return true
    }


    override fun onPause() {
        super.onPause()
    }

    override fun createView(context: Context): View? {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(false)
        actionBar.setTitle("Change Message Size")
        doneItem = actionBar.createMenu().addItemWithWidth(doneButtonId, R.drawable.ic_done, AndroidUtilities.dp(56.0f))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> {
                        MessagesController.fontSize = messageSize
                        Theme.reloadChatResources()
                        parentLayout.rebuildAllFragmentViews(false, false)
                        finishFragment()
                    }
                    // Done keeps the live value: fontSize already holds the slider's size, so it
                    // is persisted as is and no restore happens.
                    doneButtonId -> {
                        AppConfig.saveFontSize(MessagesController.fontSize)
                        finishFragment()
                    }
                }
            }
        })

        // The custom layout holds the action bar and the preview list and measures the list below
        // the action bar.
        container = MessageSizeLayout(context)
        val frameLayout = container
        // The cached chat wallpaper is the backdrop, so the preview looks like a real chat.
        frameLayout!!.setBackgroundImage(Theme.getCachedWallpaper())
        frameLayout.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f))

        recyclerView = RecyclerListView(context,null,null)
        recyclerView!!.isVerticalScrollBarEnabled = true
        // With no item or layout animations, notifyDataSetChanged redraws the cells at the new
        // size at once instead of animating each change.
        recyclerView!!.itemAnimator = null
        recyclerView!!.layoutAnimation = null
        recyclerView!!.setPadding(0, AndroidUtilities.dp(4f), 0, AndroidUtilities.dp(4f))
        // clipToPadding false lets cells draw into the 4 dp top and bottom padding while
        // scrolling.
        recyclerView!!.clipToPadding = false
        // Reverse layout puts position 0 at the bottom, so the adapter's first message is the
        // newest one, shown lowest, and the date header, added last, is shown on top.
        recyclerView!!.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        recyclerView!!.verticalScrollbarPosition = if (LocaleController.isRTL) View.SCROLLBAR_POSITION_LEFT else View.SCROLLBAR_POSITION_RIGHT
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT or Gravity.TOP))

        adapter = MessagePreviewAdapter(context)
        recyclerView!!.adapter = adapter
        fragmentView = FrameLayout(context)
        val rootLayout = fragmentView as FrameLayout
        // The chat area ends 60 above the bottom so it never overlaps the 60-tall slider bar added
        // below.
        rootLayout.addView(frameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f, Gravity.LEFT or Gravity.TOP, 0f, 0f, 0f, 60f))

        val shadow = View(context)
        shadow.setBackgroundResource(R.drawable.header_shadow_reverse)
        // A 3-tall reversed shadow sits on the bottom edge of the chat area, lifted by the same 60
        // so it lies just above the slider bar.
        rootLayout.addView(shadow, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 3f, Gravity.LEFT or Gravity.BOTTOM, 0F, 0f, 0f, 60f))

        val frameLayout2 = FrameLayout(context)
        // -0x1 is the ARGB value 0xFFFFFFFF, an opaque white bar background.
        frameLayout2.setBackgroundColor(-0x1)
        rootLayout.addView(frameLayout2, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 60, Gravity.LEFT or Gravity.BOTTOM))
        // Captured here, before createSizeBar attaches its listener, so messageSize is the size
        // from before this screen.
        messageSize = MessagesController.fontSize
        frameLayout2.addView(createSizeBar(context), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f, Gravity.CENTER, 16f, 0f, 16f, 0f))
        return fragmentView
    }

    /**
     * The size control of the bottom bar: the sizes the chat settings offer (12 to 30); moving it
     * changes the live size, which the preview shows at once and done keeps.
     */
    private fun createSizeBar(context: Context): View {
        // The progress offset maps sizes 12..30 onto the slider's 0..max range: max is 18, and a
        // current size of 16 starts at progress 4; moving it to 10 gives size 22.
        val sizeBar = android.widget.SeekBar(context)
        sizeBar.contentDescription = LocaleController.getString("TextSize", R.string.TextSize)
        sizeBar.max = 30 - 12
        // Progress is set before the listener is attached, so this initial value does not trigger
        // a resource reload.
        sizeBar.progress = MessagesController.fontSize - 12
        sizeBar.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: android.widget.SeekBar, progress: Int, fromUser: Boolean) {
                // Runs for user drags and programmatic changes alike, since fromUser is not
                // checked; each step reloads chat resources and rebinds every preview cell.
                MessagesController.fontSize = 12 + progress
                Theme.reloadChatResources()
                adapter?.notifyDataSetChanged()
            }

            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar) {}

            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar) {}
        })
        return sizeBar
    }

    override fun onResume() {
        super.onResume()
        // Rebinding on resume lets the cells pick up the current font size and theme resources.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Supplies the fixed preview messages; rows are never selectable and cell listeners ignore all
     * input, so the list is display only.
     */
    inner class MessagePreviewAdapter(private val context: Context) : RecyclerListView.SelectionAdapter() {
        /**
         * Order in this list is bottom to top on screen because the layout manager is reversed.
         */
        private val messages = ArrayList<MessageObject>()

        init {
            // Base time in Unix seconds, one hour ago: the date header uses it as is, the first
            // message and the reply add 60 seconds, and the second outgoing message adds 960
            // seconds.
            val date = (System.currentTimeMillis() / 1000).toInt() - 60 * 60
            var message: TLRPC.Message2 = TLRPC.TL_message()
            message.message = "Deliver messages with illustration always challenging 🎶."
            message.date = date + 60
            message.dialog_id = 1
            message.flags = 259
            message.from_id = getUserConfig().getClientUserId()
            message.id = 1
            message.media = TLRPC.TL_messageMediaEmpty()
            message.out = true
            message.to_id = TLRPC.TL_peerUser()
            message.to_id.user_id = 0
            // Built here but added after the reply, so it appears above the reply that quotes it.
            val messageObject1 = MessageObject(currentAccount, message, null, true)

            message = TLRPC.TL_message()
            message.message = "This is my current project."
            message.date = date + 60 * 16
            message.dialog_id = 1
            message.flags = 259
            message.from_id = getUserConfig().getClientUserId()
            message.id = 1
            message.media = TLRPC.TL_messageMediaEmpty()
            message.out = true
            message.to_id = TLRPC.TL_peerUser()
            message.to_id.user_id = 0
            val messageObject2 = MessageObject(currentAccount, message, null, true)
            // Position 0, the bottom-most bubble.
            messages.add(messageObject2)

            message = TLRPC.TL_message()
            message.message = "We excuse our sloth under the pretext of difficulty"
            message.date = date + 60
            message.dialog_id = 1
            message.flags = 265
            // from_id 0 and out false make this an incoming message sent to the current user.
            message.from_id = 0
            message.id = 1
            message.reply_to_msg_id = 5
            message.media = TLRPC.TL_messageMediaEmpty()
            message.out = false
            message.to_id = TLRPC.TL_peerUser()
            message.to_id.user_id = getUserConfig().getClientUserId()
            
            // The reply preview gets its sender name and quoted message directly on the
            // MessageObject, pointing at messageObject1.
            val messageObjectReply = MessageObject(currentAccount, message, null, true)
            messageObjectReply.customReplyName = "Michelle"
            messageObjectReply.replyMessageObject = messageObject1
            messages.add(messageObjectReply)
            messages.add(messageObject1)

            // the last message's fields are reused for the date header
            val replyOwner = message
            message = TLRPC.TL_message()
            message.dialog_id = replyOwner.dialog_id
            message.flags = replyOwner.flags
            message.from_id = replyOwner.from_id
            message.reply_to_msg_id = replyOwner.reply_to_msg_id
            message.media = TLRPC.TL_messageMediaEmpty()
            message.out = replyOwner.out
            message.to_id = replyOwner.to_id
            message.message = LocaleController.formatDateChat(date.toLong())
            message.id = 0
            message.date = date
            val messageObject3 = MessageObject(currentAccount, message, null, false)
            // contentType 1 routes this item to view type 1, so it is drawn by a ChatActionCell as
            // a date header rather than a bubble.
            messageObject3.type = 10
            messageObject3.contentType = 1
            messageObject3.isDateObject = true
            messages.add(messageObject3)
        }

        /**
         * Returning false for every holder keeps all preview rows non-clickable.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            return false
        }

        override fun getItemCount(): Int {
            return messages.size
        }

        /**
         * The view type is the message's contentType; positions outside the list return 4, a type
         * that onCreateViewHolder never builds, so neighbour checks at the list ends never match a
         * real row.
         */
        override fun getItemViewType(i: Int): Int {
            return if (i >= 0 && i < messages.size) {
                val message = messages[i]
                message.contentType
            } else {
                4
            }
        }

        /**
         * Cells are reused between rows, so each bind sets all view state again rather than
         * relying on what a previous bind left.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val `object` = messages[i]
            val view = holder.itemView
            if (view is ChatMessageCell) {
                view.isChat = false

                val prevType = getItemViewType(i - 1)
                val nextType = getItemViewType(i + 1)
                // time gaps to neighbouring messages of the same sender are computed but not used
                if (`object`.messageOwner.reply_markup !is TLRPC.TL_replyInlineMarkup && prevType == holder.itemViewType) {
                    val prevMessage = messages[i - 1]
                    if (prevMessage.getFromId() == `object`.getFromId()) {
                        Math.abs(prevMessage.messageOwner.date - `object`.messageOwner.date)
                    }
                }
                if (nextType == holder.itemViewType) {
                    val nextMessage = messages[i + 1]
                    if (nextMessage.messageOwner.reply_markup !is TLRPC.TL_replyInlineMarkup && nextMessage.getFromId() == `object`.getFromId()) {
                        Math.abs(nextMessage.messageOwner.date - `object`.messageOwner.date)
                    }
                }
                // Setting the message object makes the cell lay out again with the chat resources
                // current at bind time, which is how a slider change reaches the bubbles.
                view.setMessageObject(`object`)
                view.setFullyDraw(true)
            } else if (view is ChatActionCell) {
                view.setMessageObject(`object`)
                // Alpha is reset to fully opaque on each bind of a service cell.
                view.setAlpha(1f)
            }
        }

        /**
         * Only view types 0 and 1 create a cell; every item's contentType must stay within these
         * two, since view is force-unwrapped below.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            var view: BaseCell? = null
            when (i) {
                0 -> {

                    val chatMessageCell = ChatMessageCell(context)
                    view = chatMessageCell
                    chatMessageCell.setDelegate(MessageCellListener())

                }
                1 -> {
                    val actionCell = ChatActionCell(currentAccount, context)
                    view = actionCell

                    actionCell.setDelegate(ServiceCellListener())
                }
            }
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so each cell spans the
            // list and sizes itself to its message.
            view!!.layoutParams = RecyclerView.LayoutParams(-1, -2)
            return RecyclerListView.ListHolder(view)
        }

        /**
         * Every callback of the message cell is a no-op, and canPerformActions returns false, so
         * taps and long presses on preview bubbles do nothing.
         */
        inner class MessageCellListener : ChatMessageCell.ChatMessageCellDelegate {
            override fun canPerformActions(): Boolean {
                return false
            }

            override fun didPressViaBot(cell: ChatMessageCell, username: String) {}

            override fun didPressCancelSendButton(cell: ChatMessageCell) {}

            override fun needOpenWebView(url: String, title: String, description: String, originalUrl: String, override: Int, fileSize: Int) {

            }

            override fun didPressBotButton(cell: ChatMessageCell, button: TLRPC.KeyboardButton) {

            }



            override fun didPressGameShare(cell: ChatMessageCell?, share: ApiTypes.GameShareMessage?) {

            }

            override fun onUserSelected(out: Boolean, user: TLRPC.User?) {

            }

            override fun didPressImage(cell: ChatMessageCell, x: Float, y: Float) {

            }

            override fun didPressOther(cell: ChatMessageCell, x: Float, y: Float) {

            }


            override fun didPressMessage(cell: ChatMessageCell?, message: TLRPC.Message2?) {

            }

            override fun didPressChannelAvatar(cell: ChatMessageCell, chat: TLRPC.Chat, postId: Int) {

            }


            override fun didLongPress(cell: ChatMessageCell, x: Float, y: Float) {
            }

            override fun didPressUrl(messageObject: MessageObject, url: CharacterStyle, html: Boolean) {

            }

            /**
             * No sender is treated as a chat admin in the preview.
             */
            override fun isChatAdminCell(uid: Int): Boolean {
                return false
            }

            /**
             * Returning false declines any media playback request from a cell.
             */
            override fun needPlayMessage(messageObject: MessageObject): Boolean {
                return false
            }

            override fun didPressInstantButton(cell: ChatMessageCell, button: Int) {

            }

            override fun didPressReplyMessage(cell: ChatMessageCell, index: Int) {}

            override fun didPressUserAvatar(cell: ChatMessageCell, user: TLRPC.User) {

            }

            override fun videoTimerReached() {

            }

            override fun didPressLink(pressedLink: Int) {}

            override fun didPressShare(cell: ChatMessageCell) {

            }


        }

        /**
         * All service-cell callbacks are empty, so the date header ignores taps and long presses.
         */
        inner class ServiceCellListener : ChatActionCell.ChatActionCellDelegate {

            override fun didPressedBotButton(messageObject: MessageObject, button: TLRPC.KeyboardButton) {

            }
            override fun needOpenUserProfile(urlIndex: Int) {

            }

            override fun didLongPressed(cell: ChatActionCell, x: Float, y: Float) {

            }

            override fun didPressedReplyMessage(cell: ChatActionCell, button: Int) {

            }

            override fun didClickedImage(cell: ChatActionCell) {

            }


        }
    }

    inner class MessageSizeLayout(context: Context?) : KeyboardAwareLayout(context) {

        /**
         * After the action bar is drawn, the header shadow is painted just below it; its offset is
         * the bar's height, or 0 when the bar is hidden.
         */
        override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
            val result = super.drawChild(canvas, child, drawingTime)
            if (child === actionBar && parentLayout != null) {
                parentLayout!!.drawHeaderShadow(canvas, if (actionBar.visibility == View.VISIBLE) actionBar.measuredHeight else 0)
            }
            return result
        }

        /**
         * Takes the full offered size, measures the action bar first, then gives the list exactly
         * the remaining height. For example, with 1200 px offered and an action bar measuring 150
         * px, the list gets a 150 px top margin and a height of 1050 px.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
            val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
            setMeasuredDimension(widthSize, heightSize)
            measureChildWithMargins(actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val actionBarHeight = actionBar.measuredHeight
            val keyboardSize: Int
            // When the action bar is hidden the list gets the whole height, but the top margin is
            // still the measured action bar height.
            keyboardSize = if (actionBar.visibility == View.VISIBLE) {
                heightSize - actionBarHeight
            } else {
                heightSize
            }
            (recyclerView!!.layoutParams as FrameLayout.LayoutParams).topMargin = actionBarHeight
            // Both specs are EXACTLY, so the list fills precisely the space below the action bar
            // whatever its content.
            recyclerView!!.measure(
                    View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(keyboardSize, View.MeasureSpec.EXACTLY)
            )

        }
    }
}

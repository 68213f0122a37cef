/*
 * Runs a knock-and-match chat screen. A door view is shown first, and tapping it connects to, or
 * restarts, a KnockManager session. From then on NotificationCenter events drive the screen: a
 * connecting/receiving indicator, a match that opens the door, the door fading out into the chat
 * list and input, and kick, exit or timeout events that lead to alerts or back to the door.
 * KnockKnockLayout, the root view, places the action bar, chat list, input panel and its popups
 * around the keyboard or the input's panel height. Observers are added in createView and removed
 * in onFragmentDestroy, which also ends the session, and the small inner function classes serve as
 * success and failure callbacks for KnockManager requests.
 */
package org.welnovel.ui.knockknock

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import knocksetting_proto.KnockSettingProto
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.wallet.WalletUtils
import org.welnovel.messenger.web.R
import org.welnovel.ui.components.ChatActivityEnterView
import org.welnovel.ui.components.KeyboardAwareLayout
import org.welnovel.ui.components.dialog.KnockTipDialog
import org.welnovel.ui.components.dialog.LottieLoadingDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Vibrator
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.github.florent37.viewanimator.ViewAnimator
import java.util.ArrayList
import java.util.UUID
import knockmessage_proto.Knockmessage
import knock.KnockSession
import org.welnovel.ui.components.AlertDialogHelper
import org.welnovel.messenger.ApplicationLoader
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.MediaController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.SendMessagesHelper
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.VideoEditedInfo
import org.welnovel.messenger.ViewUtils
import org.welnovel.messenger.databinding.ActivityMatchBinding
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Cells.CheckBoxCell
import org.welnovel.ui.PhotoPickerPanel
import org.welnovel.ui.ToastUtils2
import org.welnovel.ui.components.ChatAttachView.ChatCameraPopup
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.components.SizeNotifierFrameLayout
import org.welnovel.ui.knockknock.adapter.KnockChatAdapter
import org.welnovel.ui.moment.util.MomentNetUtils
import org.welnovel.ui.userguidance.UserGuidance

class KnockFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate, IUpdateFragment {

    /**
     * Callback that only dismisses its loading dialog; menu item 2 passes it as the failure
     * handler of requestWallet, so the spinner is closed even when the request fails.
     */
    inner class DismissLoadingAction(
            private val loading: LottieLoadingDialog
    ) : () -> Unit {
        override fun invoke() {
            loading.dismiss()
        }
    }

    /**
     * Success handler for the menu item 2 request: it dismisses the loading dialog, then shows
     * every key/value text of the response in one KnockTipDialog.
     */
    inner class ShowResultAction(
            private val loading: LottieLoadingDialog
    ) : (KnockSettingProto.ListResponse) -> Unit {
        override fun invoke(ret: KnockSettingProto.ListResponse)
        {
            loading.dismiss()
            // Each entry becomes "key.value" followed by a blank line, e.g. entries (1,"a") and
            // (2,"b") give "1.a\n\n2.b\n\n"; an empty list yields a dialog with empty text.
            val str = StringBuilder()
            for (v in ret.textsList) {
                str.append(v.key).append(".").append(v.value).append("\n\n")
            }
            KnockTipDialog(parentActivity, str.toString()).show()
        }
    }

    /**
     * Callback that returns the door view to its initial state through reset().
     */
    inner class ResetBindingAction : () -> Unit {
        override fun invoke() {
            mBinding.doorView.reset()
        }
    }

    /**
     * Callback that shows the localized network-error alert on the parent activity.
     */
    inner class ShowNetworkErrorAction : () -> Unit {
        override fun invoke() {
            WalletUtils.showAlert(parentActivity, "Acme", LocaleController.getString("networkError", R.string.WalletNetError))
        }
    }

    inner class ResetBindingOnSuccess : () -> Unit {
        override fun invoke() {
            mBinding.doorView.reset()
        }
    }

    inner class ShowNetworkErrorOnFailure : () -> Unit {
        override fun invoke() {
            WalletUtils.showAlert(parentActivity, "Acme", LocaleController.getString("networkError", R.string.WalletNetError))
        }
    }

    /**
     * Starts a wallet request whose success resets the door view and whose failure shows the
     * network-error alert.
     */
    inner class RequestWalletAction : () -> Unit {
        override fun invoke(){
            KnockManager.instance.requestWallet(ResetBindingOnSuccess(), ShowNetworkErrorOnFailure())
        }
    }

    /**
     * Root view of the fragment. It places children by FrameLayout gravity, but positions the
     * action bar, the chat list and the input panel's popup views itself. It reads the fragment's
     * enterView, actionBar, chatList and addFriendContainer directly, so those must exist before
     * the first measure or layout pass.
     */
    class KnockKnockLayout(context: Context, private val fragment: KnockFragment) : KeyboardAwareLayout(context) {

        /**
         * Input panel height cached during onMeasure; it is used there to size popup views in
         * multi-window mode.
         */
        var enterViewHeight: Int = 0

        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            // Stops every ancestor in the parent chain from intercepting touches, so gestures on
            // this screen stay with its own children instead of being taken by an enclosing
            // container.
            parent.requestDisallowInterceptTouchEvent(true)
            return super.dispatchTouchEvent(ev)
        }

        @SuppressLint("RtlHardcoded")
        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            val frame = this.fragment
            val count = this.childCount
            val keyboardSize = this.keyboardHeight
            var paddingBottom = 0
            // The keyboard counts as closed at 20dp or less. In that case, outside multi-window,
            // the input's panel height is reserved at the bottom; with the keyboard open the
            // keyboard supplies that space, so no inset is added.
            if (keyboardSize <= AndroidUtilities.dp(20f) && !AndroidUtilities.isInMultiwindow) {
                paddingBottom = frame.enterView.panelHeight()
            }
            this.setBottomInset(paddingBottom)
            var i = 0
            while (i < count) {
                val w = this.getChildAt(i)
                w.visibility
                val lp = w.layoutParams as FrameLayout.LayoutParams
                val width = w.measuredWidth
                var height = w.measuredHeight
                var gravity = lp.gravity
                // -1 means no gravity was set; 51 is Gravity.TOP or Gravity.LEFT, the FrameLayout
                // default.
                if (gravity == -1) {
                    gravity = 51
                }

                // 112 and 7 are Gravity's vertical and horizontal masks. For example, Gravity.LEFT
                // or Gravity.BOTTOM (83) splits into a vertical part of 80 (BOTTOM) and a
                // horizontal part of 3 (LEFT).
                val verticalGravity = gravity and 112
                val horizontalGravity = gravity and 7 and 7
                val childLeft: Int
                var childTop: Int
                // 1 is CENTER_HORIZONTAL, 3 is LEFT and 5 is RIGHT; any other value falls back to
                // the left margin. Centered example: parent width 1080, child 600, no margins
                // gives childLeft 240.
                when (horizontalGravity) {
                    1 -> {
                        childLeft = (r - l - width) / 2 + lp.leftMargin - lp.rightMargin
                    }
                    3 -> {
                        childLeft = lp.leftMargin
                    }
                    5 -> {
                        childLeft = r - width - lp.rightMargin
                    }
                    else -> childLeft = lp.leftMargin
                }
                // 16 is CENTER_VERTICAL, 48 is TOP and 80 is BOTTOM. Centering and bottom
                // placement both work in the height left after the reserved bottom inset: with b-t
                // 1920, inset 600, child 200 and no margin, BOTTOM gives childTop 1120.
                when (verticalGravity) {
                    16 -> childTop = (b - paddingBottom - t - height) / 2 + lp.topMargin - lp.bottomMargin
                    48 -> childTop = lp.topMargin + this.paddingTop
                    80 -> childTop = b - paddingBottom - t - height - lp.bottomMargin
                    else -> childTop = lp.topMargin
                }
                // Popup views of the input go just above the input in multi-window, overlapping it
                // by 1dp. Otherwise they go directly below the input, inside the space reserved by
                // paddingBottom.
                if (frame.enterView.isPopupView(w)) {
                    if (AndroidUtilities.isInMultiwindow) {
                        childTop = frame.enterView.top - w.measuredHeight + AndroidUtilities.dp(1f)
                    } else {
                        childTop = frame.enterView.bottom
                    }
                } else if (w == frame.actionBar) {
                    // Subtracts the top padding that TOP gravity added above, so the action bar
                    // starts at its top margin rather than below the padding.
                    childTop -= paddingTop
                } else if (w == frame.chatList) {
                    // The chat list fills the space between the action bar and the input panel
                    childTop += frame.actionBar.measuredHeight
                    // Example: a measured height of 1920 with input 150 and action bar 200 leaves
                    // 1570. With the popup showing and a panel of 600 it drops to 970. A visible
                    // add-friend bar of 180 plus dp(20)=60 then leaves 730.
                    height -= frame.enterView.measuredHeight + frame.actionBar.measuredHeight
                    if (frame.enterView.isPopupShowing) {
                        height -= frame.enterView.panelHeight()
                    }
                    // Keeps the add-friend bar, plus a 20dp gap, from overlapping the end of the
                    // list whenever that bar is shown.
                    if (frame.addFriendContainer.visibility == View.VISIBLE) {
                        height -= frame.addFriendContainer.measuredHeight + AndroidUtilities.dp(20f)
                    }
                }

                w.layout(childLeft, childTop, childLeft + width, childTop + height)
                ++i
            }
            this.notifyLayoutDone()
        }

        /**
         * Takes the full size offered by the parent, then measures the action bar and the input
         * before every other child. Popups of the input receive an exact height; all other
         * children are measured with margins against the full spec. The local height (full height
         * minus top padding, the visible action bar and the reserved panel) is only used to size
         * popups in multi-window.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val frame = this.fragment
            this.setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec))
            var height = View.MeasureSpec.getSize(heightMeasureSpec) - this.paddingTop
            this.measureChildWithMargins(frame.actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val actionBarHeight = frame.actionBar.measuredHeight
            // 0 is View.VISIBLE, so the action bar height is taken off only while the bar is
            // shown.
            if (frame.actionBar.visibility == 0) {
                height -= actionBarHeight
            }
            if (this.keyboardHeight <= AndroidUtilities.dp(20f) && !AndroidUtilities.isInMultiwindow) {
                height -= frame.enterView.panelHeight()
            }
            val count = this.childCount
            val enterView = frame.enterView

            this.measureChildWithMargins(enterView, widthMeasureSpec, 0, heightMeasureSpec, 0)
            this.enterViewHeight = frame.enterView.measuredHeight
            var i = 0
            while (i < count) {
                val view: View? = this.getChildAt(i)

                // 8 is View.GONE, so gone children are skipped; the input and the action bar are
                // skipped too because they were measured above.
                if (view != null && view.visibility != 8 && view !== enterView && view !== frame.actionBar) {
                    val measureSpec: Int
                    if (enterView.isPopupView(view)) {
                        if (AndroidUtilities.isInMultiwindow) {
                            if (AndroidUtilities.isKeyboardShowing()) {
                                // With the keyboard up in multi-window, the popup gets the space
                                // above the input capped at 320dp. For example, height 1000, input
                                // 150, action bar 200, bottomInset 0 and paddingTop 0 give 1050,
                                // which is then capped to dp(320).
                                measureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(AndroidUtilities.dp(320f), height - this.enterViewHeight + actionBarHeight - AndroidUtilities.bottomInset + this.paddingTop), View.MeasureSpec.EXACTLY)
                            } else {
                                measureSpec = View.MeasureSpec.makeMeasureSpec(height - this.enterViewHeight + actionBarHeight - AndroidUtilities.bottomInset + this.paddingTop, View.MeasureSpec.EXACTLY)
                            }
                        } else {
                            // Outside multi-window the popup keeps the exact height from its own
                            // layout params, so those params must carry a concrete pixel height.
                            measureSpec = View.MeasureSpec.makeMeasureSpec(view.layoutParams.height, View.MeasureSpec.EXACTLY)
                        }

                        // Popups always span the full width offered to this layout.
                        view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY), measureSpec)
                    } else {
                        this.measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0)
                    }
                }

                ++i
            }
        }
    }


    private var knockSession: KnockSession? = null
    private var bubbleDrawables: BubbleDrawables? = null

    //view
    private lateinit var mBinding: ActivityMatchBinding
    /**
     * Created in setupEnterView; KnockKnockLayout reads it in every measure and layout pass.
     */
    private lateinit var enterView: ChatActivityEnterView
    /**
     * Kept gone until the door has faded out, and bound to the adapter only in showChatList.
     */
    private lateinit var chatList: RecyclerView
    /**
     * Holds the chat entries; every return to the door clears it after the door has faded back in.
     */
    private lateinit var adapter: KnockChatAdapter
    /**
     * Bottom bar with the add-friend and re-match buttons; it is shown on knockShowAdd only while
     * in the safe house.
     */
    private lateinit var addFriendContainer: LinearLayout
    private lateinit var loadingView: LottieAnimationView
    private lateinit var loadingText: TextView
    /**
     * Status row that knockConnecting and knockReceiving show with matching text, and
     * knockCompleted hides.
     */
    private lateinit var loadingContainer: LinearLayout

    /**
     * Debounce flag for menu item 2. It is set when the wallet request starts and cleared by a
     * 2-second timer, whether or not the request has finished.
     */
    private var dialogShowing: Boolean = false

    // attach actions delivered with attachActionClicked
    private var photoActionId = 0
    /**
     * Compared with the integer carried by attachItemClicked: a value equal to photoActionId (0)
     * opens the photo picker, and 1 opens the camera.
     */
    private val cameraActionId = 1

    //attach view
    private var photoPicker: PhotoPickerPanel? = null
    /**
     * Camera popup. showPhotoPickerDelayed creates it lazily, and it is set back to null when
     * camera permission is denied.
     */
    private var photoAlert: ChatCameraPopup? = null
    /**
     * True between knockLimitStart and knockLimitEnd; while it is set, onMessageSend shows a limit
     * toast instead of sending text.
     */
    private var sendLimited = false
    private var fullyVisible = false

    /**
     * Leaves the current knock, then ends the session. Kick, exit and fragment destruction all go
     * through here.
     */
    private fun stopKnockSession() {
        KnockManager.instance.exitKnock()
        KnockManager.instance.endSession()
    }

    //view
    @SuppressLint("ClickableViewAccessibility")
    override fun createView(context: Context?): View {
        // Registers for every knock event plus attachItemClicked; onFragmentDestroy removes the
        // same set. knockEnabled is posted true here and false there.
        notificationCenter.addObserver(this, NotificationCenter.knockMatched)
        notificationCenter.addObserver(this, NotificationCenter.knockConnecting)
        notificationCenter.addObserver(this, NotificationCenter.knockReceiving)
        notificationCenter.addObserver(this, NotificationCenter.knockCompleted)
        notificationCenter.addObserver(this, NotificationCenter.knockShowAdd)
        notificationCenter.addObserver(this, NotificationCenter.knockLimitEnd)
        notificationCenter.addObserver(this, NotificationCenter.knockLimitStart)
        notificationCenter.addObserver(this, NotificationCenter.knockSendMessage)
        notificationCenter.addObserver(this, NotificationCenter.knockKicked)
        notificationCenter.addObserver(this, NotificationCenter.knockExit)
        notificationCenter.addObserver(this, NotificationCenter.knockTimeout)
        notificationCenter.addObserver(this, NotificationCenter.knockKickTip)
        notificationCenter.addObserver(this, NotificationCenter.knockVoiceRecorded)
        notificationCenter.addObserver(this, NotificationCenter.knockDoorOpened)
        notificationCenter.addObserver(this, NotificationCenter.knockMessage)
        notificationCenter.addObserver(this, NotificationCenter.knockReady)
        notificationCenter.addObserver(this, NotificationCenter.attachItemClicked)
        // With swipe-back off, leaving goes through onBackPressed and tryExitKnock, which may show
        // the exit prompt.
        swipeBackEnabled = false
        notificationCenter.postNotificationName(
            NotificationCenter.knockEnabled,
            true
        )

        // Starts empty; entries arrive through knockMatched, knockShowAdd, knockMessage and
        // knockReady.
        adapter = KnockChatAdapter(parentActivity, ArrayList<KnockChatAdapter.MessageWrapper>())


        // The action bar is added to the root by hand further down and positioned by
        // KnockKnockLayout; it stays transparent over the door.
        actionBar.setAddToContainer(false)
        actionBar.setBackVisible(false)
        actionBar.setTitleColor(Color.WHITE)
        actionBar.setBackgroundColor(Color.TRANSPARENT)
        actionBar.setItemsColor(Theme.getColor(Theme.key_actionBarDefaultTitle), false)

        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuListener() {
            override fun onItemClick(id: Int) {
                // The back button reports id -1 and runs the same exit flow as the system back
                // key.
                if (id == -1) {
                    tryExitKnock()
                } else if (id == 1) {
                    if (!MomentNetUtils.isNetworkAvailable(parentActivity)) {
                        val msg = LocaleController.getString("NetworkError", R.string.WalletNetError)
                        WalletUtils.showToast(parentActivity, "Potato", msg)
                        return
                    }
                    KnockManager.instance.addFriend()
                } else if (id == 2) {
                    if (!dialogShowing) {
                        dialogShowing = true
                        val dialog = LottieLoadingDialog(parentActivity)
                        dialog.show()
                        KnockManager.instance.requestWallet(ShowResultAction(dialog), DismissLoadingAction(dialog))
                        // Re-enables item 2 after 2000 ms, even if the request is still pending.
                        AndroidUtilities.runOnUIThread({ dialogShowing = false }, 2000)
                    }
                }
            }
        })

        val menu = actionBar.createMenu()
        menu.addItem(1, R.drawable.btn_knocktalk_addfriend)
        menu.addItem(2, R.drawable.btn_knocktalk_fqa)

        // The add-friend item starts hidden. knockMatched shows it and hides item 2, and both
        // return-to-door paths swap them back.
        ViewUtils.gone(menu.getItem(1))
        // The root must exist before the views below are added. The cast that follows relies on
        // KnockKnockLayout being a SizeNotifierFrameLayout through KeyboardAwareLayout.
        createContainerView(context)
        val rootView = fragmentView as SizeNotifierFrameLayout

        //init door view
        val inflater = LayoutInflater.from(context)
        // The order of addView calls sets the drawing order: door layout at the bottom, then the
        // action bar, chat list, input and add-friend bar, with the loading row on top.
        val doorLayout = inflater.inflate(R.layout.activity_match, null)
        rootView.addView(doorLayout)
        mBinding = DataBindingUtil.bind<ActivityMatchBinding>(doorLayout)!!

        bubbleDrawables = BubbleDrawables()


        // Must run before the root is first measured, since KnockKnockLayout reads enterView in
        // onMeasure and onLayout.
        setupEnterView(rootView)

        rootView.addView(actionBar)

        //init chat list view
        chatList = RecyclerView(parentActivity)
        chatList.layoutManager = LinearLayoutManager(parentActivity)

        ViewUtils.gone(chatList)
        // Touching the chat hides the keyboard and unfocuses the input; returning false lets the
        // RecyclerView still handle scrolling.
        chatList.setOnTouchListener { _, _ ->
            AndroidUtilities.hideKeyboard(enterView)
            enterView.setFieldFocused(false)
            false
        }
        rootView.addView(
            chatList,
            LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT
            )
        )

        rootView.addView(
            enterView,
            LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT,
                Gravity.LEFT or Gravity.BOTTOM
            )
        )
        // The add-friend bar is inflated once here, but its click listeners are attached each time
        // knockShowAdd arrives.
        val addFriendView = LayoutInflater.from(parentActivity).inflate(R.layout.knock_add_friend, null, false) as LinearLayout
        val linearLayout = addFriendView

        this.addFriendContainer = linearLayout
        linearLayout.findViewById<TextView>(R.id.addFriend).text = LocaleController.getString("add", R.string.knock_add)

        addFriendContainer.findViewById<TextView>(R.id.reMatch).text = LocaleController.getString("rematch", R.string.knock_change)
        rootView.addView(
            addFriendContainer,
            LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                60f,
                Gravity.BOTTOM,
                0f,
                0f,
                0f,
                70f
            )
        )


        loadingView = LottieAnimationView(context)
        // -1 makes the Lottie animation repeat forever.
        loadingView.repeatCount = -1
        // The animation is loaded synchronously from assets; the !! below throws if the
        // composition could not be parsed.
        val composition = LottieCompositionFactory.fromAssetSync(
            context,
            "json/anim/knock_loading.json"
        ).value
        loadingView.setComposition(composition!!)
        loadingView.playAnimation()

        loadingText = TextView(context)
        loadingText.textSize = 14f
        loadingText.setTextColor(Color.WHITE)
        loadingText.text = LocaleController.getString("connecting", R.string.connecting)

        loadingContainer = LinearLayout(context)
        loadingContainer.orientation = LinearLayout.HORIZONTAL
        loadingContainer.addView(loadingView, LayoutHelper.createLinear(15, 15, Gravity.CENTER))
        loadingContainer.addView(
            loadingText,
            LayoutHelper.createLinear(
                LayoutHelper.WRAP_CONTENT,
                LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER,
                5,
                0,
                0,
                0
            )
        )

        // Sits under the status bar: the top margin is the status bar height converted to dp plus
        // 15dp.
        rootView.addView(
            loadingContainer,
            LayoutHelper.createFrame(
                LayoutHelper.WRAP_CONTENT,
                45f,
                Gravity.CENTER_HORIZONTAL or Gravity.TOP,
                0f,
                AndroidUtilities.pxToDp(AndroidUtilities.statusBarHeight.toFloat()) + 15f,
                0f,
                0f
            )
        )
        // Stays hidden until a knockConnecting or knockReceiving event arrives.
        ViewUtils.gone(loadingContainer)


        // A knock does nothing while in the safe house and only shows a toast when offline.
        // Otherwise it logs out an active session and starts knocking once that succeeds, or
        // connects a new one, starting to knock on success and showing a network toast on failure.
        mBinding.doorView.setOnKnockListener {

            val manager = KnockManager.instance
            if (manager.isInSafeHouse) {
                return@setOnKnockListener
            }

            if (!MomentNetUtils.isNetworkAvailable(parentActivity)) {
                val msg = LocaleController.getString("NetworkError", R.string.WalletNetError)
                WalletUtils.showToast(parentActivity, "Potato", msg)
                return@setOnKnockListener
            }

            // For a logged-in manager a dialog is shown whose OK only closes it and whose Cancel
            // leaves the fragment; the logout/connect step below runs without waiting for that
            // choice.
            if (manager.isLoggedIn) {
                showConfirmDialog(
                    LocaleController.getString("NetworkError", R.string.WalletNetError),
                    LocaleController.getString("OK", R.string.OK),
                    { dialog, _ -> dialog.dismiss() },
                    LocaleController.getString("cancel", R.string.Cancel),
                    { _, _ -> finishFragment() }
                )
            }

            if (manager.isSessionActive) {
                manager.logout(onSuccess = { mBinding.doorView.startKnocking() })
            } else {
                manager.connect(
                    { mBinding.doorView.startKnocking() },
                    {
                        val msg = LocaleController.getString("NetworkError", R.string.WalletNetError)
                        WalletUtils.showToast(parentActivity, "Potato", msg)
                    }
                )
            }
        }

        KnockManager.instance.logout()
        return fragmentView
    }


    /**
     * Every result goes to the input panel first. For request code 17 with a camera popup open,
     * any denied permission closes and drops the popup and shows a dialog offering this app's
     * system settings page; if all are granted, the camera is refreshed.
     */
    override fun onRequestPermissionsResultFragment(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        enterView.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 17 && photoAlert != null) {
            var granted = true
            // grantResults is dereferenced with !!, and an empty array counts as granted.
            for (a in grantResults!!) {
                if (a != PackageManager.PERMISSION_GRANTED) {
                    granted = false
                }
            }
            if (!granted) {
                photoAlert?.hideCamera(false)
                photoAlert?.dismiss()
                photoAlert?.stopPendingCapture(true)
                photoAlert = null
                val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
                builder.setNegativeButton(
                    AlertDialogHelper.setTitleAndMessage(
                        "AppName",
                        R.string.AppName,
                        builder,
                        "PermissionNoCamera",
                        R.string.PermissionNoCamera,
                        "PermissionOpenSettings",
                        R.string.PermissionOpenSettings
                    )
                ) { _, _ ->
                    try {
                        // APPLICATION_DETAILS_SETTINGS with a "package:" URI opens this app's
                        // details screen; if no activity can handle it, the exception is only
                        // logged.
                        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        intent.data = Uri.parse("package:" + ApplicationLoader.appContext.packageName)
                        parentActivity!!.startActivity(intent)
                    } catch (e: Exception) {
                        FileLog.e(e)
                    }
                }
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
                builder.show()
            } else {
                photoAlert?.updateCamera(false)
            }
        }
    }


    /**
     * Returns tryExitKnock's result, which is false on every path, so leaving happens only through
     * the finishFragment calls inside it or its dialogs.
     */
    override fun onBackPressed(): Boolean {
        return tryExitKnock()
    }

    /**
     * Checks run in this order: a door animation outside state 1, a visible photo picker, an open
     * input popup, the stored never-show flag, and then being outside a match with the door
     * showing. Only when none of these decides does it show the confirmation dialog.
     */
    private fun tryExitKnock(): Boolean {
        // while the door animates, only the matching state (1) may be left
        if (mBinding.doorView.isAnimating) {
            if (mBinding.doorView.state != 1) {
                return false
            }
        }

        if (photoPicker != null && photoPicker!!.isVisible) {
            photoPicker?.dismissSheet()
            enterView.setFieldFocused(true)
            return false
        }

        if (enterView.isPopupShowing) {
            enterView.setFieldFocused(true)
            return false
        }

        // Defaults to false; the same local variable then tracks the dialog's checkbox.
        var checked = messagesController.mainSettings.getBoolean(prefKeyNeverShowExitTips, false)
        // With the prompt suppressed, back leaves at once outside the safe house, and inside it
        // returns to the door without leaving.
        if (checked) {
            if (!KnockManager.instance.isInSafeHouse) {
                finishFragment()
            } else {
                showPhotoAlertOrChatList()
            }
            return false
        }

        // Outside a match with the chat hidden, back leaves immediately without any prompt.
        if (!KnockManager.instance.isMatching) {
            if (chatList.visibility != View.VISIBLE) {
                finishFragment()
                return false
            }
        }

        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
        builder.setMessage(LocaleController.getString("exitTip", R.string.knock_exit_tip))
        builder.setTopPadding(AndroidUtilities.dp(16f))
        val container = FrameLayout(parentActivity!!)
        val checkbox = CheckBoxCell(parentActivity, true)
        checkbox.setBackgroundDrawable(Theme.getSelectorDrawable(false))
        checkbox.setText(
            LocaleController.getString("knockIgnore", R.string.knock_ignore_tip),
            "",
            false,
            false
        )
        checkbox.setPadding(
            if (LocaleController.isRTL) AndroidUtilities.dp(16f) else AndroidUtilities.dp(8f),
            0,
            if (LocaleController.isRTL) AndroidUtilities.dp(8f) else AndroidUtilities.dp(16f),
            0
        )
        container.addView(
            checkbox,
            LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48f, Gravity.TOP or Gravity.LEFT, 8f, 0f, 0f, 0f)
        )
        // Clicking toggles only the local flag; it is stored only when OK is pressed, so Cancel
        // drops the choice.
        checkbox.setOnClickListener {
            (it as CheckBoxCell).setChecked(!checked, true)
            checked = !checked
        }
        builder.setView(container)
        builder.setNegativeButton(LocaleController.getString("cancel", R.string.Cancel)) { dialog, _ -> dialog.dismiss() }
        // OK saves the choice and returns to the door; it does not finish the fragment.
        builder.setPositiveButton(LocaleController.getString("ok", R.string.versionchecklib_confirm)) { _, _ ->
            messagesController.mainSettings.edit().putBoolean(prefKeyNeverShowExitTips, checked).apply()
            showPhotoAlertOrChatList()
        }
        showDialog(builder.create())
        return false
    }

    /**
     * Resets matching for the selected account before finishing, and always returns true.
     */
    override fun onPreFinish(): Boolean {
        KnockManager.instance.resetMatch(UserConfig.selectedAccount)
        return true
    }


    override fun onBecomeFullyVisible() {
        FileLog.d("knock, onBecomeFullyVisible")
        // The door's match animation starts only once the fragment is fully visible.
        mBinding.doorView.startMatch()
        fullyVisible = true

        showUserGuidance()

    }

    override fun onResume() {
        super.onResume()


        // In multi-window mode an alert is shown whose action finishes the fragment; the rest of
        // onResume still runs.
        if (parentActivity.isInMultiWindowMode) {
            showAlert("You cannot run knockknock on multi window mode.") {
                finishFragment()
            }
        }


        FileLog.d("knock, onResume, inSafeHouse:" + KnockManager.instance.isInSafeHouse)



        // Each resume requests adjust-resize and locks portrait orientation; onFragmentDestroy
        // undoes both using the same activity and classGuid.
        AndroidUtilities.requestAdjustResize(parentActivity, classGuid)
        AndroidUtilities.lockOrientation(parentActivity)
        parentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Releases the door view, restores orientation and resize mode and ends the session. It then
     * removes the same observers createView added and posts knockEnabled false.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        mBinding.doorView.release()
        AndroidUtilities.unlockOrientation(parentActivity)
        AndroidUtilities.removeAdjustResize(parentActivity, classGuid)
        stopKnockSession()
        notificationCenter.removeObserver(this, NotificationCenter.knockConnecting)
        notificationCenter.removeObserver(this, NotificationCenter.knockReceiving)
        notificationCenter.removeObserver(this, NotificationCenter.knockCompleted)
        notificationCenter.removeObserver(this, NotificationCenter.knockMatched)
        notificationCenter.removeObserver(this, NotificationCenter.knockShowAdd)
        notificationCenter.removeObserver(this, NotificationCenter.knockLimitEnd)
        notificationCenter.removeObserver(this, NotificationCenter.knockLimitStart)
        notificationCenter.removeObserver(this, NotificationCenter.knockSendMessage)
        notificationCenter.removeObserver(this, NotificationCenter.knockKicked)
        notificationCenter.removeObserver(this, NotificationCenter.knockExit)
        notificationCenter.removeObserver(this, NotificationCenter.knockKickTip)
        notificationCenter.removeObserver(this, NotificationCenter.knockTimeout)
        notificationCenter.removeObserver(this, NotificationCenter.knockVoiceRecorded)
        notificationCenter.removeObserver(this, NotificationCenter.knockDoorOpened)
        notificationCenter.removeObserver(this, NotificationCenter.knockMessage)
        notificationCenter.removeObserver(this, NotificationCenter.knockReady)
        notificationCenter.removeObserver(this, NotificationCenter.attachItemClicked)
        notificationCenter.postNotificationName(NotificationCenter.knockEnabled, false)
    }

    /**
     * Dispatches on the notification id. Some branches cast positional args, so each id's sender
     * must supply the types read here.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.knockConnecting) {
            loadingText.text = LocaleController.getString("connecting", R.string.connecting)
            ViewUtils.visible(loadingContainer)
        } else if (id == NotificationCenter.knockReceiving) {
            loadingText.text = LocaleController.getString("receiving", R.string.receiving)
            ViewUtils.visible(loadingContainer)
        } else if (id == NotificationCenter.knockCompleted) {
            ViewUtils.gone(loadingContainer)
        } else if (id == NotificationCenter.knockLimitStart) {
            sendLimited = true
        } else if (id == NotificationCenter.knockLimitEnd) {
            sendLimited = false
        } else if (id == NotificationCenter.knockTimeout) {
            // On timeout the door stops, the device vibrates for 300 ms and a toast is shown; the
            // fragment stays open.
            mBinding.doorView.stopAnimation()
            vibrate2(300)
            val msg = LocaleController.getString("timeout", R.string.knock_match_timeout)
            WalletUtils.showToast(parentActivity, "Potato", msg)
        } else if (id == NotificationCenter.knockMatched) {
            mBinding.doorView.openDoor()
            ViewUtils.visible(actionBar.createMenu().getItem(1))
            ViewUtils.gone(actionBar.createMenu().getItem(2))

            // Adds a local entry with code -1 and a random UUID key as the opening chat item; the
            // door itself fades out later, on knockDoorOpened.
            adapter.add(
                KnockChatAdapter.MessageWrapper(
                    UUID.randomUUID().toString(),
                    true,
                    Knockmessage.MessageRecvRes.newBuilder().setCode(-1).build()
                )
            )
        } else if (id == NotificationCenter.knockShowAdd) {
            val manager = KnockManager.instance
            // The add-friend bar only appears while in the safe house; otherwise the event is
            // ignored.
            if (!manager.isInSafeHouse) {
                return
            }
            // For users who are already friends only the add button is hidden; the re-match button
            // stays.
            if (manager.isAlreadyFriend) {
                ViewUtils.gone(addFriendContainer.findViewById<View>(R.id.addFriend))
            } else {
                ViewUtils.visible(addFriendContainer.findViewById<View>(R.id.addFriend))
            }
            ViewUtils.visible(addFriendContainer)
            ViewAnimator.animate(addFriendContainer).alpha(0f, 1f).duration(200).start()
            addFriendContainer.findViewById<TextView>(R.id.addFriend)
                .setOnClickListener { KnockManager.instance.addFriend() }
            addFriendContainer.findViewById<TextView>(R.id.reMatch)
                .setOnClickListener { onReMatchClick(it) }
            // The -2 entry is added only while the chat is empty and the users are not friends, so
            // repeated events add it at most once per empty chat.
            if (adapter.isEmptyChat() && !manager.isAlreadyFriend) {
                adapter.add(
                    KnockChatAdapter.MessageWrapper(
                        UUID.randomUUID().toString(),
                        true,
                        Knockmessage.MessageRecvRes.newBuilder().setCode(-2).build()
                    )
                )
            }
        } else if (id == NotificationCenter.attachItemClicked) {
            onAttachAction(args[0] as Int)
        } else if (id == NotificationCenter.knockDoorOpened) {
            animateDoorOut()
        } else if (id == NotificationCenter.knockVoiceRecorded) {
            // args holds a Long at 0, bytes at 1 and a String at 2. Values under 1000 are dropped,
            // so 999L is ignored while 2500L is sent as 2500 after truncation to Int.
            val flag = (args[0] as Long).toInt()

            if (flag < 1000) {
                return
            }

            KnockManager.instance.sendFile(
                args[2] as String,
                args[1] as ByteArray,
                flag
            )
        } else if (id == NotificationCenter.knockKickTip) {
            // The kick tip's OK calls logout(true) and stays on the screen; Cancel leaves the
            // fragment.
            showConfirmDialog(
                LocaleController.getString("kickTips", R.string.knock_kick_tip),
                LocaleController.getString("OK", R.string.OK),
                { _, _ -> KnockManager.instance.logout(true) },
                LocaleController.getString("cancel", R.string.Cancel),
                { _, _ -> finishFragment() }
            )
        } else if (id == NotificationCenter.knockKicked) {
            // On a kick the session ends and the screen returns to the door, then an alert
            // finishes the fragment on OK.
            stopKnockSession()
            showPhotoAlertOrChatList()
            showAlertWithButton(
                LocaleController.getString("kicked", R.string.knock_been_kicked),
                LocaleController.getString("OK", R.string.OK)
            ) { finishFragment() }
        } else if (id == NotificationCenter.knockExit) {
            // On exit the session ends without the return-to-door animation; an alert then
            // finishes the fragment.
            stopKnockSession()
            showAlertWithButton(
                LocaleController.getString("exit", R.string.knock_current_chat_invalid),
                LocaleController.getString("OK", R.string.OK)
            ) { finishFragment() }
        } else if (id == NotificationCenter.knockMessage) {
            // Incoming messages are wrapped with false as the second flag and a random key, then
            // the list scrolls smoothly to the new last item.
            val msg = args[0] as Knockmessage.MessageRecvRes
            adapter.add(
                KnockChatAdapter.MessageWrapper(
                    UUID.randomUUID().toString(),
                    false,
                    msg
                )
            )
            chatList.smoothScrollToPosition(adapter.itemCount - 1)
        } else if (id == NotificationCenter.knockSendMessage) {
            // args[0] is the key of a pending entry; setPending(false) clears its pending state.
            adapter.setPending(args[0] as String, false)
        } else if (id == NotificationCenter.knockReady) {
            // knockReady carries a ready-made wrapper, which is appended as it is.
            adapter.add(args[0] as KnockChatAdapter.MessageWrapper)
            chatList.smoothScrollToPosition(adapter.itemCount - 1)
        }
    }

    private fun createContainerView(context: Context?) {
        // Builds the root from parentActivity rather than the passed context; createView reads
        // fragmentView right after this call.
        fragmentView = KnockKnockLayout(parentActivity, this)
    }

    private fun setupEnterView(view: SizeNotifierFrameLayout) {
        // The input starts invisible and only becomes visible in showChatList.
        enterView = ChatActivityEnterView(parentActivity, view, null, true, true)
        ViewUtils.invisible(enterView)
        enterView.setAllowStickersAndGifs(false, false)
        enterView.setForceShowSendButton(true)
        // Only text sending, attach-button show/hide and window-size changes do anything; the
        // other callbacks are empty.
        enterView.setDelegate(object : ChatActivityEnterView.ChatActivityEnterViewDelegate {
            private var windowHeight = 0

            override fun needStartRecordVideo(state: Int) {
            }

            override fun onPreAudioVideoRecord() {
            }

            override fun needChangeVideoPreviewState(state: Int, seekProgress: Float) {
            }

            override fun onStickersTab(opened: Boolean) {
            }

            override fun onTextChanged(
                    text: CharSequence,
                    parseWebPage: Boolean
            ) {
            }

            override fun onMessageSend(sequence: CharSequence?) {
                // While limited, text is not sent and the field keeps its content; a null sequence
                // sends nothing.
                if (sendLimited) {
                    ToastUtils2.showToast("limit", R.string.knock_send_limit, parentActivity, 0)
                } else if (sequence != null) {
                    KnockManager.instance.sendText(sequence.toString())
                    enterView.clearText()
                }
            }

            override fun onAttachButtonShow() {
                scrollToLatestItem()
                actionBar.closeSearchField()
            }

            override fun onSwitchRecordMode(show: Boolean) {
            }

            override fun onAttachButtonHidden() {
                scrollToLatestItem()
                actionBar.closeSearchField()
            }

            override fun didPressedAttachButton() {
            }

            override fun needShowMediaBanHint() {

            }

            override fun onMessageEditEnd(loading: Boolean) {

            }

            // windowHeight starts at 0, so the first report always scrolls to the latest item;
            // after that only a changed height does.
            override fun onWindowSizeChanged(h: Int) {
                if (h != windowHeight) {
                    windowHeight = h
                    scrollToLatestItem()
                }
            }

            override fun needStartRecordAudio(state: Int) {


            }

            override fun needSendTyping() {

            }
        })
    }

    /**
     * Does nothing on an empty list; otherwise it jumps, without animation, to the last item.
     */
    private fun scrollToLatestItem() {
        if (adapter.itemCount > 0) {
            chatList.scrollToPosition(adapter.itemCount - 1)
        }
    }

    /**
     * Ignored without an activity. The photo action needs photo permission and creates the picker
     * once, then reuses it; the picker hides the input while shown and restores it on dismiss. The
     * camera action is refused during a video or voice call, with a toast for each active call
     * type.
     */
    private fun onAttachAction(action: Int) {
        if (parentActivity == null) {
            return
        }
        if (action == photoActionId) {
            if (!AndroidUtilities.checkPhotoPermission(parentActivity)) {
                return
            }
            if (photoPicker == null) {
                photoPicker = PhotoPickerPanel(this, true)
                photoPicker?.setDelegate(object : PhotoPickerPanel.PickerDelegate {
                    override fun onDismiss() {
                        enterView.visibility = View.VISIBLE
                    }

                    override fun onSendPhotos(
                        files: ArrayList<SendMessagesHelper.ImageLocation>,
                        notify: Boolean,
                        scheduled: Boolean
                    ) {
                        Log.i("knock", "onSend1")
                        enterView.setFieldFocused(true)
                        photoPicker?.dismissSheet()
                        // Each selected file goes out as its own sendPhoto call, after the picker
                        // is dismissed and the field refocused.
                        for (file in files) {
                            KnockManager.instance.sendPhoto(file.path)
                        }
                    }

                    override fun getSendTarget(): Point {
                        // The send target is the chat list's bottom-right corner, in its parent's
                        // coordinates.
                        return Point(chatList.right, chatList.bottom)
                    }

                    override fun onSendSingle(media: SendMessagesHelper.ImageLocation) {
                        Log.i("knock", "onSend2")
                        ArrayList<SendMessagesHelper.ImageLocation>().add(media)
                        KnockManager.instance.sendPhoto(media.path)
                    }

                    override fun hide() {
                    }

                    override fun show() {
                        enterView.hidePopup()
                        enterView.visibility = View.INVISIBLE
                    }
                })
            }
            photoPicker?.show3()
        } else if (action == cameraActionId) {
            if (!AndroidUtilities.isInVideoCall() && !AndroidUtilities.isInVoiceCall()) {
                showPhotoAlertDelayed()
            } else {
                if (AndroidUtilities.isInVideoCall()) {
                    AndroidUtilities.showToast(LocaleController.getString("VoIPOnVideoCall", R.string.VoIPOnVideoCall))
                }
                if (AndroidUtilities.isInVoiceCall()) {
                    AndroidUtilities.showToast(LocaleController.getString("VoIPOnVoiceCall", R.string.VoIPOnVoiceCall))
                }
            }
        }
    }


    /**
     * Creates or refreshes the camera popup right away, then shows it 300 ms later on the app
     * handler, but only if it still exists by then, since a permission denial nulls it.
     */
    private fun showPhotoAlertDelayed() {


        if (parentActivity == null) {
            return
        }

        showPhotoPickerDelayed()
        ApplicationLoader.appHandler.postDelayed({
            if (photoAlert != null) {
                photoAlert?.show()
                photoAlert?.applyCameraLayout()
            }
        }, 300)
    }

    private fun showPhotoPickerDelayed() {

        if (parentActivity == null) {
            return
        }
        if (photoAlert == null) {
            photoAlert = ChatCameraPopup(parentActivity, this)
            // The popup is capped at 60 seconds and has recording turned off; any selected media
            // is sent by path through sendPhoto.
            photoAlert?.setMaxSeconds(60)
            photoAlert?.setCanRecord(false)
            photoAlert?.setActionListener(object : ChatCameraPopup.CameraActionListener {
                override fun onMediaSelected(photoEntry: MediaController.PhotoEntry, videoEditedInfo: VideoEditedInfo?) {
                    KnockManager.instance.sendPhoto(photoEntry.path)
                }

                override fun onCancelled() {
                }

                override fun onCameraOpened() {
                    enterView.hideKeyboard()
                    photoAlert?.updateCamera(true)
                    photoAlert?.markCameraOpened()
                }
            })
        }

        photoAlert?.updateCamera(true)
    }

    private fun vibrate2(long: Long) {
        // Vibrator.vibrate takes milliseconds, so the knockTimeout branch's 300 vibrates for 300
        // ms.
        val vibrator = parentActivity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(long)
    }


    /**
     * Leaves the current chat and returns to the door: the input is cleared, the add bar hidden,
     * the knock exited and the menu items swapped. The chat fades out over 300 ms and the door
     * fades in over 500 ms; only after that are the messages cleared and matching stopped, so the
     * list never fades out empty.
     */
    private fun showPhotoAlertOrChatList() {
        enterView.clearText()
        enterView.setFieldFocused(false)
        ViewUtils.gone(addFriendContainer)
        KnockManager.instance.exitKnock()
        ViewUtils.gone(actionBar.createMenu().getItem(1))
        ViewUtils.visible(actionBar.createMenu().getItem(2))
        mBinding.doorView.stopAnimation()
        ViewAnimator.animate(chatList, enterView, addFriendContainer).alpha(1f, 0f).duration(300).onStop {
            ViewUtils.gone(enterView)
            ViewUtils.gone(chatList)
            ViewUtils.visible(mBinding.doorView)
            ViewAnimator.animate(mBinding.doorView).alpha(0f, 1f).duration(500).onStop {
                adapter.messages.clear()
                adapter.reset()
                adapter.notifyDataSetChanged()
                KnockManager.instance.stopMatch()
            }.start()
        }.start()
    }

    /**
     * Same fade back to the door as showPhotoAlertOrChatList, but it does not exit the knock and
     * afterwards restarts knocking and matching. When offline it shows a toast and stops matching
     * instead.
     */
    private fun showLeaveChatList() {
        enterView.clearText()
        enterView.setFieldFocused(false)
        ViewUtils.gone(actionBar.createMenu().getItem(1))
        ViewUtils.visible(actionBar.createMenu().getItem(2))
        ViewUtils.gone(addFriendContainer)
        ViewAnimator.animate(chatList, enterView).alpha(1f, 0f).duration(300).onStop {
            ViewUtils.gone(enterView)
            ViewUtils.gone(chatList)
            ViewUtils.visible(mBinding.doorView)
            ViewAnimator.animate(mBinding.doorView).alpha(0f, 1f).duration(500).onStop {
                adapter.messages.clear()
                adapter.reset()
                adapter.notifyDataSetChanged()
                if (!MomentNetUtils.isNetworkAvailable(parentActivity)) {
                    val msg = LocaleController.getString("networkError", R.string.WalletNetError)
                    WalletUtils.showToast(parentActivity, "Potato", msg)
                    KnockManager.instance.stopMatch()
                } else {
                    mBinding.doorView.startKnocking()
                    KnockManager.instance.startMatch()
                }
            }.start()
        }.start()
    }

    /**
     * Fades the door out over 300 ms, then shows the chat.
     */
    private fun animateDoorOut() {
        ViewAnimator.animate(mBinding.doorView).alpha(1f, 0f).duration(300).onStop {
            onDoorOutDone()
        }.start()
    }

    private fun onDoorOutDone() {
        showChatList()
    }

    /**
     * The adapter is attached to the list here each time the chat is shown, just before the input
     * and list fade in over 500 ms.
     */
    private fun showChatList() {
        ViewUtils.gone(mBinding.doorView)
        ViewUtils.visible(enterView)
        ViewUtils.visible(chatList)
        chatList.adapter = adapter

        ViewAnimator.animate(enterView, chatList).alpha(0f, 1f)
            .duration(500)
            .onStop { onChatListShown() }.start()
    }

    private fun showUserGuidance() {
        UserGuidance.show(currentAccount, ApplicationLoader.appContext, null, null, 5, 1)
    }

    private fun onChatListShown() {
        // Forces a new layout so KnockKnockLayout recomputes the chat list height now that the
        // input is visible.
        fragmentView.requestLayout()
    }

    private fun onReMatchClick(view: View) {
        // The add bar fades out over 200 ms before the door animation restarts and the re-match
        // flow begins.
        ViewAnimator.animate(addFriendContainer).alpha(1f, 0f).duration(200).onStop { onAddFriendHidden() }.start()
    }

    private fun onAddFriendHidden() {
        ViewUtils.gone(addFriendContainer)
        mBinding.doorView.stopAnimation()
        mBinding.doorView.startAnimation()
        showLeaveChatList()
    }

    /**
     * Each getter call loads a new drawable and calls mutate() before tinting, so the tint stays
     * off the shared resource state and every caller gets an independent copy.
     */
    open class BubbleDrawables {
        val receivedBubble: Drawable
            get() {
                val bg =
                    ApplicationLoader.appContext.getResources().getDrawable(R.drawable.msg_in).mutate()

                bg.setColorFilter(PorterDuffColorFilter(Color.parseColor("#4a4a6a"), PorterDuff.Mode.SRC_IN));

                return bg
            }

        val sentBubble: Drawable
            get() {
                val bg =
                    ApplicationLoader.appContext.getResources().getDrawable(R.drawable.msg_out).mutate()

                bg.setColorFilter(PorterDuffColorFilter(Color.parseColor("#4a4a6a"), PorterDuff.Mode.SRC_IN));

                return bg
            }
    }

    companion object {

        /**
         * Key in messagesController.mainSettings holding the exit prompt's "don't show again"
         * choice, written only by the OK button in tryExitKnock.
         */
        val prefKeyNeverShowExitTips = "never_show_exit_tips"

        val INSTANCE_BUBBLES = BubbleDrawables()
    }

}

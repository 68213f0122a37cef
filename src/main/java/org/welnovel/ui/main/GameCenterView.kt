/*
 * Runs the mini-program game center as a page of the main screen. The constructor reads the game
 * center's address from the stored web config, and attaching to a window builds a GameFragment for
 * that app and places it inside this view. Between onShow2 and onPause2 the view listens for the
 * game's config changes, share requests and orientation changes. A "screen_shot" config sets or
 * clears FLAG_SECURE on the window, but only while the page is visible, and a share request fills
 * and shows a ShareMenu. Showing the page hides the activity's action bar, and leaving it shows
 * the bar again.
 */
package org.welnovel.ui.main

import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.view.WindowManager
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.SharedPreferencesUtilities
import org.welnovel.messenger.web.R
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.miniProgram.MiniProgramInfo
import org.welnovel.ui.miniProgram.MiniProgramUtils
import org.welnovel.ui.miniProgram.ShareMenu
import org.welnovel.ui.miniProgram.activity.GameFragment
import org.welnovel.ui.ptactivities.MainActivity_V2

class GameCenterView(mainActivity:MainActivity_V2):BaseMainLayout(mainActivity){
    /**
     * This is null when the config has no usable address, and then no fragment is ever built or
     * shown.
     */
    private var gameInfo: MiniProgramInfo?=null
    private var initialized:Boolean=true
    private var gameFragment:GameFragment?=null
    private var fragmentAdded=false
    /**
     * Holds what the game last asked for; the window flag follows it only while the page is
     * visible, so changing pages drops the flag and coming back restores it.
     */
    private var secureEnabled:Boolean=false
    /**
     * Goes out with every share post and keeps the value from the last share request that carried
     * more than two arguments.
     */
    private var shareable=false
    /**
     * One menu is reused across share requests and hidden before its items are set again.
     */
    private var sharePopup:ShareMenu?=null
    private var backEnabled=true

    init {
        gameInfo= MiniProgramUtils.parseMiniProgramInfo(SharedPreferencesUtilities.getWebUrlConfig()?.gamecenterUrl)
        initialized =true
    }

  /**
   * Does nothing once a fragment exists or when there is no game info, so a second attach reuses
   * the same fragment; the program is registered only if it is not already known.
   */
  private fun createGameFragment(){
        if (gameFragment==null&&gameInfo!=null){
            gameFragment=GameFragment()
           if(MiniProgramUtils.findProgram(gameInfo!!.appId)==null) MiniProgramUtils.registerProgram(context,gameInfo!!)
            // Builds the app id, then the client user id, then a comma: app "g1" with user 42
            // gives "g142,".
            var userInfo = gameInfo!!.appId + activity.userConfig.clientUserId.toString() + ","
            MiniProgramUtils.saveUserInfo(userInfo)
            gameFragment?.setAppID(gameInfo?.appId)
            gameFragment?.setCloseButtonHidden(true)
            // The game's own back press is passed on to the activity's back handling.
            gameFragment?.setOnBackPressedListener {
                backEnabled = false
                activity.onBackPressed()
            }
        }
    }
    private fun showGameCenter(){
        // the game center this view parsed when it was made (a config that came later waits for the next start)
        if(gameInfo != null) {
        fragmentAdded=true
        createGameFragment()
        // The fragment transaction looks up its container by id, so the view must carry that id
        // before the replace.
        if(id != R.id.home_game_center_container) id=R.id.home_game_center_container
        val transaction=activity.parentActivity.fragmentManager.beginTransaction()
        // From API 26 on, a commit after the state is saved would throw, so nothing is placed here
        // and the game waits for a later attach.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O&&activity.parentActivity.fragmentManager.isStateSaved){
            // state already saved, the transaction is skipped
        }else{
            // commitNow applies the replace at once, so the fragment is in place when this
            // returns.
            transaction.replace(R.id.home_game_center_container, gameFragment!!).commitNow()
        }
    }}

    // "disable" means screenshots are not allowed
    private fun setSecureFromState(s: String) {
        // Any other value clears the request, for example "enable".
        secureEnabled = "disable" == s
        applyFlagSecure(visible&&secureEnabled)
    }

    private fun applyFlagSecure(enable: Boolean) {
        if (enable) {
            activity.parentActivity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.parentActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * The flag, the action bar and the status bar style all follow visibility, so each switch of
     * pages sets them again.
     */
    override fun setPageVisible(visible: Boolean) {
        this.visible = visible
        applyFlagSecure(visible&&secureEnabled)
        val layoutContaier=activity.actionBar
        val visibility= if (!visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        layoutContaier.visibility=visibility
        if (visible) {
            AndroidUtilities.setLightStatusBar(activity?.parentActivity?.window, false)
        }
    }

    override fun onShow2() {
        activity.notificationCenter.addObserver(this, NotificationCenter.miniProgramConfigChanged)
        activity.notificationCenter.addObserver(this, NotificationCenter.miniProgramShare)
        activity.notificationCenter.addObserver(this, NotificationCenter.miniProgramEvent)
        activity.notificationCenter.addObserver(this, NotificationCenter.orientationPortrait)
        activity.notificationCenter.addObserver(this, NotificationCenter.orientationLandscape)
    }

    /**
     * Every attach runs the replace again; the fragment itself is created only once.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showGameCenter()
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // The arguments are the parameter name, its value and the app id, and only this game's
        // "screen_shot" change is acted on.
        if (id == NotificationCenter.miniProgramConfigChanged) {
            val appId = args[2] as String
            if (appId == (gameInfo?.appId?: null)) {
                val param = args[0] as String
                val value = args[1] as String
                if (param == "screen_shot") {
                    setSecureFromState(value)
                }
            }
        } else if (id == NotificationCenter.miniProgramShare) {
            // The arguments are the message and the app id, then an optional shareable flag and an
            // optional show flag. With ("m", "g1", true, false), shareable becomes true and no
            // menu is shown.
            if (args.size == 0) return
            val message=args[0] as String
            val appId=args[1] as String // 游戏id
            if(gameInfo==null || appId!=gameInfo!!.appId)  return
            var showShare=true
            if (args.size > 2) {
                shareable=args[2] as Boolean
                if (args.size > 3) showShare = args[3] as Boolean
            }
            if (!showShare) return

            sharePopup?.hideMenu()
            if (sharePopup == null) {
                sharePopup = ShareMenu(context)
            }
            val shareMenu = sharePopup!!
            var index = 0
             val shareFriends=Triple(LocaleController.getString("sendtofriends", R.string.sendtofriends), Theme.webShareFriendDrawable, View.OnClickListener {
                 activity.notificationCenter.postNotificationName(NotificationCenter.shareToFriends, message, shareable)
                 sharePopup?.hideMenu()
             })
             val shareMoments=Triple(LocaleController.getString("sendtomoments", R.string.sendtomoments), Theme.webShareMomentsDrawable, View.OnClickListener {
                 activity.notificationCenter.postNotificationName(NotificationCenter.shareToMoments, message, shareable)
                 sharePopup?.hideMenu()
             })
             val addDesktop=Triple(LocaleController.getString("AddToHome", R.string.AddToHome), Theme.webAddToDesktopDrawable, View.OnClickListener {
                 MiniProgramUtils.addToHomeScreen(activity.parentActivity, gameInfo)
                 sharePopup?.hideMenu()
             })
             val floatItem=Triple(LocaleController.getString("floating", R.string.floating), Theme.webShareFloatingDrawable, View.OnClickListener {
                 gameFragment?.floatingVideoView()
                 sharePopup?.hideMenu()
             })
             val reportItem=Triple(LocaleController.getString("FeedbackAndReport", R.string.FeedbackAndReport), Theme.webReportDrawable, View.OnClickListener {
                 activity.notificationCenter.postNotificationName(NotificationCenter.feedbackAndReport, appId)
                 sharePopup?.hideMenu()
             })
             val copyItem=Triple(LocaleController.getString("CopyLink", R.string.CopyLink), Theme.webCopyLinkDrawable, View.OnClickListener {
                 AndroidUtilities.addToClipboard("https://messenger.example/startapp/" + gameInfo?.appId)
                 AndroidUtilities.showToast(LocaleController.getString("CopySuccess", R.string.CopySuccess))
                 sharePopup?.hideMenu()
             })
             val blankItem=Triple("", Theme.transparent, null)
            shareFriends?.let {
                shareMenu.addMenuItem(index, it)
                index++
            }
            shareMoments?.let {
                shareMenu.addMenuItem(index, it)
                index++
            }
            addDesktop?.let {
                shareMenu.addMenuItem(index, it)
                index++
            }
            // Item slots run in this order: friends 0, moments 1, home screen 2, blank 3. Without
            // a video, report takes slot 4 and copy link slot 5; with a video, floating takes 4,
            // report 5 and copy link 6.
            shareMenu.addMenuItem(index, blankItem)
            index++
            if (gameFragment?.showingVideoViewInWeb() == true) {
                floatItem?.let {
                    shareMenu.addMenuItem(index, it)
                    index++
                }
            }
            reportItem?.let {
                shareMenu.addMenuItem(index, it)
                index++
            }
            copyItem?.let {
                shareMenu.addMenuItem(index, it)
            }
            shareMenu.setTitleText(gameInfo?.name)
            shareMenu.setIconSource(gameInfo?.icon)
            // The title and icon source are always set, but a drawable is decoded only from an
            // icon that is not empty.
            if (!gameInfo?.icon.isNullOrEmpty()) {
                val bitmap =AndroidUtilities.decodeBitmap(gameInfo?.icon)
                val dw = BitmapDrawable(bitmap)
                shareMenu.setIconDrawable(dw)
            }
            shareMenu.showMenu()
        } else if (id == NotificationCenter.orientationPortrait || id == NotificationCenter.orientationLandscape) {
            // A landscape notification passes true and a portrait one passes false.
            gameFragment?.screenOrientationChange(id == NotificationCenter.orientationLandscape)
        }
    }

    /**
     * Removes the same five observers that onShow2 added, so the page gets no game events while it
     * is paused.
     */
    override fun onPause2() {
        activity.notificationCenter.removeObserver(this, NotificationCenter.miniProgramConfigChanged)
        activity.notificationCenter.removeObserver(this, NotificationCenter.miniProgramShare)
        activity.notificationCenter.removeObserver(this, NotificationCenter.miniProgramEvent)
        activity.notificationCenter.removeObserver(this, NotificationCenter.orientationPortrait)
        activity.notificationCenter.removeObserver(this, NotificationCenter.orientationLandscape)
    }




}

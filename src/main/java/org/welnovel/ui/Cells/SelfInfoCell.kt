/*
 * Shows the signed-in user's profile header: an avatar with a story ring, name, username, phone,
 * online status, bio, a badge and a gender or birthday chip, with a row of action buttons below
 * it. bindUser fills the header from a user and stores it in currentUser, and the avatar drawing,
 * updateFullInfo, the upload handler and the photo viewer provider all read that field.
 * updateFullInfo fills the bio, badge and chip, and it prefers the bound user, so calling bindUser
 * first decides which user it checks. Button, status and bio taps go through onClick to the
 * SelfInfoActions listener. A photo picked through AvatarPicker goes to onPhotoUploaded, then
 * onUploadResult, then applyUploadedPhoto on the UI thread, and this path needs fragment to be
 * set.
 */
package org.welnovel.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.welnovel.PhoneFormat.PhoneFormat
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.Emoji
import org.welnovel.messenger.FileLoader
import org.welnovel.messenger.FileLog
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessageObject
import org.welnovel.messenger.MessagesController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.UserObjectUtils
import org.welnovel.messenger.web.R
import org.welnovel.tgnet.TLRPC
import org.welnovel.tgnet.TlObject
import org.welnovel.tgnet.TlTypes
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.AlertDialog2
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.Adapters.CellStyler
import org.welnovel.ui.PhotoViewer
import org.welnovel.ui.Stories.StoryRingHelper
import org.welnovel.ui.components.AlertDialogHelper
import org.welnovel.ui.components.AvatarDrawable
import org.welnovel.ui.components.AvatarPicker
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.myviews.DotCounterView
import org.welnovel.ui.myviews.StatusView
import org.welnovel.tgnet.ApiTypes

/**
 * A FrameLayout with two children: a header frame holding the avatar and the text column, and a
 * rounded row of buttons placed 139dp below the top.
 */
class SelfInfoCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Each of these callbacks is fired by one tap. onAvatarClick comes from the whole header
     * frame, and the others come from the matching view in onClick.
     */
    interface SelfInfoActions {
        fun onAvatarClick()
        fun onAlbumClicked()
        fun onCloudClicked()
        fun onCallClicked()
        fun onShareClicked()
        fun onStatusClicked()
        fun onBioClicked()
    }

    /**
     * Assigned in init rather than here because its onDraw override reads storyRing and
     * currentUser.
     */
    private val avatarView: BackupImageView
    /**
     * Placeholder passed with every avatar load. bindUser fills it from the user before the image
     * request.
     */
    private val avatarDrawable = AvatarDrawable().apply { setSize(AndroidUtilities.dp(30f)) }
    val statusView = StatusView(context)
    /**
     * Visible only when the user has a valid phone, and shows the emoji status as a drawable.
     */
    private val badgeView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_INSIDE }
    /**
     * Reused by updateFullInfo for three looks (gender icon only, icon with birth date, or a
     * prompt). Every branch resets padding, background and text so no leftover look remains from
     * an earlier call.
     */
    private val genderView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f)
        setSingleLine()
        setTextColor(-0xff8501)
        maxWidth = AndroidUtilities.dp(66f)
    }
    /**
     * Starts INVISIBLE, and bindUser changes only its text, never its visibility.
     */
    val nameView = TextView(context).apply {
        setSingleLine()
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        ellipsize = TextUtils.TruncateAt.END
        setTextColor(Theme.getColor(Theme.textColorKey))
        typeface = android.graphics.Typeface.DEFAULT_BOLD
        visibility = View.INVISIBLE
    }
    private val usernameView = TextView(context).apply {
        setSingleLine()
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        setTextColor(-5855060)
    }
    private val phoneView = TextView(context).apply {
        setSingleLine()
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        setTextColor(-5855060)
    }
    /**
     * Public, and placed 7dp square near the right edge of the header, 34.5dp from the top.
     */
    val dotCounter = DotCounterView(context)
    /**
     * Added to statusText only while the user has no status.
     */
    private val statusIcon = Theme.getTintedDrawable(-5856606, R.drawable.icon_mine_add_small)
    /**
     * Toggled by bindUser between an outlined prompt chip and plain status text. Taps fire
     * onStatusClicked.
     */
    val statusText = TextView(context).apply {
        setSingleLine()
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        setTextColor(-5856606)
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        compoundDrawablePadding = AndroidUtilities.dp(4f)
        setOnClickListener(this@SelfInfoCell)
    }

    /**
     * Text comes from updateFullInfo, with a placeholder when the about text is null or empty.
     * Taps fire onBioClicked.
     */
    private val bioView = TextView(context).apply {
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        setTextColor(-5856606)
        setCompoundDrawablesWithIntrinsicBounds(
            Theme.getTintedDrawable(-4473925, R.drawable.icon_mine_edit_small),
            null,
            null,
            null
        )
        compoundDrawablePadding = AndroidUtilities.dp(4f)
        setSingleLine()
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setOnClickListener(this@SelfInfoCell)
    }
    /**
     * One instance shared across binds, and assigned to statusText only in the no-status case.
     */
    private val statusBackground = GradientDrawable().apply {
        cornerRadius = AndroidUtilities.dpf(10f)
        setStroke(AndroidUtilities.dp(0.5f), -4473925)
    }

    /**
     * Set only by bindUser, and null until then, so the story ring draws nothing before the first
     * bind.
     */
    private var currentUser: TLRPC.User? = null
    /**
     * The delegate forwards only the uploaded file reference to onPhotoUploaded and ignores the
     * other two arguments.
     */
    private val photoActions = AvatarPicker().apply {
        delegate = AvatarPicker.AvatarPickerDelegate { inputFile, _, _ -> onPhotoUploaded(inputFile) }
    }
    /**
     * The setter keeps the picker's parentFragment in step. While this is null, onPhotoUploaded
     * and showAvatarMenu return without doing anything.
     */
    var fragment: BaseFragment? = null
        set(value) {
            field = value
            photoActions.parentFragment = value
        }

    /**
     * Ring state handed to StoryRingHelper.drawRing. Its avatarRect is overwritten on every avatar
     * draw.
     */
    val storyRing = object : StoryRingHelper.StoryRing(false, null) {

    }

    /**
     * Each bottom button gets width 0 and weight 1, so the visible ones split the row evenly.
     */
    private val albumView = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(0, AndroidUtilities.dp(9.5f), 0, AndroidUtilities.dp(10.5f))
        CellStyler.applyTextStyle(this, Typeface.BOLD, 14.5f, "key_global_general_text_color")

        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_mine_album_new, 0, 0)
        text = LocaleController.getString("Album", R.string.Album)
        background = Theme.getSelectorDrawable(false)
        setOnClickListener(this@SelfInfoCell)
    }

    private val cloudView = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(0, AndroidUtilities.dp(9.5f), 0, AndroidUtilities.dp(10.5f))
        CellStyler.applyTextStyle(this, Typeface.BOLD, 14.5f, "key_global_general_text_color")
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_mine_cloud, 0, 0)
        text = LocaleController.getString("CloudDisk", R.string.CloudDisk)
        background = Theme.getSelectorDrawable(false)
        setOnClickListener(this@SelfInfoCell)
    }

    private val callView = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(0, AndroidUtilities.dp(9.5f), 0, AndroidUtilities.dp(10.5f))
        CellStyler.applyTextStyle(this, Typeface.BOLD, 14.5f, "key_global_general_text_color")
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_mine_call, 0, 0)
        text = LocaleController.getString("Call", R.string.Call)
        background = Theme.getSelectorDrawable(false)
        // Starts GONE, and a GONE child takes no share of the weight, so album, cloud and share
        // split the row in thirds.
        visibility = GONE
        setOnClickListener(this@SelfInfoCell)
    }

    private val shareView = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(0, AndroidUtilities.dp(9.5f), 0, AndroidUtilities.dp(10.5f))
        CellStyler.applyTextStyle(this, Typeface.BOLD, 14.5f, "key_global_general_text_color")
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_mine_share, 0, 0)
        text = LocaleController.getString("Share", R.string.Share)
        background = Theme.getSelectorDrawable(false)
        setOnClickListener(this@SelfInfoCell)
    }

    /**
     * Every callback is invoked with a safe call, so with no listener, taps do nothing.
     */
    var listener: SelfInfoActions? = null

    init {
        // onDraw does not call super, so this view paints only what drawRing paints. At 3x density
        // the 92dp view is 276px wide, and the ring rect spans 2 to 272 on each axis.
        avatarView = object : BackupImageView(context) {
            override fun onDraw(canvas: Canvas) {
                storyRing.avatarRect.set(
                    2f,
                    2f,
                    this.measuredWidth.toFloat() - 4f,
                    this.measuredHeight.toFloat() - 4f
                )

                currentUser?.let {
                    StoryRingHelper.drawRing(it.id.toLong(), canvas, this.imageReceiver, storyRing)
                }
            }
        }.apply {
            setRoundRadius(AndroidUtilities.dp(48f))
        }

        // Only the light theme gets the drawable background. The dark theme keeps none.
        if (!Theme.isDarkTheme()) {
            setBackgroundResource(R.drawable.bg_mine_top)
        }
        // Top padding starts at 0 and is changed only by applyTopPaddingWith.
        setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(20f), 0)

        // avatar and user info
        addView(FrameLayout(context).apply {
            // The avatar is 92dp square at the top-left of the header frame.
            addView(avatarView, LayoutHelper.createFrame(92, 92))
            // Centers the badge and chip under the avatar: the box is 92dp wide, matching the
            // avatar, and starts 102dp from the top.
            addView(FrameLayout(context).apply {
                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    addView(badgeView, LayoutHelper.createLinear(20, 20, 0f, 0f, 0f, 0f))
                    addView(genderView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 0f, 0f))
                }, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))
            }, LayoutHelper.createFrame(92, -2f, Gravity.START, 0f, 102f, 0f, 0f))
            // The text column sits in a 100dp-tall box that starts 108dp from the left, just right
            // of the avatar, and is vertically centered in it.
            addView(FrameLayout(context).apply {
                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(nameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 0f, 0f))
                    addView(usernameView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 6f, 0f, 0f))
                    addView(phoneView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 6f, 0f, 0f))
                    addView(
                        LinearLayout(context).apply {
                            orientation = LinearLayout.HORIZONTAL
                            addView(statusView, LayoutHelper.createLinear(20, 20, 0f, 0f, 4f, 0f))
                            addView(statusText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT))
                        },
                        LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.START or Gravity.CENTER_VERTICAL, 0f, 6f, 0f, 0f)
                    )
                }, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
            }, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 100f, Gravity.START, 108f, 0f, 16f, 0f))

            // Placed 101.5dp down and 16.5dp tall, so it ends at 118dp, above the button row at
            // 139dp.
            addView(bioView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 16.5f, Gravity.START, 107f, 101.5f, 0f, 0f))

            // The arrow sits at the right edge 41.5dp down, and the dot counter sits 7dp higher
            // and 16dp in from the right.
            addView(ImageView(context).apply {
                setImageResource(R.drawable.icon_arrow_right)
            }, LayoutHelper.createFrame(16, 16f, Gravity.END, 0f, 41.5f, 0f, 0f))

            addView(dotCounter, LayoutHelper.createFrame(7, 7f, Gravity.END, 0f, 34.5f, 16f, 0f))

            // A tap anywhere on the header frame outside the clickable bio and status views
            // reaches onAvatarClicked. clipChildren false lets children draw past this frame's
            // bounds.
            setOnClickListener { v -> onAvatarClicked(v) }
            clipChildren = false

        }, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))

        //button
        addView(LinearLayout(context).apply {
            // A rounded 10dp card whose color comes from a theme key, set once when the view is
            // built.
            background = GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dpf(10f)
                setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
            }
            orientation = LinearLayout.HORIZONTAL

            addView(
                albumView,
                LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f)
            )
            addView(
                cloudView,
                LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f)
            )
            addView(
                callView,
                LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f)
            )
            addView(
                shareView,
                LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f)
            )
        }, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.TOP, 0f, 139f, 0f, 0f))
    }


    /**
     * Sets only the top padding and keeps left, right and bottom. The top takes the action bar's
     * status bar height only when enable is true and the bar occupies the status bar, and is 0 otherwise. Returns this for
     * chaining.
     */
    @JvmOverloads
    fun applyTopPaddingWith(enable: Boolean, actionBar: ActionBar? = null): SelfInfoCell {
        if (enable) {
            // With enable true and a null actionBar, the safe call yields null, which is not true,
            // so the top padding is 0.
            setPadding(
                getPaddingLeft(),
                if (actionBar?.occupyStatusBar == true) actionBar.statusBarHeight else 0,
                getPaddingRight(),
                getPaddingBottom()
            )
        } else {
            setPadding(
                getPaddingLeft(),
                0,
                getPaddingRight(),
                getPaddingBottom()
            )
        }
        return this
    }

    /**
     * Matches views by identity. Any other view, including the header frame, which has its own
     * lambda, is ignored here.
     */
    override fun onClick(v: View?) {
        if (v === albumView) {
            listener?.onAlbumClicked()
        }else if (v === cloudView) {
            listener?.onCloudClicked()
        }else if (v === callView) {
            listener?.onCallClicked()
        }else if (v === shareView) {
            listener?.onShareClicked()
        } else if (v === statusText) {
            listener?.onStatusClicked()
        } else if (v === bioView) {
            listener?.onBioClicked()
        }
    }

    /**
     * Works with null info: the bio gets its placeholder, the date falls back to 0L and gender is
     * null. What the chip then shows depends on what formatStoryDate returns for 0.
     */
    fun updateFullInfo(info: ApiTypes.UserFullInfo?) {
        FileLog.o("user full pt is ${info}")
        val userInfo = info?.userDetailInfo
        val emojiStatus = userInfo?.emojiStatus
        // The bound user wins over the one inside info, so after bindUser the badge check uses the
        // bound user.
        val user = currentUser ?: info?.user_full?.user
        // With no valid phone the badge is GONE, which also drops the chip's left margin below.
        if(UserObjectUtils.hasValidPhone(user)) {
            badgeView.visibility = View.VISIBLE
            badgeView.setImageDrawable(Emoji.getEmojiDrawable(Emoji.normalizeEmoji(emojiStatus)))
        } else {
            badgeView.visibility = View.GONE
        }

        val about = info?.user_full?.about
        if (about.isNullOrEmpty()) {
            bioView.text = LocaleController.getString("UserBio", R.string.UserBio)
        } else {
            bioView.text = about
        }

        val date = userInfo?.birthDate ?: 0L
        val dateString = AndroidUtilities.formatStoryDate(date)

        val gender=userInfo?.gender
        // Fresh params on each call replace the chip's params at the end, so margins never pile
        // up.
        val layoutParams = LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT)
        // Examples: gender 1 with a date gives the female icon, the date text, a filled rounded
        // background and 3dp padding. Gender 0 with no date gives the male icon alone, with no
        // padding, background or text. Any other gender with no date falls to the prompt chip.
        if (gender == 0 || gender == 1 || !dateString.isNullOrEmpty()) {
            if (gender == 0 || gender == 1) {
                genderView.setCompoundDrawablesWithIntrinsicBounds(
                    when (gender) {
                        0 -> R.drawable.icon_gender_male
                        1 -> R.drawable.icon_gender_female
                        else -> 0
                    }, 0, 0, 0
                )
            } else {
                genderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            // A 2dp gap only when the badge is beside the chip. Otherwise the chip sits flush.
            layoutParams.leftMargin = if (badgeView.visibility == View.VISIBLE) AndroidUtilities.dp(2f) else 0
            if (!dateString.isNullOrEmpty()) {
                genderView.background = GradientDrawable().apply {
                    setColor(-3546113)
                    cornerRadius = AndroidUtilities.dpf(20F)
                }
                genderView.setPadding(AndroidUtilities.dp(3f), AndroidUtilities.dp(3f), AndroidUtilities.dp(3f), AndroidUtilities.dp(3f))
                genderView.compoundDrawablePadding = AndroidUtilities.dp(2f)
                genderView.text = dateString
            } else {
                // Clears what an earlier call with a date may have set, since the same view is
                // reused.
                genderView.setPadding(0,0,0,0)
                genderView.text = ""
                genderView.background = null
            }
        } else {
            // Prompt look: 6dp sides, 3dp top and bottom, a filled rounded background, no icon and
            // no icon padding.
            genderView.setPadding(
                AndroidUtilities.dp(6f),
                AndroidUtilities.dp(3f),
                AndroidUtilities.dp(6f),
                AndroidUtilities.dp(3f)
            )
            genderView.background = GradientDrawable().apply {
                setColor(-3546113)
                cornerRadius = AndroidUtilities.dpf(20F)
            }
            genderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            genderView.compoundDrawablePadding = 0
            genderView.text = LocaleController.getString("CompletionSelfInfo", R.string.CompletionSelfInfo)
            layoutParams.leftMargin = if (badgeView.visibility == View.VISIBLE) AndroidUtilities.dp(2f) else 0
        }
        genderView.layoutParams = layoutParams
    }

    /**
     * Must run before updateFullInfo for the bound user to take precedence there. It also makes
     * the story ring drawable by setting currentUser.
     */
    fun bindUser(user: TLRPC.User) {
        currentUser = user
        avatarDrawable.setInfo(user)
        // Loads the user's photo at the "100_100" filter, with avatarDrawable as the placeholder.
        // applyUploadedPhoto repeats this exact call.
        avatarView.setImageWithThumb(
            UserObjectUtils.getUserPhoto(user, false),
            "100_100",
            avatarDrawable
        )

        nameView.text = UserObjectUtils.getFullNameWithSpace(user, true) ?: ""

        val updateUsername = user.username
        // Both branches make the view VISIBLE. An empty or null username shows a prompt, and
        // "alice" shows as "@alice".
        if (updateUsername.isNullOrEmpty()) {
            usernameView.visibility = View.VISIBLE
            usernameView.text = LocaleController.getString("SetUserName", R.string.SetUserName)
        } else {
            usernameView.visibility = View.VISIBLE
            usernameView.text = "@$updateUsername"
        }

        //电话号码
        val phone = user.phone
        // A valid phone is formatted after a "+" is prepended. Without one, the prompt row shows
        // only when MessagesController.phoneBindEnabled is on.
        if (UserObjectUtils.hasValidPhone(user)) {
            phoneView.visibility = View.VISIBLE
            phoneView.text = PhoneFormat.getInstance().format("+$phone").toString()
        } else {
            phoneView.visibility = if (MessagesController.phoneBindEnabled) View.VISIBLE else View.GONE
            phoneView.text = LocaleController.getString("NotBindMobileYet", R.string.NotBindMobileYet)
        }

        //在线状态
        val newStatus = UserObjectUtils.getUserStatus(UserConfig.selectedAccount, user)
        statusView.setStatus(newStatus)

        val that = statusText
        // A null status gives the outlined chip with 7.5dp sides, the add icon and a prompt.
        // Otherwise it shows plain status text with no padding, icon or background. Each branch
        // sets all four properties so rebinding switches cleanly.
        if (newStatus == null) {
            that.setPadding(AndroidUtilities.dp(7.5f), 0, AndroidUtilities.dp(7.5f), 0)
            that.text = LocaleController.getString("Status", R.string.Status)
            that.background = statusBackground
            that.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null, null)
        } else {
            that.setPadding(AndroidUtilities.dp(0f), 0, 0, 0)
            that.text = MessagesController.getInstance(UserConfig.selectedAccount)
                .getStatusText(newStatus)
            that.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            that.background = null
        }
    }


    /**
     * The request is built before the fragment check. Without a fragment the upload result is
     * dropped and no request is sent.
     */
    private fun onPhotoUploaded(inputFile: TLRPC.FileRef?) {
        val req = TLRPC.UploadProfilePhoto().apply {
            file = inputFile
        }
        val actionFragment = fragment ?: return

        actionFragment.connectionsManager.sendRequest(req) { response, error ->
            onUploadResult(actionFragment, req, response, error)
        }
    }

    private fun onUploadResult(
        actionFragment: BaseFragment,
        req: TLRPC.UploadProfilePhoto,
        response: TlObject?,
        error: TLRPC.TL_error?
    ) {
        // On success, a bound user is stored as the config's current user. Otherwise the config's
        // current user is put into the messages controller. If neither exists, nothing is saved.
        if (error == null) {
            // a known user becomes the current user; otherwise the stored current user is registered
            val user = currentUser?.also {
                actionFragment.userConfig.setCurrentUser(it)
            } ?: actionFragment.userConfig.currentUser?.also {
                actionFragment.messagesController.putUser(it, false)
            } ?: return
            // The response is cast to PhotosPhoto with an unchecked cast.
            val result = response as TLRPC.PhotosPhoto
            val sizes = result.photo.sizes
            // The small size is the closest to 100 and the big size is the closest by side to
            // 1000. Each is applied only when found, so photo_big stays unset if no big size
            // exists.
            val smallSize = FileLoader.getClosestPhotoSize(sizes, 100)
            val bigSize = FileLoader.getClosestPhotoSizeBySide(sizes, 1000, false)
            user.photo = TLRPC.UserProfilePhotoItem().apply {
                photo_id = result.photo.id
                if (smallSize != null) {
                    photo_small = smallSize.location
                }
                if (bigSize != null) {
                    photo_big = bigSize.location
                } else if (smallSize != null) {
                    photo_small = smallSize.location
                }
            }
            // Saves a one-user list to storage before the UI update is posted.
            val users = ArrayList<TLRPC.User>().apply { add(user) }
            actionFragment.messagesStorage.putUsersAndChats(users, null, false, true)
            // View and notification work is posted to the UI thread.
            AndroidUtilities.runOnUiThread {
                applyUploadedPhoto(actionFragment, user)
            }
        } else {
            // Errors go to AlertDialogHelper with the failed request and the fragment.
            AlertDialogHelper.processError(actionFragment.currentAccount, error, actionFragment, req)
        }
    }

    /**
     * Announces the new avatar for the client user id, marks the account as having one, and
     * reloads the image with the same filter and placeholder as bindUser.
     */
    private fun applyUploadedPhoto(actionFragment: BaseFragment, user: TLRPC.User) {
        actionFragment.notificationCenter.postNotificationName(NotificationCenter.userInfoDidLoad, actionFragment.userConfig.clientUserId)
        actionFragment.notificationCenter.postNotificationName(NotificationCenter.avatarDidUpdate)
        actionFragment.userConfig.setHasAvatar(true)
        avatarView.setImageWithThumb(
            UserObjectUtils.getUserPhoto(user, false),
            "100_100",
            avatarDrawable
        )
    }

    /**
     * items and actions grow together, and a tap maps its row index i to the code actions[i]. With
     * a photo the codes are 0, 1, 2, 3. Without one there are two rows, camera and select, where
     * index 1 maps to code 2.
     */
    private fun showAvatarMenu() {
        val actionFragment = fragment ?: return
        val user: TLRPC.User = actionFragment.messagesController.getUserById(actionFragment.userConfig.clientUserId)
        // hasPhoto needs both a photo and its big location, and it gates the open and delete rows.
        val hasPhoto = user.photo != null && user.photo.photo_big != null
        val activity = actionFragment.parentActivity
        val builder = AlertDialog2.AlertDialogBuilder(activity)
        val items = arrayListOf<CharSequence>()
        val actions = arrayListOf<Int>()
        AvatarMenuHelper.addAction("FromCamera", R.string.FromCamera, items, 0, actions)
        if (hasPhoto) {
            AvatarMenuHelper.addAction("OpenPic", R.string.OpenPic, items, 1, actions)
        }
        AvatarMenuHelper.addAction("SelectPic", R.string.SelectPic, items, 2, actions)
        if (hasPhoto) {
            AvatarMenuHelper.addAction("DeleteHead", R.string.DeleteHead, items, 3, actions)
        }
        builder.setItems(items.toTypedArray()) { _, i ->
            when (actions[i]) {
                0 -> photoActions.openCamera()
                // Opens the big photo in the viewer, with photoProvider supplying the avatar as
                // the starting place.
                1 -> if (hasPhoto) {
                    PhotoViewer.getInstance().setParentActivity(actionFragment.parentActivity)
                    PhotoViewer.getInstance().openPhoto(user.photo.photo_big, photoProvider)
                }
                2 -> photoActions.openGallery()
                // Deletion is requested with a null argument.
                3 -> actionFragment.messagesController.deleteUserPhoto(null)
            }
        }
        val dialog = builder.create()
        actionFragment.showDialog(dialog)
        dialog?.show()
    }

    /**
     * Forwards header taps to the listener's onAvatarClick. With no listener, nothing happens.
     */
    private fun onAvatarClicked(v: View?) {
        listener?.onAvatarClick()
    }

    /**
     * Lets PhotoViewer find the avatar on screen. willHidePhotoViewer shows the avatar image again
     * when the viewer closes.
     */
    private val photoProvider: PhotoViewer.PhotoViewerProvider = object : PhotoViewer.PhotoViewerListener() {
        override fun willHidePhotoViewer() {
            avatarView.imageReceiver.setVisible(true, true)
        }

        override fun getPlaceForPhoto(
            messageObject: MessageObject,
            fileLocation: TLRPC.FileLocation,
            index: Int
        ): PhotoViewer.PlaceProviderObject? {
            // Matches only when local_id, volume_id and dc_id all equal the bound user's big
            // photo. Any mismatch, or no bound user, returns null, so the viewer gets no on-screen
            // place.
            val bigPhoto = currentUser?.photo?.photo_big
            if (bigPhoto == null || bigPhoto.local_id != fileLocation.local_id ||
                bigPhoto.volume_id != fileLocation.volume_id ||
                bigPhoto.dc_id != fileLocation.dc_id
            ) {
                return null
            }
            val coords = IntArray(2)
            // Window coordinates of the avatar become the viewer's starting position.
            avatarView.getLocationInWindow(coords)
            return PhotoViewer.PlaceProviderObject().apply {
                viewX = coords[0]
                viewY = coords[1]
                this.parentView = avatarView
                this.imageReceiver = avatarView.imageReceiver
                // imageReceiver on this line resolves to the avatar receiver assigned just above,
                // so the thumb is the avatar's current bitmap. index -1 and scale are passed
                // through from here.
                thumb = imageReceiver.bitmap
                this.index = -1
                scale = avatarView.scaleX
            }
        }
    }
}

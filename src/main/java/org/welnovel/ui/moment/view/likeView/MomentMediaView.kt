/*
 * Shows the media of one moment inside a frame: a grid of up to four image thumbnails, a single
 * video thumbnail with a play icon, or an audio player. Each of setImages, setVideo and setAudio
 * first removes the previous children and unregisters the previous AlbumImageWrapper observers,
 * then builds new views. The video and image paths register a wrapper for MOMENT_IMAGE_UPDATED so
 * that a later copy of a file replaces its picture. onMeasure stores the measured size, and
 * onLayout splits it among the children by child count. Clicks go to the OnMediaClickListener with
 * a position and the file key.
 */
package org.welnovel.ui.moment.view.likeView

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.text.TextPaint
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.RequiresApi
import io.reactivex.Observable
import org.welnovel.messenger.AndroidUtilities
import org.welnovel.messenger.MomentsProtoController
import org.welnovel.messenger.NotificationCenter
import org.welnovel.messenger.UserConfig
import org.welnovel.messenger.web.R
import org.welnovel.ui.components.BackupImageView
import org.welnovel.ui.components.LayoutHelper
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM
import org.welnovel.ui.moment.messenger.MomentMediaHelper
import org.welnovel.ui.moment.util.RxSchedulers
import org.welnovel.ui.moment.view.AudioPlayView_V2

class MomentMediaView(context: Context) : FrameLayout(context) {

    /**
     * Number of images passed to setImages. It can be larger than the number of children, since
     * only four are added.
     */
    var itemCount: Int = 0

    /**
     * The whole measured size of this view, set in onMeasure and read by onLayout to split the
     * area between children.
     */
    var cellHeight: Int = 0
    var cellWidth: Int = 0

    private var listener: OnMediaClickListener? = null

    /**
     * Half of the gap between cells, in pixels: adjacent cells stop `spacing` before the middle
     * and start `spacing` after it, so the visible gap is twice this value.
     */
    var spacing = 2

    private var mediaList: List<MomentFileDM>? = null
    /**
     * Read once at construction, so observers are added to and removed from the same account's
     * NotificationCenter even if the selected account changes later.
     */
    private val currentAccount = UserConfig.selectedAccount
    /**
     * Holds every image view created by the last setter, including images past the fourth that
     * were never added as children.
     */
    val imageViews = ArrayList<BackupImageView>()
    private val imageWrappers = ArrayList<AlbumImageWrapper>()

    /**
     * Must run before new wrappers are registered. Otherwise observers from an earlier call would
     * keep receiving MOMENT_IMAGE_UPDATED and updating views that are no longer shown.
     */
    private fun removeImageWrappers() {
        for (wrapper in imageWrappers) {
            NotificationCenter.getInstance(currentAccount).removeObserver(wrapper, NotificationCenter.MOMENT_IMAGE_UPDATED)
        }
        imageWrappers.clear()
    }

    private fun addAudioView(audio: MomentFileDM) {
        val audioView = AudioPlayView_V2(context)
        audioView.setCompact(false)
        audioView.setTextSize(AndroidUtilities.dp(12.5f).toFloat())
        audioView.duration = MomentMediaHelper.parseVideoSeconds(audio.videoDuration)

        addView(audioView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))

        audioView.setOnClickListener { onAudioClick(audio, it) }
    }

    private fun onAudioClick(audio: MomentFileDM, v: View) {
        // Audio has no grid position, so the listener gets noPosition (-1) together with the file
        // key.
        listener?.onMediaClick(noPosition, audio.fileKey)
    }

    private fun createImageView(position: Int): BackupImageView? {

        // Position indexes the list stored by setImages, so this must be called only after
        // mediaList is assigned.
        val momentMedia = mediaList!![position]
        val imageView = GifThumbnailView(context)
        // The GIF badge is shown for GIF file names and also for any media with a non-empty
        // duration other than "0:00" or "0", so videos get it too.
        if (AndroidUtilities.isGifFile(momentMedia.fileName)) {
            imageView.gif = true
        } else if (!TextUtils.isEmpty(momentMedia.videoDuration) && momentMedia.videoDuration != "0:00" && momentMedia.videoDuration != "0") {
            imageView.gif = true
        }

        // Sets the size of this whole view, not of the thumbnail, so every image call leaves the
        // frame at 80dp square.
        layoutParams.width = AndroidUtilities.dp(80F)
        layoutParams.height = AndroidUtilities.dp(80F)

        //模糊缩略图
        imageView.setImageResource2(R.drawable.img_momentdefault)
        // The download callback applies its picture only while the view still shows this
        // thumbnail key, so a result for another key is not applied to this view.
        val thumbnailKey = momentMedia.thumbnailFileKey
        imageView.stringTag = thumbnailKey

        // The first callback handles a finished download, the second restores the placeholder, and
        // the third ignores progress.
        MomentsProtoController.getInstance(currentAccount).downloadFile(momentMedia, { file ->

            if (thumbnailKey == imageView.stringTag) {
                // Decoding is wrapped in an Observable composed with RxSchedulers.io(). A null
                // bitmap or an error leaves the current picture unchanged.
                Observable.just(file)
                        .map { MomentsProtoController.getInstance(UserConfig.selectedAccount).decodeBitmap(it, true) }
                        .compose(RxSchedulers.io())
                        .subscribe({ bitmap ->
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap)
                            }
                        }, { })
            }
        },
                {
                    imageView.setImageResource2(R.drawable.img_momentdefault)
                },
                { /* progress is ignored */ },
                1)


        imageViews.add(imageView)


        // The click reports the index this view was created for, which onImageClick uses to look
        // up the file key in mediaList.
        imageView.setOnClickListener { onImageClick(position, it) }

        val imageWrapper = AlbumImageWrapper(imageView, momentMedia, position)
        NotificationCenter.getInstance(currentAccount).addObserver(imageWrapper, NotificationCenter.MOMENT_IMAGE_UPDATED)
        imageWrappers.add(imageWrapper)
        return imageView
    }

    private fun onImageClick(index: Int, v: View) {
        listener?.onMediaClick(index, mediaList!![index].fileKey)
    }

    private fun onVideoClick(video: MomentFileDM, v: View) {
        // A video is always reported at position 0, matching the position given to its wrapper.
        listener?.onMediaClick(0, video.fileKey)
    }

    fun setAudio(audio: MomentFileDM) {
        removeAllViews()
        removeImageWrappers()
        imageViews.clear()
        // The audio player uses a fixed 79x34dp size instead of the 80dp square used for images
        // and video.
        layoutParams.width = AndroidUtilities.dp(79f)
        layoutParams.height = AndroidUtilities.dp(34f)

        addAudioView(audio)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Children are placed using the size stored by onMeasure. Counts above four are not laid
        // out here, and setImages adds no more than four.
        if (childCount == 1) {
            getChildAt(0).layout(0, 0, cellWidth, cellHeight)
        } else if (childCount == 2) {
            // With cellWidth 200 and spacing 2, the first child spans 0..98 and the second spans
            // 102..200, both at full height.
            var x = 0
            val y = 0
            // only the first child ends at the middle, later ones extend to the full width
            var childRight = cellWidth / 2 - spacing
            for (a in 0 until childCount) {
                getChildAt(a).layout(x, y, childRight, cellHeight)
                childRight = cellWidth
                x += cellWidth / 2 + spacing
            }
        } else if (childCount == 3) {
            // Three children: the first two are stacked in the left half, split at cellHeight/2
            // with the gap, and the third fills the whole right half.
            for (a in 0 until childCount) {
                when (a) {
                    0 -> {
                        getChildAt(a).layout(0, 0, cellWidth / 2 - spacing, cellHeight / 2 - spacing)
                    }
                    1 -> {
                        getChildAt(a).layout(0, cellHeight / 2 + spacing, cellWidth / 2 - spacing, cellHeight)
                    }
                    else -> {
                        getChildAt(a).layout(cellWidth / 2 + spacing, 0, cellWidth, cellHeight)
                    }
                }
            }
        } else if (childCount == 4) {
            // Four children form a 2x2 grid: indices 0 and 1 go down the left column, and 2 and 3
            // go down the right column.
            for (a in 0 until childCount) {
                when (a) {
                    0 -> {
                        getChildAt(a).layout(0, 0, cellWidth / 2 - spacing, cellHeight / 2 - spacing)
                    }
                    1 -> {
                        getChildAt(a).layout(0, cellHeight / 2 + spacing, cellWidth / 2 - spacing, cellHeight)
                    }
                    2 -> {
                        getChildAt(a).layout(cellWidth / 2 + spacing, 0, cellWidth, cellHeight / 2 - spacing)
                    }
                    else -> {
                        getChildAt(a).layout(cellWidth / 2 + spacing, cellHeight / 2 + spacing, cellWidth, cellHeight)
                    }
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The cells cover the whole measured area of this frame. There is no padding or per-child
        // measuring.
        cellWidth = measuredWidth
        cellHeight = measuredHeight
    }


    fun setImages(images: List<MomentFileDM>) {
        mediaList = images
        removeAllViews()
        removeImageWrappers()
        imageViews.clear()
        val count = images.size
        itemCount = count
        for (i in 0 until count) {
            // A view and a wrapper are created for every image, even the ones that are not added.
            val imageView = createImageView(i)
            // at most four images are shown
            if (i <= 3) {
                addView(imageView)
            }
        }
    }

    fun setOnMediaClickListener(listener: OnMediaClickListener) {
        this.listener = listener
    }

    @SuppressLint("RtlHardcoded")
    fun setVideo(video: MomentFileDM) {
        removeAllViews()
        removeImageWrappers()
        layoutParams.width = AndroidUtilities.dp(80f)
        layoutParams.height = AndroidUtilities.dp(80f)
        imageViews.clear()

        // The video thumbnail is a plain BackupImageView, so it has no GIF badge. The play icon is
        // layered over it inside an inner frame.
        val imageView = BackupImageView(context)
        imageViews.add(imageView)

        val frameLayout = FrameLayout(context)
        addView(frameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))

        imageView.setImageResource2(R.drawable.img_momentdefault)
        frameLayout.addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.START or Gravity.TOP))

        // The loaded thumbnail is shown by path, not by bitmap, unlike the decoded image
        // thumbnails.
        MomentsProtoController.getInstance(currentAccount).loadThumbnail(video, { imageView.setImagePath(it.path, "100_100", null) })

        val playIcon = ImageView(context)
        frameLayout.addView(playIcon, LayoutHelper.createFrame(30, 30, Gravity.CENTER))
        playIcon.setImageResource(R.drawable.btn_play)

        val imageWrapper = AlbumImageWrapper(imageView, video, 0)
        NotificationCenter.getInstance(currentAccount).addObserver(imageWrapper, NotificationCenter.MOMENT_IMAGE_UPDATED)
        imageWrappers.add(imageWrapper)

        imageView.setOnClickListener { onVideoClick(video, it) }
    }

    /**
     * One shown picture waiting for a newer copy of its file: MOMENT_IMAGE_UPDATED carries the
     * file key and the file, and the picture whose key (or thumbnail key) it is shows that file.
     */
    data class AlbumImageWrapper(var imageView: BackupImageView, var data: MomentFileDM, var position: Int) : NotificationCenter.NotificationCenterDelegate {
        override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
            // Ignores other notifications and calls with fewer than two arguments. Wrong argument
            // types also return silently through the safe casts.
            if (id != NotificationCenter.MOMENT_IMAGE_UPDATED || args.size < 2) {
                return
            }
            val key = args[0] as? String ?: return
            val file = args[1] as? java.io.File ?: return
            // A match on either the full file key or the thumbnail key replaces the picture with
            // the delivered file.
            if (key == data.fileKey || key == data.thumbnailFileKey) {
                imageView.setImagePath(file.path, "100_100", null)
            }
        }
    }

    interface OnMediaClickListener {
        fun onMediaClick(position: Int, fileKey: String)
    }

    companion object {
        /**
         * Sentinel position passed to the listener for audio clicks.
         */
        private val NO_POSITION = -1

        val noPosition: Int
            get() = NO_POSITION
    }

    /**
     * Image thumbnail that can draw a small rounded "GIF" badge over the picture.
     */
    class GifThumbnailView(context: Context) : BackupImageView(context) {
        var gif = false
        var paint = Paint()
        var textPaint = TextPaint()

        init {
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            // The same paint is used to fill the badge background, and textPaint draws the label
            // on top.
            paint.color = context.getColor(R.color.color73323232)

            textPaint.color = context.getColor(R.color.white)
            textPaint.isAntiAlias = true
            textPaint.textSize = AndroidUtilities.dp(11F).toFloat()
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (gif) {
                // The badge is drawn at fixed dp coordinates, from 38 to 75 horizontally and 60 to
                // 74 vertically, so it fits the 80dp thumbnail size rather than the actual view
                // size.
                canvas.drawRoundRect(AndroidUtilities.dp(38F).toFloat(), AndroidUtilities.dp(60F).toFloat(), AndroidUtilities.dp(75F).toFloat(), AndroidUtilities.dp(74F).toFloat(), AndroidUtilities.dp(7.5F).toFloat(), AndroidUtilities.dp(7.5F).toFloat(), paint)
                // The label is centered on x = 56dp, the badge's horizontal middle, by subtracting
                // half the measured text width.
                canvas.drawText("GIF", AndroidUtilities.dp(56F) - textPaint.measureText("GIF") / 2f, AndroidUtilities.dp(71F).toFloat(), textPaint)
            }
        }
    }

}

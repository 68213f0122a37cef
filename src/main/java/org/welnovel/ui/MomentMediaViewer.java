package org.welnovel.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.PowerManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.welnovel.messenger.UserConfig;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.AudioPlayer;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.ImageReceiver;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.LtManager;
import org.welnovel.messenger.MomentsProtoController;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.exoplayer2.ui.AspectRatioFrameLayout;
import org.welnovel.ui.ActionBar.ActionBar;
import org.welnovel.ui.ActionBar.ActionBarMenu;
import org.welnovel.ui.ActionBar.AlertDialog2;
import org.welnovel.ui.ActionBar.Theme;
import org.welnovel.ui.components.ClippingImageView;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.SizeNotifierFrameLayout;
import org.welnovel.ui.components.VideoPlayer;
import org.welnovel.ui.components.qrCode.QrCodeHelper;
import org.welnovel.ui.moment.db.dbmodel.MomentFileDM;
import org.welnovel.ui.moment.messenger.MomentMediaHelper;
import org.welnovel.ui.moment.util.RxSchedulers;

/**
 * Receives double tap, fling and confirmed single tap from its own GestureDetector. The other
 * listener callbacks do nothing or return false, so processTouchEvent keeps control of drags and
 * pinches.
 */
@SuppressLint("RtlHardcoded")
public class MomentMediaViewer implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

  // Icons indexed by ProgressButton state
  private static Drawable[] iconDrawables;

  // Interpolators and paints
  private static DecelerateInterpolator decelerateInterpolator;

  /**
   * Shared by every ProgressButton and created once, by the first button constructed. The three
   * loading paints draw the arcs of the audio-playing animation, and startLoadingAnimation
   * animates their colors.
   */
  private static Paint progressPaint;
  private static Paint loadingPaint1;
  private static Paint loadingPaint2;
  private static Paint loadingPaint3;

  /**
   * Built lazily by getInstance and set back to null by destroy. After that the next getInstance
   * returns a fresh viewer, which needs setParentActivity again.
   */
  @SuppressLint("StaticFieldLeak")
  private static volatile MomentMediaViewer instance;

  /**
   * Refreshed from UserConfig.selectedAccount on every openPhoto; every MomentsProtoController and
   * NotificationCenter call here uses it.
   */
  private int accountId = UserConfig.selectedAccount;

  private File currentFile;
  /**
   * Set by openPhoto and cleared at the end of cleanup; isShowing and close treat null as closed.
   */
  private MediaProvider provider;
  private boolean isOpen;

  // Display settings
  private boolean autoDownloadVideo = false;
  /**
   * These options and customTitle are reset to false by cleanup, so a caller has to set them again
   * before each openPhoto. autoPlayVideo hides the play button of a local video and starts it once
   * a frame is ready. autoPlayWhenDownloaded starts it only while the app's main interface is not
   * paused, and otherwise leaves the play button showing.
   */
  private boolean autoPlayVideo = false;
  private boolean autoPlayWhenDownloaded = false;
  private boolean customTitle = false;
  /**
   * Extra view added to containerView by setCustomView; cleanup removes it.
   */
  private View customView = null;

  // Activity references
  private Activity activity;
  /**
   * Themed wrapper around the activity, used for Glide requests, resources and text size.
   */
  private Context themeContext;
  private ActionBar actionBarLayout;
  /**
   * Tracked by toggleActionBar; close sets it false directly without hiding the bar.
   */
  private boolean controlsVisible = true;
  private boolean pendingLayout;
  /**
   * Reused for every addView and updateViewLayout of windowView; openPhoto and finishOpen swap its
   * flags and focus mode.
   */
  private WindowManager.LayoutParams windowParams;
  /**
   * Paints the media through drawContent in onDraw and hosts the action bar, the video container
   * and any custom view.
   */
  private ContainerLayout containerView;
  private FrameLayout windowView;
  /**
   * Used for the open and close transitions. It shows a thumbnail bitmap that ClippingImageView
   * animates between the two rows of transformStates, and it is hidden once real images are set.
   */
  private ClippingImageView clippingImageView;

  // Display context
  private BackgroundDrawable background = new BackgroundDrawable(Color.BLACK);
  /**
   * Black paint for the strip below the window that matches the bottom system inset, drawn by
   * windowView.drawChild.
   */
  private Paint backgroundPaint = new Paint();

  // Button controls
  private ProgressButton[] controls = new ProgressButton[3];

  /**
   * Whether the current item is a video; drawContent uses it to decide when the center button is
   * drawn.
   */
  private boolean isVideo;
  /**
   * Latest action bar fade; the hide listener sets the bar GONE only if this is still that
   * animator.
   */
  private AnimatorSet controlsAnimator;
  /**
   * The single dialog shown by showAlertDialog, if any; close dismisses it.
   */
  private AlertDialog2 dialog;
  /**
   * False once onPhotoShow has received a list; the swipe-down gesture reads it to decide whether
   * to hide the action bar.
   */
  private boolean isPhotosEmpty = true;
  /**
   * Last insets seen by onApplyWindowInsets, typed as Object and cast to WindowInsets wherever it
   * is read; openPhoto clears it.
   */
  private Object windowInsets;

  // Video player
  private AspectRatioFrameLayout videoContainer;
  /**
   * Rebuilt by playVideo together with videoContainer and dropped by releasePlayer.
   */
  private TextureView textureView;
  private VideoPlayer videoPlayer;
  /**
   * Set when the player reports its first rendered frame. Together with videoStarted, videoAlpha
   * and videoAlphaStartTime it drives the fade of the texture over the thumbnail in drawContent.
   */
  private boolean videoRendered;
  private boolean videoStarted;
  private float videoAlpha;
  private long videoAlphaStartTime;
  /**
   * True while the player reports playing and not ended; pauseVideo acts only when it is set.
   */
  private boolean isVideoPlaying;

  // Transition states
  private float[][] transformStates = new float[2][8];
  /**
   * 0 means no transition. 1 is an opening or animated close, during which drawContent paints
   * nothing and clippingImageView carries the image. 2 is the non-animated close that scales the
   * container down while drawContent keeps painting.
   */
  private int transitionMode;
  /**
   * Start of the current transition; checkAnimation force-finishes it after 500 ms.
   */
  private long animStartTime;
  /**
   * Finishing step of the running transition. Either the animation end listener or checkAnimation
   * runs it once and then clears it, so it never runs twice.
   */
  private Runnable pendingAction;
  /**
   * Thumbnail visibility changes deferred during a transition; finishOpen shows nextThumb and
   * hides previousThumb.
   */
  private ThumbInfo nextThumb;
  private ThumbInfo previousThumb;
  private boolean isTransitioning;

  // Image receivers
  private ImageReceiver nextReceiver = new ImageReceiver();
  private ImageReceiver currentReceiver = new ImageReceiver();
  private ImageReceiver previousReceiver = new ImageReceiver();

  /**
   * -1 means nothing shown yet. onPhotoShow and updatePhotos set it so setCurrentIndex does not
   * return early and takes its full-reload branch.
   */
  private int currentIndex;
  /**
   * Keys for slot 0 (current), slot 1 (currentIndex + 1) and slot 2 (currentIndex - 1), null where
   * there is no item; download callbacks find their slot by comparing against these.
   */
  private String[] fileKeys = new String[3];
  /**
   * Holds the file key of each download started by loadImage until it succeeds or fails, so
   * updateSlot does not start a second download of a file already in flight.
   */
  private HashMap<String, Boolean> downloadingKeys = new HashMap<>();
  /**
   * Provider thumbnail of the item on screen, hidden in the caller's list while it is shown here.
   */
  private ThumbInfo currentThumb;

  /**
   * Maintained by windowView's attach, detach and layout callbacks. openPhoto removes a
   * still-attached window before adding it again. onRenderedFrame sets needsFitOnLayout instead of
   * fitting while isLaidOut is false.
   */
  private boolean isWindowAttached;
  private boolean isLaidOut;
  private boolean needsFitOnLayout;

  // Zoom and gesture parameters
  private boolean isDraggingDown;
  private float startTouchY;
  /**
   * translationX, translationY and scale are the committed transform, and the target fields are
   * where animateTo is heading. drawContent blends between them by animationValue until the
   * animation ends, then copies the targets over.
   */
  private float translationX;
  private float translationY;
  private float scale = 1.0f;
  private float targetTranslationX;
  private float targetTranslationY;
  private float targetScale;
  private float animationValue;
  /**
   * Nonzero from animateTo until drawContent commits the targets; processTouchEvent, onDoubleTap
   * and onSingleTapConfirmed ignore input while it is set.
   */
  private long zoomStartTime;
  private AnimatorSet animatorSet;
  private GestureDetector gestureDetector;
  /**
   * Easing shared by every animateTo run.
   */
  private DecelerateInterpolator zoomInterpolator = new DecelerateInterpolator(1.5f);

  // Pinch state
  private float pinchStartDistance;
  /**
   * Captured when the second finger goes down, so each pinch move is computed from the gesture's
   * start rather than step by step.
   */
  private float pinchStartScale = 1.0f;
  private float pinchCenterX;
  private float pinchCenterY;
  private float startTranslationX;
  private float startTranslationY;
  /**
   * Last position used for drag deltas; startTouchY is where the vertical dismiss drag is measured
   * from.
   */
  private float lastTouchX;
  private float lastTouchY;

  // Translation bounds
  private float minTranslationX;
  /**
   * Allowed pan range for the current scale, symmetric around zero and set by updateBounds; all
   * zero when the scaled image fits inside the view.
   */
  private float maxTranslationX;
  private float minTranslationY;
  private float maxTranslationY;

  // Gesture state tracking
  private boolean canZoom = true;
  /**
   * True while drawContent is painting a neighbour beside the current image; a new touch then
   * neither starts a pinch nor re-anchors the drag.
   */
  private boolean isPagingNeighbor;
  private boolean isPinching;
  /**
   * Set once a one-finger move turns into horizontal paging or zoomed panning; swipe-down
   * dismissal stays blocked until the finger lifts.
   */
  private boolean isPagingDrag;
  private boolean afterDoubleTap;
  /**
   * Set when a pinch ends, so the next one-finger move only re-anchors lastTouchX and lastTouchY
   * and the image does not jump by the distance to the remaining finger.
   */
  private boolean ignoreMove;
  private boolean allowSwipeDismiss = true;
  /**
   * True while an animateTo started by a zoom gesture runs; drawContent then skips neighbours and
   * the drag fade.
   */
  private boolean isZoomAnimation;
  /**
   * Set once the finger moves more than 8dp or pinches; a confirmed single tap is then ignored.
   */
  private boolean hasMoved;
  /**
   * 1 pages to the next item and 2 to the previous one once the running animation ends;
   * drawContent consumes it.
   */
  private int pendingDirection;
  /**
   * Obtained by openPhoto and recycled by close.
   */
  private VelocityTracker velocityTracker;
  /**
   * Created in setParentActivity and used only for flings while zoomed.
   */
  private Scroller scroller;

  private ArrayList<MomentFileDM> photos = new ArrayList<>();
  /**
   * The activity's status bar color, saved by openPhoto while the viewer forces black and restored
   * by close.
   */
  private int savedStatusBarColor;
  /**
   * playVideo mutes when this is set; resetPlayer clears it.
   */
  private boolean silentVideo;
  private AudioManager audioManager;
  /**
   * One set shared by all buttons for the audio wave pulse; cleanup cancels it.
   */
  AnimatorSet loadingAnimatorSet = new AnimatorSet();
  private ActionBarMenu actionBarMenu;

  // Long press handling
  private boolean longPressActive = false;
  /**
   * Timer started at each touch down. It fires provider.onLongPress only if longPressActive is
   * still true; movement beyond 8dp and any up or cancel clear that flag.
   */
  private Disposable longPressDisposable = null;
  /**
   * Pointer count of the latest event, checked by the long-press timer so a two-finger hold does
   * not count.
   */
  private int pointerCount = 0;

  /**
   * Private; obtain the viewer through getInstance.
   */
  private MomentMediaViewer() {
    backgroundPaint.setColor(Color.BLACK);
  }

  /**
   * Keeps the current scale and animates the translation back inside the bounds for that scale.
   * With bounds of -100 to 100 and translationX at 140, only X moves, to 100; when nothing is out
   * of range, animateTo returns at once.
   */
  private void clampAndAnimate(boolean zoom) {
    float targetX = translationX;
    float targetY = translationY;

    updateBounds(scale);

    // Clamp X
    if (translationX < minTranslationX) {
      targetX = minTranslationX;
    } else if (translationX > maxTranslationX) {
      targetX = maxTranslationX;
    }

    // Clamp Y
    if (translationY < minTranslationY) {
      targetY = minTranslationY;
    } else if (translationY > maxTranslationY) {
      targetY = maxTranslationY;
    }

    animateTo(scale, targetX, targetY, zoom);
  }

  /**
   * Starts playing a local file in the current slot, on a TextureView that drawContent paints
   * itself. It refuses when the viewer is closed or has no activity, and closes the viewer
   * outright when the screen is off. Any earlier player and video container are released first, so
   * both creation branches below run on every call.
   */
  private void playVideo(File f) {
    if (!isOpen) return;
    if (activity == null) return;

    if (f != null)
      this.currentFile = f;

    // Check if screen is on
    PowerManager pm = (PowerManager)
            themeContext.getSystemService(Context.POWER_SERVICE);
    if (!pm.isScreenOn()) {
      close(false);
      return;
    }

    // Stops audio from the shared AudioPlayer so it does not overlap the video.
    AudioPlayer.getInstance().stopPlayback();
    releasePlayer(false);

    if (textureView == null) {
      videoContainer = new AspectRatioFrameLayout(activity);
      videoContainer.setVisibility(View.INVISIBLE);
      // Inserted as child 0 so the action bar and custom view stay above it.
      // ContainerLayout.drawChild skips it, so it only appears where drawContent draws it inside
      // the fitted image rectangle.
      containerView.addView(videoContainer, 0, LayoutHelper.createFrame(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT,
              Gravity.CENTER));

      textureView = new TextureView(activity);
      textureView.setOpaque(false);
      videoContainer.addView(textureView,
              LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                      ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    // The texture stays hidden until the first frame: drawContent keeps showing the thumbnail and
    // fades the texture in once videoRendered is set.
    videoRendered = false;
    videoStarted = false;
    videoAlpha = 0.0f;
    textureView.setAlpha(0.0f);

    if (videoPlayer == null) {
      videoPlayer = new VideoPlayer();
      videoPlayer.setTextureView(textureView);
      videoPlayer.setDelegate(new VideoPlayer.VideoPlayerListener() {
        @Override
        public void onError(VideoPlayer player, Exception error) {
          FileLog.e(error);
        }

        @Override
        public boolean onSurfaceDestroyed(SurfaceTexture surfaceTexture) {
          return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height,
                                       int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
          if (videoContainer != null) {
            // The ratio handed to AspectRatioFrameLayout is h times the pixel ratio over w, and
            // width and height swap places unless the stream is rotated by 90 or 270 degrees. For
            // a 1920 by 1080 frame with no rotation, w becomes 1080 and h 1920, giving about 1.78.
            // With a rotation of 90 it is 1080 over 1920, or 0.5625. A zero w falls back to 1.
            int w = width, h = height;
            if (unappliedRotationDegrees != 90 && unappliedRotationDegrees != 270) {
              w = height;
              h = width;
            }
            videoContainer.setAspectRatio(
                    w == 0 ? 1 : (h * pixelWidthHeightRatio) / w,
                    unappliedRotationDegrees);
          }
        }

        @Override
        public void onRenderedFirstFrame() {
          // drawContent starts the fade on the next draw after this flag turns true, hence the
          // invalidate.
          if (!videoRendered) {
            videoRendered = true;
            containerView.invalidate();
          }
        }

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
          if (videoPlayer == null) return;

          // 1: idle, 3: ready, 4: ended
          if (playbackState != 4 && playbackState != 1) {
            try {
              activity.getWindow().addFlags(
                      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
              FileLog.e(e);
            }
          } else {
            try {
              activity.getWindow().clearFlags(
                      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
              FileLog.e(e);
            }
          }

          // The ready state makes the container visible, which is what drawContent checks before
          // it paints the texture.
          if (playbackState == 3 &&
                  videoContainer.getVisibility() != View.VISIBLE) {
            videoContainer.setVisibility(View.VISIBLE);
          }

          if (videoPlayer.isPlaying() && playbackState != 4) {
            if (!isVideoPlaying) {
              isVideoPlaying = true;
            }
          } else {
            // When playing stops, the texture goes fully opaque. At the end of the stream it
            // restarts from zero if the provider asks for looping; otherwise resetPlayer removes
            // the player and the thumbnail is drawn again.
            if (isVideoPlaying) {
              isVideoPlaying = false;
              textureView.setAlpha(1.0f);
              if (playbackState == 4) {
                if (provider != null && provider.shouldLoopVideo()) {
                  videoPlayer.seekTo(0L);
                  videoPlayer.pause();
                  videoPlayer.play();
                } else {
                  resetPlayer();
                }
              }
            }
          }
        }
      });
    }

    videoPlayer.preparePlayer(Uri.fromFile(f), "other");
    // Muting is decided per call from silentVideo; otherwise the volume comes from the music
    // stream through updateVolume.
    if (silentVideo) {
      muteVideo();
    } else {
      updateVolume();
    }
    videoPlayer.setPlayWhenReady(true);
    LtManager.onMediaPlaybackStarted(null);
  }

  /**
   * Refreshes the ProgressButton of one slot: 0 is currentIndex, 1 is currentIndex + 1 and 2 is
   * currentIndex - 1. It sets the duration label, the vertical offset for that label and the
   * button state from whether the file is local, downloading or unknown, and for slot 0 it decides
   * whether zooming is allowed. An index outside the list hides the button and clears its label.
   */
  private void updateSlot(int slot, boolean animated) {
    int index = currentIndex;
    ImageReceiver receiver = currentReceiver;

    if (slot == 1) {
      index++;
      receiver = nextReceiver;
    } else if (slot == 2) {
      index--;
      receiver = previousReceiver;
    }

    if (index < 0 || index >= photos.size()) {
      controls[slot].setState(-1, animated);
      controls[slot].setCountdownSeconds(0);
      return;
    }

    // Countdown time from the video duration
    MomentFileDM ob = photos.get(index);
    // A video's duration string becomes the value the countdown label starts from; other items get
    // no label.
    if (ob.isVideo() && !ob.getVideoDuration().isEmpty()) {
      int duration =
              MomentMediaHelper.getInstance().parseDurationSeconds(ob.getVideoDuration());
      controls[slot].setCountdownSeconds(duration);
    } else {
      controls[slot].setCountdownSeconds(0);
    }
    MomentFileDM sizedMoment = photos.get(index);
    // The label offset is the expected on-screen media height, capped at the view height less
    // 100dp. A stored video height taller than the view uses the view height. Otherwise the height
    // is scaled to the display width, so a 540 by 960 video on a 1080-wide display gives 1920
    // before the caps. Audio gets a fixed 200dp, written back onto the item, and images get 0.
    int maxHeight = getViewHeight() - AndroidUtilities.dp(100);
    int targetHeight = 0;
    if (sizedMoment.isVideo()) {
      if (sizedMoment.getHeight() > getViewHeight()) {
        targetHeight = getViewHeight();
      } else {
        float ratio =
                (float) sizedMoment.getWidth() / AndroidUtilities.displaySize.x;
        targetHeight = (int) (sizedMoment.getHeight() / ratio);
        if (targetHeight > getViewHeight()) {
          targetHeight = getViewHeight();
        }
      }
    } else if (sizedMoment.isAudio()) {
      targetHeight = AndroidUtilities.dp(200);
      sizedMoment.setWidth(AndroidUtilities.displayMetrics.widthPixels);
      sizedMoment.setHeight(targetHeight);
    }
    int viewHeight = sizedMoment.getHeight();
    int viewWidth = sizedMoment.getWidth();
    if (targetHeight > maxHeight) {
      targetHeight = maxHeight;
    }
    controls[slot].setTopOffset(targetHeight);
    controls[slot].setTextX(getViewWidth());

    // With the file on disk, a video shows play, or nothing when auto-play is on; audio shows its
    // playing or idle icon depending on AudioPlayer; an image shows nothing. When the controller
    // already knows the file, its percent becomes the arc's fraction and a loading state shows,
    // and loadImage starts a download only if none is tracked. Otherwise a video shows download,
    // or play when play-after-download is on, audio shows its idle icon and an image shows the
    // loading state.
    if (fileKeys[slot] != null) {
      File file = ob.getFileIfExist();
      boolean isVid = ob.isVideo();
      boolean isAud = ob.isAudio();
      if (file != null && file.exists()) {

        if (isVid) {
          if (autoPlayVideo) {
            controls[slot].setState(-1, animated);
          } else {
            controls[slot].setState(3, animated);
          }
        } else if (isAud) {
          if (AudioPlayer.getInstance().isPlayingFile(file)) {
            controls[slot].setState(4, animated);
          } else {
            controls[slot].setState(1, animated);
          }
        } else {
          controls[slot].setState(-1, animated);
        }
      } else {
        if (MomentsProtoController.Companion.getInstance(accountId)
                .hasFile(fileKeys[slot])) {
          controls[slot].setProgress(MomentsProtoController.Companion.getInstance(accountId)
                  .getFileProgress(fileKeys[slot]) / 100.0f, false);
          if (isVid) {
            controls[slot].setState(6, false);
          } else if (isAud) {
            controls[slot].setState(5, animated);
          } else {
            controls[slot].setState(0, animated);
          }
          if (downloadingKeys.get(fileKeys[slot]) == null) {
            loadImage(receiver, index);
          }
        } else {
          if (isVid) {
            if (autoPlayWhenDownloaded) {
              controls[slot].setState(3, animated);
            } else {
              controls[slot].setState(2, animated);
            }
          } else if (isAud) {
            controls[slot].setState(1, animated);
          } else {
            controls[slot].setState(0, animated);
          }
        }
      }

      // Slot 0 allows zoom only for an image that has a key and whose button is not in the loading
      // state.
      if (slot == 0) {
        canZoom = !(fileKeys[0] == null || isVid || isAud ||
                controls[0].state == 0);
      }
    } else {
      controls[slot].setState(-1, animated);
    }
  }

  /**
   * Invalidates the container once per count, 100 ms apart, counting up through scheduleRetry
   * until six is reached; starting from zero, as resumePlayback does, gives six redraws. A missing
   * container ends the chain.
   */
  private void scheduleLayoutCheck(final int count) {
    if (count >= 6 || containerView == null) return;
    containerView.invalidate();
    AndroidUtilities.runOnUIThread(() -> scheduleRetry(count), 100);
  }

  private void scheduleRetry(int count) {
    scheduleLayoutCheck(count + 1);
  }

  /**
   * A display-wide, 200dp-high bitmap in the audio placeholder theme color, the same height
   * updateSlot assigns to audio items.
   */
  private Bitmap createPlaceholderBitmap() {
    GradientDrawable gd = new GradientDrawable();
    gd.setColor(Theme.getColor(Theme.key_audioPlaceholderBackground));
    int width = AndroidUtilities.displaySize.x;
    int height = AndroidUtilities.dp(200);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    gd.setBounds(0, 0, width, height);
    gd.draw(canvas);
    return bitmap;
  }

  /**
   * The window draws under the status bar, so fitting, centering and bounds use the display height
   * plus the status bar rather than the container's own height.
   */
  private int getViewHeight() {
    return AndroidUtilities.displaySize.y + AndroidUtilities.statusBarHeight;
  }

  /**
   * Zero until the container has been laid out.
   */
  private int getViewWidth() {
    return containerView.getWidth();
  }

  /**
   * Creates a bitmap filled with a solid color for placeholder usage
   */
  private Bitmap createColorBitmap(int width, int height) {
    // A width or height of zero or less falls back to the display width or 200dp, matching
    // createPlaceholderBitmap's size.
    if (width <= 0) {
      width = AndroidUtilities.displaySize.x;
    }
    if (height <= 0) {
      height = AndroidUtilities.dp(200);
    }
    GradientDrawable gd = new GradientDrawable();
    gd.setColor(Theme.getColor("moment_blackTextColor"));
    Bitmap bitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    gd.setBounds(0, 0, width, height);
    gd.draw(canvas);
    return bitmap;
  }

  /**
   * Moves the viewer to another item. It returns at once for the same index or with no provider,
   * which is why fresh loads first set currentIndex to -1. It then recomputes the three keys,
   * tells the provider, closes on an index outside the list, updates the title and swaps thumbnail
   * visibility. Last, it resets all zoom and gesture state, stops playback, and either loads all
   * three slots or rotates the receivers and buttons by one.
   */
  private void setCurrentIndex(int index) {
    if (currentIndex == index || provider == null) return;

    fileKeys[0] = getFileKeyAt(index);
    fileKeys[1] = getFileKeyAt(index + 1);
    fileKeys[2] = getFileKeyAt(index - 1);

    int lastIndex = currentIndex;
    currentIndex = index;
    provider.onIndexChanged(index);

    boolean isVideoItem;
    if (!photos.isEmpty()) {
      if (index < 0 || index >= photos.size()) {
        close(false);
        return;
      }
      isVideoItem = photos.get(index).isVideo();
      isVideo = isVideoItem;
      if (!customTitle) {
        // The title gets the 1-based position and the list size through the "Of" string unless a
        // custom title is in use.
        actionBarLayout.setTitle(
                LocaleController.formatString("Of", org.welnovel.messenger.web.R.string.Of, currentIndex + 1,
                        photos.size()));
      }
    } else {
      isVideoItem = false;
    }

    // Update thumbnails
    if (currentThumb != null) {
      if (transitionMode == 0) {
        currentThumb.imageReceiver.setVisible(true, true);
      } else {
        nextThumb = currentThumb;
      }
    }
    currentThumb = provider.getThumbInfo(currentIndex);
    if (currentThumb != null) {
      if (transitionMode == 0) {
        currentThumb.imageReceiver.setVisible(false, true);
      } else {
        previousThumb = currentThumb;
      }
    }

    // Reset animation state
    isDraggingDown = false;
    translationX = 0;
    translationY = 0;
    scale = 1;
    targetTranslationX = 0;
    targetTranslationY = 0;
    targetScale = 1;
    zoomStartTime = 0;
    animatorSet = null;

    if (videoContainer != null) {
      videoContainer.setVisibility(View.INVISIBLE);
    }

    releasePlayer(false);
    AudioPlayer.getInstance().stopPlayback();

    // Reset gesture state
    pinchStartDistance = 0;
    pinchStartScale = 1;
    pinchCenterX = 0;
    pinchCenterY = 0;
    startTranslationX = 0;
    startTranslationY = 0;
    lastTouchX = 0;
    lastTouchY = 0;

    isPinching = false;
    isPagingDrag = false;
    afterDoubleTap = false;
    ignoreMove = false;
    allowSwipeDismiss = true;
    isPagingNeighbor = false;
    pendingDirection = 0;

    // Update zoom capabilities
    canZoom = !photos.isEmpty() ||
            (fileKeys[0] != null &&
                    !isVideoItem &&
                    controls[0].state != 0);

    updateBounds(scale);

    // After a fresh load, all three slots are loaded and refreshed. Otherwise one receiver is
    // reloaded: moving back from 5 to 4, the receiver that held 4 becomes current, the old current
    // keeps 5 as previousReceiver, and the one that held 6 is reloaded with 3 as nextReceiver. The
    // buttons rotate the same way before slots 1 and 2 are refreshed.
    if (lastIndex == -1) {
      loadAdjacentImages();
      for (int i = 0; i < 3; i++) {
        updateSlot(i, false);
      }
    } else {
      updateSlot(0, false);
      if (lastIndex > currentIndex) {
        ImageReceiver temp = previousReceiver;
        previousReceiver = currentReceiver;
        currentReceiver = nextReceiver;
        nextReceiver = temp;

        ProgressButton tempButton = controls[0];
        controls[0] = controls[2];
        controls[2] = tempButton;

        loadImageInto(temp, currentIndex - 1);
        updateSlot(1, false);
        updateSlot(2, false);
      } else if (lastIndex < currentIndex) {
        ImageReceiver temp = nextReceiver;
        nextReceiver = currentReceiver;
        currentReceiver = previousReceiver;
        previousReceiver = temp;

        ProgressButton tempButton = controls[0];
        controls[0] = controls[1];
        controls[1] = tempButton;

        loadImageInto(temp, currentIndex + 1);
        updateSlot(1, false);
        updateSlot(2, false);
      }
    }
  }

  /**
   * Null for a negative index, an index past the end or an empty list.
   */
  private String getFileKeyAt(int index) {
    if (index < 0) return null;

    if (!photos.isEmpty()) {
      return (index < photos.size()) ? photos.get(index).getFileKey() : null;
    }
    return null;
  }

  /**
   * Skipped while a transition runs; finishOpen calls it once the opening animation is over.
   * previousReceiver gets currentIndex + 1 and nextReceiver gets currentIndex - 1.
   */
  private void loadAdjacentImages() {
    if (transitionMode != 0) return;
    loadImageInto(currentReceiver, currentIndex);
    loadImageInto(previousReceiver, currentIndex + 1);
    loadImageInto(nextReceiver, currentIndex - 1);
  }

  /**
   * Double-checked locking on the volatile field, so concurrent first calls create a single
   * viewer.
   */
  public static MomentMediaViewer getInstance() {
    MomentMediaViewer localInstance = instance;
    if (localInstance == null) {
      synchronized (MomentMediaViewer.class) {
        localInstance = instance;
        if (localInstance == null) {
          instance = localInstance = new MomentMediaViewer();
        }
      }
    }
    return localInstance;
  }

  @SuppressLint("CheckResult")
  private void loadImageInto(ImageReceiver receiver, int index) {
    receiver.setOrientation(0, false);
    if (!photos.isEmpty()) {
      if (index >= 0 && index < photos.size()) {
        MomentFileDM mediaItem = photos.get(index);
        Bitmap cachedThumb = provider.getThumbBitmap(index);

        if (cachedThumb != null) {
          // Once a real image is set, the transition copy is hidden.
          clippingImageView.setVisibility(View.GONE);
          receiver.setImageBitmap(cachedThumb);

          if (mediaItem.isVideo()) {
            if (autoDownloadVideo) {
              loadImage(receiver, index);
              updateSlot(0, true);
            }
          } else if (photos.get(index).isAudio()) {
            clippingImageView.setVisibility(View.GONE);
            Bitmap placeholder = createPlaceholderBitmap();
            receiver.setImageBitmap(placeholder);
            updateSlot(0, true);
          } else {
            loadImage(receiver, index);
            updateSlot(0, true);
          }
        } else if (mediaItem.isVideo()) {
          MomentsProtoController.Companion.getInstance(accountId)
                  .loadThumbnail(mediaItem, f ->
                          onVideoImageLoaded(receiver, index, f), e -> null);
        } else if (mediaItem.isAudio()) {
          clippingImageView.setVisibility(View.GONE);
          receiver.setImageBitmap(createPlaceholderBitmap());
        } else {
          MomentsProtoController.Companion
                  .getInstance(accountId)
                  .downloadFile(mediaItem, f ->
                          onImageDownloaded(receiver, index, f),
                          e -> null, p -> null, 1);
        }
      } else {
        receiver.setImageBitmap(null);
      }
    }
  }

  /**
   * Animates one full page to the left and sets pendingDirection, so drawContent switches to the
   * next item when the animation ends. When zoomed, half the empty margin beside the image,
   * scaled, is added. At scale 1 with no overflow, a 1080-wide view and dp(30) of 90 px, the
   * target is 0 - 1080 - 0 - 45 = -1125.
   */
  private void scrollToNextPage() {
    float additionalOffset = (this.scale != 1)
            ? ((getViewWidth() - currentReceiver.getImageWidth()) / 2.0f)
            * this.scale
            : 0;

    pendingDirection = 1;
    animateTo(this.scale,
            minTranslationX - getViewWidth() - additionalOffset - AndroidUtilities.dp(30) / 2.0f,
            this.translationY, false);
  }

  /**
   * Mirror of scrollToNextPage: the same distance to the right, here 45 + 0 + 1080 + 0 = 1125,
   * with pendingDirection 2 so the previous item follows.
   */
  private void scrollToPreviousPage() {
    float additionalOffset = (this.scale != 1)
            ? ((getViewWidth() - currentReceiver.getImageWidth()) / 2.0f)
            * this.scale
            : 0;

    pendingDirection = 2;
    animateTo(this.scale,
            AndroidUtilities.dp(30) / 2.0f + (maxTranslationX + getViewWidth() + additionalOffset),
            this.translationY,
            false);
  }

  /**
   * Picks the scale at which the fitted image covers the whole view. A 1000 by 500 bitmap in a
   * 1080 by 2340 view fits at 1.08, as 1080 by 540. Covering then needs max(1080 / 1080, 2340 /
   * 540), about 4.33, and the bounds are recomputed for that scale.
   */
  private void fitImageToScreen() {
    float imageWidth = currentReceiver.getBitmapWidth();
    float viewWidth = getViewWidth();
    float imageHeight = currentReceiver.getBitmapHeight();
    float viewHeight = getViewHeight();

    float initialFit = Math.min(viewHeight / imageHeight, viewWidth / imageWidth);
    float fittedWidth = (int) (imageWidth * initialFit);
    float fittedHeight = (int) (imageHeight * initialFit);

    scale = Math.max(viewWidth / fittedWidth, viewHeight / fittedHeight);
    updateBounds(scale);
  }

  @SuppressLint("CheckResult")
  private void loadImageForKey(ImageReceiver receiver, int index, int size,
                               MomentFileDM file,
                               String key, File path, String targetKey) {
    for (int slot = 0; slot < 3; slot++) {
      ImageReceiver slotReceiver = slot == 0 ? this.currentReceiver
              : slot == 1 ? previousReceiver : nextReceiver;
      String currentKey = fileKeys[slot];

      if (currentKey != null && currentKey.equals(targetKey)) {
        // Video slots without a bitmap get their first frame decoded off the main thread. Playback
        // starts only in the current slot, when auto-play is on, or when play-after-download is
        // on and the app is in the foreground.
        if (file.isVideo()) {
          if (slotReceiver.getBitmap() == null) {
            RequestOptions options =
                    RequestOptions.frameOf(0L);
            options.set(VideoDecoder.FRAME_OPTION,
                    MediaMetadataRetriever.OPTION_CLOSEST);

            int finalSlot = slot;
            // decodeVideoFrame blocks on Glide, so it runs inside the Rx chain set up by
            // RxSchedulers.applySchedulers, and the frame comes back through onVideoFrameLoaded.
            Observable.just(path)
                    .map(f -> decodeVideoFrame(path, options, f))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(b -> onVideoFrameLoaded(slotReceiver, finalSlot, path, b),
                            e -> e.printStackTrace());
          } else {
            if ((autoPlayVideo || (autoPlayWhenDownloaded &&
                    !ApplicationLoader.mainInterfacePaused)) && slot == 0) {
              playVideo(path);
            }
          }
        } else if (slotReceiver.getBitmap() == null) {
          // An image slot without a bitmap requests the file again and decodes it in onImageReady.
          // A slot with a bitmap keeps it as the placeholder while the path and size key load.
          MomentsProtoController.Companion.getInstance(accountId)
                  .downloadFile(file,
                          f -> onImageReady(slotReceiver, path, key, size, f),
                          e -> null, p -> null, 1);
        } else {
          slotReceiver.setImage(
              path.getPath(), key, new BitmapDrawable(this.themeContext.getResources(),
              slotReceiver.getBitmap()), null, size);
        }
        updateSlot(slot, true);
        return;
      }
    }
  }

  // Cleanup helpers
  private void finishClose(ThumbInfo thumb) {
    // End of the animated close: the hardware layer and the transition mode are cleared before
    // cleanup.
    containerView.setLayerType(View.LAYER_TYPE_NONE, null);
    transitionMode = 0;
    cleanup(thumb);
  }

  /**
   * End of the scaled close. It also returns the container from the 0.9 the animation left to full
   * scale, so the next open starts unscaled.
   */
  private void finishCloseScaled(ThumbInfo thumb) {
    if (containerView == null) return;

    containerView.setLayerType(View.LAYER_TYPE_NONE, null);
    transitionMode = 0;

    cleanup(thumb);
    containerView.setScaleX(1.0f);
    containerView.setScaleY(1.0f);
  }

  /**
   * Decodes the frame closest to time zero with Glide and waits for it, so it must not run on the
   * main thread.
   */
  private Bitmap decodeVideoFrame(File path, RequestOptions options, File actualBuffPath) throws Exception {
    return Glide.with(themeContext)
                 .asBitmap()
                 .load(path)
                 .apply(options)
                 .submit()
                 .get();
  }

  /**
   * Shows the decoded frame and starts playback under the same auto-play rules as loadImageForKey.
   */
  private void onVideoFrameLoaded(ImageReceiver receiver, int slot, File path, Bitmap bitmap) throws Exception {
    receiver.setImageBitmap(bitmap);
    if ((autoPlayVideo || (autoPlayWhenDownloaded && !ApplicationLoader.mainInterfacePaused)) && slot == 0) {
      playVideo(path);
    }
  }

  /**
   * Shows or hides the action bar, fading over 200 ms when animated. Showing makes it visible
   * first so the fade can be seen. Hiding sets GONE only when the fade ends and this animator is
   * still the latest, so a later show is not undone.
   */
  private void toggleActionBar(boolean show, final boolean animated) {
    if (show) {
      actionBarLayout.setVisibility(View.VISIBLE);
    }
    controlsVisible = show;
    actionBarLayout.setEnabled(show);
    if (animated) {
      ArrayList<Animator> animators = new ArrayList<>();
      animators.add(ObjectAnimator.ofFloat(actionBarLayout, "alpha", show ? 1.0f : 0.0f));
      controlsAnimator = new AnimatorSet();
      controlsAnimator.playTogether(animators);
      if (!show) {
        controlsAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            if (controlsAnimator != null && controlsAnimator.equals(animation)) {
              actionBarLayout.setVisibility(View.GONE);
              controlsAnimator = null;
            }
          }
        });
      }
      controlsAnimator.setDuration(200);
      controlsAnimator.start();
    } else {
      actionBarLayout.setAlpha(show ? 1.0f : 0.0f);
      if (!show) {
        actionBarLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Returns null to satisfy the Kotlin Unit callback type; the decoded file becomes the
   * placeholder while the path and key load.
   */
  private Unit onImageReady(ImageReceiver receiver, File path, String key, int size, File downloadedFile) {
    receiver.setImage(path.getPath(), key,
            new BitmapDrawable(themeContext.getResources(), BitmapFactory.decodeFile(downloadedFile.getPath())),
            null, size);
    return null;
  }

  /**
   * Half of what the scaled image overflows the view on each axis, truncated to an int. A
   * 1080-wide image at scale 2 in a 1080-wide view gives (2160 - 1080) / 2 = 540, so X may range
   * from -540 to 540. An image that fits gives zero on that axis.
   */
  private void updateBounds(float s) {
    int diffW = (int) (currentReceiver.getImageWidth() * s -
            getViewWidth()) / 2;
    int diffH = (int) (currentReceiver.getImageHeight() * s -
            getViewHeight()) / 2;

    if (diffW > 0) {
      minTranslationX = -diffW;
      maxTranslationX = diffW;
    } else {
      maxTranslationX = minTranslationX = 0;
    }
    if (diffH > 0) {
      minTranslationY = -diffH;
      maxTranslationY = diffH;
    } else {
      maxTranslationY = minTranslationY = 0;
    }
  }

  /**
   * Progress arrives as a percent and is shown as a fraction, 45 becoming 0.45, on the first slot
   * whose key matches.
   */
  private Unit updateDownloadProgress(MomentFileDM mediaItem, Float progressPercent) {
    // Update button progress for the slot showing this file
    for (int i = 0; i < 3; i++) {
      String fileKey = fileKeys[i];
      if (fileKey != null && fileKey.equals(mediaItem.getFileKey())) {
        controls[i].setProgress(progressPercent / 100.0f, true);
        break;
      }
    }
    return null;
  }

  private Unit onFileDownloaded(MomentFileDM mediaItem, ImageReceiver receiver,
                                int fileKeyIndex, int extra, String key,
                                File downloadedFile) {
    // The target key is the downloaded file name without its extension, so "abc.jpg" gives "abc",
    // which loadImageForKey compares with the slot keys. The tracking entry is removed first, so a
    // later updateSlot may start a new download.
    String newKey = downloadedFile.getName().substring(0,
            downloadedFile.getName().lastIndexOf("."));
    // Remove from download tracking
    downloadingKeys.remove(mediaItem.getFileKey());

    loadImageForKey(receiver, fileKeyIndex, extra, mediaItem,
            key, downloadedFile, newKey);
    return null;
  }

  /**
   * Clearing the entry lets the next updateSlot start the download again.
   */
  private Unit onDownloadFailed(MomentFileDM mediaItem, Throwable error) {
    // Remove from download tracking to allow retry
    downloadingKeys.remove(mediaItem.getFileKey());
    return null;
  }

  private void goToNext() {
    setCurrentIndex(currentIndex + 1);
  }

  private void goToPrevious() {
    setCurrentIndex(currentIndex - 1);
  }

  /**
   * Runs posted from cleanup. The window is removed only if it is still attached, and failures are
   * logged.
   */
  private void removeWindowView() {
    clippingImageView.setImageBitmap(null);
    try {
      if (windowView != null && windowView.getParent() != null) {
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(windowView);
      }
    } catch (Exception e) {
      FileLog.e(e);
    }
  }

  /**
   * Fires 250 ms after a touch down and calls the provider only if the finger has neither moved
   * nor lifted and a single pointer is down.
   */
  private void onLongPressTimer(Long tick) throws Exception {
    if (longPressActive && pointerCount == 1) {
      provider.onLongPress(currentIndex);
    }
  }

  /**
   * Completes the opening animation. It loads the three slots now that transitionMode is 0 and
   * applies the deferred thumbnail visibility. When a list was given, it also switches the window
   * to the flags used by the non-animated open and makes both views focusable.
   */
  private void finishOpen(ArrayList<MomentFileDM> openedPhotos) {
    if (containerView != null && windowView != null) {
      containerView.setLayerType(View.LAYER_TYPE_NONE, null);
      transitionMode = 0;
      animStartTime = 0;
      loadAdjacentImages();
      containerView.invalidate();
      if (nextThumb != null) {
        nextThumb.imageReceiver.setVisible(true, true);
      }
      if (previousThumb != null) {
        previousThumb.imageReceiver.setVisible(false, true);
      }
      if (openedPhotos != null) {
        windowParams.flags = -2147417856;
        windowParams.softInputMode = 272;
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(windowView,
                windowParams);
        windowView.setFocusable(true);
        containerView.setFocusable(true);
      }
    }
  }

  private void startOpenAnimation(AnimatorSet set) {
    // Marks NotificationCenter as animating before starting the set, passing the notification ids
    // still allowed through; the open listener clears the flag.
    NotificationCenter.getInstance(accountId).setAllowedNotificationsDuringAnimation(new int[]{
            NotificationCenter.dialogsNeedReload, NotificationCenter.closeChats,
            NotificationCenter.mediaCountDidLoad, NotificationCenter.mediaDidLoad,
            NotificationCenter.dialogPhotosLoaded});
    NotificationCenter.getInstance(accountId).setAnimationInProgress(true);
    set.start();
  }

  /**
   * Called once the background has drawn with a nonzero alpha, so the source thumbnail disappears
   * only after the viewer covers it.
   */
  private void hideThumbAfterDraw(ThumbInfo thumb) {
    isTransitioning = false;
    thumb.imageReceiver.setVisible(false, true);
  }

  /**
   * Video thumbnail from the controller; the full video is fetched only with auto-download on.
   */
  private Unit onVideoImageLoaded(ImageReceiver receiver, int index, File file) {
    clippingImageView.setVisibility(View.GONE);
    receiver.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    if (autoDownloadVideo) {
      loadImage(receiver, index);
      updateSlot(0, true);
    }
    return null;
  }

  /**
   * Hands off to loadImage, which sets the full image when the file exists locally.
   */
  private Unit onImageDownloaded(ImageReceiver receiver, int index, File file) {
    clippingImageView.setVisibility(View.GONE);
    loadImage(receiver, index);
    updateSlot(0, true);
    return null;
  }

  /**
   * Insets are compared by their string form, and a relayout is requested only when they change.
   * They are consumed, so children do not apply them again; windowView's measure and layout use
   * the stored value instead.
   */
  private WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    WindowInsets oldInsets = (WindowInsets) windowInsets;
    windowInsets = insets;
    if (oldInsets == null || !oldInsets.toString().equals(insets.toString())) {
      windowView.requestLayout();
    }
    return insets.consumeSystemWindowInsets();
  }

  /**
   * Delegate for all three receivers. Only a newly set image in the current receiver matters, and
   * only for providers that want the image to fill the screen; before the first layout the fit is
   * deferred to windowView's onLayout.
   */
  private void onRenderedFrame(ImageReceiver imageReceiver, boolean set, boolean thumb) {
    boolean isCurrent = imageReceiver == currentReceiver && set;
    if (isCurrent && provider != null && provider.scaleToFill()) {
      if (!isLaidOut) {
        needsFitOnLayout = true;
      } else {
        fitImageToScreen();
      }
    }
  }

  @SuppressLint("CheckResult")
  private void loadImage(ImageReceiver receiver, int index) {
    if (index < photos.size() && index >= 0) {
      MomentFileDM dm = photos.get(index);
      Point displaySize = AndroidUtilities.displaySize;
      int maxSide = Math.max(displaySize.x, displaySize.y);
      int minSide = Math.min(displaySize.x, displaySize.y);
      int height = dm.getHeight();
      int width = dm.getWidth();
      int limit = minSide * 5;
      // On a 1080 by 2340 display the limit is 5400, so a 20000 by 1000 image becomes 11700 by
      // 5400.
      if (Math.max(height, width) > limit) {
        if (height > width) {
          height = maxSide * 5;
          width = limit;
        } else {
          width = maxSide * 5;
          height = limit;
        }
      }
      // A 200 by 100 item gives the key "300_300".
      String filter = String.format(Locale.US, "%d_%d", Math.max(300, width), Math.max(300, height));
      File fileIfExist = dm.getFileIfExist();
      if (fileIfExist == null) {
        // Marked before the request, so updateSlot does not start a duplicate while it runs.
        downloadingKeys.put(dm.getFileKey(), Boolean.TRUE);
        MomentsProtoController.Companion.getInstance(accountId)
                .downloadFile(dm, file -> onFileDownloaded(dm, receiver, index, 0, filter, file),
                        e -> onDownloadFailed(dm, e),
                        progress -> updateDownloadProgress(dm, progress), 0);
      } else if (dm.isVideo()) {
        RequestOptions frameOptions =
                RequestOptions.frameOf(0L).set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        // Glide delivers the drawable through the listener, which sets it on the receiver; the
        // empty CustomTarget only gives the request a destination.
        Glide.with(themeContext).load(fileIfExist).apply(frameOptions).listener(new RequestListener<Drawable>() {
          @Override
          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                         DataSource dataSource, boolean isFirstResource) {
            receiver.setImageDrawable(resource);
            return false;
          }

          @Override
          public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                      boolean isFirstResource) {
            return false;
          }
        }).into(new CustomTarget<Drawable>() {
          @Override
          public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
          }

          @Override
          public void onLoadCleared(@Nullable Drawable placeholder) {
          }
        });
        // Only the page being viewed plays; a neighbour's video is not started.
        if (receiver == currentReceiver) {
          playVideo(fileIfExist);
        }
      } else if (dm.isAudio()) {
        // A local audio file is played; its slot keeps the audio placeholder.
        AudioPlayer.getInstance().play(accountId, fileIfExist, null, index);
        AudioPlayer.getInstance().setPlayWhenReady(true);
      } else {
        Bitmap bitmap = provider != null ? provider.getThumbBitmap(index) : null;
        BitmapDrawable drawable = bitmap != null ? new BitmapDrawable(null, bitmap) : null;
        receiver.setImage(fileIfExist.getPath(), filter, drawable, null, 0);
      }
    }
  }

  @SuppressLint({"NewApi", "DrawAllocation"})
  private void drawContent(Canvas canvas) {
    if (transitionMode == 1 || (!isOpen && transitionMode != 2)) {
      return;
    }
    float currentScale;
    float currentTranslationX;
    float currentTranslationY;
    float dragOffsetY;
    // While animateTo runs, each frame blends the committed and target values and stops any fling.
    // Going from scale 1 to 3 at animationValue 0.5 draws at 2.
    if (animatorSet != null) {
      if (!scroller.isFinished()) {
        scroller.abortAnimation();
      }
      currentScale = (targetScale - scale) * animationValue + scale;
      currentTranslationX = (targetTranslationX - translationX) * animationValue + translationX;
      currentTranslationY = (targetTranslationY - translationY) * animationValue + translationY;
      // The drag fade applies only to a pure vertical offset at scale 1; -1 marks it as off.
      if (targetScale == 1.0f && scale == 1.0f && translationX == 0.0f) {
        dragOffsetY = currentTranslationY;
      } else {
        dragOffsetY = -1.0f;
      }
      containerView.invalidate();
    } else {
      // A nonzero zoomStartTime with no animator means an animation has just ended. The targets
      // become the committed values and the bounds follow, which also re-enables touch input.
      if (zoomStartTime != 0) {
        translationX = targetTranslationX;
        translationY = targetTranslationY;
        scale = targetScale;
        zoomStartTime = 0;
        updateBounds(scale);
        isZoomAnimation = false;
      }
      // A fling moves an axis only when it started strictly inside that axis's bounds.
      if (!scroller.isFinished() && scroller.computeScrollOffset()) {
        if (scroller.getStartX() < maxTranslationX && scroller.getStartX() > minTranslationX) {
          translationX = scroller.getCurrX();
        }
        if (scroller.getStartY() < maxTranslationY && scroller.getStartY() > minTranslationY) {
          translationY = scroller.getCurrY();
        }
        containerView.invalidate();
      }
      // A page animation that has just ended changes the item. The change is posted, so
      // setCurrentIndex runs after this draw pass rather than inside it.
      if (pendingDirection != 0) {
        if (pendingDirection == 1) {
          AndroidUtilities.runOnUIThread(() -> goToNext());
        } else if (pendingDirection == 2) {
          AndroidUtilities.runOnUIThread(() -> goToPrevious());
        }
        pendingDirection = 0;
      }
      currentScale = scale;
      currentTranslationY = translationY;
      currentTranslationX = translationX;
      if (!isPagingDrag) {
        dragOffsetY = currentTranslationY;
      } else {
        dragOffsetY = -1.0f;
      }
    }

    // Background fades while dragging down
    if (transitionMode != 2) {
      if (scale == 1.0f && dragOffsetY != -1.0f && !isZoomAnimation) {
        // At scale 1 the background fades with the drag, never below 127. With a 2400 px view
        // maxValue is 600, so a 150 px drag gives 0.75 × 255, about 191, and 300 px or more gives
        // 127.
        float maxValue = getViewHeight() / 4.0f;
        background.setAlpha((int) Math.max(127.0f,
                (1.0f - Math.min(Math.abs(dragOffsetY), maxValue) / maxValue) * 255.0f));
      } else {
        background.setAlpha(255);
      }
    }

    ImageReceiver sideImage = null;
    // A neighbour is drawn only once the image is pulled more than 5dp past a bound, and not while
    // zooming or pinching.
    if (scale >= 1.0f && !isZoomAnimation && !isPinching) {
      if (currentTranslationX > maxTranslationX + AndroidUtilities.dp(5)) {
        sideImage = nextReceiver;
      } else if (currentTranslationX < minTranslationX - AndroidUtilities.dp(5)) {
        sideImage = previousReceiver;
      }
    }
    isPagingNeighbor = sideImage != null;

    // Pulled left, previousReceiver, holding currentIndex + 1, is drawn centered behind, since
    // offsetX cancels the added width and gap. It grows from 70% size and fades in with the
    // overshoot: half a width gives alpha 0.5 and scale 0.85.
    if (sideImage == previousReceiver) {
      float alpha;
      float scaleDiff;
      float offsetX;
      if (!isZoomAnimation && currentTranslationX < minTranslationX) {
        alpha = Math.min(1.0f, (minTranslationX - currentTranslationX) / canvas.getWidth());
        scaleDiff = (1.0f - alpha) * 0.3f;
        offsetX = -canvas.getWidth() - AndroidUtilities.dp(30) / 2.0f;
      } else {
        scaleDiff = 0.0f;
        alpha = 1.0f;
        offsetX = currentTranslationX;
      }
      if (sideImage.hasBitmapImage()) {
        canvas.save();
        canvas.translate(getViewWidth() / 2.0f, getViewHeight() / 2.0f);
        canvas.translate(AndroidUtilities.dp(30) / 2.0f + canvas.getWidth() + offsetX, 0.0f);
        canvas.scale(1.0f - scaleDiff, 1.0f - scaleDiff);
        int bitmapWidth = sideImage.getBitmapWidth();
        int bitmapHeight = sideImage.getBitmapHeight();
        float scaleX = getViewWidth() / (float) bitmapWidth;
        float scaleY = getViewHeight() / (float) bitmapHeight;
        float fitScale = scaleX > scaleY ? scaleY : scaleX;
        int width = (int) (bitmapWidth * fitScale);
        int height = (int) (bitmapHeight * fitScale);
        sideImage.setAlpha(alpha);
        sideImage.setImageCoords(-width / 2, -height / 2, width, height);
        sideImage.draw(canvas);
        canvas.restore();
      }
      // Slot 1's button follows the same offset, scale and alpha as that neighbour.
      canvas.save();
      canvas.translate(offsetX, currentTranslationY / currentScale);
      canvas.translate(((scale + 1.0f) * canvas.getWidth() + AndroidUtilities.dp(30)) / 2.0f,
              -currentTranslationY / currentScale);
      controls[1].setScale(1.0f - scaleDiff);
      controls[1].setAlphaScale(alpha);
      controls[1].draw(canvas);
      canvas.restore();
    }

    float scaleDiff;
    float alpha;
    float currentX;
    // Pulled right, the current image stops at the bound and fades and shrinks by up to 30%
    // instead of sliding: half a width past gives alpha 0.5 and scale 0.85.
    if (!isZoomAnimation && currentTranslationX > maxTranslationX) {
      float progress = Math.min(1.0f, (currentTranslationX - maxTranslationX) / canvas.getWidth());
      scaleDiff = 0.3f * progress;
      alpha = 1.0f - progress;
      currentX = maxTranslationX;
    } else {
      scaleDiff = 0.0f;
      alpha = 1.0f;
      currentX = currentTranslationX;
    }
    boolean drawTextureView = videoContainer != null && videoContainer.getVisibility() == View.VISIBLE;
    if (currentReceiver.hasBitmapImage()) {
      canvas.save();
      canvas.translate(getViewWidth() / 2.0f, getViewHeight() / 2.0f);
      canvas.translate(currentX, currentTranslationY);
      canvas.scale(currentScale - scaleDiff, currentScale - scaleDiff);
      int bitmapWidth = currentReceiver.getBitmapWidth();
      int bitmapHeight = currentReceiver.getBitmapHeight();
      // Once video frames render, a thumbnail whose aspect differs from the texture's by more than
      // 0.01 is laid out by the texture's size, so thumbnail and video line up.
      if (drawTextureView && videoRendered
              && Math.abs((float) bitmapWidth / bitmapHeight
              - (float) textureView.getMeasuredWidth() / textureView.getMeasuredHeight()) > 0.01f) {
        bitmapWidth = textureView.getMeasuredWidth();
        bitmapHeight = textureView.getMeasuredHeight();
      }
      // Fits inside the view. A 1000 by 500 bitmap in a 1080 by 2340 view takes the smaller
      // factor, 1.08, and is drawn 1080 by 540, centered.
      float scaleX = getViewWidth() / (float) bitmapWidth;
      float scaleY = getViewHeight() / (float) bitmapHeight;
      float fitScale = scaleX > scaleY ? scaleY : scaleX;
      int width = (int) (bitmapWidth * fitScale);
      int height = (int) (bitmapHeight * fitScale);
      // The thumbnail keeps drawing under the video until the fade reaches full opacity.
      if (!drawTextureView || !videoRendered || !videoStarted || videoAlpha != 1.0f) {
        currentReceiver.setAlpha(alpha);
        currentReceiver.setImageCoords(-width / 2, -height / 2, width, height);
        currentReceiver.draw(canvas);
      }
      if (drawTextureView) {
        if (!videoStarted && videoRendered) {
          videoStarted = true;
          videoAlpha = 0.0f;
          videoAlphaStartTime = System.currentTimeMillis();
        }
        // The canvas origin moves to the fitted rectangle's top-left corner before the video
        // container is drawn there.
        canvas.translate(-width / 2.0f, -height / 2.0f);
        textureView.setAlpha(videoAlpha * alpha);
        videoContainer.draw(canvas);
        // Fade the video in over the thumbnail
        if (videoStarted && videoAlpha < 1.0f) {
          // The fade advances by elapsed time and takes 200 ms: at 16 ms per frame that is 0.08 a
          // frame, about 13 frames.
          long newTime = System.currentTimeMillis();
          long dt = newTime - videoAlphaStartTime;
          videoAlphaStartTime = newTime;
          videoAlpha = dt / 200.0f + videoAlpha;
          containerView.invalidate();
          if (videoAlpha > 1.0f) {
            videoAlpha = 1.0f;
          }
        }
      }
      canvas.restore();
    }

    boolean drawControl;
    // Over a video, the center button shows only while no player exists or it is paused; over
    // other items it is hidden while a video container is visible.
    if (isVideo) {
      drawControl = videoPlayer == null || !videoPlayer.isPlaying();
    } else {
      drawControl = !drawTextureView;
    }
    if (drawControl) {
      canvas.save();
      canvas.translate(currentX, currentTranslationY / currentScale);
      controls[0].setScale(1.0f - scaleDiff);
      controls[0].setAlphaScale(alpha);
      controls[0].draw(canvas);
      canvas.restore();
    }

    // Pulled right, nextReceiver, holding currentIndex - 1, slides in from the left at full
    // opacity, one page plus the 30dp gap away, with slot 2's button beside it.
    if (sideImage == nextReceiver) {
      if (sideImage.hasBitmapImage()) {
        canvas.save();
        canvas.translate(getViewWidth() / 2.0f, getViewHeight() / 2.0f);
        canvas.translate(-((scale + 1.0f) * canvas.getWidth() + AndroidUtilities.dp(30)) / 2.0f
                + currentTranslationX, 0.0f);
        int bitmapWidth = sideImage.getBitmapWidth();
        int bitmapHeight = sideImage.getBitmapHeight();
        float scaleX = getViewWidth() / (float) bitmapWidth;
        float scaleY = getViewHeight() / (float) bitmapHeight;
        float fitScale = scaleX > scaleY ? scaleY : scaleX;
        int width = (int) (bitmapWidth * fitScale);
        int height = (int) (bitmapHeight * fitScale);
        sideImage.setAlpha(1.0f);
        sideImage.setImageCoords(-width / 2, -height / 2, width, height);
        sideImage.draw(canvas);
        canvas.restore();
      }
      canvas.save();
      canvas.translate(currentTranslationX, currentTranslationY / currentScale);
      canvas.translate(-((scale + 1.0f) * canvas.getWidth() + AndroidUtilities.dp(30)) / 2.0f,
              -currentTranslationY / currentScale);
      controls[2].setScale(1.0f);
      controls[2].setAlphaScale(1.0f);
      controls[2].draw(canvas);
      canvas.restore();
    }
  }

  /**
   * Ends a viewing session. It clears the per-open options and the custom view, resets buttons and
   * receivers and posts the window removal. It then tells the provider, drops it, and shows the
   * source thumbnail again.
   */
  private void cleanup(ThumbInfo object) {
    isOpen = false;
    isTransitioning = true;
    autoDownloadVideo = false;
    autoPlayVideo = false;
    autoPlayWhenDownloaded = false;
    customTitle = false;
    actionBarLayout.setSubtitle(null);
    actionBarLayout.setBackgroundColor(0x00FFFFFF);
    loadingAnimatorSet.cancel();
    if (customView != null) {
      containerView.removeView(customView);
    }
    customView = null;
    for (int i = 0; i < 3; i++) {
      if (controls[i] != null) {
        controls[i].setState(-1, false);
      }
    }
    currentReceiver.setImageBitmap(null);
    nextReceiver.setImageBitmap(null);
    previousReceiver.setImageBitmap(null);
    containerView.post(() -> removeWindowView());
    if (provider != null) {
      provider.willHideViewer();
    }
    provider = null;
    isTransitioning = false;
    if (object != null) {
      object.imageReceiver.setVisible(true, true);
    }
    LtManager.onMediaViewerClosed(null);
  }

  /**
   * Resets slots, buttons, padding and the action bar, copies the new list and shows the requested
   * index. Setting currentIndex to -1 forces setCurrentIndex's full load; with a null list the
   * viewer stays empty and no index is set.
   */
  private void onPhotoShow(final ArrayList<MomentFileDM> newPhotos, int index) {
    currentIndex = -1;
    fileKeys[0] = null;
    fileKeys[1] = null;
    fileKeys[2] = null;
    isPhotosEmpty = true;
    isVideo = false;
    photos.clear();
    containerView.setPadding(0, 0, 0, 0);
    actionBarLayout.setTranslationY(0.0f);
    actionBarLayout.setTitleRightMargin(0);
    for (int i = 0; i < 3; i++) {
      if (controls[i] != null) {
        controls[i].setState(-1, false);
      }
    }
    if (newPhotos != null) {
      photos.addAll(newPhotos);
      isPhotosEmpty = false;
      setCurrentIndex(index);
    }
  }

  /**
   * Uses the default duration of 250 ms.
   */
  private void animateTo(float newScale, float newTx, float newTy, boolean isZoom) {
    animateTo(newScale, newTx, newTy, isZoom, 250);
  }

  /**
   * Starts an eased animation of animationValue from 0 to 1 toward the given transform. Nothing
   * starts if the transform is already there, so zoomStartTime stays 0 and touch stays enabled.
   * ObjectAnimator drives the "animationValue" property through the kept getter and setter, and
   * the setter invalidates each frame. drawContent commits the targets once the end listener has
   * cleared animatorSet.
   */
  private void animateTo(float newScale, float newTx, float newTy, boolean isZoom, int duration) {
    if (scale == newScale && translationX == newTx && translationY == newTy) {
      return;
    }
    isZoomAnimation = isZoom;
    targetScale = newScale;
    targetTranslationX = newTx;
    targetTranslationY = newTy;
    zoomStartTime = System.currentTimeMillis();
    animatorSet = new AnimatorSet();
    animatorSet.playTogether(ObjectAnimator.ofFloat(this, "animationValue", 0.0f, 1.0f));
    animatorSet.setInterpolator(zoomInterpolator);
    animatorSet.setDuration(duration);
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        animatorSet = null;
        containerView.invalidate();
      }
    });
    animatorSet.start();
  }

  /**
   * Handles raw touches on the window for pinch zoom, panning, paging and swipe-down dismissal,
   * and runs the long-press timer. The pointer count is recorded first, so the timer can read it
   * even when the event is then ignored during a transition or a pending animation. Returns true
   * only when a double-tap sequence finishes, a dismiss drag starts or a page change is triggered.
   */
  private boolean processTouchEvent(MotionEvent ev) {
    pointerCount = ev.getPointerCount();
    if (transitionMode != 0 || zoomStartTime != 0) {
      return false;
    }
    // The detector sees single-pointer events only. When it handles one after a double tap or a
    // zoom-reset tap has set afterDoubleTap, the drag and pinch flags are cleared, the translation
    // is clamped and the event ends here.
    if (ev.getPointerCount() == 1 && gestureDetector.onTouchEvent(ev) && afterDoubleTap) {
      afterDoubleTap = false;
      isPagingDrag = false;
      isPinching = false;
      clampAndAnimate(false);
      return true;
    }
    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
            || ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
      // Long press fires if the finger stays down for 250 ms
      if (longPressDisposable != null) {
        // A new down replaces any earlier timer.
        longPressDisposable.dispose();
      }
      longPressActive = true;
      longPressDisposable = Observable.timer(250L, TimeUnit.MILLISECONDS)
              .compose(RxSchedulers.applySchedulers())
              .subscribe(t -> onLongPressTimer(t), e -> {});
      hasMoved = false;
      if (!scroller.isFinished()) {
        scroller.abortAnimation();
      }
      if (!isDraggingDown && !isPagingNeighbor) {
        // Two fingers start a pinch, recording their distance, their midpoint and the current
        // transform; one finger records the anchor for drags.
        if (canZoom && ev.getPointerCount() == 2) {
          pinchStartDistance = (float) Math.hypot(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0));
          pinchStartScale = scale;
          pinchCenterX = (ev.getX(1) + ev.getX(0)) / 2.0f;
          pinchCenterY = (ev.getY(1) + ev.getY(0)) / 2.0f;
          startTranslationX = translationX;
          startTranslationY = translationY;
          isPinching = true;
          isPagingDrag = false;
          if (velocityTracker != null) {
            velocityTracker.clear();
          }
        } else if (ev.getPointerCount() == 1) {
          lastTouchX = ev.getX();
          startTouchY = lastTouchY = ev.getY();
          isDraggingDown = false;
          allowSwipeDismiss = true;
          if (velocityTracker != null) {
            velocityTracker.clear();
          }
        }
      }
    } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
      if (canZoom && ev.getPointerCount() == 2 && !isDraggingDown && isPinching && !isPagingNeighbor) {
        hasMoved = true;
        // Scale follows the ratio of finger distances, and translation keeps the point under the
        // pinch center fixed. From scale 1 with 200 px between the fingers, 400 px gives scale 2.
        // A center 100 px right of the view center with no starting offset then moves X to 100 -
        // 100 × 2 = -100.
        scale = (float) Math.hypot(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0))
                / pinchStartDistance * pinchStartScale;
        float centerX = pinchCenterX - getViewWidth() / 2.0f;
        translationX = centerX - (centerX - startTranslationX) * (scale / pinchStartScale);
        float centerY = pinchCenterY - getViewHeight() / 2.0f;
        translationY = centerY - (centerY - startTranslationY) * (scale / pinchStartScale);
        updateBounds(scale);
        containerView.invalidate();
      } else if (ev.getPointerCount() == 1) {
        if (velocityTracker != null) {
          velocityTracker.addMovement(ev);
        }
        float dx = Math.abs(ev.getX() - lastTouchX);
        float dy = Math.abs(ev.getY() - startTouchY);
        // Moving more than 8dp marks the touch as moved, which cancels the long press and later
        // blocks the single tap.
        if (dx > AndroidUtilities.dp(8) || dy > AndroidUtilities.dp(8)) {
          hasMoved = true;
          longPressActive = false;
          if (longPressDisposable != null) {
            longPressDisposable.dispose();
          }
        }
        // A dismiss drag starts at scale 1 when the provider allows it, the finger has moved at
        // least 30dp vertically, and half that vertical distance exceeds the horizontal one. With
        // 30dp at 90 px, 100 px vertically and 40 px across qualifies, since 50 > 40.
        if (provider.canSwipeToClose() && allowSwipeDismiss && !isDraggingDown && scale == 1.0f
                && dy >= AndroidUtilities.dp(30) && dy / 2.0f > dx) {
          isDraggingDown = true;
          isPagingDrag = false;
          startTouchY = ev.getY();
          if (controlsVisible && isPhotosEmpty) {
            toggleActionBar(false, true);
          }
          return true;
        }
        if (isDraggingDown) {
          // The dismiss drag moves the image vertically by the distance from where it began.
          translationY = ev.getY() - startTouchY;
          containerView.invalidate();
        } else if (!ignoreMove && zoomStartTime == 0) {
          float moveDx = lastTouchX - ev.getX();
          float moveDy = lastTouchY - ev.getY();
          // At scale 1, panning or paging starts when the horizontal move beats the vertical by
          // more than 12dp; while zoomed, any move starts it. The first such move is zeroed, so
          // the image does not jump.
          if (isPagingDrag || scale == 1.0f && Math.abs(moveDy) + AndroidUtilities.dp(12) < Math.abs(moveDx)
                  || scale != 1.0f) {
            if (!isPagingDrag) {
              isPagingDrag = true;
              allowSwipeDismiss = false;
              moveDx = 0.0f;
              moveDy = 0.0f;
            }
            lastTouchX = ev.getX();
            lastTouchY = ev.getY();
            updateBounds(scale);
            // Past a bound with no neighbour image, horizontal movement is cut to a third.
            if (translationX < minTranslationX && !previousReceiver.hasImageSet()
                    || translationX > maxTranslationX && !nextReceiver.hasImageSet()) {
              moveDx /= 3.0f;
            }
            float appliedDy = 0.0f;
            // With no vertical room the offset is held at zero; with room it is cut to a third
            // once out of bounds. Vertical movement is applied only while zoomed.
            if (maxTranslationY == 0.0f && minTranslationY == 0.0f) {
              if (translationY - moveDy < minTranslationY) {
                translationY = minTranslationY;
              } else if (translationY - moveDy > maxTranslationY) {
                translationY = maxTranslationY;
              } else {
                appliedDy = moveDy;
              }
            } else {
              if (translationY < minTranslationY || translationY > maxTranslationY) {
                appliedDy = moveDy / 3.0f;
              } else {
                appliedDy = moveDy;
              }
            }
            translationX -= moveDx;
            if (scale != 1.0f) {
              translationY -= appliedDy;
            }
            containerView.invalidate();
          }
        } else {
          // After a pinch, the first one-finger move only re-anchors.
          ignoreMove = false;
          lastTouchX = ev.getX();
          lastTouchY = ev.getY();
        }
      }
    } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL
            || ev.getActionMasked() == MotionEvent.ACTION_UP
            || ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
      longPressActive = false;
      if (isPinching) {
        ignoreMove = true;
        // On release, the largest allowed scale is the display width over the image width, but at
        // least 3, so a 270 px wide image gets 4. Below 1 the image springs back to scale 1,
        // centered. Above the maximum it settles at the maximum around the pinch center, with the
        // translation clamped. Otherwise only the translation is clamped.
        float maxScale = (float) AndroidUtilities.displaySize.x / currentReceiver.getImageWidth();
        if (maxScale < 3.0f) {
          maxScale = 3.0f;
        }
        if (scale < 1.0f) {
          updateBounds(1.0f);
          animateTo(1.0f, 0.0f, 0.0f, true);
        } else if (scale > maxScale) {
          float centerX = pinchCenterX - getViewWidth() / 2.0f;
          float targetX = centerX - (centerX - startTranslationX) * (maxScale / pinchStartScale);
          float centerY = pinchCenterY - getViewHeight() / 2.0f;
          float targetY = centerY - (centerY - startTranslationY) * (maxScale / pinchStartScale);
          updateBounds(maxScale);
          if (targetX < minTranslationX) {
            targetX = minTranslationX;
          } else if (targetX > maxTranslationX) {
            targetX = maxTranslationX;
          }
          if (targetY < minTranslationY) {
            targetY = minTranslationY;
          } else if (targetY > maxTranslationY) {
            targetY = maxTranslationY;
          }
          animateTo(maxScale, targetX, targetY, true);
        } else {
          clampAndAnimate(true);
        }
        isPinching = false;
      } else if (isDraggingDown) {
        // Releasing a dismiss drag closes the viewer once it has travelled more than a sixth of
        // the view height, 400 px on a 2400 px view; shorter drags spring back.
        if (Math.abs(startTouchY - ev.getY()) > getViewHeight() / 6.0f) {
          close(true);
        } else {
          animateTo(1.0f, 0.0f, 0.0f, false);
        }
        isDraggingDown = false;
      } else if (isPagingDrag) {
        float moveToX = translationX;
        float moveToY = translationY;
        updateBounds(scale);
        isPagingDrag = false;
        allowSwipeDismiss = true;
        // Fling velocity counts only at scale 1.
        float velocity = 0.0f;
        if (velocityTracker != null && scale == 1.0f) {
          velocityTracker.computeCurrentVelocity(1000);
          velocity = velocityTracker.getXVelocity();
        }
        // A drag left past a third of the width beyond the bound, or a fling left faster than
        // 650dp per second, pages to the next item if previousReceiver, holding currentIndex + 1,
        // has an image.
        if ((translationX < minTranslationX - getViewWidth() / 3 || velocity < -AndroidUtilities.dp(650))
                && previousReceiver.hasImageSet()) {
          scrollToNextPage();
          return true;
        }
        // The same to the right pages back when nextReceiver, holding currentIndex - 1, has an
        // image; anything short of these settles back inside the bounds.
        if ((translationX > maxTranslationX + getViewWidth() / 3 || velocity > AndroidUtilities.dp(650))
                && nextReceiver.hasImageSet()) {
          scrollToPreviousPage();
          return true;
        }
        if (translationX < minTranslationX) {
          moveToX = minTranslationX;
        } else if (translationX > maxTranslationX) {
          moveToX = maxTranslationX;
        }
        if (translationY < minTranslationY) {
          moveToY = minTranslationY;
        } else if (translationY > maxTranslationY) {
          moveToY = maxTranslationY;
        }
        animateTo(scale, moveToX, moveToY, false);
      }
    }
    return false;
  }

  /**
   * Watchdog for transitions. Once one has lasted 500 ms, its pending action runs and the mode is
   * cleared even if the end listener has not fired. Returns whether a transition is still in
   * progress, which close uses to refuse.
   */
  private boolean checkAnimation() {
    if (transitionMode != 0 && Math.abs(animStartTime - System.currentTimeMillis()) >= 500) {
      if (pendingAction != null) {
        pendingAction.run();
        pendingAction = null;
      }
      transitionMode = 0;
    }
    return transitionMode != 0;
  }

  /**
   * Dismisses any dialog first, even when the viewer then refuses to close. It restores the status
   * bar and stops all playback. Animated, it flies the image back to the provider's thumbnail, or
   * slides it off vertically without one; otherwise it shrinks and fades the container and then
   * calls destroy.
   */
  public void close(boolean animated) {
    try {
      if (dialog != null) {
        dialog.dismiss();
        dialog = null;
      }
    } catch (Exception e) {
      FileLog.e(e);
    }
    if (activity == null || !isOpen || checkAnimation() || provider == null) {
      return;
    }
    activity.getWindow().setStatusBarColor(savedStatusBarColor);
    resetPlayer();
    AudioPlayer.getInstance().stopPlayback();
    controlsVisible = false;
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
    final ThumbInfo object = provider.getThumbInfo(currentIndex);
    if (animated) {
      transitionMode = 1;
      clippingImageView.setVisibility(View.VISIBLE);
      containerView.invalidate();
      AnimatorSet closeSet = new AnimatorSet();
      ViewGroup.LayoutParams layoutParams = clippingImageView.getLayoutParams();
      int orientation = currentReceiver.getOrientation();
      int animatedOrientation = 0;
      if (object != null && object.imageReceiver != null) {
        animatedOrientation = object.imageReceiver.getAnimatedOrientation();
      }
      // An animated orientation on the source thumbnail takes precedence over the current
      // receiver's.
      if (animatedOrientation != 0) {
        orientation = animatedOrientation;
      }
      clippingImageView.setOrientation(orientation);
      Rect drawRegion;
      // The transition copy takes the thumbnail's draw region size and bitmap, or the current
      // image's when there is no thumbnail.
      if (object != null) {
        clippingImageView.setNeedRadius(object.radius != 0);
        drawRegion = object.imageReceiver.getDrawRegion();
        layoutParams.width = drawRegion.right - drawRegion.left;
        layoutParams.height = drawRegion.bottom - drawRegion.top;
        clippingImageView.setImageBitmap(object.thumb);
      } else {
        clippingImageView.setNeedRadius(false);
        layoutParams.width = currentReceiver.getImageWidth();
        layoutParams.height = currentReceiver.getImageHeight();
        clippingImageView.setImageBitmap(currentReceiver.getBitmap());
        drawRegion = null;
      }
      clippingImageView.setLayoutParams(layoutParams);
      // A zero size yields a zero factor instead of a division by zero.
      float scaleX = layoutParams.width != 0
              ? (float) AndroidUtilities.displaySize.x / layoutParams.width : 0.0f;
      float scaleY = layoutParams.height != 0
              ? (float) (AndroidUtilities.displaySize.y + AndroidUtilities.statusBarHeight) / layoutParams.height
              : 0.0f;
      float fitScale = scaleX > scaleY ? scaleY : scaleX;
      // The starting rectangle includes the current zoom and pan, so the close begins from what is
      // on screen.
      float width = layoutParams.width * scale * fitScale;
      float height = layoutParams.height * scale * fitScale;
      float xPos = (AndroidUtilities.displaySize.x - width) / 2.0f;
      float yPos = (AndroidUtilities.displaySize.y + AndroidUtilities.statusBarHeight - height) / 2.0f;
      clippingImageView.setTranslationX(xPos + translationX);
      clippingImageView.setTranslationY(yPos + translationY);
      try {
        clippingImageView.setScaleX(scale * fitScale);
        clippingImageView.setScaleY(scale * fitScale);
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }
      // clipTop is how far the thumbnail sits above its parent's visible top, and clipBottom how
      // far it runs past the bottom. Each is at least the draw region's inset from the image, so
      // the flying copy ends clipped the way the thumbnail appears in its list.
      if (object != null) {
        object.imageReceiver.setVisible(false, true);
        int clipHorizontal = Math.abs(drawRegion.left - object.imageReceiver.getImageX());
        int clipVertical = Math.abs(drawRegion.top - object.imageReceiver.getImageY());
        int[] coords = new int[2];
        object.parentView.getLocationInWindow(coords);
        int clipTop = coords[1] - (object.viewY + drawRegion.top) + object.clipTopAddition;
        if (clipTop < 0) {
          clipTop = 0;
        }
        int clipBottom = drawRegion.bottom - drawRegion.top + (object.viewY + drawRegion.top)
                - (object.parentView.getHeight() + coords[1]) + object.clipBottomAddition;
        if (clipBottom < 0) {
          clipBottom = 0;
        }
        clipTop = Math.max(clipTop, clipVertical);
        clipBottom = Math.max(clipBottom, clipVertical);
        // The start row is the current on-screen state with no clipping; the end row is the
        // thumbnail's window position, scale, clipping and corner radius.
        transformStates[0][0] = clippingImageView.getScaleX();
        transformStates[0][1] = clippingImageView.getScaleY();
        transformStates[0][2] = clippingImageView.getTranslationX();
        transformStates[0][3] = clippingImageView.getTranslationY();
        transformStates[0][4] = 0.0f;
        transformStates[0][5] = 0.0f;
        transformStates[0][6] = 0.0f;
        transformStates[0][7] = 0.0f;
        float thumbScale = object.scale;
        transformStates[1][0] = thumbScale;
        transformStates[1][1] = thumbScale;
        transformStates[1][2] = drawRegion.left * thumbScale + object.viewX;
        transformStates[1][3] = drawRegion.top * thumbScale + object.viewY;
        transformStates[1][4] = clipHorizontal * thumbScale;
        transformStates[1][5] = clipTop * thumbScale;
        transformStates[1][6] = clipBottom * thumbScale;
        transformStates[1][7] = object.radius;
        closeSet.playTogether(ObjectAnimator.ofFloat(clippingImageView, "animationProgress", 0.0f, 1.0f),
                ObjectAnimator.ofInt(background, "alpha", 0),
                ObjectAnimator.ofFloat(containerView, "alpha", 0.0f));
      } else {
        // Without a thumbnail, the copy fades and slides one view height in the direction of the
        // drag, downward when translationY is zero or more.
        int viewHeight = AndroidUtilities.displaySize.y + AndroidUtilities.statusBarHeight;
        closeSet.playTogether(ObjectAnimator.ofInt(background, "alpha", 0),
                ObjectAnimator.ofFloat(clippingImageView, "alpha", 0.0f),
                ObjectAnimator.ofFloat(clippingImageView, "translationY",
                        translationY >= 0.0f ? viewHeight : -viewHeight),
                ObjectAnimator.ofFloat(containerView, "alpha", 0.0f));
      }
      // Whichever of the end listener and checkAnimation runs first executes the finish step;
      // nulling it keeps the other from repeating it.
      pendingAction = () -> finishClose(object);
      closeSet.setDuration(200);
      closeSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          AndroidUtilities.runOnUIThread(() -> {
            if (pendingAction != null) {
              pendingAction.run();
              pendingAction = null;
            }
          });
        }
      });
      animStartTime = System.currentTimeMillis();
      // finishClose or finishCloseScaled clears the hardware layer again.
      containerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      closeSet.start();
    } else {
      AnimatorSet closeSet = new AnimatorSet();
      closeSet.playTogether(ObjectAnimator.ofFloat(containerView, "scaleX", 0.9f),
              ObjectAnimator.ofFloat(containerView, "scaleY", 0.9f),
              ObjectAnimator.ofInt(background, "alpha", 0),
              ObjectAnimator.ofFloat(containerView, "alpha", 0.0f));
      transitionMode = 2;
      pendingAction = () -> finishCloseScaled(object);
      closeSet.setDuration(200);
      closeSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
          }
          // destroy removes the window and drops the singleton, so the next getInstance builds a
          // new viewer.
          destroy();
        }
      });
      animStartTime = System.currentTimeMillis();
      containerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      closeSet.start();
    }
  }

  /**
   * Releases the player and also clears silentVideo.
   */
  public void resetPlayer() {
    releasePlayer(true);
  }

  public ActionBarMenu createActionBarMenu() {
    // Created once on the action bar and reused.
    if (actionBarMenu == null) {
      actionBarMenu = getActionBar().createMenu();
    }
    return actionBarMenu;
  }

  /**
   * Releases the video player, clears keep-screen-on and removes the video container and texture
   * view; silentVideo is cleared only when asked. Window errors are only logged.
   */
  public void releasePlayer(boolean isResetSilent) {
    if (videoPlayer != null) {
      if (videoPlayer.isPlaying()) {
        videoPlayer.pause();
      }
      updateVolume();
      videoPlayer.releasePlayer(true);
      videoPlayer = null;
    }
    if (isResetSilent) {
      silentVideo = false;
    }
    try {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } catch (Exception e) {
      FileLog.e(e);
    }
    if (videoContainer != null) {
      containerView.removeView(videoContainer);
      videoContainer = null;
    }
    if (textureView != null) {
      textureView = null;
    }
    isVideoPlaying = false;
  }

  /**
   * Acts only when an activity and a window exist: it stops playback, removes the window
   * synchronously and clears the singleton.
   */
  public void destroy() {
    if (activity != null && windowView != null) {
      resetPlayer();
      AudioPlayer.getInstance().stopPlayback();
      try {
        if (windowView.getParent() != null) {
          ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(windowView);
        }
        windowView = null;
      } catch (Exception e) {
        FileLog.e(e);
      }
      instance = null;
    }
  }

  /**
   * Applies the music stream's current volume level from AudioManager to the player; does nothing
   * without a player.
   */
  public void updateVolume() {
    if (videoPlayer != null) {
      if (audioManager == null) {
        audioManager = (AudioManager) ApplicationLoader.appContext.getSystemService(Context.AUDIO_SERVICE);
      }
      videoPlayer.setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
  }

  public ActionBar getActionBar() {
    return actionBarLayout;
  }

  /**
   * With auto-download on, loadImageInto fetches videos in full and the duration label is not
   * drawn.
   */
  public void setAutoDownloadVideo(boolean autoDownloadVideo) {
    this.autoDownloadVideo = autoDownloadVideo;
  }

  public ActionBarMenu getActionBarMenu() {
    return actionBarMenu;
  }

  public void setAutoPlayVideo(boolean autoPlayVideo) {
    this.autoPlayVideo = autoPlayVideo;
  }

  public void setAutoPlayWhenDownloaded(boolean autoPlayWhenDownloaded) {
    this.autoPlayWhenDownloaded = autoPlayWhenDownloaded;
  }

  /**
   * Replaces any earlier custom view; cleanup removes it.
   */
  public void setCustomView(View view, ViewGroup.LayoutParams params) {
    if (customView != null) {
      containerView.removeView(customView);
    }
    customView = view;
    containerView.addView(view, params);
  }

  /**
   * A custom title gets a semi-transparent black bar and is not overwritten by setCurrentIndex;
   * turning it off makes the bar transparent and clears the subtitle.
   */
  public void setCustomTitle(boolean customTitle) {
    this.customTitle = customTitle;
    if (customTitle) {
      actionBarLayout.setBackgroundColor(0x66000000);
    } else {
      actionBarLayout.setBackgroundColor(0x00FFFFFF);
      actionBarLayout.setSubtitle(null);
    }
  }

  /**
   * Builds the icon table on every call, so it follows the current theme. The window, views,
   * buttons, gesture detector and receiver wiring are built only when the activity differs from
   * the stored one. Must run before openPhoto.
   */
  public void setParentActivity(final Activity activity) {
    iconDrawables = new Drawable[7];
    iconDrawables[0] = activity.getResources().getDrawable(org.welnovel.messenger.web.R.drawable.circle_big);
    iconDrawables[1] = activity.getResources().getDrawable(Theme.isNightTheme()
            ? org.welnovel.messenger.web.R.drawable.icon_voice_play_night
            : org.welnovel.messenger.web.R.drawable.icon_voice_play);
    iconDrawables[2] = activity.getResources().getDrawable(org.welnovel.messenger.web.R.drawable.load_big);
    iconDrawables[3] = activity.getResources().getDrawable(org.welnovel.messenger.web.R.drawable.play_big);
    iconDrawables[4] = activity.getResources().getDrawable(Theme.isNightTheme()
            ? org.welnovel.messenger.web.R.drawable.icon_voice_play_bg
            : org.welnovel.messenger.web.R.drawable.bg);
    iconDrawables[5] = activity.getResources().getDrawable(!Theme.isNightTheme()
            ? org.welnovel.messenger.web.R.drawable.icon_voice_play
            : org.welnovel.messenger.web.R.drawable.icon_voice_play_night);
    iconDrawables[6] = activity.getResources().getDrawable(org.welnovel.messenger.web.R.drawable.play_big);
    if (this.activity == activity) {
      return;
    }
    this.activity = activity;
    themeContext = new ContextThemeWrapper(this.activity, org.welnovel.messenger.web.R.style.Theme_TMessages);
    scroller = new Scroller(activity);
    windowView = new FrameLayout(activity) {
      @Override
      public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Releasing the back key closes the viewer with animation and consumes the event.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
          MomentMediaViewer.getInstance().close(true);
          return true;
        }
        return super.dispatchKeyEventPreIme(event);
      }

      @Override
      protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // After the transition copy is drawn, a black strip as tall as the bottom inset is painted
        // below the window's measured height.
        if (child == clippingImageView && windowInsets != null) {
          WindowInsets insets = (WindowInsets) windowInsets;
          canvas.drawRect(0.0f, getMeasuredHeight(), getMeasuredWidth(),
                  insets.getSystemWindowInsetBottom() + getMeasuredHeight(), backgroundPaint);
        }
        return result;
      }

      @Override
      protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isWindowAttached = true;
      }

      @Override
      protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isWindowAttached = false;
        isLaidOut = false;
      }

      @Override
      public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches are intercepted only while the viewer is open.
        return isOpen && super.onInterceptTouchEvent(ev);
      }

      @Override
      protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are shifted right by the left inset. A size change resets zoom and pan unless a
        // fit is pending, and a fit deferred by onRenderedFrame is applied here.
        int x;
        if (windowInsets != null) {
          x = ((WindowInsets) windowInsets).getSystemWindowInsetLeft();
        } else {
          x = 0;
        }
        clippingImageView.layout(x, 0, clippingImageView.getMeasuredWidth() + x,
                clippingImageView.getMeasuredHeight());
        containerView.layout(x, 0, containerView.getMeasuredWidth() + x, containerView.getMeasuredHeight());
        isLaidOut = true;
        if (changed && !needsFitOnLayout) {
          scale = 1.0f;
          translationX = 0.0f;
          translationY = 0.0f;
          updateBounds(scale);
        }
        if (needsFitOnLayout) {
          fitImageToScreen();
          needsFitOnLayout = false;
        }
      }

      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The window's size is reduced by the right and bottom insets and capped at the display
        // height. The container is measured exactly to what remains after the left inset.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (windowInsets != null) {
          WindowInsets insets = (WindowInsets) windowInsets;
          if (AndroidUtilities.incorrectDisplaySizeFix) {
            if (heightSize > AndroidUtilities.displaySize.y) {
              heightSize = AndroidUtilities.displaySize.y;
            }
            heightSize += AndroidUtilities.statusBarHeight;
          }
          heightSize -= insets.getSystemWindowInsetBottom();
          widthSize -= insets.getSystemWindowInsetRight();
        } else {
          if (heightSize > AndroidUtilities.displaySize.y) {
            heightSize = AndroidUtilities.displaySize.y;
          }
        }
        setMeasuredDimension(widthSize, heightSize);
        int containerWidth = windowInsets != null
                ? widthSize - ((WindowInsets) windowInsets).getSystemWindowInsetLeft() : widthSize;
        ViewGroup.LayoutParams layoutParams = clippingImageView.getLayoutParams();
        // The transition copy is measured no larger than its layout size.
        clippingImageView.measure(MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.AT_MOST));
        containerView.measure(MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
      }

      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouchEvent(MotionEvent event) {
        return isOpen && processTouchEvent(event);
      }

      @Override
      public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type) {
        // Text action modes are started from the activity's content view, so they appear in the
        // activity; on failure the default handling is used.
        View view = MomentMediaViewer.this.activity.findViewById(android.R.id.content);
        if (view instanceof ViewGroup) {
          try {
            return ((ViewGroup) view).startActionModeForChild(originalView, callback, type);
          } catch (Throwable e) {
            FileLog.e(e);
          }
        }
        return super.startActionModeForChild(originalView, callback, type);
      }
    };
    // The window's background is the fading BackgroundDrawable, whose alpha the transitions
    // animate.
    windowView.setBackgroundDrawable(background);
    windowView.setClipChildren(true);
    windowView.setFocusable(false);
    clippingImageView = new ClippingImageView(activity);
    clippingImageView.setAnimationValues(transformStates);
    // Starts at 40 by 40; openPhoto and close resize it to the thumbnail's draw region.
    windowView.addView(clippingImageView, LayoutHelper.createFrame(40, 40));
    containerView = new ContainerLayout(activity);
    containerView.setFocusable(false);
    windowView.addView(containerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP));
    containerView.setFitsSystemWindows(true);
    containerView.setOnApplyWindowInsetsListener((view, insets) -> onApplyWindowInsets(view, insets));
    containerView.setSystemUiVisibility(1280);
    windowParams = new WindowManager.LayoutParams();
    windowParams.height = -1;
    windowParams.format = -3;
    windowParams.width = -1;
    windowParams.gravity = Gravity.LEFT | Gravity.TOP;
    windowParams.type = 99;
    windowParams.flags = -2147416824;
    // White title and subtitle on a transparent bar drawn under the status bar.
    actionBarLayout = new ActionBar(activity);
    actionBarLayout.setItemsBackgroundColor(Theme.getColor(Theme.key_actionBarItemsSelector), false);
    actionBarLayout.setTitleColor(-1);
    actionBarLayout.setSubtitleColor(-1);
    actionBarLayout.setBackgroundColor(0x00FFFFFF);
    actionBarLayout.setOccupyStatusBar(true);
    if (!customTitle) {
      actionBarLayout.setTitle(LocaleController.formatString("Of", org.welnovel.messenger.web.R.string.Of, 1, 1));
    }
    containerView.addView(actionBarLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    // Each button invalidates containerView while it animates.
    controls[0] = new ProgressButton(containerView);
    controls[0].setState(-1, false);
    controls[1] = new ProgressButton(containerView);
    controls[1].setState(-1, false);
    controls[2] = new ProgressButton(containerView);
    controls[2].setState(-1, false);
    gestureDetector = new GestureDetector(containerView.getContext(), this);
    gestureDetector.setOnDoubleTapListener(this);
    // One delegate serves all three receivers; onRenderedFrame tells them apart.
    ImageReceiver.ImageReceiverDelegate delegate = (receiver, set, thumb) -> onRenderedFrame(receiver, set, thumb);
    currentReceiver.setParentView(containerView);
    currentReceiver.setInvalidateWhole(true);
    currentReceiver.setCrossfadeAlpha((byte) 2);
    currentReceiver.setNeedsQualityThumb(true);
    currentReceiver.setDelegate(delegate);
    nextReceiver.setParentView(containerView);
    nextReceiver.setInvalidateWhole(true);
    nextReceiver.setCrossfadeAlpha((byte) 2);
    nextReceiver.setNeedsQualityThumb(true);
    nextReceiver.setDelegate(delegate);
    previousReceiver.setParentView(containerView);
    previousReceiver.setInvalidateWhole(true);
    previousReceiver.setCrossfadeAlpha((byte) 2);
    previousReceiver.setNeedsQualityThumb(true);
    previousReceiver.setDelegate(delegate);
  }

  public void setTitle(String title, String subTitle) {
    // Ignored before setParentActivity.
    if (actionBarLayout == null) {
      return;
    }
    actionBarLayout.setTitle(title);
    actionBarLayout.setSubtitle(subTitle);
  }

  public boolean isShowing() {
    // Open means both the flag and a provider are set.
    return isOpen && provider != null;
  }

  public void muteVideo() {
    // Affects only the current player; later videos start muted only through setSilentVideo.
    if (videoPlayer != null) {
      videoPlayer.setVolume(0.0f);
    }
  }

  public void setSilentVideo(boolean silent) {
    silentVideo = silent;
  }

  /**
   * Keeps at most one dialog: the earlier one is dismissed, the new one ignores outside touches,
   * and the field is cleared on dismiss. Errors are logged.
   */
  public void showAlertDialog(AlertDialog2.AlertDialogBuilder builder) {
    if (activity == null) {
      return;
    }
    try {
      if (dialog != null) {
        dialog.dismiss();
        dialog = null;
      }
    } catch (Exception e) {
      FileLog.e(e);
    }
    try {
      dialog = builder.show();
      dialog.setCanceledOnTouchOutside(false);
      dialog.setOnDismissListener(di -> dialog = null);
    } catch (Exception e) {
      FileLog.e(e);
    }
  }

  public void stopPlayback() {
    AudioPlayer.getInstance().stopPlayback();
    resetPlayer();
  }

  /**
   * Replaces the list and shows the given index, and an empty list closes the viewer without
   * animation. A null entry stops the copy and returns, leaving only the entries before it and the
   * index unchanged. The index is clamped, so 9 in a list of 5 becomes 4 and negatives become 0,
   * and setting currentIndex to -1 forces a full reload.
   */
  public void updatePhotos(ArrayList<MomentFileDM> newPhotos, int index) {
    if (newPhotos.isEmpty()) {
      close(false);
      return;
    }
    photos.clear();
    for (int i = 0; i < newPhotos.size(); i++) {
      MomentFileDM dm = newPhotos.get(i);
      if (dm == null) {
        return;
      }
      photos.add(dm);
    }
    if (index >= newPhotos.size()) {
      index = newPhotos.size() - 1;
    } else if (index <= 0) {
      index = 0;
    }
    currentIndex = -1;
    setCurrentIndex(index);
  }

  /**
   * Kept so ObjectAnimator can find the "animationValue" property by name.
   */
  @Keep
  public float getAnimationValue() {
    return animationValue;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    if (!canZoom || (scale == 1.0f && (translationY != 0 || translationX != 0)) || zoomStartTime != 0
        || transitionMode != 0) {
      return false;
    }
    if (scale == 1.0f) {
      // Calculate zoom level
      float scaleValue =
          (float) AndroidUtilities.displaySize.x / currentReceiver.getImageWidth();
      if (scaleValue < 3.0f) scaleValue = 3.0f;

      // Calculate required translation
      float tapX = e.getX() - getViewWidth() / 2.0f;
      float prevX = e.getX() - getViewWidth() / 2.0f - translationX;
      float maxXA = tapX - prevX * (scaleValue / scale);

      float tapY = e.getY() - getViewHeight() / 2.0f;
      float prevY =
          e.getY() - getViewHeight() / 2.0f - translationY;
      float maxYA = tapY - prevY * (scaleValue / scale);

      // Bound the values
      updateBounds(scaleValue);
      float maxX = maxXA;
      float maxY = maxYA;
      if (maxXA < minTranslationX) {
        maxX = minTranslationX;
      } else if (maxXA > maxTranslationX) {
        maxX = maxTranslationX;
      }
      if (maxYA < minTranslationY) {
        maxY = minTranslationY;
      } else if (maxYA > maxTranslationY) {
        maxY = maxTranslationY;
      }

      // Above 3x the image is aligned to its top edge
      if (scaleValue > 3.0f) {
        maxY = (currentReceiver.getImageHeight() * scaleValue
            - (AndroidUtilities.displaySize.y + AndroidUtilities.statusBarHeight)) / 2.0f;
      }

      animateTo(scaleValue, maxX, maxY, true);
    } else {
      // Reset to original scale
      animateTo(1.0f, 0, 0, true);
    }

    // Lets processTouchEvent finish the tap sequence by clearing the drag flags.
    afterDoubleTap = true;
    return true;
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public boolean onDown(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    if (scale != 1.0f) {
      scroller.abortAnimation();
      scroller.fling(Math.round(translationX),
          Math.round(translationY),
          Math.round(velocityX),
          Math.round(velocityY),
          (int) minTranslationX,
          (int) maxTranslationX,
          (int) minTranslationY,
          (int) maxTranslationY);
      containerView.postInvalidate();
    }
    return false;
  }

  @Override
  public void onLongPress(MotionEvent motionEvent) {

  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent motionEvent) {

  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    if (hasMoved) {
      return false;
    }
    if (zoomStartTime != 0 || transitionMode != 0) {
      return false;
    }
    boolean isVideoVisible = videoContainer != null && videoContainer.getVisibility() == View.VISIBLE;
    if (controls[0] != null && containerView != null && !isVideoVisible) {
      // A tap on the center button starts loading or playback
      int state = controls[0].state;
      if (state > 0 && state <= 3) {
        float x = e.getX(), y = e.getY();
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        float centerX = (viewWidth - AndroidUtilities.dp(100)) / 2.0f;
        float maxX = (viewWidth + AndroidUtilities.dp(100)) / 2.0f;
        float centerY = (viewHeight - AndroidUtilities.dp(100)) / 2.0f;
        float maxY = (viewHeight + AndroidUtilities.dp(100)) / 2.0f;
        if (x >= centerX && x <= maxX && y >= centerY && y <= maxY) {
          loadImage(currentReceiver, currentIndex);
          updateSlot(0, true);
          return true;
        }
      }
    }
    if (scale != 1.0f) {
      animateTo(1.0f, 0, 0, true);
      afterDoubleTap = true;
      return true;
    }
    if (provider != null) {
      if (provider.closeOnSingleTap()) {
        close(true);
      }
    }
    return true;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent motionEvent) {
    return false;
  }

  @Keep
  public void setAnimationValue(float value) {
    animationValue = value;
    containerView.invalidate();
  }

  public void pauseVideo() {
    // Pauses only while the player reports playing.
    if (isVideoPlaying) {
      if (videoPlayer != null) {
        videoPlayer.pause();
      }
    }
  }

  /**
   * Seeks one millisecond past the current position before playing, and invalidates the container
   * six times over the next half second.
   */
  public void resumePlayback() {
    scheduleLayoutCheck(0);
    if (videoPlayer != null) {
      videoPlayer.seekTo(videoPlayer.getCurrentPosition() + 1L);
      videoPlayer.play();
    }
  }

  /**
   * Attaches the viewer window and shows the list at the given index. It needs setParentActivity
   * done and the viewer closed, plus either a provider thumbnail for that index or a non-null
   * list. With a thumbnail, the copy flies from the thumbnail's window position to a centered fit
   * while the background and container fade in over 200 ms. Without one, the window becomes
   * focusable and opaque at once. Returns false when the window cannot be added.
   */
  public boolean openPhoto(final ArrayList<MomentFileDM> photos, final int index, final MediaProvider provider) {
    if (activity == null || isOpen || (provider == null && checkAnimation() && photos == null)) {
      return false;
    }
    accountId = UserConfig.selectedAccount;
    final ThumbInfo object = provider.getThumbInfo(index);
    if (object == null && photos == null) {
      return false;
    }
    windowInsets = null;
    ViewManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    // A window still attached from before is removed first, so adding it again does not throw.
    if (isWindowAttached) {
      try {
        windowManager.removeView(windowView);
      } catch (Exception ignored) {
      }
    }
    try {
      // The window is added non-focusable for the animation; finishOpen switches the flags
      // afterwards.
      windowParams.type = 99;
      windowParams.flags = -2147417848;
      windowParams.softInputMode = 272;
      windowView.setFocusable(false);
      containerView.setFocusable(false);
      windowManager.addView(windowView, windowParams);
    } catch (Exception e) {
      FileLog.e(e);
      return false;
    }
    if (!customTitle) {
      actionBarLayout.setTitle(LocaleController.formatString("Of", org.welnovel.messenger.web.R.string.Of, 1, 1));
    }
    // Saved so close can restore it.
    savedStatusBarColor = activity.getWindow().getStatusBarColor();
    activity.getWindow().setStatusBarColor(Color.BLACK);
    this.provider = provider;
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    isOpen = true;
    toggleActionBar(true, false);
    if (object != null) {
      isTransitioning = true;
      transitionMode = 1;
      // onPhotoShow runs while transitionMode is 1, so setCurrentIndex stores the thumbnail
      // changes and loadAdjacentImages waits for finishOpen.
      onPhotoShow(photos, index);
      Rect drawRegion = object.imageReceiver.getDrawRegion();
      int orientation = object.imageReceiver.getOrientation();
      int animatedOrientation = object.imageReceiver.getAnimatedOrientation();
      if (animatedOrientation != 0) {
        orientation = animatedOrientation;
      }
      clippingImageView.setVisibility(View.VISIBLE);
      clippingImageView.setRadius(object.radius);
      clippingImageView.setOrientation(orientation);
      clippingImageView.setNeedRadius(object.radius != 0);
      clippingImageView.setImageBitmap(object.thumb);
      clippingImageView.setAlpha(1.0f);
      clippingImageView.setPivotX(0.0f);
      clippingImageView.setPivotY(0.0f);
      clippingImageView.setScaleX(object.scale);
      clippingImageView.setScaleY(object.scale);
      clippingImageView.setTranslationX(drawRegion.left * object.scale + object.viewX);
      clippingImageView.setTranslationY(drawRegion.top * object.scale + object.viewY);
      ViewGroup.LayoutParams layoutParams = clippingImageView.getLayoutParams();
      layoutParams.width = drawRegion.right - drawRegion.left;
      layoutParams.height = drawRegion.bottom - drawRegion.top;
      clippingImageView.setLayoutParams(layoutParams);
      // The end state fits the copy inside the view, centered. A 200 by 100 region on a 1080-wide,
      // 2400-high view fits at 5.4 as 1080 by 540, placed at x 0 and y (2400 - 540) / 2 = 930.
      float scaleX = (float) AndroidUtilities.displaySize.x / layoutParams.width;
      float scaleY = (float) (AndroidUtilities.displaySize.y + AndroidUtilities.statusBarHeight) / layoutParams.height;
      float fitScale = scaleX > scaleY ? scaleY : scaleX;
      float width = layoutParams.width * fitScale;
      float height = layoutParams.height * fitScale;
      float xPos = (AndroidUtilities.displaySize.x - width) / 2.0f;
      float yPos = (AndroidUtilities.displaySize.y + AndroidUtilities.statusBarHeight - height) / 2.0f;
      int clipHorizontal = Math.abs(drawRegion.left - object.imageReceiver.getImageX());
      int clipVertical = Math.abs(drawRegion.top - object.imageReceiver.getImageY());
      int[] coords = new int[2];
      object.parentView.getLocationInWindow(coords);
      // As in close, these measure how far the thumbnail is cut off by its parent's top and
      // bottom, each at least its inset in the image.
      int clipTop = coords[1] - (object.viewY + drawRegion.top) + object.clipTopAddition;
      if (clipTop < 0) {
        clipTop = 0;
      }
      int clipBottom = object.viewY + drawRegion.top + layoutParams.height
              - (object.parentView.getHeight() + coords[1]) + object.clipBottomAddition;
      if (clipBottom < 0) {
        clipBottom = 0;
      }
      clipTop = Math.max(clipTop, clipVertical);
      clipBottom = Math.max(clipBottom, clipVertical);
      // The start row is the thumbnail on screen with its clipping and radius; the end row is the
      // fitted copy with none.
      transformStates[0][0] = clippingImageView.getScaleX();
      transformStates[0][1] = clippingImageView.getScaleY();
      transformStates[0][2] = clippingImageView.getTranslationX();
      transformStates[0][3] = clippingImageView.getTranslationY();
      transformStates[0][4] = clipHorizontal * object.scale;
      transformStates[0][5] = clipTop * object.scale;
      transformStates[0][6] = clipBottom * object.scale;
      transformStates[0][7] = clippingImageView.getRadius();
      transformStates[1][0] = fitScale;
      transformStates[1][1] = fitScale;
      transformStates[1][2] = xPos;
      transformStates[1][3] = yPos;
      transformStates[1][4] = 0.0f;
      transformStates[1][5] = 0.0f;
      transformStates[1][6] = 0.0f;
      transformStates[1][7] = 0.0f;
      clippingImageView.setAnimationProgress(0.0f);
      background.setAlpha(0);
      containerView.setAlpha(0.0f);
      final AnimatorSet openSet = new AnimatorSet();
      openSet.playTogether(ObjectAnimator.ofFloat(clippingImageView, "animationProgress", 0.0f, 1.0f),
              ObjectAnimator.ofInt(background, "alpha", 0, 255),
              ObjectAnimator.ofFloat(containerView, "alpha", 0.0f, 1.0f));
      // Run by the end listener, which also clears NotificationCenter's animating flag, or by
      // checkAnimation after 500 ms.
      pendingAction = () -> finishOpen(photos);
      openSet.setDuration(200);
      openSet.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          AndroidUtilities.runOnUIThread(() -> {
            NotificationCenter.getInstance(accountId).setAnimationInProgress(false);
            if (pendingAction != null) {
              pendingAction.run();
              pendingAction = null;
            }
          });
        }
      });
      animStartTime = System.currentTimeMillis();
      // The start is posted to the UI thread; the hardware layer below is set before it runs.
      AndroidUtilities.runOnUIThread(() -> startOpenAnimation(openSet));
      containerView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      // The source thumbnail is hidden after the first visible background draw.
      background.drawRunnable = () -> hideThumbAfterDraw(object);
    } else {
      // Without a thumbnail there is no animation: the window takes its final flags and focus at
      // once.
      windowParams.flags = -2147417856;
      windowParams.softInputMode = 272;
      windowManager.updateViewLayout(windowView, windowParams);
      windowView.setFocusable(true);
      containerView.setFocusable(true);
      background.setAlpha(255);
      containerView.setAlpha(1.0f);
      onPhotoShow(photos, index);
    }
    return true;
  }

  // Interface: Media content provider
  public interface MediaProvider {
    void willHideViewer();

    boolean scaleToFill();

    boolean canSwipeToClose();

    void onItemAction(int index);

    ThumbInfo getThumbInfo(int index);

    boolean shouldLoopVideo();

    boolean closeOnSingleTap();

    void onIndexChanged(int index);

    Bitmap getThumbBitmap(int index);

    void onLongPress(int index);
  }

  /**
   * Root of the viewer's content. It paints the media through drawContent under its children, lays
   * children out frame-style from their gravity and margins, and then notifies size listeners.
   */
  private class ContainerLayout extends SizeNotifierFrameLayout {
    private Paint shadowPaint = new Paint();

    public ContainerLayout(Context context) {
      super(context);
      setWillNotDraw(false);
      shadowPaint.setColor(0x33000000);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
      try {
        // The video container is never drawn as a child, only by drawContent; any error while
        // drawing a child is swallowed.
        return child != videoContainer && super.drawChild(canvas, child, drawingTime);
      } catch (Throwable e) {
        return true;
      }
    }

    @Override
    protected void onDraw(Canvas canvas) {
      drawContent(canvas);
      // A translucent black band covers the status bar area.
      if (AndroidUtilities.statusBarHeight != 0) {
        canvas.drawRect(0, 0, getMeasuredWidth(), AndroidUtilities.statusBarHeight, shadowPaint);
      }
    }

    @Override
    @SuppressLint("RtlHardcoded")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

      final int count = getChildCount();

      final int keyboardSize = getKeyboardHeight();
      if (keyboardSize <= AndroidUtilities.dp(20)) {
        boolean inMultiwindow = AndroidUtilities.isInMultiwindow;
      }

      for (int i = 0; i < count; i++) {
        final View child = getChildAt(i);
        if (child.getVisibility() == GONE) {
          continue;
        }

        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

        final int width = child.getMeasuredWidth();
        final int height = child.getMeasuredHeight();

        int childLeft;
        int childTop;

        int gravity = lp.gravity;
        // A gravity of -1 means none and is treated as top-start; start falls to the default case
        // and uses the left margin.
        if (gravity == -1) {
          gravity = Gravity.TOP | Gravity.START;
        }

        final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
          case Gravity.CENTER_HORIZONTAL:
            // A 100 px child in a 1080 px container with no margins gets a left of 490.
            childLeft = (r - l - width) / 2 + lp.leftMargin - lp.rightMargin;
            break;
          case Gravity.RIGHT:
            childLeft = r - l - width - lp.rightMargin;
            break;
          default:
            childLeft = lp.leftMargin;
            break;
        }
        switch (verticalGravity) {
          case Gravity.TOP:
            childTop = lp.topMargin;
            break;
          case Gravity.CENTER_VERTICAL:
            childTop = (b - t - height) / 2 + lp.topMargin - lp.bottomMargin;
            break;
          case Gravity.BOTTOM:
            childTop = b - t - height - lp.bottomMargin;
            break;
          default:
            childTop = lp.topMargin;
        }

        child.layout(childLeft, childTop, childLeft + width, childTop + height);
      }

      notifySizeChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = MeasureSpec.getSize(heightMeasureSpec);
      setMeasuredDimension(width, height);
      final int childCount = getChildCount();
      for (int i = 0; i < childCount; i++) {
        View child = getChildAt(i);
        if (child.getVisibility() != GONE) {
          // The video container is always measured exactly to the display height plus the status
          // bar, the same height drawContent fits into.
          if (child == videoContainer) {
            measureChildWithMargins(child, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(AndroidUtilities.displaySize.y + AndroidUtilities.statusBarHeight,
                            MeasureSpec.EXACTLY), 0);
          } else {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
          }
        }
      }
    }
  }

  /**
   * Window background whose alpha the open and close animations drive.
   */
  private class BackgroundDrawable extends ColorDrawable {

    /**
     * One-shot action, posted after the first draw with a nonzero alpha and then cleared.
     */
    private Runnable drawRunnable;
    private boolean allowDrawContent;

    public BackgroundDrawable(int color) {
      super(color);
    }

    @Override
    public void draw(Canvas canvas) {
      super.draw(canvas);
      if (getAlpha() != 0 && drawRunnable != null) {
        AndroidUtilities.runOnUIThread(drawRunnable);
        drawRunnable = null;
      }
    }

    @Override
    public void setAlpha(int alpha) {
      // Under LaunchActivity, its action bar layout stops drawing content while the viewer is open
      // and the black background is fully opaque; any other alpha, or a closed viewer, lets it
      // draw again.
      if (MomentMediaViewer.this.activity instanceof LaunchActivity) {
        allowDrawContent = !isOpen || alpha != 255;
        ((LaunchActivity) MomentMediaViewer.this.activity).getActionBarLayout().setAllowDrawContent(allowDrawContent);
      }
      super.setAlpha(alpha);
    }
  }

  /**
   * Draws one slot's center button: a state icon cross-fading from the previous one, the
   * remaining-duration label, and a ring, audio waves or a rotating progress arc.
   */
  private class ProgressButton {
    /**
     * Progress eases over 300 ms, and the spinner turns a full circle every 3 seconds.
     */
    private static final long PROGRESS_DURATION = 300;
    private static final float PRELOADER_ROTATION_SPEED = 3.0f;

    private Disposable countdownDisposable;
    private long lastUpdateTime = 0;
    private float rotation = 0;
    private float targetProgress = 0;
    private float startProgress = 0;
    private long progressElapsed = 0;
    private float progress = 0;
    private RectF progressRect = new RectF();
    private RectF loadingRect1 = new RectF();
    private RectF loadingRect2 = new RectF();
    private RectF loadingRect3 = new RectF();
    // -1: none, 0: loading, 1: audio, 2: download, 3: play, 4: audio playing, 5: audio loading, 6: video loading
    private int state = -1;
    private int buttonSize = AndroidUtilities.dp(50);
    private int innerSize = AndroidUtilities.dp(40);
    /**
     * -2 means no cross-fade is running.
     */
    private int prevState = -2;
    private float transitionAlpha = 1;
    private float alphaScale = 1;
    private float scale = 1;
    private int countdownSeconds = 0;
    private float topOffset = 0;
    private float textX = 0;
    Paint shadowPaint = new Paint();
    RectF textRect = new RectF();
    private TextPaint textPaint = new TextPaint();
    private View parentView;

    ProgressButton(View containerView) {
      textPaint.setAntiAlias(true);
      textPaint.setTextSize(QrCodeHelper.sp2px(themeContext, 14.0f));
      textPaint.setColor(Color.WHITE);
      // The shared static paints are created by the first button only.
      if (decelerateInterpolator == null) {
        decelerateInterpolator = new DecelerateInterpolator(1.5f);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(AndroidUtilities.dp(3));
        progressPaint.setColor(Color.WHITE);

        loadingPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadingPaint1.setStyle(Paint.Style.STROKE);
        loadingPaint1.setStrokeCap(Paint.Cap.ROUND);
        loadingPaint1.setStrokeWidth(AndroidUtilities.dp(3));
        loadingPaint1.setColor(0xFF9FCAFA);

        loadingPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadingPaint2.setStyle(Paint.Style.STROKE);
        loadingPaint2.setStrokeCap(Paint.Cap.ROUND);
        loadingPaint2.setStrokeWidth(AndroidUtilities.dp(3));
        loadingPaint2.setColor(0xFF9FCAFA);

        loadingPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadingPaint3.setStyle(Paint.Style.STROKE);
        loadingPaint3.setStrokeCap(Paint.Cap.ROUND);
        loadingPaint3.setStrokeWidth(AndroidUtilities.dp(3));
        loadingPaint3.setColor(0xFF9FCAFA);
      }

      parentView = containerView;
    }

    private void onCountdownTick(Long t) throws Exception {
      countdownSeconds -= 1000;
      if (countdownSeconds <= 0) {
        countdownSeconds = 100;
      }
      parentView.invalidate();
    }

    /**
     * When the countdown ends, the label shows its starting value again.
     */
    private void onCountdownComplete(int initialSeconds) throws Exception {
      countdownSeconds = initialSeconds;
      parentView.invalidate();
      FileLog.d("Moment countdown complete");
    }

    /**
     * Time-based and advanced from draw. While progress is below 1 the spinner turns, 1.92 degrees
     * for a 16 ms frame, and a rise in progress eases over 300 ms; this step does not apply a
     * lower target. Once progress reaches 1, the previous icon fades out over 200 ms.
     */
    private void updateAnimation() {
      long newTime = System.currentTimeMillis();
      long dt = newTime - lastUpdateTime;
      lastUpdateTime = newTime;

      // Update rotation animation
      if (progress != 1) {
        rotation += 360 * dt / (PRELOADER_ROTATION_SPEED * 1000);

        float progressDiff = targetProgress - startProgress;
        if (progressDiff > 0) {
          progressElapsed += dt;
          if (progressElapsed >= PROGRESS_DURATION) {
            progress = targetProgress;
            startProgress = targetProgress;
            progressElapsed = 0;
          } else {
            float interpolation =
                decelerateInterpolator.getInterpolation(progressElapsed / (float) PROGRESS_DURATION);
            progress = startProgress + interpolation * progressDiff;
          }
        }

        parentView.invalidate();
      }

      // Update transition animation
      if (progress >= 1 && prevState != -2) {
        transitionAlpha -= dt / 200.0f;
        if (transitionAlpha <= 0) {
          transitionAlpha = 0;
          prevState = -2;
        }
        parentView.invalidate();
      }
    }

    public void draw(Canvas canvas) {
      shadowPaint.setColor(Color.parseColor("#88000000"));
      shadowPaint.setAntiAlias(true);

      // Always centered on the view, whatever the canvas translation, so drawContent positions the
      // side buttons by translating the canvas.
      int scaledButtonSize = (int) (buttonSize * scale);
      int x = (getViewWidth() - scaledButtonSize) / 2;
      int y = (getViewHeight() - scaledButtonSize) / 2;

      int centerX = x + scaledButtonSize / 2;
      int centerY = y + scaledButtonSize / 2;

      Drawable drawable;

      // Draw previous state icon (transitioning)
      if (prevState >= 0 && prevState < 7) {
        drawable = iconDrawables[prevState];
        if (drawable != null) {
          drawable.setAlpha((int) (transitionAlpha * 255.0f * alphaScale));
          drawable.setBounds(x, y, x + scaledButtonSize, y + scaledButtonSize);
          drawable.draw(canvas);
        }
      }

      // Draw current state icon
      if (state >= 0 && state < 7) {
        drawable = iconDrawables[state];
        if (drawable != null) {
          // The new icon fades in against the old one, except after the two audio icons or with no
          // cross-fade, where it draws at full strength.
          if (prevState != -2 && prevState != 1 && prevState != 4) {
            drawable.setAlpha((int) ((1.0f - transitionAlpha) * 255.0f * alphaScale));
          } else {
            drawable.setAlpha((int) (alphaScale * 255.0f));
          }
          drawable.setBounds(x, y, x + scaledButtonSize, y + scaledButtonSize);
          drawable.draw(canvas);
        }
      }

      // Remaining video duration
      if (countdownSeconds != 0 && !autoDownloadVideo) {
        textPaint.setAlpha((int) (alphaScale * 255.0f));
        shadowPaint.setAlpha((int) (alphaScale * 255.0f * 0.5));
        Layout layout = new StaticLayout(MomentMediaHelper.getInstance().formatDuration(countdownSeconds),
                textPaint, AndroidUtilities.dp(40), Layout.Alignment.ALIGN_CENTER, 1.0f
                , 0.0f, true);
        // Placed above the bottom-right corner of media of height topOffset centered on the view.
        // With textX equal to the view width and scale 1, left is the view width less 60dp and
        // right ends 10dp short of the edge. The top sits 6dp plus the label height above centerY
        // + topOffset / 2.
        textRect.left =
                centerX + ((int) (textX * scale) >> 1) - AndroidUtilities.dp(40) - AndroidUtilities.dp(20);
        textRect.right = textRect.left + layout.getWidth() + AndroidUtilities.dp(10);
        textRect.top = (int) ((int) topOffset * scale / 2.0f + centerY - layout.getHeight()
                - AndroidUtilities.dp(6));
        textRect.bottom = textRect.top + layout.getHeight();
        canvas.drawRoundRect(textRect, 50, 50, shadowPaint);
        canvas.save();
        canvas.translate(textRect.left + AndroidUtilities.dp(5), textRect.top);
        layout.draw(canvas);
        canvas.restore();
      }

      // Non-loading states end here unless a loading state is fading out. Play draws a thin ring,
      // audio playing draws three wave arcs and keeps redrawing, and the rest draw only the icon.
      if (state != 0 && state != 6 && state != 5) {
        if (prevState != 0 && prevState != 5 && prevState != 6) {
          if (state == 3) {
            progressPaint.setAlpha(255);
            progressPaint.setStrokeWidth(AndroidUtilities.dp(2));
            int progressInset = AndroidUtilities.dp(1.5f);
            progressRect.set(x + progressInset, y + progressInset, x +
                    scaledButtonSize - progressInset, y + scaledButtonSize - progressInset);
            canvas.drawArc(progressRect, 0.0f, 360.0f, false, progressPaint);
            return;
          }
          if (state == 4) {
            // Three arcs of the audio playing animation
            int padding = AndroidUtilities.dp(15);
            int remainingWidth = buttonSize - padding * 2;

            int ringSize1 = AndroidUtilities.dp(50);
            float left1 = x - ringSize1 + padding;
            float top1 = (buttonSize - ringSize1) / 2.0f + y;
            loadingRect1.set(left1, top1, left1 + ringSize1, top1 + ringSize1);
            canvas.drawArc(loadingRect1, -10, 20, false, loadingPaint1);

            int ringSize2 = AndroidUtilities.dp(80);
            float left2 = remainingWidth / 2 + (x - ringSize2 + padding);
            float top2 = (buttonSize - ringSize2) / 2.0f + y;
            loadingRect2.set(left2, top2, left2 + ringSize2, top2 + ringSize2);
            canvas.drawArc(loadingRect2, -12, 24, false, loadingPaint2);

            int ringSize3 = AndroidUtilities.dp(90);
            float left3 = x - ringSize3 + padding + remainingWidth;
            float top3 = (buttonSize - ringSize3) / 2.0f + y;
            loadingRect3.set(left3, top3, left3 + ringSize3, top3 + ringSize3);
            canvas.drawArc(loadingRect3, -17, 34, false, loadingPaint3);

            parentView.invalidate();
          }
          return;
        }
      }

      // Loading progress arc
      int progressInset = AndroidUtilities.dp(1.5f);
      progressPaint.setStrokeWidth(AndroidUtilities.dp(2));
      if (prevState != -2) {
        progressPaint.setAlpha((int) (transitionAlpha * 255.0f * alphaScale));
      } else {
        progressPaint.setAlpha((int) (alphaScale * 255.0f));
      }
      progressRect.set(x + progressInset, y + progressInset, x +
              scaledButtonSize - progressInset, y + scaledButtonSize - progressInset);
      canvas.drawArc(progressRect, rotation + -90,
              Math.max(4, 360 * progress), false, progressPaint);

      updateAnimation();
    }

    public void setAlphaScale(float value) {
      alphaScale = value;
    }

    public void setState(int newState, boolean animated) {
      // An animated change to a different state keeps the old one for the cross-fade. Audio
      // playing starts the countdown and the wave pulse, and any other state stops the countdown.
      // The clock is reset so the next animation step does not jump.
      lastUpdateTime = System.currentTimeMillis();
      if (animated && this.state != newState) {
        prevState = this.state;
        transitionAlpha = 1;
      } else {
        prevState = -2;
      }

      state = newState;
      if (state == 4) {
        startCountdown();
        startLoadingAnimation();
      } else if (countdownDisposable != null) {
        countdownDisposable.dispose();
      }
      parentView.invalidate();
    }

    void setTopOffset(int top) {
      topOffset = top;
    }

    void setCountdownSeconds(int i) {
      countdownSeconds = i;
    }

    public void setProgress(float newProgress, boolean animated) {
      // Without animation, progress jumps to the new value; with it, updateAnimation eases from
      // the current value.
      if (!animated) {
        progress = newProgress;
        startProgress = newProgress;
      } else {
        startProgress = progress;
      }
      targetProgress = newProgress;

      progressElapsed = 0;
    }

    public void setScale(float scale_) {
      scale = scale_;
    }

    void setTextX(int textX) {
      this.textX = textX;
    }

    void startCountdown() {
      // Emits once a second for the label value divided by 1000, plus one ticks, so 5000 gives 6,
      // and then restores the starting value; a running countdown is replaced.
      int initialSeconds = countdownSeconds;
      if (countdownDisposable != null) {
        countdownDisposable.dispose();
      }
      countdownDisposable =
              Observable.interval(1L, TimeUnit.SECONDS).take(countdownSeconds / 1000 + 1)
                      .compose(RxSchedulers.applySchedulers())
                      .subscribe(t -> onCountdownTick(t), e -> FileLog.e(e),
                              () -> onCountdownComplete(initialSeconds));
    }

    void startLoadingAnimation() {
      // Each call adds three new color animators to the viewer's shared set, each pulsing between
      // translucent and opaque white every 600 ms and reversing forever; cleanup cancels the set.
      final ArgbEvaluator evaluator = new ArgbEvaluator();
      final int startColor = 0x88FFFFFF;
      final int endColor = 0xFFFFFFFF;

      final ObjectAnimator colorAnim1 =
              ObjectAnimator.ofInt(loadingPaint1, "color", startColor, endColor);
      colorAnim1.setRepeatMode(ValueAnimator.REVERSE);
      colorAnim1.setRepeatCount(ValueAnimator.INFINITE);
      colorAnim1.setEvaluator(evaluator);
      colorAnim1.setDuration(600);

      final ObjectAnimator colorAnim2 =
              ObjectAnimator.ofInt(loadingPaint2, "color", startColor, endColor);
      colorAnim2.setRepeatMode(ValueAnimator.REVERSE);
      colorAnim2.setRepeatCount(ValueAnimator.INFINITE);
      colorAnim2.setEvaluator(evaluator);
      colorAnim2.setDuration(600);

      final ObjectAnimator colorAnim3 =
              ObjectAnimator.ofInt(loadingPaint3, "color", startColor, endColor);
      colorAnim3.setRepeatMode(ValueAnimator.REVERSE);
      colorAnim3.setRepeatCount(ValueAnimator.INFINITE);
      colorAnim3.setEvaluator(evaluator);
      colorAnim3.setDuration(600);

      // Staggered start of the three arcs
      loadingAnimatorSet.play(colorAnim1);
      loadingAnimatorSet.play(colorAnim2).after(200);
      loadingAnimatorSet.play(colorAnim3).after(400);

      loadingAnimatorSet.start();
    }
  }

  /**
   * Provider-supplied description of an on-screen thumbnail: its receiver, its parent view,
   * offsets in window coordinates, the scale, corner radius and extra clipping. openPhoto and
   * close read these for the flying transition.
   */
  public static class ThumbInfo {
    public ImageReceiver imageReceiver;
    public int viewX;
    public int viewY;
    public View parentView;
    public Bitmap thumb;
    public int type;
    public int index;
    public int size;
    public int radius;
    public int clipBottomAddition;
    public int clipTopAddition;
    public boolean isEnabled;
    public float scale = 1.0f;
    public int orientation;
  }

  /**
   * Default provider with no thumbnails or bitmaps, so openPhoto needs a list and opens without
   * animation; it allows swipe-down, loops videos and closes on a single tap.
   */
  public static class EmptyMediaProvider implements MediaProvider {

    @Override
    public void willHideViewer() {

    }

    @Override
    public boolean scaleToFill() {
      return false;
    }

    @Override
    public boolean canSwipeToClose() {
      return true;
    }

    @Override
    public void onItemAction(int index) {

    }

    @Override
    public ThumbInfo getThumbInfo(int index) {
      return null;
    }

    @Override
    public boolean shouldLoopVideo() {
      return true;
    }

    @Override
    public boolean closeOnSingleTap() {
      return true;
    }

    @Override
    public void onIndexChanged(int index) {

    }

    @Override
    public Bitmap getThumbBitmap(int index) {
      return null;
    }

    @Override
    public void onLongPress(int index) {

    }
  }
}

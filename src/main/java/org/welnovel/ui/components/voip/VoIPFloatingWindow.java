/*
 * Shows a draggable floating call window over other apps through WindowManager, with an audio
 * layout (avatar, signal animation, duration text) and a video layout (self preview plus small
 * local and remote renderers). The service's state callbacks update callState, and setVideoCall
 * recomputes which views are visible from isVideoCall and callState, attaching WebRTC sinks once
 * the state reaches 3. Frames reach the small renderers through two VideoSinkProxy objects:
 * swapFeeds sets their targets and release clears them, so the peer connection client keeps the
 * same sinks while the display changes. A long or wide drag ends in an animated slide to the
 * nearer side, while a quick tap opens the call activity. release removes the window and frees the
 * renderers.
 */
package org.welnovel.ui.components.voip;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.appspot.apprtc.PeerConnectionClient;
import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.BuildInfo;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.LocaleController;
import org.welnovel.messenger.voip.VoIPBaseService;
import org.welnovel.messenger.voip.VoIPService;
import org.welnovel.messenger.web.R;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.components.AvatarDrawable;
import org.welnovel.ui.components.BackupImageView;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class VoIPFloatingWindow extends FrameLayout implements VoIPBaseService.StateListener {
	private static final String LOG_TAG = "l";

	private ViewGroup rootView; // 页面根布局
	private BackupImageView avatarView; // 用户头像
	private ImageView signalImage; // 通话显示的动画
	private AnimationDrawable signalAnimation, signalAnimationSecond; // 正在通话动画
	private SurfaceViewRenderer selfVideoRenderer;
	private BackupImageView otherVideoView;
	private View videoRequestView;
	private TextView timeText; // 时间显示(通话持续时间)

	private SurfaceViewRenderer localRenderer;
	private SurfaceViewRenderer remoteRenderer;
	private EglBase.Context eglBaseContext;
	private PeerConnectionClient rtcClient;
	/**
	 * Set once attachVideoSinks has handed the proxies to the client; it blocks a second attach,
	 * gates resetToAudioMode and is cleared by release.
	 */
	private boolean sinksAttached;
	/**
	 * Last value given to swapFeeds; setCameraIconVisible uses it to pick which camera-off icon to
	 * change.
	 */
	private boolean feedsSwapped;

	/**
	 * Last state from onCallStateChanged; the value 3 switches a video call from the request view
	 * to the live renderers.
	 */
	private int callState;
	private boolean timerStopped;
	/**
	 * -1 means the window has not been dropped after a drag yet, so updatePosition may still place
	 * it at its default spot; ACTION_UP stores the drop position here.
	 */
	private int lastX = -1, lastY = -1;
	/**
	 * Set when a video call turns into an audio call, so the next updatePosition moves the smaller
	 * window back to its default spot even after a drag.
	 */
	private boolean needsReposition;

	private long lastClickTime;

	private boolean isVideoCall;
	private View closeCameraView;
	private View closeCameraBigView;
	/**
	 * Guards the one-time init of selfVideoRenderer in initVideoRenderer.
	 */
	private boolean rendererInitialized;

	private static final long ANIMATION_DURATION = 500;

	/**
	 * Handed to the client once and afterwards only retargeted; they start with no target, so
	 * frames are dropped until swapFeeds sets one.
	 */
	private final VideoSinkProxy remoteSinkProxy = new VideoSinkProxy();
	private final VideoSinkProxy localSinkProxy = new VideoSinkProxy();

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	/**
	 * Read at construction and on each configuration change; the default position and edge
	 * snapping are measured from it.
	 */
	private int screenWidth;

	private View audioWindowView;
	private View videoWindowView;

	public WindowManager.LayoutParams getWindowLayoutParams() {
		return layoutParams;
	}

	/**
	 * setTarget and onFrame share the instance lock, so once setTarget(null) returns no further
	 * frame is forwarded to the old target, which lets release free a renderer afterwards.
	 */
	private class VideoSinkProxy implements VideoSink {
		private VideoSink target;

		public synchronized void setTarget(VideoSink target) {
			this.target = target;
		}

		@Override
		public synchronized void onFrame(VideoFrame videoFrame) {
			if (target == null) {
				if (BuildInfo.DEBUG_MODE) {
					FileLog.debug(LOG_TAG + ":Dropping frame in proxy because target is null.");
				}
				return;
			}

			target.onFrame(videoFrame);
		}
	}

	/**
	 * The three-argument constructor runs first and already adds the view to the window; this one
	 * then hides it until showWindow and loads the caller's avatar through initAnimations.
	 */
	public VoIPFloatingWindow(Context context) {
		this(context, null);
		setVisibility(GONE);
		initAnimations();
	}

	private VoIPFloatingWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("ClickableViewAccessibility")
	public VoIPFloatingWindow(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Without a running service the window starts in audio mode.
		if (VoIPService.getSharedInstance() != null) {
			isVideoCall = VoIPService.getSharedInstance().isVideoCall();
		}

		screenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		// With a non-null root, inflate attaches the layout into this view and returns it, so
		// rootView is this object and updateViewLayout(this, ...) targets the same window that
		// addView created.
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_call_small, this);

		avatarView = rootView.findViewById(R.id.iv_callsmall);

		timeText = rootView.findViewById(R.id.tv_time);
		timeText.setTextColor(getContext().getResources().getColor(R.color.color007ee5));
		timeText.setText(LocaleController.getString("CallWaiting", R.string.CallWaiting));

		signalImage = rootView.findViewById(R.id.iv_signal_fream);
		ImageView signal = rootView.findViewById(R.id.ivSignal);

		selfVideoRenderer = rootView.findViewById(R.id.ivVideoSelf);
		otherVideoView = rootView.findViewById(R.id.ivVideoOther);

		videoRequestView = rootView.findViewById(R.id.rlWindowVideoRequest);
		localRenderer = rootView.findViewById(R.id.smallLocalSurfaceView);
		remoteRenderer = rootView.findViewById(R.id.smallRemoteSurfaceView);
		closeCameraView = rootView.findViewById(R.id.ivCloseCamera);
		closeCameraBigView = rootView.findViewById(R.id.ivCloseCameraBig);
		videoWindowView = rootView.findViewById(R.id.rlWindowVideo);
		audioWindowView = rootView.findViewById(R.id.llWindowAudio);

		// Runs before initWindowParams, so layoutParams is still null and updateSize and
		// updatePosition skip their work; with no EGL context or client yet, only the avatar on
		// the video placeholder is set.
		setVideoCall(isVideoCall, null, null);

		// The layout must give both signal images AnimationDrawable backgrounds, or these casts
		// throw.
		signalAnimation = (AnimationDrawable) signalImage.getBackground();
		signalAnimationSecond = (AnimationDrawable) signal.getBackground();

		// Window params must exist before addView; updatePosition then moves the window to its
		// default spot because lastX is still -1.
		initWindowParams(context);
		windowManager.addView(rootView, layoutParams);
		updatePosition();
		setupTouchListener();
		setupClickListener();
	}

	private void onViewClicked(View v) {
		// Taps less than one second apart are ignored; elapsedRealtime is used because changes to
		// the wall clock do not affect it.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		VoipOverlayManager.getInstance().startVoipActivity(getContext());
	}

	/**
	 * Runs on each animator frame using the 0 to 1 fraction rather than the animated value, so the
	 * 0.1 start value in snapToEdge does not change the path.
	 */
	private void updateSlideAnimation(boolean slideLeft, int slideWidth, int startX, ValueAnimator animator) {
		float fraction = animator.getAnimatedFraction();
		if (fraction > 1) {
			return;
		}

		if (layoutParams != null) {
			if (slideLeft) { // 左滑
				// x moves from startX toward 0 as the fraction approaches 1.
				layoutParams.x = (int) (startX * (1 - fraction));
			} else {
				// Right slide: with startX 600 and slideWidth 390 the window is at 795 at fraction
				// 0.5 and at 990 at the end.
				layoutParams.x = (int) (startX + fraction * slideWidth);
			}
		}
		// windowManager is null after release, so a slide still running then only changes the
		// params.
		if (windowManager != null)
			windowManager.updateViewLayout(this, layoutParams);
	}

	private void setupClickListener() {
		setOnClickListener(v -> onViewClicked(v));
	}

	/**
	 * 设置touch
	 */
	private void setupTouchListener() {
		// The status bar height is subtracted from every y the listener computes, so touch points
		// are compared in the same terms as the window's y.
		int wganHeight = AndroidUtilities.statusBarHeight;
		setOnTouchListener(new OnTouchListener() {
			float x, y;
			long startTime, endTime;
			boolean isTouch = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The start point is converted the same way as the window position, so
						// later moves can be compared with it.
						x = event.getRawX() - getMeasuredWidth() / 2.0f;
						y = event.getRawY() - getMeasuredHeight() / 2.0f - wganHeight;
						startTime = System.currentTimeMillis();
						isTouch = true;
						break;
					case MotionEvent.ACTION_MOVE:
						layoutParams.x = (int) event.getRawX() - getMeasuredWidth() / 2;
						layoutParams.y = (int) event.getRawY() - getMeasuredHeight() / 2 - wganHeight;
						endTime = System.currentTimeMillis();

						// The window only follows the finger after it has been down over 200 ms or
						// moved farther than the view's own size, so jitter during a tap does not
						// move it.
						if (endTime - startTime > 200 || Math.abs(layoutParams.y - y) > getMeasuredHeight() || Math.abs(layoutParams.x - x) > getMeasuredWidth()) {
							windowManager.updateViewLayout(VoIPFloatingWindow.this, layoutParams);
						}
						isTouch = true;
						break;
					case MotionEvent.ACTION_UP:
						layoutParams.x = (int) event.getRawX() - getMeasuredWidth() / 2;
						layoutParams.y = (int) event.getRawY() - getMeasuredHeight() / 2 - wganHeight;
						endTime = System.currentTimeMillis();
						lastX = layoutParams.x;
						lastY = layoutParams.y;
						// A tap is under 200 ms and within one view width and height of the start;
						// it breaks out to return false, so the view's normal click handling runs
						// and onViewClicked fires.
						isTouch = endTime - startTime < 200 && Math.abs(layoutParams.y - y) < getMeasuredHeight() && Math.abs(layoutParams.x - x) < getMeasuredWidth();
						if (isTouch) {
							break;
						}

						// Any other release counts as a drag: the window slides to the nearer side
						// and the event is consumed.
						snapToEdge();
						return true;
				}
				// Down and move also return false, so the view keeps getting the gesture and can
				// still recognise a click.
				return !isTouch;
			}
		});
	}

	/**
	 * Sets the remote user's avatar on the video placeholder, then, once per window and only after
	 * setVideoCall has stored an EGL context and client, starts the self preview and feeds the
	 * local camera into it directly rather than through a proxy.
	 */
	private void initVideoRenderer() {
		if (VoIPService.getSharedInstance() != null) {
			TLRPC.User user = VoIPService.getSharedInstance().getCallUser();
			if (user != null) {
				AvatarDrawable avatarDrawable = new AvatarDrawable(user, true, true);
				TLRPC.UserProfilePhoto profilePhoto = user.photo;
				TLRPC.FileLocation photoPath = profilePhoto != null ? profilePhoto.photo_small : null;
				otherVideoView.setRoundRadius(AndroidUtilities.dp(25));
				otherVideoView.setImageWithThumb(photoPath, "50_50", avatarDrawable);
			}

			otherVideoView.setPivotX(0);
			otherVideoView.setPivotY(0);

			if (!rendererInitialized && rtcClient != null && eglBaseContext != null) {
				rendererInitialized = true;

				selfVideoRenderer.setVisibility(VISIBLE);
				selfVideoRenderer.init(eglBaseContext, null);
				selfVideoRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
				rtcClient.setLocalSink(selfVideoRenderer);
			}
		}
	}

	/**
	 * The threshold is the x at which the window would be centred: with screenWidth 1080 and width
	 * 180 it is 450, so a window at x 300 slides left over 300 pixels and one at 600 slides right
	 * toward screenWidth minus half the measured width.
	 */
	private void snapToEdge() {
		int startX = layoutParams.x, slideWidth;
		int toLeftX = screenWidth / 2 - layoutParams.width / 2;
		boolean slideLeft;
		if (startX < toLeftX) {
			slideLeft = true;
			slideWidth = Math.abs(0 - startX);
		} else {
			slideLeft = false;
			slideWidth = (screenWidth - getMeasuredWidth() / 2) - startX;
		}

		// The slide takes 500 ms on an ease-in-out curve; updateSlideAnimation applies each step.
		ValueAnimator slideAnimator = ValueAnimator.ofFloat(0.1f, 1.0f).setDuration(ANIMATION_DURATION);
		slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		slideAnimator.addUpdateListener(valueAnimator -> updateSlideAnimation(slideLeft, slideWidth, startX, valueAnimator));
		slideAnimator.start();
	}

	private void stopSignalAnimation() {
		if (signalAnimation != null) {
			signalAnimation.stop();
		}
		if (signalAnimationSecond != null) {
			signalAnimationSecond.stop();
		}
	}

	/**
	 * Without a profile photo the AvatarDrawable is shown as the image; the top-left pivot makes
	 * any scaling grow from that corner.
	 */
	private void loadAvatar() {
		if (VoIPService.getSharedInstance() != null) {
			TLRPC.User user = VoIPService.getSharedInstance().getCallUser();
			if (user != null) {
				AvatarDrawable avatarDrawable = new AvatarDrawable(user, true, true);
				TLRPC.UserProfilePhoto profilePhoto = user.photo;
				TLRPC.FileLocation photoPath = profilePhoto != null ? profilePhoto.photo_small : null;

				avatarView.setRoundRadius(AndroidUtilities.dp(20));
				avatarView.setImageWithThumb(photoPath, "50_50", avatarDrawable);
				avatarView.setPivotX(0);
				avatarView.setPivotY(0);
			}
		}
	}

	private void initAnimations() {
		ScaleAnimation scaleAnimationClose = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimationClose.setDuration(100);
		scaleAnimationClose.setFillAfter(true);
		scaleAnimationClose.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		ScaleAnimation scaleAnimationShow = new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimationShow.setDuration(100);
		scaleAnimationShow.setFillAfter(true);
		scaleAnimationShow.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		// The avatar is loaded here once at construction; showWindow and status changes load it
		// again.
		loadAvatar();
	}

	/**
	 * Puts the window 60 dp from the top and 100 dp (video) or 90 dp (audio) left of the right
	 * edge, but only before the first drop or after needsReposition was set; otherwise the dragged
	 * position is kept.
	 */
	private void updatePosition() {
		if (lastX == -1 || lastY == -1 || needsReposition) {
			needsReposition = false;
			if (layoutParams != null) {
				if (isVideoCall) {
					layoutParams.y = AndroidUtilities.dp(60);

					layoutParams.x = screenWidth - AndroidUtilities.dp(100);
				} else {
					layoutParams.y = AndroidUtilities.dp(60);
					layoutParams.x = screenWidth - AndroidUtilities.dp(90);
				}
				// Also pushes any size set by updateSize to the window.
				windowManager.updateViewLayout(this, layoutParams);
			}
		}
	}

	@SuppressLint("WrongConstant")
	private void initWindowParams(final Context context) {
		// The application context keeps the window manager independent of any activity's lifetime.
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();

		// From API 26 apps must use TYPE_APPLICATION_OVERLAY for such windows; older versions use
		// TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}

		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable leaves key input with the app underneath; split touch lets touches outside
		// this window reach other windows at the same time.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;

		layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

		// Top-left gravity makes x and y plain offsets from the top-left corner, which the drag
		// and snap math assume.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		layoutParams.x = 0;
		layoutParams.y = 0;

		updateSize();
	}

	/**
	 * Only changes the params; the window sees the new size at the next addView or
	 * updateViewLayout.
	 */
	private void updateSize() {
		if (layoutParams != null) {
			if (isVideoCall) {
				layoutParams.width = AndroidUtilities.dp(94);
				layoutParams.height = AndroidUtilities.dp(166);
			} else {
				layoutParams.width = AndroidUtilities.dp(60);
				layoutParams.height = AndroidUtilities.dp(70);
			}
		}
	}

	/**
	 * Both small renderers share the call's EGL context; marking the local one as a media overlay
	 * draws its surface above the remote surface.
	 */
	private void initRenderers(EglBase.Context rootEglBase) {
		if (localRenderer != null) {
			localRenderer.init(rootEglBase, null);
			localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
			localRenderer.setZOrderMediaOverlay(true);
		}
		if (remoteRenderer != null) {
			remoteRenderer.init(rootEglBase, null);
			remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
		}
	}

	private void refreshCallMode() {
		setVideoCall(isVideoCall, null, null);
	}

	/**
	 * The proxies are cleared before the renderers are released, so no frame is forwarded to a
	 * released renderer.
	 */
	public void release() {
		sinksAttached = false;

		if (windowManager != null && rootView != null) {
			// Removes the window synchronously; clearing windowManager stops later layout updates
			// from the slide and reposition code.
			windowManager.removeViewImmediate(rootView);
			windowManager = null;
		}

		remoteSinkProxy.setTarget(null);
		localSinkProxy.setTarget(null);

		if (remoteRenderer != null) {
			remoteRenderer.release();
			remoteRenderer = null;
		}
		if (localRenderer != null) {
			localRenderer.release();
			localRenderer = null;
		}

		if (selfVideoRenderer != null) {
			selfVideoRenderer.release();
			selfVideoRenderer = null;
		}

		eglBaseContext = null;
		rtcClient = null;
	}

	/**
	 * State 15 shows the incoming text; every other state passed here shows the waiting text.
	 */
	private void showCallStatusText(int state) {
		loadAvatar();
		if (state == 15) {
			timeText.setText(LocaleController.getString("VoIPCallIncoming", R.string.VoIPCallIncoming));
		} else {
			timeText.setText(LocaleController.getString("CallWaiting", R.string.CallWaiting));
		}
	}

	/**
	 * eglBaseContext and rtcClient are stored only when both are given, so calls passing null
	 * (constructor, refreshCallMode, resetToAudioMode) reuse the stored pair.
	 */
	synchronized public void setVideoCall(boolean videoCall, EglBase.Context eglBaseContext, PeerConnectionClient rtcClient) {
		if (this.isVideoCall && !videoCall) {
			needsReposition = true;
		}

		this.isVideoCall = videoCall;
		if (eglBaseContext != null && rtcClient != null) {
			this.eglBaseContext = eglBaseContext;
			this.rtcClient = rtcClient;
		}
		if (selfVideoRenderer != null) {
			selfVideoRenderer.setVisibility(videoCall && callState != 3 ? VISIBLE : INVISIBLE);
		}
		otherVideoView.setVisibility(isVideoCall && callState != 3 ? VISIBLE : INVISIBLE);

		avatarView.setVisibility(isVideoCall ? INVISIBLE : VISIBLE);
		timeText.setVisibility(isVideoCall ? INVISIBLE : VISIBLE);

		signalImage.setVisibility(isVideoCall ? INVISIBLE : VISIBLE);
		audioWindowView.setVisibility(isVideoCall ? GONE : VISIBLE);
		videoWindowView.setVisibility(isVideoCall ? VISIBLE : GONE);
		// Before state 3 a video call shows the request view with the self preview and hides the
		// video window; from state 3 the video window shows instead.
		if (isVideoCall && callState != 3) {
			videoRequestView.setVisibility(VISIBLE);// 显示请求view
			videoWindowView.setVisibility(GONE);
			initVideoRenderer(); // 正在邀请时，只显示自己视频信息
		} else {
			if (isVideoCall)
				videoWindowView.setVisibility(VISIBLE);
			videoRequestView.setVisibility(GONE);
		}

		// attachVideoSinks checks sinksAttached, so repeated calls here attach at most once.
		if (isVideoCall && callState == 3) {
			if (this.eglBaseContext != null && this.rtcClient != null) {
				attachVideoSinks(this.eglBaseContext, this.rtcClient);
			}
		}

		// Leaving video mode hides all three renderer surfaces.
		if (!isVideoCall && remoteRenderer != null) {
			remoteRenderer.setVisibility(GONE);
		}
		if (!isVideoCall && localRenderer != null) {
			localRenderer.setVisibility(GONE);
		}
		if (!isVideoCall && selfVideoRenderer != null) {
			selfVideoRenderer.setVisibility(GONE);
		}
		// The size always follows the mode, but the window only moves when updatePosition's
		// condition holds.
		updateSize();
		updatePosition();
	}

	/**
	 * When swapped, local frames go to remoteRenderer and remote frames to localRenderer;
	 * mirroring follows the local feed, so feedsSwapped true with mirror true mirrors
	 * remoteRenderer and not localRenderer. Both renderers must still exist, so this must not run
	 * after release.
	 */
	public void swapFeeds(boolean feedsSwapped, boolean mirror) {
		this.feedsSwapped = feedsSwapped;

		VideoSink localSink = feedsSwapped ? remoteRenderer : localRenderer;
		localSinkProxy.setTarget(localSink);
		VideoSink remoteSink = feedsSwapped ? localRenderer : remoteRenderer;
		remoteSinkProxy.setTarget(remoteSink);

		remoteRenderer.setMirror(feedsSwapped && mirror);
		localRenderer.setMirror(!feedsSwapped && mirror);

		// Before state 3 the self preview is always mirrored.
		if (callState != 3) {
			selfVideoRenderer.setMirror(true);
		}
	}

	/**
	 * Does nothing without a running service; otherwise shows the window, restarts whichever
	 * signal animation is stopped and reloads the avatar.
	 */
	public void showWindow() {
		if (VoIPService.getSharedInstance() != null) {
			if (isVideoCall && callState != 3) {
				selfVideoRenderer.setVisibility(VISIBLE);
			}
			setVisibility(VISIBLE);
			if (!signalAnimation.isRunning()) {
				signalAnimation.start();
			}
			if (!signalAnimationSecond.isRunning()) {
				signalAnimationSecond.start();
			}
			loadAvatar();
		}
	}

	/**
	 * Hides the self preview along with the window and stops both signal animations.
	 */
	public void hideWindow() {
		selfVideoRenderer.setVisibility(GONE);//移除掉自己的值
		setVisibility(GONE);
		if (signalAnimation.isRunning()) {
			signalAnimation.stop();
		}
		if (signalAnimationSecond.isRunning()) {
			signalAnimationSecond.stop();
		}
	}

	@Override
	public void onSignalBarsChanged(int count) {

	}

	/**
	 * callState is written at once, but every view change is posted with runOnUIThread, so views
	 * are touched on the UI thread whatever thread delivers the callback.
	 */
	@Override
	public void onCallStateChanged(final int state) {
		callState = state;
		if (callState == 3) {
			AndroidUtilities.runOnUIThread(() -> refreshCallMode());
		}

		// States 3 and 5 start a ticker that redraws the duration every 500 ms by reposting itself
		// until timerStopped is true or the service is gone.
		if (state == 3 || state == 5) {
			timerStopped = false;
			AndroidUtilities.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if (timerStopped) {
						return;
					}
					if (VoIPService.getSharedInstance() != null) {
						long duration = VoIPService.getSharedInstance().getCallDuration() / 1000;
						String str;
						// For example, 3725 seconds gives 1:02:05 and 125 seconds gives 2:05.
						if (duration >= 3600) {
							str = String.format("%d:%02d:%02d", duration / 3600, duration % 3600 / 60, duration % 60);
						} else {
							str = String.format("%d:%02d", duration / 60, duration % 60);
						}
						timeText.setText(str);
						timeText.postDelayed(this, 500);
					}
				}
			});
		}
		if (state == 11 || state == 4 || state == 17) {
			AndroidUtilities.runOnUIThread(() -> stopSignalAnimation());
		}
		if (state == 14 || state == 13 || state == 15) {
			AndroidUtilities.runOnUIThread(() -> showCallStatusText(state));
		}
	}

	@Override
	public void onPeerUpdate() {

	}

	/**
	 * One-shot: initialises both renderers with the given EGL context and gives the client the two
	 * proxies, which drop frames until swapFeeds gives them targets.
	 */
	public void attachVideoSinks(EglBase.Context rootEglBase, PeerConnectionClient rtcClient) {
		if (sinksAttached) {
			return;
		}

		sinksAttached = true;
		localRenderer.setVisibility(isVideoCall ? VISIBLE : INVISIBLE);
		remoteRenderer.setVisibility(isVideoCall ? VISIBLE : INVISIBLE);

		initRenderers(rootEglBase);

		rtcClient.setLocalSink(localSinkProxy);
		rtcClient.attachRemoteSink(remoteSinkProxy);
	}


	/**
	 * After a rotation the width is read again from the default display and the window slides to
	 * the nearer side of the new width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = windowManager.getDefaultDisplay().getWidth();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenWidth = windowManager.getDefaultDisplay().getWidth();
		}
		snapToEdge();
	}

	/**
	 * Acts only after video sinks were attached; the switch to audio sets needsReposition, so the
	 * window goes back to its default spot.
	 */
	public void resetToAudioMode() {
		if (sinksAttached) {
			setVideoCall(false, null, null);
		}
	}

	/**
	 * 设置开启或关闭摄像头按钮
	 *
	 * @param isCameraOpen   摄像头是否开启了
	 * @param closeByOrClose 是否为对方的操作
	 */
	public void setCameraIconVisible(boolean isCameraOpen, boolean closeByOrClose) {
		// An icon shows when the camera is off; unswapped, the other party's change goes to the
		// big icon and one's own to the small icon, and swapping reverses this.
		if (feedsSwapped) {
			if (closeByOrClose) {
				closeCameraView.setVisibility(isCameraOpen ? GONE : VISIBLE);
			} else {
				closeCameraBigView.setVisibility(isCameraOpen ? GONE : VISIBLE);
			}
		} else {
			if (closeByOrClose) {
				closeCameraBigView.setVisibility(isCameraOpen ? GONE : VISIBLE);
			} else {
				closeCameraView.setVisibility(isCameraOpen ? GONE : VISIBLE);
			}
		}
	}
}

/*
 * Shows a full-screen camera dialog that grows a live preview out of the screen centre. It
 * overlays shutter, lens-switch and flash controls plus a recording timer, and hands captured
 * media to a CameraDelegate. initCamera checks camera and other missing permissions, starts
 * CameraController and, while the dialog is showing, rebuilds the CameraView; the
 * cameraInitialized notification and onResumeCamera both re-run it without requesting permissions.
 * openCamera animates the preview in through setCameraOpenProgress, while hideCamera, dismiss and
 * onPauseCamera fade or cut it out and release it. ShutterCallback handles shutter presses and
 * reads and writes this class's package-private fields directly, so capturing, timerTask,
 * outputFile and videoLimitReached are state shared by the two classes.
 */
package org.welnovel.ui.components.ChatAttachView;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Camera;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

import java.io.File;
import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.NetworkUtils;
import org.welnovel.messenger.NotificationCenter;
import org.welnovel.messenger.VideoEditedInfo;
import org.welnovel.messenger.camera.CameraController;
import org.welnovel.messenger.camera.CameraView;
import org.welnovel.messenger.web.R;
import org.welnovel.ui.ActionBar.AlertDialog3;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.components.LayoutHelper;
import org.welnovel.ui.components.ShutterButton;

/**
 * Observes NotificationCenter.cameraInitialized: the constructor registers it and only
 * unregisterAndRelease removes it.
 */
public class CameraAlert extends AlertDialog3 implements NotificationCenter.NotificationCenterDelegate {

	public static final int ANIMATION_DURATION_MS = 250;
	public static final int CONTROLS_SIZE_DP = 80;
	private static final String TAG = "CameraAlert";
	CameraDelegate delegate;
	ArrayList<Object> selectedMedia;
	BaseFragment parentFragment;
	ShutterButton shutterButton;
	ImageView cameraSwitchButton;
	/**
	 * Two stacked views that trade roles on every flash change: one shows the current mode while
	 * the other slides in with the next; at rest at most one is VISIBLE.
	 */
	ImageView[] flashButtons = new ImageView[2];
	/**
	 * True while a takePicture call is in flight; it blocks lens switching, hiding and new shutter
	 * taps.
	 */
	boolean capturing;
	/**
	 * Recording cap in seconds, checked on each timer tick; -1 means no cap.
	 */
	int maxVideoSeconds = -1;
	/**
	 * Posted once a second while recording; setting it to null makes a queued tick return without
	 * doing anything.
	 */
	Runnable timerTask;
	int recordSeconds;
	/**
	 * Set when the cap is hit, and also used by ShutterCallback as a busy flag from a shutter tap
	 * until the photo viewer hides.
	 */
	boolean videoLimitReached;
	TextView timerView;
	File outputFile;
	CameraView cameraView;
	/**
	 * cameraShown is true once the preview fills the dialog; waitingAudioPermission marks a
	 * pending RECORD_AUDIO request so that onPauseCamera leaves the camera running.
	 */
	boolean cameraShown, waitingAudioPermission;
	boolean canRecord = true;
	boolean momentMode = false;
	
	private boolean cameraAvailableFlag;
	private boolean cameraAvailable;
	
	private float touchStartY;
	
	/**
	 * Slot 0 holds the top margin the preview keeps while closing. Slots 1 and 2 are the start
	 * width and height read by setCameraOpenProgress, and they are 0 when both insets are 30dp.
	 * The other slots are not read here.
	 */
	private int[] cameraOffsets = new int[5];
	private int topInset;
	private int bottomInset;
	private int extraState;
	private FrameLayout controlsLayout;
	private boolean pendingTouch;
	private boolean touchActive;
	/**
	 * Guards the flash cross-fade: it is true from a flash tap until that animation ends, so taps
	 * in between are ignored.
	 */
	private boolean switchingCamera;
	
	private float openProgress;
	
	/**
	 * Screen position the preview grows from at progress 0.
	 */
	private int[] cameraStartPos = new int[2];
	
	private int[] screenLocation = new int[2];
	
	private boolean animating;
	private boolean paused;
	private DecelerateInterpolator interpolator = new DecelerateInterpolator(1.5f);
	private boolean unusedFlag;
	
	/**
	 * Builds the view tree in order: preview, timer, then the controls strip, so the strip draws
	 * over the preview. The camera itself is not started here; initCamera does that.
	 */
	public CameraAlert(Context context, final BaseFragment fragment) {
		super(context, false);
		parentFragment = fragment;
		
		if (cameraAvailableFlag) {
			CameraController.getInstance().initCamera();
		}
		// Registered before any camera exists, so that didReceivedNotification can re-run
		// initCamera once the controller reports initialization.
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.cameraInitialized);
		
		// Clears the base dialog's own children so that the preview becomes child 0.
		containerView.removeAllViews();
		createCameraView();
		
		timerView = new TextView(context);
		timerView.setBackgroundResource(R.drawable.system);
		// Multiplies the pill background with translucent black so the white timer text stays
		// readable over the preview.
		timerView.getBackground().setColorFilter(new PorterDuffColorFilter(0x66000000, PorterDuff.Mode.MULTIPLY));
		timerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		timerView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
		// Hidden until recording starts; ShutterCallback sets its alpha to 1.
		timerView.setAlpha(0.0f);
		timerView.setTextColor(0xffffffff);
		timerView.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(5), AndroidUtilities.dp(10), AndroidUtilities.dp(5));
		int margin = getTopOffset();
		containerView.addView(timerView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, margin, 0, 0));
		
		// Centres the shutter and places the lens-switch and flash buttons on either side of it:
		// above and below in the 100dp-wide landscape column, otherwise left and right. For a
		// portrait strip 1080px wide, x is 540, so the switch centre is at 540 + 270 + dp(17) and
		// the flash centre is at 270 - dp(17).
		controlsLayout = new FrameLayout(context) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				int x = getMeasuredWidth() / 2;
				int y = getMeasuredHeight() / 2;
				shutterButton.layout(x - shutterButton.getMeasuredWidth() / 2, y - shutterButton.getMeasuredHeight() / 2, x + shutterButton.getMeasuredWidth() / 2, y + shutterButton.getMeasuredHeight() / 2);
				int switchX;
				int switchY;
				int flashX;
				int flashY;
				if (getMeasuredWidth() == AndroidUtilities.dp(100)) {
					switchX = getMeasuredWidth() / 2;
					switchY = y + y / 2 + AndroidUtilities.dp(17);
					flashY = y / 2 - AndroidUtilities.dp(17);
					flashX = switchX;
				} else {
					switchX = x + x / 2 + AndroidUtilities.dp(17);
					flashX = x / 2 - AndroidUtilities.dp(17);
					switchY = getMeasuredHeight() / 2;
					flashY = switchY;
				}
				cameraSwitchButton.layout(switchX - cameraSwitchButton.getMeasuredWidth() / 2, switchY - cameraSwitchButton.getMeasuredHeight() / 2, switchX + cameraSwitchButton.getMeasuredWidth() / 2, switchY + cameraSwitchButton.getMeasuredHeight() / 2);
				// Both flash views share one spot, so their swap animation looks like a single
				// button changing.
				for (int a = 0; a < 2; a++) {
					flashButtons[a].layout(flashX - flashButtons[a].getMeasuredWidth() / 2, flashY - flashButtons[a].getMeasuredHeight() / 2, flashX + flashButtons[a].getMeasuredWidth() / 2, flashY + flashButtons[a].getMeasuredHeight() / 2);
				}
			}
		};
		// Kept GONE and transparent until startOpenAnimation fades it in and its end listener
		// makes it visible.
		controlsLayout.setVisibility(View.GONE);
		controlsLayout.setAlpha(0);
		containerView.addView(controlsLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 100, Gravity.LEFT | Gravity.BOTTOM));
		
		controlsLayout.addView(shutterButton = new ShutterButton(context), LayoutHelper.createFrame(84, 84, Gravity.CENTER));
		// Every shutter tap, long press and cancel goes to ShutterCallback, which holds this
		// dialog and the fragment.
		shutterButton.setDelegate(new ShutterCallback(this, fragment));
		
		cameraSwitchButton = new ImageView(context);
		cameraSwitchButton.setScaleType(ImageView.ScaleType.CENTER);
		controlsLayout.addView(cameraSwitchButton, LayoutHelper.createFrame(48, 48, Gravity.CENTER | Gravity.RIGHT));
		cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored during a capture, or before the preview surface is ready.
				if (capturing || cameraView == null || !cameraView.isMainSurfaceReady()) {
					return;
				}
				cameraView.switchCamera();
				// Squashes the button horizontally, swaps the icon to match the newly active lens,
				// then stretches it back, taking 100ms each way.
				ObjectAnimator animator = ObjectAnimator.ofFloat(cameraSwitchButton, "scaleX", 0).setDuration(100);
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						cameraSwitchButton.setImageResource(cameraView.isFrontFace() ? R.drawable.camera_revert1 : R.drawable.camera_revert2);
						ObjectAnimator.ofFloat(cameraSwitchButton, "scaleX", 1).setDuration(100).start();
					}
				});
				animator.start();
				
			}
		});
		
		for (int a = 0; a < 2; a++) {
			flashButtons[a] = new ImageView(context);
			flashButtons[a].setScaleType(ImageView.ScaleType.CENTER);
			flashButtons[a].setVisibility(View.INVISIBLE);
			controlsLayout.addView(flashButtons[a], LayoutHelper.createFrame(48, 48, Gravity.TOP | Gravity.LEFT));
			flashButtons[a].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Ignored mid-swap, before the surface is ready, or while the camera is not
					// shown.
					if (switchingCamera || cameraView == null || !cameraView.isMainSurfaceReady() || !cameraShown) {
						return;
					}
					String currentFlashMode = cameraView.getCameraSession().getCurrentFlashMode();
					String newFlashMode = cameraView.getCameraSession().getNextFlashMode();
					// If the session offers no other mode (next equals current), nothing changes.
					if (currentFlashMode.equals(newFlashMode)) {
						return;
					}
					cameraView.getCameraSession().setCurrentFlashMode(newFlashMode);
					switchingCamera = true;
					// The incoming view is whichever of the pair was not tapped.
					final ImageView imageView = flashButtons[0] == v ? flashButtons[1] : flashButtons[0];
					imageView.setVisibility(View.VISIBLE);
					setFlashModeIcon(imageView, newFlashMode);
					AnimatorSet animatorSet = new AnimatorSet();
					
					// The outgoing icon slides down 48dp and fades out while the incoming one
					// drops in from 48dp above and fades in.
					animatorSet.playTogether(
							ObjectAnimator.ofFloat(v, "translationY", 0, AndroidUtilities.dp(48)),
							ObjectAnimator.ofFloat(imageView, "translationY", -AndroidUtilities.dp(48), 0),
							
							ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.0f),
							ObjectAnimator.ofFloat(imageView, "alpha", 0.0f, 1.0f)
					);
					animatorSet.setDuration(200);
					animatorSet.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							switchingCamera = false;
							// The old view is hidden and switchingCamera cleared only after the
							// animation ends, which lets the next tap through.
							v.setVisibility(View.INVISIBLE);
						}
					});
					animatorSet.start();
				}
			});
		}
	}
	
	/**
	 * Modes other than off, on and auto leave the current image unchanged.
	 */
	private void setFlashModeIcon(ImageView imageView, String mode) {
		switch (mode) {
			case Camera.Parameters.FLASH_MODE_OFF:
				imageView.setImageResource(R.drawable.flash_off);
				break;
			case Camera.Parameters.FLASH_MODE_ON:
				imageView.setImageResource(R.drawable.flash_on);
				break;
			case Camera.Parameters.FLASH_MODE_AUTO:
				imageView.setImageResource(R.drawable.flash_auto);
				break;
		}
	}
	
	/**
	 * While the preview is not shown, clears its translation and sizes it to the real screen size,
	 * applying the params only when the size changed.
	 */
	private void updateCameraLayout() {
		if (cameraView == null) {
			return;
		}
		
		if (!cameraShown) {
			cameraView.setTranslationX(0);
			cameraView.setTranslationY(0);
		}
		
		int containerWidth = AndroidUtilities.getRealScreenSize().x;
		int containerHeight = AndroidUtilities.getRealScreenSize().y;
		if (!cameraShown) {
			cameraView.setOffsetBottom(topInset);
			cameraView.setOffsetTop(bottomInset);
			final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
			if (layoutParams.height != containerHeight || layoutParams.width != containerWidth) {
				layoutParams.width = containerWidth;
				layoutParams.height = containerHeight;
				cameraView.setLayoutParams(layoutParams);
				// Applies the same params again on a later UI-thread pass; the null check skips
				// this if the view was released in between.
				AndroidUtilities.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (cameraView != null) {
							cameraView.setLayoutParams(layoutParams);
						}
					}
				});
			}
		}
	}

	/**
	 * Returns 16, or 35 when the network status banner is visible, so that the timer sits below
	 * the banner.
	 */
	private int getTopOffset() {
		int margin = 16;
		if (NetworkUtils.isStatusBannerVisible(parentFragment.getParentActivity())) {
			margin += 19;
		}
		return margin;
	}
	
	
	/**
	 * Places the preview at cameraStartPos, 50dp left of screen centre and at half the screen
	 * height. It then animates cameraOpenProgress from 0 to 1 over 250ms, together with fade-ins
	 * of the controls, the preview and the visible flash button.
	 */
	private void startOpenAnimation() {
		if (cameraView == null) {
			return;
		}
		
		cameraStartPos[0] = AndroidUtilities.getRealScreenSize().x / 2 - AndroidUtilities.dp(50);
		cameraStartPos[1] = AndroidUtilities.getRealScreenSize().y / 2;
		
		
		topInset = AndroidUtilities.dp(30);
		bottomInset = AndroidUtilities.dp(30);
		
		cameraOffsets[0] = 0;
		// With both insets at 30dp these start sizes are 0, so the preview grows from nothing to
		// the full container.
		cameraOffsets[1] = AndroidUtilities.dp(30 + 0) - topInset;
		cameraOffsets[2] = AndroidUtilities.dp(30 + 0) - bottomInset;
		
		animating = true;
		
		ArrayList<Animator> animators = new ArrayList<>();
		// ObjectAnimator calls setCameraOpenProgress by name on each frame.
		animators.add(ObjectAnimator.ofFloat(this, "cameraOpenProgress", 0.0f, 1.0f));
		animators.add(ObjectAnimator.ofFloat(controlsLayout, "alpha", 1.0f));
		
		cameraView.setAlpha(0);
		animators.add(ObjectAnimator.ofFloat(cameraView, "alpha", 1.0f));
		
		// Only the first visible flash view is faded in; the other one of the pair stays hidden.
		for (int a = 0; a < 2; a++) {
			if (flashButtons[a].getVisibility() == View.VISIBLE) {
				animators.add(ObjectAnimator.ofFloat(flashButtons[a], "alpha", 1.0f));
				break;
			}
		}
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.setDuration(ANIMATION_DURATION_MS);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
				// cameraShown is read before it is set below, so the delegate fires only if it was
				// already true, as it is after recreateCamera.
				if (cameraShown) {
					delegate.onCameraOpened();
				}
				controlsLayout.setVisibility(View.VISIBLE);
				controlsLayout.setTag(null);
				cameraShown = true;
			}
		});
		animatorSet.start();
	}

	/**
	 * Creates a preview only when none exists and a fragment is attached, so after
	 * unregisterAndRelease it does nothing.
	 */
	private void createCameraView() {
		if (cameraView == null && parentFragment != null) {
			cameraView = new CameraView(parentFragment.getParentActivity(), false);
			// On first creation the container is empty. On recreation the preview goes in at index
			// 1, above the first child and below the children added later, such as the controls
			// strip.
			if (containerView.getChildCount() == 0) {
				containerView.addView(cameraView);
			} else {
				containerView.addView(cameraView, 1);
			}
			cameraView.setDelegate(new CameraView.CameraViewDelegate() {
				@Override
				public void onCameraOpened(Camera camera) {
				}
				
				@Override
				public void onFirstFrame() {
					
					// Runs when the first preview frame arrives. If the session reports the same
					// next and current flash mode, both flash views are hidden. Otherwise view 0
					// shows the current mode and is opaque only if the camera is already shown, so
					// that startOpenAnimation can fade it in.
					if (cameraView.getCameraSession().getCurrentFlashMode().equals(cameraView.getCameraSession().getNextFlashMode())) {
						for (int a = 0; a < 2; a++) {
							flashButtons[a].setVisibility(View.INVISIBLE);
							flashButtons[a].setAlpha(0.0f);
							flashButtons[a].setTranslationY(0);
						}
					} else {
						setFlashModeIcon(flashButtons[0], cameraView.getCameraSession().getCurrentFlashMode());
						for (int a = 0; a < 2; a++) {
							flashButtons[a].setVisibility(a == 0 ? View.VISIBLE : View.INVISIBLE);
							flashButtons[a].setAlpha(a == 0 && cameraShown ? 1.0f : 0.0f);
							flashButtons[a].setTranslationY(0);
						}
					}
					cameraSwitchButton.setImageResource(cameraView.isFrontFace() ? R.drawable.camera_revert1 : R.drawable.camera_revert2);
					// Lens switching is offered only when a front camera exists.
					cameraSwitchButton.setVisibility(cameraView.hasFrontCamera() ? View.VISIBLE : View.INVISIBLE);
					
				}
				
				@Override
				public void onFocusChanged(boolean focusing) {
					
				}
			});
		}
	}
	
	/**
	 * Tracks one touch gesture on the container and always consumes the event. A down while not
	 * capturing starts the gesture; an up, pointer-up or cancel ends it.
	 */
	private boolean onCameraTouch(MotionEvent e) {
		if (!touchActive && e.getActionMasked() == MotionEvent.ACTION_DOWN || e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			if (!capturing) {
				touchActive = true;
				pendingTouch = true;
				touchStartY = e.getY();
			}
		} else if (touchActive && (e.getActionMasked() == MotionEvent.ACTION_CANCEL || e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
			touchActive = false;
			// When cameraAvailable is set, a drag further than a sixth of the preview height
			// closes the camera; otherwise the preview springs back and the controls fade in. For
			// an 1800px preview the threshold is 300px.
			if (cameraAvailable) {
				cameraAvailable = false;
				if (cameraView != null) {
					if (Math.abs(cameraView.getTranslationY()) > cameraView.getMeasuredHeight() / 6.0f) {
						hideCamera(true);
					} else {
						AnimatorSet animatorSet = new AnimatorSet();
						animatorSet.playTogether(
								ObjectAnimator.ofFloat(cameraView, "translationY", 0),
								ObjectAnimator.ofFloat(controlsLayout, "alpha", 1.0f),
								ObjectAnimator.ofFloat(flashButtons[0], "alpha", 1.0f),
								ObjectAnimator.ofFloat(flashButtons[1], "alpha", 1.0f)
						);
						animatorSet.setDuration(ANIMATION_DURATION_MS);
						animatorSet.setInterpolator(interpolator);
						animatorSet.start();
						controlsLayout.setTag(null);
					}
				}
			} else {
				// Otherwise the release counts as a tap: the raw screen coordinates minus the
				// preview's screen position give the focus point in preview coordinates.
				if (cameraView != null) {
					cameraView.getLocationOnScreen(screenLocation);
					float locationX = e.getRawX() - screenLocation[0];
					float locationY = e.getRawY() - screenLocation[1];
					cameraView.focusAt((int) locationX, (int) locationY);
				}
			}
		}
		return true;
	}
	
	/**
	 * Replaces the preview with a fresh CameraView and marks the camera shown. Called from
	 * initCamera and from CameraInitCallback.onInitialized.
	 */
	final void recreateCamera() {
		containerView.removeView(cameraView);
		cameraView = null;
		createCameraView();
		markCameraShown();
	}
	
	/**
	 * Undoes what starting a recording changed: restores the flash and lens controls, hides the
	 * timer, cancels any queued tick and unlocks orientation. Setting timerTask to null also makes
	 * a tick that is already running return early.
	 */
	final void resetAfterCapture() {
		if (parentFragment == null) {
			return;
		}
		
		for (int a = 0; a < 2; a++) {
			flashButtons[a].setAlpha(1.0f);
		}
		cameraSwitchButton.setAlpha(1.0f);
		timerView.setAlpha(0.0f);
		AndroidUtilities.cancelRunOnUIThread(timerTask);
		timerTask = null;
		AndroidUtilities.unlockOrientation(parentFragment.getParentActivity());
	}
	
	public void setCanRecord(boolean value) {
		canRecord = value;
	}
	
	public void setDelegate(CameraDelegate cameraDelegate) {
		delegate = cameraDelegate;
	}
	
	/** While loading (the camera still opening) the shutter takes no presses. */
	public void setLoading(boolean value) {
		if (shutterButton != null) {
			shutterButton.setEnabled(!value);
		}
	}

	public void setMaxVideoDuration(int value) {
		maxVideoSeconds = value;
	}
	
	public void setMomentMode(boolean value) {
		momentMode = value;
	}
	
	@Override
	protected boolean canDismissWithSwipe() {
		return false;
	}
	
	@Override
	protected boolean canDismissWithTouchOutside() {
		return !cameraShown;
	}
	
	@Override
	public void onItemClick(int item) {
		super.onItemClick(item);
		// Items 0 and 2 release the camera synchronously; every other item releases it
		// asynchronously.
		stopCamera(item != 0 && item != 2);
	}
	
	@Override
	public void dismiss() {
		// Dismissal is ignored while an open or close animation runs.
		if (animating) {
			return;
		}
		// hideCamera returns early during a capture, but the camera is still released and the
		// dialog dismissed.
		hideCamera(true);
		stopCamera(true);
		super.dismiss();
	}
	
	@Override
	protected boolean onContainerTouchEvent(MotionEvent ev) {
		return onCameraTouch(ev);
	}
	
	@Override
	protected boolean onCustomLayout(View child, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		// Treats the container as portrait when it is narrower than tall. The controls take a
		// 100dp strip at the bottom in portrait or a 100dp column at the right in landscape, which
		// is the width controlsLayout.onLayout checks. Flash views sit 10dp from the top and 8dp
		// from the right edge in portrait or the left edge in landscape. Other children return
		// false.
		boolean isPortrait = width < height;
		
		if (child == controlsLayout) {
			if (isPortrait) {
				controlsLayout.layout(0, bottom - AndroidUtilities.dp(100), width, bottom);
			} else {
				controlsLayout.layout(right - AndroidUtilities.dp(100), 0, right, height);
			}
			return true;
		} else if (child == flashButtons[0] || child == flashButtons[1]) {
			int x1 = AndroidUtilities.dp(10);
			int y1 = AndroidUtilities.dp(8);
			if (isPortrait) {
				child.layout(right - child.getMeasuredWidth() - y1, x1, right - y1, x1 + child.getMeasuredHeight());
			} else {
				child.layout(y1, x1, y1 + child.getMeasuredWidth(), x1 + child.getMeasuredHeight());
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean onCustomMeasure(View child, int width, int height) {
		// Only a shown, settled preview is forced to the full container size; while animating,
		// false is returned and this method sets no size. The controls get exactly 100dp across
		// their short side.
		boolean isPortrait = width < height;
		if (child == cameraView) {
			if (cameraShown && !animating) {
				child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
				return true;
			}
		} else if (child == controlsLayout) {
			if (isPortrait) {
				child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(100), View.MeasureSpec.EXACTLY));
			} else {
				child.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(100), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns early without a fragment or activity. If any permission is missing, it requests them
	 * under code 17 when canRequest is true and leaves the camera flagged unavailable. With
	 * everything granted it installs CameraInitCallback and starts CameraController. It then
	 * rebuilds the preview if the dialog is showing but the camera is not yet shown.
	 */
	public void initCamera(boolean canRequest) {
		if (parentFragment == null) {
			return;
		}
		
		if (!MediaController.getInstance().canUseCamera()) {
			cameraAvailableFlag = false;
		} else {
			if (parentFragment.getParentActivity() == null) {
				return;
			}
			String[] permissions = AndroidUtilities.getMissingPermissions(parentFragment.getParentActivity());
			// granted is true when CAMERA is not held; then one extra slot is made and CAMERA goes
			// last. With two other permissions missing, params holds three entries.
			boolean granted = parentFragment.getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
			if (permissions.length > 0 || granted) {
				if (canRequest) {
					String[] params;
					if (granted) {
						params = new String[permissions.length + 1];
					} else {
						params = new String[permissions.length];
					}
					for (int a = 0; a < permissions.length; a++) {
						params[a] = permissions[a];
					}
					if (granted) {
						params[params.length - 1] = Manifest.permission.CAMERA;
					}
					parentFragment.getParentActivity().requestPermissions(params, 17);
				}
				cameraAvailableFlag = false;
			} else {
				CameraController.getInstance().setInitListener(new CameraInitCallback(this));
				CameraController.getInstance().initCamera();
				// The flag only tells whether initialization has finished by this point;
				// CameraInitCallback and the cameraInitialized notification handle completion that
				// comes later.
				cameraAvailableFlag = CameraController.getInstance().isCameraInitialized();
			}
		}
		
		if (isShowing() && parentFragment != null) {
			if (!cameraShown) {
				recreateCamera();
			}
		}
		

		updateCameraLayout();
	}
	
	@Override
	protected boolean onCustomOpenAnimation() {
		return true;
	}
	
	
	/**
	 * Does nothing during a capture or without a preview. The async path fades everything out over
	 * 200ms and clears cameraShown when it ends; the sync path jumps to progress 0 and clears the
	 * flag at once.
	 */
	public void hideCamera(boolean async) {
		if (capturing || cameraView == null) {
			return;
		}
		
		cameraOffsets[1] = AndroidUtilities.dp(30 + 0) - topInset;
		cameraOffsets[2] = AndroidUtilities.dp(30 + 0) - bottomInset;
		
		if (async) {
			cameraOffsets[1] = AndroidUtilities.dp(30 + 0) - topInset;
			cameraOffsets[2] = AndroidUtilities.dp(30 + 0) - bottomInset;
			
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
			// Moves the current drag offset from translationY into topMargin so that clearing the
			// translation does not make the preview jump; cameraOffsets[0] keeps that margin for
			// setCameraOpenProgress.
			layoutParams.topMargin = (int) cameraView.getTranslationY();
			cameraOffsets[0] = layoutParams.topMargin;
			
			cameraView.setLayoutParams(layoutParams);
			cameraView.setTranslationY(0);
			
			animating = true;
			
			ArrayList<Animator> animators = new ArrayList<>();
			animators.add(ObjectAnimator.ofFloat(cameraView, "alpha", 1.0f, 0.0f));
			
			animators.add(ObjectAnimator.ofFloat(controlsLayout, "alpha", 0.0f));
			for (int a = 0; a < 2; a++) {
				if (flashButtons[a].getVisibility() == View.VISIBLE) {
					animators.add(ObjectAnimator.ofFloat(flashButtons[a], "alpha", 0.0f));
					break;
				}
			}
			
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(animators);
			animatorSet.setDuration(200);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					animating = false;
					cameraShown = false;
					if (controlsLayout != null) {
						controlsLayout.setVisibility(View.GONE);
					}
					if (cameraView != null) {
						cameraView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					}
				}
			});
			animatorSet.start();
		} else {
			cameraOffsets[0] = 0;
			// Progress 0 parks the preview at its start position with the start size.
			setCameraOpenProgress(0);
			
			for (int a = 0; a < 2; a++) {
				if (flashButtons[a].getVisibility() == View.VISIBLE) {
					flashButtons[a].setAlpha(0.0f);
					break;
				}
			}
			
			cameraShown = false;
			cameraView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the camera is shown, either volume key acts as a shutter tap and the key event is
		// consumed.
		if (cameraShown && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			shutterButton.getDelegate().onShutterClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void openCamera() {
		if (cameraView == null) {
			return;
		}
		startOpenAnimation();
	}
	
	public void stopCamera(boolean async) {
		// Skipped when no camera was initialized or there is no preview.
		if (!cameraAvailableFlag || cameraView == null) {
			return;
		}
		cameraView.release(async, null);
	}
	
	@Keep
	public void setCameraOpenProgress(float progress) {
		if (cameraView == null) {
			return;
		}
		openProgress = progress;
		
		FileLog.d("CameraOpenProgress cameraOpenProgress:" + openProgress);
		
		float fromWidth = cameraOffsets[1];
		float fromHeight = cameraOffsets[2];
		float toWidth, toHeight;
		
		boolean portrait = AndroidUtilities.displaySize.x < AndroidUtilities.displaySize.y;
		if (!portrait) {
			toWidth = containerView.getWidth();
			toHeight = containerView.getHeight();
		} else {
			toWidth = containerView.getWidth();
			toHeight = containerView.getHeight();
		}
		
		// At 0 the preview is placed by translation; above 0 the translation is cleared and the
		// margins take over.
		if (progress == 0) {
			cameraView.setOffsetBottom(topInset);
			cameraView.setOffsetTop(bottomInset);
			cameraView.setTranslationX(cameraStartPos[0]);
			cameraView.setTranslationY(cameraStartPos[1]);
		} else {
			if (cameraView.getTranslationX() != 0 || cameraView.getTranslationY() != 0) {
				cameraView.setTranslationX(0);
				cameraView.setTranslationY(0);
			}
		}
		
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
		layoutParams.width = (int) ((toWidth - fromWidth) * progress + fromWidth);
		layoutParams.height = (int) ((toHeight - fromHeight) * progress + fromHeight);
		
		if (progress != 0) {
			cameraView.setOffsetBottom((int) (topInset * (1 - progress)));
			cameraView.setOffsetTop((int) (bottomInset * (1 - progress)));
			layoutParams.leftMargin = (int) (cameraStartPos[0] * (1 - progress));
			layoutParams.topMargin = (int) ((cameraStartPos[1] - cameraOffsets[0]) * (1 - progress) + cameraOffsets[0]);
		} else {
			layoutParams.leftMargin = 0;
			layoutParams.topMargin = 0;
		}
		
		cameraView.setLayoutParams(layoutParams);
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	/**
	 * Stops notifications and drops the fragment and preview, so later calls that check them for
	 * null return early. stopCamera also returns early once cameraView is null, so it has no
	 * effect after this call.
	 */
	public void unregisterAndRelease() {
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.cameraInitialized);
		
		parentFragment = null;
		cameraView = null;
	}
	
	/**
	 * While an audio-permission request is pending, only a RECORDING shutter state is reset and
	 * the flag cleared, and the camera is not stopped. Otherwise any active recording is stopped,
	 * the preview is hidden without animation and the camera is released asynchronously.
	 */
	public void onPauseCamera() {
		if (shutterButton == null) {
			return;
		}
		
		if (waitingAudioPermission) {
			if (cameraView != null && shutterButton.getState() == ShutterButton.ShutterState.RECORDING) {
				shutterButton.setState(ShutterButton.ShutterState.DEFAULT, true);
			}
			waitingAudioPermission = false;
		} else {
			if (cameraView != null && shutterButton.getState() == ShutterButton.ShutterState.RECORDING) {
				resetAfterCapture();
				CameraController.getInstance().stopVideoRecording(cameraView.getCameraSession(), false);
				shutterButton.setState(ShutterButton.ShutterState.DEFAULT, true);
			}
			if (cameraShown) {
				hideCamera(false);
			}
			stopCamera(true);
		}
		paused = true;
	}
	
	public void onResumeCamera() {
		// Restores the backdrop and, only if the dialog is still up, re-initializes without
		// prompting for permissions.
		backDrawable.setAlpha(255);
		paused = false;
		if (isShowing() && !isDismissed()) {
			initCamera(false);
		}
	}
	
	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		if (id == NotificationCenter.cameraInitialized) {
			initCamera(false);
		}
	}
	
	public void markCameraShown() {
		if (cameraView == null) {
			return;
		}
		
		cameraShown = true;
	}
	
	/**
	 * Receives the open notice and the chosen media; editedInfo is null for photos and carries the
	 * viewer's edit info for recorded videos.
	 */
	public interface CameraDelegate {
		void onCameraOpened();
		
		void onCameraFailed();
		
		void onMediaSelected(MediaController.PhotoEntry photoEntry, VideoEditedInfo editedInfo);
	}
}

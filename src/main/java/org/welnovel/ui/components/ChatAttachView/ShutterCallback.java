/*
 * Turns shutter-button gestures into camera actions for a CameraAlert, reading and writing its
 * fields directly. A tap takes a photo or stops a running recording, a long press starts recording
 * with a one-second timer, and a cancel discards the recording. Captured photos and finished
 * videos open in PhotoViewer. There, send passes the entry to the alert's delegate and closes the
 * dialog, and cancel deletes the file and restarts the preview. videoLimitReached doubles as a
 * lock held from a tap until the viewer hides.
 */
package org.welnovel.ui.components.ChatAttachView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.provider.Settings;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.FileLog;
import org.welnovel.messenger.MediaController;
import org.welnovel.messenger.MessageObject;
import org.welnovel.messenger.VideoEditedInfo;
import org.welnovel.messenger.camera.CameraController;
import org.welnovel.tgnet.TLRPC;
import org.welnovel.ui.ActionBar.BaseFragment;
import org.welnovel.ui.ChatActivity;
import org.welnovel.ui.PhotoViewer;
import org.welnovel.ui.components.ShutterButton;

class ShutterCallback implements ShutterButton.ShutterButtonDelegate {

	final CameraAlert alert;
	final BaseFragment parentFragment;

	ShutterCallback(final CameraAlert alert, final BaseFragment parentFragment) {
		this.alert = alert;
		this.parentFragment = parentFragment;
	}
	/**
	 * Runs once a second while recording: it counts up, shows mm:ss and reschedules itself until
	 * the cap is reached. At 75 seconds the text reads 01:15. With maxVideoSeconds at 60, the tick
	 * at 60 stops recording and sets videoLimitReached instead of rescheduling.
	 */
	private void onTimerTick() {
		// A null task means the recording was reset, so a queued tick stops here.
		if (alert.timerTask == null) {
			return;
		}
		alert.recordSeconds++;
		alert.timerView.setText(String.format("%02d:%02d", alert.recordSeconds / 60, alert.recordSeconds % 60));
		if (alert.maxVideoSeconds != -1) {
			if (alert.recordSeconds >= alert.maxVideoSeconds) {
				alert.videoLimitReached = true;
				alert.resetAfterCapture();
				CameraController.getInstance().stopVideoRecording(alert.cameraView.getCameraSession(), false);
				alert.shutterButton.setState(ShutterButton.ShutterState.DEFAULT, true);
			} else {
				AndroidUtilities.runOnUIThreadDelayed(alert.timerTask, 1000);
			}
		} else {
			AndroidUtilities.runOnUIThreadDelayed(alert.timerTask, 1000);
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean onShutterLongPress() {
		if (alert.canRecord && !alert.videoLimitReached && !alert.capturing && alert.parentFragment != null && alert.parentFragment.getParentActivity() != null && alert.cameraView != null) {
			if (alert.parentFragment.getParentActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				alert.waitingAudioPermission = true;
				alert.parentFragment.getParentActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 21);
				return false;
			}
			// Flash and lens controls are hidden during recording; resetAfterCapture restores them
			// and unlocks orientation.
			for (int a = 0; a < 2; a++) {
				alert.flashButtons[a].setAlpha(0.0f);
			}
			alert.cameraSwitchButton.setAlpha(0.0f);
			alert.outputFile = AndroidUtilities.generateVideoPath();
			alert.timerView.setAlpha(1.0f);
			alert.timerView.setText(String.format("%02d:%02d", (Integer) 0, 0));
			alert.recordSeconds = 0;
			ShutterCallback shutterCallback = this;
			alert.timerTask = () -> shutterCallback.onTimerTick();
			AndroidUtilities.lockOrientation(parentFragment.getParentActivity());
			ShutterCallback shutterCallback1 = this;
			// The Bitmap callback opens the finished video in the viewer; the other callback
			// schedules the first timer tick one second later.
			CameraController.getInstance().recordVideo(alert.cameraView.getCameraSession(), alert.outputFile, (bitmap) -> shutterCallback1.onPhotoCaptured(bitmap), () -> shutterCallback1.postTimerTick(), false);
			alert.shutterButton.setState(ShutterButton.ShutterState.RECORDING, true);
			return true;
		} else {
			return false;
		}
	}

	private void postTimerTick() {
		AndroidUtilities.runOnUIThreadDelayed(alert.timerTask, 1000);
	}

	@Override
	public void onShutterClick() {
		if (alert.capturing || alert.cameraView == null || alert.videoLimitReached || alert.cameraView.getCameraSession() == null) {
			return;
		}
		// Locks out repeated taps; it is released when the viewer hides or when takePicture does
		// not start.
		alert.videoLimitReached = true;
		if (alert.shutterButton.getState() == ShutterButton.ShutterState.RECORDING) {
			alert.resetAfterCapture();
			CameraController.getInstance().stopVideoRecording(alert.cameraView.getCameraSession(), false);
			alert.shutterButton.setState(ShutterButton.ShutterState.DEFAULT, true);
		} else {
			alert.outputFile = AndroidUtilities.generatePicturePath();
			final boolean sameTakePictureOrientation = alert.cameraView.getCameraSession().isSameTakePictureOrientation();
			// takePicture's return value tells whether a capture started; the runnable clears
			// capturing and opens the saved file in the viewer.
			alert.capturing = CameraController.getInstance().takePicture(alert.outputFile, alert.cameraView.getCameraSession(), new Runnable() {
				@Override
				public void run() {
					alert.capturing = false;
					if (alert.outputFile == null || alert.parentFragment == null) {
						return;
					}
					PhotoViewer.getInstance().setParentActivity(alert.parentFragment.getParentActivity());
					if (alert.momentMode) {
						PhotoViewer.getInstance().setMomentMode(true);
						PhotoViewer.getInstance().setAllowPhotoEdit(false);
					}
					alert.selectedMedia = new ArrayList<>();
					int orientation = 0;
					try {
						ExifInterface ei = new ExifInterface(alert.outputFile.getAbsolutePath());
						int exif = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						// Maps the EXIF orientation tag to degrees; other or unreadable values
						// leave 0.
						switch (exif) {
							case ExifInterface.ORIENTATION_ROTATE_90:
								orientation = 90;
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								orientation = 180;
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								orientation = 270;
								break;
						}
					} catch (Exception e2) {
						FileLog.e(e2);
					}
					alert.selectedMedia.add(new MediaController.PhotoEntry(0, 0, 0, alert.outputFile.getAbsolutePath(), orientation, false));
					PhotoViewer.getInstance().openPhotoForSelect(alert.selectedMedia, 0, 2, new PhotoViewer.PhotoViewerListener() {
						@Override
						public void sendButtonPressed(int index, VideoEditedInfo info) {
							if (alert.outputFile == null || alert.parentFragment == null) {
								return;
							}
							AndroidUtilities.addMediaToGallery(alert.outputFile.getAbsolutePath());
							if (alert.delegate != null) {
								alert.delegate.onMediaSelected((MediaController.PhotoEntry) alert.selectedMedia.get(0), null);
							}
							alert.hideCamera(false);
							alert.dismiss();
							alert.outputFile = null;
						}

						@Override
						public void willHidePhotoViewer() {
							alert.videoLimitReached = false;
						}

						@Override
						public boolean allowRotation() {
							boolean result = false;
							if (alert.parentFragment != null && alert.parentFragment.getParentActivity() != null) {
								int mode = Settings.System.getInt(alert.parentFragment.getParentActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
								// Rotation is allowed when the session takes pictures in the same
								// orientation or the system auto-rotate setting is on.
								result = sameTakePictureOrientation || mode == 1;
							}
							return result;
						}

						@Override
						public boolean allowCaption() {
							return false;
						}

						@Override
						public boolean cancelButtonPressed() {
							// Discards the shot and resumes the preview only while the camera is
							// still shown.
							if (alert.cameraShown && alert.cameraView != null && alert.outputFile != null) {
								alert.outputFile.delete();
								CameraController.getInstance().startPreview(alert.cameraView.getCameraSession());
								alert.outputFile = null;
							}
							return true;
						}

					}, alert.parentFragment instanceof ChatActivity ? (ChatActivity) alert.parentFragment : null);
				}
			});
			if (!alert.capturing) {
				alert.videoLimitReached = false;
			}
		}
	}

	
	/**
	 * Opens the recorded video in the viewer, with its entry flagged as video and orientation 0,
	 * using the given bitmap as its thumbnail; in moment mode the viewer state is reset first.
	 */
	private void onPhotoCaptured(Bitmap bitmap) {
		if (alert.outputFile == null || alert.parentFragment == null) {
			return;
		}
		PhotoViewer.getInstance().setParentActivity(alert.parentFragment.getParentActivity());
		if (alert.momentMode) {
			PhotoViewer.getInstance().resetMomentState();
			PhotoViewer.getInstance().setMomentMode(true);
			PhotoViewer.getInstance().setVideoMoment(true);
		}
		alert.selectedMedia = new ArrayList<>();
		alert.selectedMedia.add(new MediaController.PhotoEntry(0, 0, 0, alert.outputFile.getAbsolutePath(), 0, true));
		PhotoViewer.getInstance().openPhotoForSelect(alert.selectedMedia, 0, 2, new PhotoViewer.PhotoViewerListener() {
			@Override
			public void sendButtonPressed(int index, VideoEditedInfo videoEditedInfo) {
				if (alert.outputFile == null || alert.parentFragment == null) {
					return;
				}
				AndroidUtilities.addMediaToGallery(alert.outputFile.getAbsolutePath());
				if (alert.delegate != null) {
					// Unlike the photo path, this passes on the viewer's edit info.
					alert.delegate.onMediaSelected((MediaController.PhotoEntry) alert.selectedMedia.get(0), videoEditedInfo);
				}
				alert.hideCamera(false);
				alert.dismiss();
				alert.outputFile = null;
			}

			@Override
			public void willHidePhotoViewer() {
				alert.videoLimitReached = false;
			}

			@Override
			public boolean allowCaption() {
				return false;
			}

			@Override
			public boolean cancelButtonPressed() {
				if (alert.cameraShown && alert.cameraView != null && alert.outputFile != null) {
					alert.outputFile.delete();
					CameraController.getInstance().startPreview(alert.cameraView.getCameraSession());
					alert.outputFile = null;
				}
				return true;
			}

			@Override
			public Bitmap getThumbForPhoto(MessageObject mo, TLRPC.FileLocation fl, int ind) {
				return bitmap;
			}
		}, alert.parentFragment instanceof ChatActivity ? (ChatActivity) alert.parentFragment : null);
	}

	/**
	 * Skipped once the cap or a tap has already stopped the recording; otherwise the partial file
	 * is deleted, the controls are reset and recording is stopped.
	 */
	@Override
	public void onShutterCancel() {
		if (alert.videoLimitReached) {
			return;
		}
		alert.outputFile.delete();
		alert.resetAfterCapture();
		CameraController.getInstance().stopVideoRecording(alert.cameraView.getCameraSession(), true);
	}
}

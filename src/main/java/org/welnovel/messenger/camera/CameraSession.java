package org.welnovel.messenger.camera;

import android.graphics.Rect;
import android.hardware.Camera;

import java.util.ArrayList;

import org.welnovel.messenger.AndroidUtilities;
import org.welnovel.messenger.ApplicationLoader;
import org.welnovel.messenger.FileLog;

/**
 * One opened camera with the sizes chosen for it. CameraController opens and closes it on its
 * camera thread; the preview and focus calls go to the camera it holds.
 */
@SuppressWarnings("deprecation")
public class CameraSession {

    /** The opened camera; camera is null until the session is opened. */
    public static class CameraHolder {
        public Camera camera;
    }

    public final CameraHolder cameraHolder = new CameraHolder();
    final CameraInfo cameraInfo;
    private final Resolution previewSize;
    private final Resolution pictureSize;
    private final int pictureFormat;
    private boolean initialized;
    private int orientation;

    public CameraSession(CameraInfo info, Resolution preview, Resolution picture, int format) {
        cameraInfo = info;
        previewSize = preview;
        pictureSize = picture;
        pictureFormat = format;
    }

    /** Sets sizes, format, focus mode and the display orientation; done once the camera is open. */
    void configure() {
        Camera camera = cameraHolder.camera;
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraInfo.cameraId, info);
        int degrees = 90 * ((android.view.WindowManager) ApplicationLoader.appContext
                .getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            orientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            orientation = (info.orientation - degrees + 360) % 360;
        }
        try {
            camera.setDisplayOrientation(orientation);
            Camera.Parameters params = camera.getParameters();
            params.setPreviewSize(previewSize.width, previewSize.height);
            params.setPictureSize(pictureSize.width, pictureSize.height);
            params.setPictureFormat(pictureFormat);
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);
            initialized = true;
        } catch (Exception e) {
            FileLog.error(e);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The clockwise turn (degrees) from the camera's picture to the display. */
    public int getOrientation() {
        return orientation;
    }

    public void startPreview() {
        Camera camera = cameraHolder.camera;
        if (camera != null) {
            try {
                camera.startPreview();
            } catch (Exception e) {
                FileLog.error(e);
            }
        }
    }

    public void stopPreview() {
        Camera camera = cameraHolder.camera;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                FileLog.error(e);
            }
        }
    }

    /** Focuses on the touched area (camera space -1000..1000) and meters on the larger one. */
    public void setFocusArea(Rect focusRect, Rect meteringRect, Camera.AutoFocusCallback callback) {
        Camera camera = cameraHolder.camera;
        if (camera == null) {
            return;
        }
        try {
            camera.cancelAutoFocus();
            Camera.Parameters params = camera.getParameters();
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (params.getMaxNumFocusAreas() > 0) {
                ArrayList<Camera.Area> areas = new ArrayList<>();
                areas.add(new Camera.Area(focusRect, 1000));
                params.setFocusAreas(areas);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                ArrayList<Camera.Area> areas = new ArrayList<>();
                areas.add(new Camera.Area(meteringRect, 1000));
                params.setMeteringAreas(areas);
            }
            camera.setParameters(params);
            camera.autoFocus((success, cam) -> AndroidUtilities.runOnUIThread(() -> callback.onAutoFocus(success, cam)));
        } catch (Exception e) {
            FileLog.error(e);
        }
    }

    private String currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;

    /** The flash mode in use (off, on or auto). */
    public String getCurrentFlashMode() {
        return currentFlashMode;
    }

    /** The flash mode after the current one among those the camera offers; the current one when it offers no other. */
    public String getNextFlashMode() {
        Camera camera = cameraHolder.camera;
        java.util.List<String> modes = null;
        try {
            modes = camera == null ? null : camera.getParameters().getSupportedFlashModes();
        } catch (Exception e) {
            FileLog.error(e);
        }
        if (modes == null) {
            return currentFlashMode;
        }
        String[] order = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO};
        int start = java.util.Arrays.asList(order).indexOf(currentFlashMode);
        for (int a = 1; a <= order.length; a++) {
            String mode = order[(start + a) % order.length];
            if (modes.contains(mode)) {
                return mode;
            }
        }
        return currentFlashMode;
    }

    public void setCurrentFlashMode(String mode) {
        currentFlashMode = mode;
        Camera camera = cameraHolder.camera;
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(mode);
            camera.setParameters(params);
        } catch (Exception e) {
            FileLog.error(e);
        }
    }

    /** The display orientation the preview was set up for still holds (the device was not turned since). */
    public boolean isSameOrientation() {
        int rotation = ((android.view.WindowManager) ApplicationLoader.appContext
                .getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraInfo.cameraId, info);
        int degrees = 90 * rotation;
        int current = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        return current == orientation;
    }

    /** isSameOrientation, at the moment a picture is taken. */
    public boolean isSameTakePictureOrientation() {
        return isSameOrientation();
    }
}
